/*
 * A full-screen overlay that dims the display by drawing translucent black over it. Lightness from
 * 0 to 100 maps to an alpha kept in mPaint, and onDraw fills the whole view with it. show adds the
 * view to the window manager as a non-touchable, non-focusable layer, and close removes it.
 * mIsShowing keeps each of these to once per cycle.
 */
package com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

public final class NightView extends View {
  public static final String TAG ="NightView";
  protected Context mContext = null;
  protected WindowManager.LayoutParams mLayoutParams = null;
  protected boolean mIsShowing = false;
  protected Paint mPaint = null;

  protected final int START_ALPHA_BG_COLOR = 0;
  /**
   * Alpha bounds: lightness 100 maps to START (fully clear), lightness 0 to END.
   */
  protected final int END_ALPHA_BG_COLOR = 0xbf;
  protected int mLightness = 100;

  public NightView(Context context) {
    super(context);
    mContext = context;

    mPaint = new Paint();
    mPaint.setColor(getBgColor(mLightness));
    setFocusable(false);
    setFocusableInTouchMode(false);
    mLayoutParams = new WindowManager.LayoutParams();

    // Starts as TYPE_SYSTEM_ERROR. setLayoutParamsType can change it before show, and close sets
    // it back.
    mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
    // FLAG_NOT_TOUCHABLE lets every touch pass through to the windows underneath.
    mLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
      | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

    mLayoutParams.format = PixelFormat.RGBA_8888;
    mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
    mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
  }

  public void setNightViewLightness(int lightness) {
    // An unchanged value skips the colour update and repaint.
    if (mLightness != lightness) {
      mLightness = lightness;
      mPaint.setColor(getBgColor(mLightness));
      invalidate();
    }
  }

  public int getNightViewLightness() {
    return mLightness;
  }

  public boolean isNightModelVar() {
    // 100 draws alpha 0, so only 0 through 99 count as dimming.
    return mLightness < 100 && mLightness >= 0;
  }

  public void setLayoutParamsType(int type) {
    mLayoutParams.type = type;
  }

  public int getLayoutParamsType() {
    return mLayoutParams.type;
  }

  /**
   * Maps lightness to alpha as 0xbf * (100 - lightness) / 100. For example, 50 gives alpha 95 and
   * 0 gives 191. Values outside 0 to 100 produce an alpha outside that range.
   */
  protected int getBgColor(int lightness) {
    int alpha = START_ALPHA_BG_COLOR + (int) ((END_ALPHA_BG_COLOR - START_ALPHA_BG_COLOR) * ((100 - lightness) * 0.01f));
    return Color.argb(alpha, 0x00, 0x00, 0x00);
  }

  public void show() {
    if (!mIsShowing) {
      try {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        setVisibility(VISIBLE);
        wm.addView(this, mLayoutParams);

        mIsShowing = true;
      } catch (Exception e) {
        e.printStackTrace();
        // A failed addView leaves mIsShowing false, so a later show tries again.
        mIsShowing = false;
      }
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
  }

  @Override
  public void sendAccessibilityEvent(int eventType) {
  }

  @Override
  public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {
  }

  public void close() {
    if (mIsShowing) {
      try {
        setVisibility(GONE);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.removeView(this);
        // Resets the type so the next show uses the default unless it is set again.
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        mIsShowing = false;
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }
}
