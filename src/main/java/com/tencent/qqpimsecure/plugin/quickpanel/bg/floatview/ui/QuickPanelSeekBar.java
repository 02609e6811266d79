/*
 * SeekBar that registers itself as its own change listener, passes every callback on to the
 * listener the caller supplies, and switches thumb and track drawables between a day look and a
 * night look depending on progress. setEnabled and drawableStateChanged both go through
 * setEnabledLook, which only changes drawable alpha. getSeekBarThumb reads the thumb through the
 * public getter on API 16 and above, and through the private mThumb field below that.
 */
package com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.AbsSeekBar;
import android.widget.SeekBar;

import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import quickpanel.QuickPanelHelper;

public class QuickPanelSeekBar  extends SeekBar
  implements SeekBar.OnSeekBarChangeListener
{
  protected static final int DOT_COLOR = 0x33FFFFFF;
  protected SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;
  protected boolean mIsEnable = true;
  protected Paint mNormalDotPaint;
  protected static final int DAY_STYLE = 1;
  protected static final int NIGHT_STYLE = 2;
  /**
   * Starts as the day style, so a progress of 30 or more causes no drawable swap until the night
   * style has been applied once.
   */
  protected int mCurrentStyle = DAY_STYLE;
  
  public QuickPanelSeekBar(Context context)
  {
    this(context,null);
  }
  
  public QuickPanelSeekBar(Context context, AttributeSet attrs)
  {
	  this(context,attrs,-1);
  }
  
  public QuickPanelSeekBar(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initPaint();
  }
  
  /**
   * Changes only the look: the bar still takes touch, so touching it while auto brightness has
   * faded it hands brightness back to the slider (FunctionManager.onStartTrackingTouch).
   */
  public void setEnabled(boolean isEnabled)
  {
    if (isEnabled != this.mIsEnable)
    {
      this.mIsEnable = isEnabled;
      setEnabledLook(this.mIsEnable);
    }
  }
  
  /**
   * Updates the style from the given value directly; an exception from either step is swallowed,
   * and if setProgress throws, the style is left as it was.
   */
  public void setLightProgress(int progress)
  {
    try
    {
      super.setProgress(progress);
      
      updateStyleByProgress(progress);
    }
    catch (Exception e) {}
  }
  
  protected void setEnabledLook(boolean isEnabled)
  {
    Drawable background = getProgressDrawable();
    if (background != null)
    {
      // 76 out of 255 is about 30% opacity for the faded look.
      background.setAlpha(isEnabled ? 255 : 76);
      // The drawable is set again so the bar picks up the new alpha.
      setProgressDrawable(background);
      invalidate();
    }
    Drawable thumb = getSeekBarThumb();
    if (thumb != null)
    {
      thumb.setAlpha(isEnabled ? 255: 76);
      setThumb(thumb);
    }
  }
  
  protected Drawable getSeekBarThumb()
  {
    try
    {
      if (Build.VERSION.SDK_INT >= 16)
      {
        Method getThumb = AbsSeekBar.class.getMethod("getThumb", new Class[0]);
        return (Drawable)getThumb.invoke(this, new Object[0]);
      }
      // Below API 16 the thumb is read from the private field by reflection; any failure is
      // printed and gives null.
      Field f = AbsSeekBar.class.getDeclaredField("mThumb");
      if (f != null)
      {
        f.setAccessible(true);
        return (Drawable)f.get(this);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * The super listener is always this object, so style tracking keeps working; the caller's
   * listener may be null because each callback checks for it.
   */
  public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener)
  {
    super.setOnSeekBarChangeListener(this);
    this.mOnSeekBarChangeListener = listener;
  }
  
  protected void initPaint()
  {
    this.mNormalDotPaint = new Paint();
    this.mNormalDotPaint.setAntiAlias(true);
    this.mNormalDotPaint.setColor(DOT_COLOR);
  }
  
  /**
   * A style equal to the current one, or any value other than the two constants, changes nothing
   * and leaves mCurrentStyle as it was.
   */
  protected void switchStyle(int style)
  {
    if (this.mCurrentStyle != style)
    {
      Drawable thumb = null;
      Drawable progressDrawable = null;
      switch (style)
      {
      case DAY_STYLE: 
        thumb = QuickPanelHelper.getInstance().getDrawable(R.drawable.h);
        progressDrawable = QuickPanelHelper.getInstance().getDrawable(R.drawable.b);
        break;
      case NIGHT_STYLE: 
        thumb = QuickPanelHelper.getInstance().getDrawable(R.drawable.i);
        progressDrawable = QuickPanelHelper.getInstance().getDrawable(R.drawable.c);
        break;
      default: 
        return;
      }
      this.mCurrentStyle = style;
      if (thumb != null)
      {
        Drawable originThumb = getSeekBarThumb();
        if (originThumb != null) {
          // The new drawables take over the bounds of the old ones so they are drawn in place
          // before the next layout; the track path relies on a progress drawable already being
          // set.
          thumb.setBounds(originThumb.getBounds());
        }
        setThumb(thumb);
      }
      if (progressDrawable != null)
      {
        progressDrawable.setBounds(getProgressDrawable().getBounds());
        setProgressDrawable(progressDrawable);
      }
    }
  }
  
  protected void drawableStateChanged()
  {
    super.drawableStateChanged();
    
    setEnabledLook(this.mIsEnable);
  }
  
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    if (this.mOnSeekBarChangeListener != null) {
      this.mOnSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
    }
    // The caller is notified first, then the look is updated: for example, 29 selects the night
    // style and 30 the day style.
    updateStyleByProgress(progress);
  }
  
  protected void updateStyleByProgress(int progress)
  {
    if (progress >= 30) {
      switchStyle(DAY_STYLE);
    } else {
      switchStyle(NIGHT_STYLE);
    }
  }
  
  public void onStartTrackingTouch(SeekBar seekBar)
  {
    if (this.mOnSeekBarChangeListener != null) {
      this.mOnSeekBarChangeListener.onStartTrackingTouch(seekBar);
    }
  }
  
  public void onStopTrackingTouch(SeekBar seekBar)
  {
    if (this.mOnSeekBarChangeListener != null) {
      this.mOnSeekBarChangeListener.onStopTrackingTouch(seekBar);
    }
  }
}
