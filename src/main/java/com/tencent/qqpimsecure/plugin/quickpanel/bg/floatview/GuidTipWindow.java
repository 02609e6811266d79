package com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.tencent.qqpimsecure.plugin.quickpanel.background.BitmapCache;
import com.tencent.qqpimsecure.plugin.quickpanel.background.FloatViewManager;
import com.tencent.qqpimsecure.plugin.quickpanel.background.PiQuickPanelUD;
import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;

import quickpanel.QuickPanelHelper;
import quickpanel.QuickPanelImages;

import tcs.ScreenUtil;

import uilib.components.QImageView;

/**
 * Full-screen guide overlay; a touch either dismisses it or is passed to the floating handle bar.
 */
public class GuidTipWindow extends LinearLayout
{
  protected final int MSG_CLOSE_VIEW = 1;
  protected View mMainLayout;
  protected Context mContex;
  protected boolean mShouldTranferToHanderBar = false;
  protected WindowManager.LayoutParams mLayoutParams;
  protected CloseTipCallback mCloseTipwindowCallback;
  protected Handler mHandler = new Handler(PiQuickPanelUD.getApplicationContext().getMainLooper())
  {
    public void handleMessage(Message msg){
      if (msg.what == 1)
        GuidTipWindow.this.close(false);
    }
  };

  public GuidTipWindow(Context ctx, CloseTipCallback callback, int type) {
    super(ctx);
    setFocusable(true);
    setFocusableInTouchMode(true);
    this.mContex = ctx;
    this.mCloseTipwindowCallback = callback;
    Bitmap bitmap;
    switch (type)
    {
    case 1:
      this.mMainLayout = QuickPanelHelper.getInstance().inflate(ctx, R.layout.g, null);
      bitmap = BitmapCache.getInstance().getScaledBitmap(QuickPanelImages.bottomGuideTips, ctx, true);
      break;
    default:
      this.mMainLayout = QuickPanelHelper.getInstance().inflate(ctx, R.layout.h, null);
      bitmap = BitmapCache.getInstance().getScaledBitmap(QuickPanelImages.rightGuideTips, ctx, true);
      break;
    }

    QImageView guideImageView = (QImageView)this.mMainLayout.findViewById(R.id.ad);

    if (bitmap != null) {
      guideImageView.setImageBitmap(bitmap);
    }

    this.mLayoutParams = new WindowManager.LayoutParams();
    // Type 2003 is TYPE_SYSTEM_ALERT; flags 32 are NOT_TOUCH_MODAL, so the window takes focus and
    // the back key reaches the key listener below.
    this.mLayoutParams.type = 2003;

    this.mLayoutParams.flags = 32;
    this.mLayoutParams.format = 1;
    this.mLayoutParams.gravity = 51;
    this.mLayoutParams.width = -1;
    this.mLayoutParams.height = -1;

    this.mMainLayout.setVisibility(0);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(this.mContex), ScreenUtil.getScreenHeight(this.mContex));

    this.mMainLayout.setBackgroundColor(0);

    addView(this.mMainLayout, layoutParams);

    setOnKeyListener(new View.OnKeyListener()
    {
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == 4) {
          GuidTipWindow.this.close(true);
          result = true;
        }

        return result;
      }
    });
    setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View v, MotionEvent event) {
        event.getRawX();
        event.getRawY();

        // Once FloatViewManager takes a gesture, the rest of it is forwarded without asking again.
        if (!GuidTipWindow.this.mShouldTranferToHanderBar) {
          GuidTipWindow.this.mShouldTranferToHanderBar = FloatViewManager.getInstance().consumeTouchEvent(event);
        }

        // A touch the manager refuses closes the tip and the whole panel.
        if (!GuidTipWindow.this.mShouldTranferToHanderBar) {
          GuidTipWindow.this.close(true);
        }

        if (GuidTipWindow.this.mShouldTranferToHanderBar) {
          if (GuidTipWindow.this.mCloseTipwindowCallback != null) {
            GuidTipWindow.this.mCloseTipwindowCallback.close();
          }

          FloatViewManager.getInstance().forwardTouchEvent(event);

          // Hidden instead of removed at once so the forwarded gesture can finish; close(false)
          // follows after 1000 ms.
          GuidTipWindow.this.setVisibility(4);
          GuidTipWindow.this.mHandler.sendEmptyMessageDelayed(1, 1000L);
        }

        // Action 1 is ACTION_UP; the next gesture asks the manager afresh.
        if (event.getAction() == 1) {
          GuidTipWindow.this.mShouldTranferToHanderBar = false;
        }

        return true;
      }
    });
  }

  public void show() {
    if (!isShown()) {
      try {
        WindowManager wm = (WindowManager)this.mContex.getSystemService("window");
        wm.addView(this, this.mLayoutParams);
      }
      catch (Exception e) {
      }
    }
  }

  /**
   * Does nothing unless added, even when hidden; dismiss also closes the panel. Both guide bitmaps
   * are released whichever was loaded.
   */
  public void close(boolean dismiss) {
    if (getParent() != null) {
      try {
        WindowManager wm = (WindowManager)this.mContex.getSystemService("window");
        wm.removeView(this);
      } catch (Exception e) {
      }
      if (this.mCloseTipwindowCallback != null) {
        this.mCloseTipwindowCallback.close();
      }

      if (dismiss) {
        FloatViewManager.getInstance().closePanel();
      }

      QImageView guideImageView = (QImageView)this.mMainLayout.findViewById(R.id.ad);
      if (guideImageView != null) {
        guideImageView.setImageDrawable(null);
        guideImageView.setVisibility(8);
      }

      BitmapCache.getInstance().releaseEntry(QuickPanelImages.bottomGuideTips);
      BitmapCache.getInstance().releaseEntry(QuickPanelImages.rightGuideTips);
    }
  }

  public static abstract interface CloseTipCallback {
    public abstract void close();
  }
}
