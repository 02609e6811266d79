package com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Camera preview surface; mFail records setup failure and decides which FlashLightCallback method
 * runs.
 */
public class FlashLightSurface extends SurfaceView
  implements SurfaceHolder.Callback
{
  SurfaceHolder holder;
  public Camera mCamera;
  protected SurfaceHolder.Callback mCallBack;
  protected boolean mFail = false;
  protected FlashLightCallback mFlashLightCallback;

  public FlashLightSurface(Context context, SurfaceHolder.Callback callback, FlashLightCallback callback2)
  {
    super(context);
    this.holder = getHolder();
    this.holder.addCallback(this);
    this.holder.setType(3);
    this.mCallBack = callback;
    this.mFlashLightCallback = callback2;
  }

  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
    // A failure in surfaceCreated skips preview start here and suppresses any further callback.
    if (!this.mFail) {
      try {
        if (this.mCamera != null) {
          this.mCamera.startPreview();
          // onPreviewStarted is also reported when mCamera is null, since mFail stays false.
          this.mCallBack.surfaceChanged(holder, format, width, height);
          this.mFail = false;
        }
      }
      catch (Exception e) {
        e.printStackTrace();
        this.mFail = true;
      }
      if (this.mFlashLightCallback != null)
        if (!this.mFail)
          this.mFlashLightCallback.onPreviewStarted();
        else
          this.mFlashLightCallback.onPreviewFailed();
    }
  }

  public void surfaceCreated(SurfaceHolder holder)
  {
    this.mFail = false;
    if (this.mCamera != null) {
      try {
        this.mCamera.setPreviewDisplay(holder);
      } catch (Exception e) {
        e.printStackTrace();
        this.mFail = true;
      }
      // The outer callback runs even when setPreviewDisplay failed.
      this.mCallBack.surfaceCreated(holder);
    }
    if ((this.mFlashLightCallback != null) && (this.mFail))
      this.mFlashLightCallback.onPreviewFailed();
  }

  public void surfaceDestroyed(SurfaceHolder holder)
  {
    this.mCallBack.surfaceDestroyed(holder);
  }

  public static abstract interface FlashLightCallback
  {
    public abstract void onPreviewStarted();

    public abstract void onPreviewFailed();
  }
}
