/*
 * Shows one of two guide images in a full-screen system-alert window. The back key, or a touch
 * that FloatViewManager does not claim, closes the tip and the panel. Once the manager claims a
 * touch, the whole gesture is forwarded to it, and the tip is hidden, then removed a second later
 * through a main-looper message. mShouldTransferToHandlerBar remembers that claim until ACTION_UP.
 * close runs only while the view has a parent, so repeated calls are harmless.
 */
package com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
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

public class GuidTipWindow extends LinearLayout
{
  /**
   * The only message mHandler acts on; it closes without dismissing the panel.
   */
  protected final int MSG_CLOSE_VIEW = 1;
  protected View mMainLayout;
  protected Context mContext;
  /**
   * Once true, later events of the same gesture go to FloatViewManager without being offered
   * again.
   */
  protected boolean mShouldTransferToHandlerBar = false;
  protected WindowManager.LayoutParams mLayoutParams;
  protected CloseTipCallback mCloseTipWindowCallback;
  protected Handler mHandler = new Handler(PiQuickPanelUD.getApplicationContext().getMainLooper())
  {
    public void handleMessage(Message msg){
      if (msg.what == MSG_CLOSE_VIEW)
        GuidTipWindow.this.close(false);
    }
  };

  public GuidTipWindow(Context ctx, CloseTipCallback callback, int type) {
    super(ctx);
    setFocusable(true);
    setFocusableInTouchMode(true);
    this.mContext = ctx;
    this.mCloseTipWindowCallback = callback;
    Bitmap bitmap;
    // Type 1 uses the bottom guide layout and image; any other value uses the right guide.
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
    // Without FLAG_NOT_FOCUSABLE the window takes focus, so the back key reaches the key listener
    // below.
    this.mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

    // Touches outside the window's bounds pass to windows behind it; touches inside reach the
    // touch listener below.
    this.mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    this.mLayoutParams.format = PixelFormat.RGBA_8888;
    this.mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
    this.mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    this.mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

    this.mMainLayout.setVisibility(View.VISIBLE);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(this.mContext), ScreenUtil.getScreenHeight(this.mContext));

    this.mMainLayout.setBackgroundColor(Color.TRANSPARENT);

    addView(this.mMainLayout, layoutParams);

    setOnKeyListener(new View.OnKeyListener()
    {
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          GuidTipWindow.this.close(true);
          result = true;
        }

        return result;
      }
    });
    setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View v, MotionEvent event) {
        // Asks the manager only while no claim is held, so a claimed gesture is not re-checked
        // event by event.
        if (!GuidTipWindow.this.mShouldTransferToHandlerBar) {
          GuidTipWindow.this.mShouldTransferToHandlerBar = FloatViewManager.getInstance().consumeTouchEvent(event);
        }

        // A touch not claimed closes the tip and, with dismiss true, the panel too.
        if (!GuidTipWindow.this.mShouldTransferToHandlerBar) {
          GuidTipWindow.this.close(true);
        }

        // Each claimed event queues its own delayed close. Example: a drag of 10 events queues 10
        // messages; the first removes the window and the rest find no parent and return at once.
        if (GuidTipWindow.this.mShouldTransferToHandlerBar) {
          if (GuidTipWindow.this.mCloseTipWindowCallback != null) {
            GuidTipWindow.this.mCloseTipWindowCallback.close();
          }

          FloatViewManager.getInstance().forwardTouchEvent(event);

          GuidTipWindow.this.setVisibility(View.INVISIBLE);
          GuidTipWindow.this.mHandler.sendEmptyMessageDelayed(MSG_CLOSE_VIEW, 1000L);
        }

        // After ACTION_UP the next gesture asks the manager afresh.
        if (event.getAction() == MotionEvent.ACTION_UP) {
          GuidTipWindow.this.mShouldTransferToHandlerBar = false;
        }

        // Every event is consumed, so nothing under this window receives touches directly.
        return true;
      }
    });
  }

  /**
   * Adding is skipped while shown, and a failed addView is swallowed, leaving the tip unshown
   * without any error.
   */
  public void show() {
    if (!isShown()) {
      try {
        WindowManager wm = (WindowManager)this.mContext.getSystemService(Context.WINDOW_SERVICE);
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
        WindowManager wm = (WindowManager)this.mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.removeView(this);
      } catch (Exception e) {
      }
      if (this.mCloseTipWindowCallback != null) {
        this.mCloseTipWindowCallback.close();
      }

      if (dismiss) {
        FloatViewManager.getInstance().closePanel();
      }

      QImageView guideImageView = (QImageView)this.mMainLayout.findViewById(R.id.ad);
      if (guideImageView != null) {
        guideImageView.setImageDrawable(null);
        guideImageView.setVisibility(View.GONE);
      }

      BitmapCache.getInstance().releaseEntry(QuickPanelImages.bottomGuideTips);
      BitmapCache.getInstance().releaseEntry(QuickPanelImages.rightGuideTips);
    }
  }

  public interface CloseTipCallback {
    void close();
  }
}
