package quickpanel;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.tencent.qqpimsecure.plugin.quickpanel.background.PiQuickPanelUD;
import com.tencent.qqpimsecure.plugin.quickpanel.background.QuickPanelConfig;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.FlashLightSurface;

import java.util.List;

/**
 * Torch through the back camera. The device's config entry says how: first value 1 means the
 * flash lights only while a preview runs on a real surface (a 1x1 FlashLightSurface window),
 * third value 1 means the flash mode is FLASH_MODE_ON instead of FLASH_MODE_TORCH.
 */
public class FlashlightManager implements SurfaceHolder.Callback, FlashLightSurface.FlashLightCallback {
	/**
	 * Created lazily; release sets it back to null, so the next getInstance reads the config
	 * again.
	 */
	protected static FlashlightManager sInstance;

	protected Context mContext;
	protected Camera mCamera;
	protected FlashLightSurface mSurface;
	protected boolean mLit = false;
	protected boolean mNeedSurface = false;
	protected String mFlashMode = Camera.Parameters.FLASH_MODE_TORCH;
	protected FlashLightSurface.FlashLightCallback mCallback;

	protected FlashlightManager(Context context) {
		mContext = context;
		readCapabilities();
	}

	public static FlashlightManager getInstance() {
		if (sInstance == null)
			sInstance = new FlashlightManager(PiQuickPanelUD.getApplicationContext());
		return sInstance;
	}

	/** Turns the torch off and drops the instance. */
	public static void release() {
		turnOffIfOn();
		// The torch goes out and the camera is released before the instance is dropped.
		sInstance = null;
	}

	/** Screen off: the torch goes out; nothing happens when no instance exists. */
	public static void turnOffIfOn() {
		if (sInstance != null)
			sInstance.turnOff();
	}

	/** Reads the device's flash settings; the config list is cleared afterwards like other readers do. */
	public void readCapabilities() {
		QuickPanelConfig config = QuickPanelConfig.getInstance();
		mNeedSurface = config.getFirstIntValue() == 1;
		mFlashMode = config.getThirdIntValue() == 1 ? Camera.Parameters.FLASH_MODE_ON
				: Camera.Parameters.FLASH_MODE_TORCH;
		config.clearConfig();
	}

	public boolean isTorchOn() {
		return mLit;
	}

	/**
	 * Lights the torch. The outcome reaches callback: at once, or once the preview surface is up.
	 * A device with no back camera or without the flash mode fails.
	 */
	public void turnOn(FlashLightSurface.FlashLightCallback callback) {
		// Stored first, so every path below, the failure path included, reports to this caller.
		mCallback = callback;
		if (mCamera != null) {
			// Already lit, or waiting for the surface, which reports to the new callback.
			if (mLit)
				onPreviewStarted();
			return;
		}
		try {
			mCamera = Camera.open();
			Camera.Parameters params = mCamera.getParameters();
			List<String> modes = params.getSupportedFlashModes();
			// getSupportedFlashModes returns null when the camera has no flash setting at all.
			if (modes == null || !modes.contains(mFlashMode))
				throw new IllegalStateException("flash mode not supported: " + mFlashMode);
			params.setFlashMode(mFlashMode);
			mCamera.setParameters(params);
			if (mNeedSurface) {
				mSurface = new FlashLightSurface(mContext, this, this);
				// Set before addView, so the camera is already in place when the surface comes up
				// and starts the preview.
				mSurface.mCamera = mCamera;
				// A 1x1 window that takes neither focus nor touches; it exists only to hold the
				// preview surface.
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(1, 1, WindowManager.LayoutParams.TYPE_PHONE,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						PixelFormat.TRANSLUCENT);
				((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).addView(mSurface, lp);
			} else {
				mCamera.startPreview();
				onPreviewStarted();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// onPreviewFailed calls turnOff, which releases a camera opened before the exception,
			// so the next turnOn opens it again.
			onPreviewFailed();
		}
	}

	/** Flash off, preview stopped, camera released and the surface window removed. */
	public void turnOff() {
		// Fields are cleared before the camera calls, so a throw below never leaves a released
		// camera in mCamera, and a second turnOff does nothing.
		mLit = false;
		Camera camera = mCamera;
		FlashLightSurface surface = mSurface;
		mCamera = null;
		mSurface = null;
		if (camera != null) {
			try {
				Camera.Parameters params = camera.getParameters();
				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(params);
				camera.stopPreview();
			} catch (Exception e) {
			}
			// Outside the try, so the camera is released even when switching the flash off or
			// stopping the preview throws.
			camera.release();
		}
		if (surface != null) {
			try {
				((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).removeView(surface);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onPreviewStarted() {
		// Set before the callback, so isTorchOn already reads true inside it.
		mLit = true;
		if (mCallback != null)
			mCallback.onPreviewStarted();
	}

	@Override
	public void onPreviewFailed() {
		// Runs before the callback, so isTorchOn reads false when the callback checks it.
		turnOff();
		if (mCallback != null)
			mCallback.onPreviewFailed();
	}

	// The surface itself starts the preview; nothing more to do on its events.
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
