package com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import tcs.ScreenUtil;

/**
 * Dimming backdrop shown behind the guide tip; it takes no focus and lets touches pass.
 */
public class GuideTipBgWindow extends LinearLayout
{
  protected View mMainLayout;
  protected Context mContex;
  protected WindowManager.LayoutParams mLayoutParams;

  public GuideTipBgWindow(Context ctx)
  {
    super(ctx);
    this.mContex = ctx;
    setFocusable(false);
    setFocusableInTouchMode(false);
    this.mLayoutParams = new WindowManager.LayoutParams();
    // Type 2002 is TYPE_PHONE; flags 24 are NOT_FOCUSABLE plus NOT_TOUCHABLE.
    this.mLayoutParams.type = 2002;

    this.mLayoutParams.flags = 24;
    this.mLayoutParams.format = 1;
    this.mLayoutParams.gravity = 51;
    this.mLayoutParams.width = -1;
    this.mLayoutParams.height = -1;

    this.mMainLayout = new LinearLayout(ctx);
    this.mMainLayout.setVisibility(0);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(this.mContex), ScreenUtil.getScreenHeight(this.mContex));

    // 0xAA000000, black at about two-thirds opacity.
    this.mMainLayout.setBackgroundColor(-1442840576);

    addView(this.mMainLayout, layoutParams);
  }

  public void show() {
    if (!isShown())
      try {
        WindowManager wm = (WindowManager)this.mContex.getSystemService("window");
        wm.addView(this, this.mLayoutParams);
      }
      catch (Exception e) {
      }
  }

  /**
   * Removes without an isShown check; the error if not attached is swallowed.
   */
  public void close()
  {
    try
    {
      setVisibility(8);
      WindowManager wm = (WindowManager)this.mContex.getSystemService("window");
      wm.removeView(this);
    }
    catch (Exception e)
    {
    }
  }
}
