/*
 * Adds a dimming layer that covers the whole screen as an overlay window. The window is neither
 * focusable nor touchable, so keys and touches go to the windows beneath it. show adds it once and
 * close hides and removes it, and both swallow WindowManager errors.
 */
package com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import tcs.ScreenUtil;

public class GuideTipBgWindow extends LinearLayout
{
  protected View mMainLayout;
  protected Context mContext;
  protected WindowManager.LayoutParams mLayoutParams;

  public GuideTipBgWindow(Context ctx)
  {
    super(ctx);
    this.mContext = ctx;
    setFocusable(false);
    setFocusableInTouchMode(false);
    this.mLayoutParams = new WindowManager.LayoutParams();
    // An overlay window type, so it can sit above other apps.
    this.mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;

    // Together these flags keep both focus and touches away from this window.
    this.mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
    this.mLayoutParams.format = PixelFormat.RGBA_8888;
    this.mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
    this.mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    this.mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

    this.mMainLayout = new LinearLayout(ctx);
    this.mMainLayout.setVisibility(View.VISIBLE);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(this.mContext), ScreenUtil.getScreenHeight(this.mContext));

    // Black at about two-thirds opacity.
    this.mMainLayout.setBackgroundColor(0xAA000000);

    addView(this.mMainLayout, layoutParams);
  }

  public void show() {
    // Guarded by isShown so a second show does not add the view twice.
    if (!isShown())
      try {
        WindowManager wm = (WindowManager)this.mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.addView(this, this.mLayoutParams);
      }
      catch (Exception e) {
      }
  }

  public void close()
  {
    try
    {
      // Hidden before removal; any failure, such as the view not being attached, is swallowed.
      setVisibility(View.GONE);
      WindowManager wm = (WindowManager)this.mContext.getSystemService(Context.WINDOW_SERVICE);
      wm.removeView(this);
    }
    catch (Exception e)
    {
    }
  }
}
