/*
 * A camera preview surface used for the flashlight. It attaches the public mCamera to its holder
 * when the surface is created and starts the preview when the surface changes, forwarding every
 * lifecycle call to the supplied callback. mFail carries a setup failure from surfaceCreated into
 * surfaceChanged, which then skips starting. The optional FlashLightCallback hears whether the
 * preview started or failed.
 */
package com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class FlashLightSurface extends SurfaceView
  implements SurfaceHolder.Callback
{
  SurfaceHolder holder;
  public Camera mCamera;
  protected SurfaceHolder.Callback mSurfaceCallback;
  protected boolean mFail = false;
  protected FlashLightCallback mFlashLightCallback;

  public FlashLightSurface(Context context, SurfaceHolder.Callback surfaceCallback, FlashLightCallback flashLightCallback)
  {
    super(context);
    this.holder = getHolder();
    this.holder.addCallback(this);
    // Push-buffer surfaces are what older Android camera previews require.
    this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    this.mSurfaceCallback = surfaceCallback;
    this.mFlashLightCallback = flashLightCallback;
  }

  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
    // Skipped entirely after a failed setPreviewDisplay, so onPreviewFailed is not reported twice
    // for one surface.
    if (!this.mFail) {
      try {
        if (this.mCamera != null) {
          this.mCamera.startPreview();
          this.mSurfaceCallback.surfaceChanged(holder, format, width, height);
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
    // Reset on each new surface so a recreated surface gets a fresh attempt.
    this.mFail = false;
    if (this.mCamera != null) {
      try {
        this.mCamera.setPreviewDisplay(holder);
      } catch (Exception e) {
        e.printStackTrace();
        this.mFail = true;
      }
      this.mSurfaceCallback.surfaceCreated(holder);
    }
    if ((this.mFlashLightCallback != null) && (this.mFail))
      this.mFlashLightCallback.onPreviewFailed();
  }

  public void surfaceDestroyed(SurfaceHolder holder)
  {
    this.mSurfaceCallback.surfaceDestroyed(holder);
  }

  public interface FlashLightCallback
  {
    void onPreviewStarted();

    void onPreviewFailed();
  }
}
