/*
 * Square-area icon view that draws an icon and a sub icon from a BitmapProvider, both centred in a
 * fixed size given to setBitmapProvider. The on or off bitmaps are chosen from the changing, on
 * and enabled states. mPaint carries the alpha for the disabled style (50) or the changing style
 * (150) and is null in the normal style. mIconOffPaint, at alpha 100, is used whenever the view is
 * off. setBitmapProvider must be called before measuring and drawing, since onMeasure uses its
 * size and onDraw calls the provider without a null check.
 */
package com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ShortcutWidget  extends View
{
  protected static final int ITEM_NORMAL_STYLE = 0;
  protected static final int ITEM_DISABLE_STYLE = 1;
  protected static final int ITEM_CHANGE_STYLE = 2;
  protected static final int OFF_PAINT_ALPHA = 100;
  protected static final int DISABLE_PAINT_ALPHA = 50;
  protected static final int CHANGING_PAINT_ALPHA = 150;
  protected BitmapProvider mBitmapProvider;
  protected boolean mIsOn;
  protected Paint mIconOffPaint;
  protected Paint mPaint;
  protected boolean mIsChanging = false;
  protected boolean mIsPressed;

  protected int width,height;
  public void setBitmapProvider(BitmapProvider bitmapProvider,int width,int height)
  {
    this.mBitmapProvider = bitmapProvider;
    this.width=width;
    this.height=height;
  }
  
  public void setOn(boolean isOn)
  {
    this.mIsOn = isOn;
    invalidate();
  }
  
  public boolean isOn()
  {
    return this.mIsOn;
  }
  
  /**
   * Changing to true gives the changing style only if no style paint exists yet; a disabled view
   * stays at alpha 50. Changing to false while enabled returns to the normal style, which drops
   * the paint.
   */
  public void setChanging(boolean isChanging)
  {
    if (this.mIsChanging != isChanging)
    {
      this.mIsChanging = isChanging;
      if ((this.mIsChanging) && (this.mPaint == null))
      {
        setItemStyle(ITEM_CHANGE_STYLE);
      }
      else if (!isEnabled())
      {
        setItemStyle(ITEM_DISABLE_STYLE);
      }
      else
      {
        setItemStyle(ITEM_NORMAL_STYLE);
      }
      invalidate();
    }
  }
  
  /**
   * The same Paint is reused and only its alpha changes; the normal style sets it to null, so
   * icons are drawn at full opacity.
   */
  protected void setItemStyle(int style)
  {
    switch (style)
    {
    case ITEM_DISABLE_STYLE: 
      if (this.mPaint == null) {
        this.mPaint = new Paint();
      }
      this.mPaint.setAlpha(DISABLE_PAINT_ALPHA);
      break;
    case ITEM_CHANGE_STYLE: 
      if (this.mPaint == null) {
        this.mPaint = new Paint();
      }
      this.mPaint.setAlpha(CHANGING_PAINT_ALPHA);
      break;
    default: 
      this.mPaint = null;
    }
  }
  
  public boolean isChanging()
  {
    return this.mIsChanging;
  }
  
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    setMeasuredDimension(this.width, this.height);
  }
  
  /**
   * The provider argument is not stored; the view has no provider and zero size until
   * setBitmapProvider is called.
   */
  public ShortcutWidget(Context context,BitmapProvider provider)
  {
    super(context);
  }
  
  public ShortcutWidget(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public void setEnabled(boolean enabled)
  {
    if (enabled) {
      if (this.mIsChanging) {
        setItemStyle(ITEM_CHANGE_STYLE);
      } else {
        setItemStyle(ITEM_NORMAL_STYLE);
      }
    } else {
      setItemStyle(ITEM_DISABLE_STYLE);
    }
    super.setEnabled(enabled);
  }
  
  public boolean onTouchEvent(MotionEvent event)
  {
    // The pressed flag is only recorded.
    switch (event.getAction())
    {
    case MotionEvent.ACTION_DOWN: 
      this.mIsPressed = true;
      invalidate();
      break;
    case MotionEvent.ACTION_UP: 
    case MotionEvent.ACTION_CANCEL: 
      this.mIsPressed = false;
      invalidate();
    }
    // The return value comes from View, so whether the gesture is consumed depends on the view
    // being clickable.
    return super.onTouchEvent(event);
  }
  
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    Bitmap icon;
    Bitmap subicon;
    // While changing, the on bitmaps are used whatever mIsOn is.
    if (isChanging())
    {
      icon = this.mBitmapProvider.getOnBitmap();
      subicon = this.mBitmapProvider.getOnSubBitmap();
    }
    else if (this.mIsOn)
    {
      icon = this.mBitmapProvider.getOnBitmap();
      subicon = this.mBitmapProvider.getOnSubBitmap();
    }
    else
    {
      icon = this.mBitmapProvider.getOffBitmap();
      subicon = this.mBitmapProvider.getOffSubBitmap();
    }
    // When disabled, only the main icon falls back to the off bitmap; the sub icon stays as chosen
    // above.
    if (!isEnabled()) {
      icon = this.mBitmapProvider.getOffBitmap();
    }
    // A null or recycled bitmap from the provider makes this frame draw nothing.
    if ((icon == null) || (subicon == null)) {
      return;
    }
    if ((icon.isRecycled()) || (subicon.isRecycled())) {
      return;
    }
    if ((!isOn()) && (this.mIconOffPaint == null))
    {
      this.mIconOffPaint = new Paint();
      this.mIconOffPaint.setAlpha(OFF_PAINT_ALPHA);
    }
    // Centres the icon: for a width of 100 and a 60-pixel icon, left is 20.
    int left = (this.width - icon.getWidth()) / 2;
    int top = (this.height - icon.getHeight()) / 2;
    try
    {
      // The paint follows isOn only: an off view always uses the alpha-100 paint, so the disabled
      // and changing alphas in mPaint apply only while on.
      if (!isOn()) {
        canvas.drawBitmap(icon, left, top, this.mIconOffPaint);
      } else {
        canvas.drawBitmap(icon, left, top, this.mPaint);
      }
      int subleft = (this.width - subicon.getWidth()) / 2;
      int subtop = (this.height - subicon.getHeight()) / 2;
      if (!isOn()) {
        canvas.drawBitmap(subicon, subleft, subtop, this.mIconOffPaint);
      } else {
        canvas.drawBitmap(subicon, subleft, subtop, this.mPaint);
      }
    }
    catch (Exception e) {}
  }
  
  /**
   * Supplies the four bitmaps that onDraw requests on every draw; returning null from any of them
   * makes that frame draw nothing.
   */
  public static abstract interface BitmapProvider
  {
    public abstract Bitmap getOnBitmap();
    
    public abstract Bitmap getOffBitmap();
    
    public abstract Bitmap getOnSubBitmap();
    
    public abstract Bitmap getOffSubBitmap();
  }
}
