/*
 * Plugin entry point that runs a floating quick panel bar: it decides the panel mode, shows or
 * hides the bar through FloatViewManager, and reacts to host requests, system broadcasts and
 * server-pushed configuration. Most UI work goes through mHandler on the main looper, where
 * requests and listeners post numbered messages and handleMessage does the work. onCreate posts
 * message 6 after 100 ms, which reads preferences, shows the panel if it is enabled and registers
 * the listeners that onDestroy later removes. panelShown guards showPanel and hidePanel, and the
 * task listener is registered only while the bar is shown.
 */
package com.tencent.qqpimsecure.plugin.quickpanel.background;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Gravity;

import com.tencent.qqpimsecure.dao.AutoBootConfig;
import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;
import com.tencent.qqpimsecure.service.AutoUpdateConfig;
import com.tencent.tcuser.util.ParseUtil;

import java.util.ArrayList;
import java.util.List;

import meri.pluginsdk.PluginBase;
import meri.pluginsdk.PluginCallbacks;
import meri.pluginsdk.PluginHost;
import meri.service.conch.ConchService;

import quickpanel.FlashlightManager;
import quickpanel.NightModeManager;
import quickpanel.QuickPanelHelper;

import tcs.DensityUtil;
import tcs.FloatWindowUtil;
import tcs.ForegroundHelper;
import tcs.HandlerBarConfig;
import tcs.JceHelper;
import tcs.MessageCenter;
import tcs.RecordConfig;
import tcs.ScreenUtil;
import tcs.SystemInfo;

import uilib.components.GravityToast;

public class PiQuickPanelUD extends PluginBase {

	boolean panelShown = false;
	/**
	 * Counts the checks made by message 3; it is reset to 0 when a new burst starts or after the
	 * tenth check.
	 */
	int retryCount = 0;
	/**
	 * Result of the floating-window check taken in message 6; message 9 posts the panel again only
	 * when this is true.
	 */
	boolean canShowPanel = false;
	/**
	 * Last known screen orientation; a 1025 broadcast with a different value closes the panel and
	 * stores the new value.
	 */
	int orientation = Configuration.ORIENTATION_UNDEFINED;

	static PiQuickPanelUD instance;

	public static synchronized PiQuickPanelUD getInstance() {
		if (instance == null)
			instance = new PiQuickPanelUD();
		return instance;
	}

	@Override
	public void onCreate(PluginHost pluginHost) {
		super.onCreate(pluginHost);
		// The host-created object replaces any instance made by getInstance, and onDestroy clears
		// it again.
		instance = this;
		QuickPanelHelper.getInstance().attach(pluginHost);
		QuickPanelPrefs.setPluginContext(getPluginContext());
		// Setup runs 100 ms later as message 6, so listener registration and the first showPanel
		// happen on the main looper.
		mHandler.sendEmptyMessageDelayed(
				6,
				100);
	}

	/**
	 * Only when the stored mode differs from detectMode does it save the new mode and rebuild the
	 * bar; hidePanel must come first because showPanel does nothing while panelShown is true.
	 */
	protected void refreshPanelMode() {
		QuickPanelPrefs pref = QuickPanelPrefs.getInstance();
		int currentModel = pref.getQuickPanelModel();
		int expectModel = detectMode();
		if (currentModel != expectModel) {
			pref.setQuickPanelModel(expectModel);
			hidePanel();
			showPanel(expectModel);
		}
	}

	/**
	 * Starts from mode 1, or 2 on a large screen; a non-negative config index that mapMode knows
	 * overrides both, so index 0 gives 2 and index 1 gives 1 whatever the screen. The config is
	 * released before returning.
	 */
	public int detectMode() {
		int resultMode = 1;
		if (isLargeScreen()) {
			resultMode = 2;
		}
		int uiModeIndex = QuickPanelConfig.getInstance().getSecondIntValue();
		if (uiModeIndex >= 0) {
			int mappedMode = mapMode(uiModeIndex);
			if (mappedMode >= 0) {
				resultMode = mappedMode;
			}
		}
		QuickPanelConfig.release();
		return resultMode;
	}

	/**
	 * True only on SDK 14 or later when the rect from getDisplayRect is taller than the height
	 * from getScreenHeight; otherwise false.
	 */
	protected boolean isLargeScreen() {
		boolean result = false;
		if (SystemInfo.getSdkVersion() >= 14) {
			Rect rectFull = ScreenUtil.getDisplayRect(getHostContext());
			Rect rectSize = new Rect();
			rectSize.set(0, 0, ScreenUtil.getScreenWidth(getHostContext()),
					ScreenUtil.getScreenHeight(getHostContext()));
			if (rectFull.height() > rectSize.height())
				result = true;
		}
		return result;
	}

	public void releaseSession() {
		if (panelSession != null) {
			panelSession.release();
			panelSession = null;
		}
	}

	/**
	 * Registers at most one TaskListener for action 1027, because a held listener skips
	 * registration.
	 */
	protected void registerTaskListener() {
		if (taskListener == null) {
			taskListener = new TaskListener();
			MessageCenter center = (MessageCenter) this.getHost()
					.getService(8);
			center.register(1027, taskListener);
		}
	}

	protected void unregisterTaskListener() {
		if (taskListener != null) {
			MessageCenter center = (MessageCenter) this.getHost()
					.getService(8);
			center.unregister(taskListener);
			taskListener = null;
		}
	}

	@Override
	public void onDestroy() throws Exception {
		MessageCenter center = (MessageCenter) this.getHost().getService(
				8);
		center.unregister(messageListener);
		center.unregisterEvent(115, 7539681, conchListener);
		unregisterTaskListener();
		unregisterConchPush();
		hidePanel();
		FloatViewManager.release();
		panelSession = null;
		QuickPanelHelper.resetInstance();
		FlashlightManager.release();
		unregisterConchPush();
		instance = null;
		super.onDestroy();
	}

	public void doAction(Bundle bundleData, PluginCallbacks.ResultCallback callback) {
		if (bundleData != null) {
			int subType = bundleData.getInt("todo", -1);
			switch (subType) {
			case 15138817:
				int modelInt = bundleData
						.getInt("model_var_int");
				QuickPanelPrefs pref = QuickPanelPrefs.getInstance();
				// The mode is stored and marked as user-chosen, which stops onPanelDataChanged
				// from overriding it from config; the rebuild itself runs as message 5.
				pref.setQuickPanelModel(modelInt);
				Message msg = mHandler.obtainMessage(
						5);
				msg.arg1 = modelInt;
				mHandler.sendMessage(msg);
				pref.setHaveModifyPanelModel(true);
				// Modes 2 and 3 get no hint; for any other mode on a large screen, a centered
				// toast is shown 120 dp below center.
				switch (modelInt) {
				case 2:
				case 3:
					break;
				default:
					if (isLargeScreen()) {
						int offsetY = DensityUtil.dip2px(
								getApplicationContext(),
								120.0F);
						GravityToast.show(
										getApplicationContext(),
										QuickPanelHelper
												.getInstance()
												.getString(
														R.string.s),
										Gravity.CENTER, 0,
										offsetY);
					}
					break;
				}
				break;
			case 15138821:
				boolean enable = bundleData
						.getBoolean("enable_var_bool");
				QuickPanelPrefs.getInstance()
						.setEnableQuickPanel(enable);
				// Message 1 shows the bar in the stored mode; message 2 hides it and releases the
				// flashlight and night mode managers.
				if (enable)
					mHandler.sendEmptyMessage(
							1);
				else
					mHandler.sendEmptyMessage(
							2);
				break;
			case 15138819:
				boolean visible = bundleData
						.getBoolean(
								"handler_bar_visable_bool");
				msg = mHandler.obtainMessage(
						4);
				msg.arg1 = visible ? 1 : 0;
				mHandler.sendMessage(msg);
				break;
			}
		}
	}

	public int doActionSync(Bundle data, Bundle reply) {
		int result = -3;
		if (data != null) {
			result = 0;
			int type = data
					.getInt("todo", -1);
			switch (type) {
			case 15138818:
				int model = QuickPanelPrefs
						.getInstance()
						.getQuickPanelModel();
				reply.putInt("model_var_int", model);
				break;
			case 15138821:
				boolean enable = data
						.getBoolean("enable_var_bool");
				QuickPanelPrefs.getInstance()
						.setEnableQuickPanel(enable);
				// Unlike doAction, enabling here also adds command 26977 to the foreground helper
				// under 28745, and disabling removes it.
				List<Integer> cmds = new ArrayList<Integer>();
				cmds.add(26977);
				if (enable) {
					ForegroundHelper.add(getHost(),
							28745,
							cmds);
					mHandler.sendEmptyMessage(
							1);
				} else {
					ForegroundHelper.remove(getHost(), cmds);
					mHandler.sendEmptyMessage(
							2);
				}
				break;
			case 15138822:
				enable = QuickPanelPrefs.getInstance()
						.getEnableQuickPanel();
				reply.putBoolean("ret", enable);
				break;
			default:
				result = -9;
				break;
			}
		}
		return result;
	}

	/**
	 * Fills result only for code 27; for any other code the callback receives an empty bundle.
	 */
	public void handleRequest(int requestId, Bundle data, PluginCallbacks.ResultCallback callback) {
		if (data != null) {
			int subType = data.getInt("todo", -1);
			Bundle result = new Bundle();
			switch (subType) {
			case 15138817:
				boolean hideBar = data
						.getBoolean("BIYt1g");
				// The hide request is ignored while the bar is not shown; message 12 with arg1 1
				// hides the bar and panel as user-hidden, and 0 restores the bar.
				if (this.panelShown) {
					Message msg = mHandler
							.obtainMessage(
									12);
					msg.arg1 = hideBar ? 1 : 0;
					mHandler.sendMessage(msg);
				}
				break;

			case 27:
				result.putBoolean("used_result", wasUsedRecently());
				break;
			}
			if (callback != null) {
				callback.onResult(result);
			}
		}
	}

	/**
	 * Synchronous twin of handleRequest: returns -3 on null data and 0 for every other input,
	 * including unknown codes.
	 */
	public int handleRequestSync(int actionId, Bundle data, Bundle reply) {
		int result = 0;
		if (data == null) {
			result = -3;
		} else {
			int subType = data.getInt("todo", -1);
			switch (subType) {
			case 15138817:
				boolean hideBar = data
						.getBoolean("BIYt1g");
				if (this.panelShown) {
					Message msg = mHandler
							.obtainMessage(
									12);
					msg.arg1 = hideBar ? 1 : 0;
					mHandler.sendMessage(msg);
				}
				break;
			case 27:
				reply.putBoolean("used_result", wasUsedRecently());
				break;

			}
		}
		return result;

	}

	/**
	 * This remote variant supports only the hide request, and its callback receives a bundle that
	 * nothing fills.
	 */
	public void handleRemoteRequest(int requestId, int actionId,
			Bundle bundle,
			PluginCallbacks.RemoteCallback callback) {
		if (bundle != null) {
			int subType = bundle.getInt("todo", -1);
			Bundle result = new Bundle();
			switch (subType) {
			case 15138817:
				boolean hideBar = bundle
						.getBoolean("BIYt1g");
				if (this.panelShown) {
					Message msg = mHandler
							.obtainMessage(
									12);
					msg.arg1 = hideBar ? 1 : 0;
					mHandler.sendMessage(msg);
				}
				break;
			}

			if (callback != null) {
				callback.onResult(result);
			}
		}

	}

	/**
	 * Restarts the bar-visibility burst: removing any pending message 3 keeps a single chain, the
	 * first check runs after 500 ms, and message 3 then repeats every second.
	 */
	protected void scheduleRetry() {
		retryCount = 0;
		mHandler.removeMessages(3);
		mHandler.sendEmptyMessageDelayed(
				3,
				500);
	}

	/**
	 * Rebuilds the bar in the given mode and then opens the panel; hide must precede show because
	 * showPanel does nothing while panelShown is set.
	 */
	protected void resetPanel(int mode) {
		hidePanel();
		showPanel(mode);
		FloatViewManager.getInstance().showPanel(null,
				1, true);
	}

	protected void showPanel(int mode) {
		if (!panelShown) {
			FloatViewManager.getInstance().showBar(mode);
			panelShown = true;
			registerTaskListener();
		}
	}

	/**
	 * Does nothing unless the bar is shown; otherwise it closes the bar and panel, releases the
	 * view manager and drops the task listener, so task changes stop restarting retries.
	 */
	protected void hidePanel() {
		if (panelShown) {
			FloatViewManager.getInstance().hideBarAndPanel();
			FloatViewManager.getInstance().closeAll();
			FloatViewManager.getInstance().releaseBar();
			FloatViewManager.release();
			panelShown = false;
			unregisterTaskListener();
		}
	}

	/**
	 * Applies config after an event: unless the user picked a mode, a known config index that
	 * differs from the stored mode replaces it, clears the guide flag and starts a
	 * GuideController. For example, stored mode 1 with index 0 maps to 2, and the bar is rebuilt
	 * in mode 2. The offset sync runs in every case.
	 */
	public void onPanelDataChanged() {
		QuickPanelPrefs prefs = QuickPanelPrefs
				.getInstance();
		int expectMode = prefs.getQuickPanelModel();
		boolean needRefresh = false;
		if (!prefs.getHaveModifyPanelModel()) {
			int uiModeIndex = QuickPanelConfig.getInstance().getSecondIntValue();
			if (uiModeIndex >= 0) {
				int currentMode = prefs.getQuickPanelModel();
				expectMode = mapMode(uiModeIndex);
				if (expectMode >= 0 && expectMode != currentMode) {
					prefs.setQuickPanelModel(expectMode);
					prefs.setHaveGuideUser(false);
					panelSession = new GuideController();
					needRefresh = true;
				}
			}
		}
		syncSelection();
		if (needRefresh) {
			hidePanel();
			showPanel(expectMode);
		}
		QuickPanelConfig.release();
	}

	/**
	 * Reads the minimum float offset from the fifth config value, falling back to the default
	 * value when that is negative and the local offset is in use. A non-negative value that
	 * differs from the stored one is saved, the bar offset is refreshed and the local flag is set;
	 * a negative result changes nothing.
	 */
	protected void syncSelection() {
		QuickPanelPrefs prefs = QuickPanelPrefs.getInstance();
		int minOffset = QuickPanelConfig.getInstance().getFifthIntValue();
		if (minOffset < 0 && prefs.getUseLocalFloatMinOffset()) {
			minOffset = QuickPanelConfig.getInstance().getDefaultIntValue();
		}
		if (minOffset >= 0) {
			if (prefs.getShowFloatMinOffset() != minOffset) {
				prefs.setShowFloatMinOffset(minOffset);
				FloatViewManager.getInstance().refreshBarOffset();
				prefs.setUseLocalFloatMinOffset(true);
			}
		}
	}

	// maps the configured index to a panel model, -1 if unknown
	protected int mapMode(int configIndex) {
		int expectMode = -1;
		// Indexes other than 0 and 1 yield -1, which callers treat as no override.
		switch (configIndex) {
		case 0:
			expectMode = 2;
			break;
		case 1:
			expectMode = 1;
			break;
		}
		return expectMode;
	}

	protected class TaskListener implements
			MessageCenter.ActionListener {

		/**
		 * On a task change with a top activity, restarts the 500 ms visibility checks as
		 * scheduleRetry does, notifies the guide session and passes the task to night mode;
		 * intents without task info or a top activity are ignored.
		 */
		@Override
		public void onAction(int actionId, Intent intent) {
			switch (actionId) {
			case 1027:
				ActivityManager.RunningTaskInfo info = intent
						.getParcelableExtra("appinf");
				if (info != null) {
					if (info.topActivity == null)
						return;
					retryCount = 0;
					mHandler.removeMessages(3);
					mHandler.sendEmptyMessageDelayed(
							3, 500);
					if (panelSession != null) {
						panelSession.onStart();
					}
					NightModeManager.getInstance()
							.onTaskChanged(info);
				}
				break;
			}
		}

	}

	protected void unregisterConchPush() {
		ConchService service = (ConchService) this
				.getHost().getService(17);
		service.unregisterPush(getConchCmds());
	}

	protected void registerConchPush() {
		final ConchService service = (ConchService) this
				.getHost().getService(17);
		// Push 624 updates the bar height and minimum offset and clears the local-offset flag, so
		// syncSelection no longer falls back to the config default; a rebuild is posted as message
		// 10 only while the bar is shown. Each handled push reports 1 on success and 2 when its
		// payload cannot be used.
		service.registerPush(getConchCmds(), new ConchService.PushListener() {

			@Override
			public void onPush(ConchService.ConchPushInfo info) {
				if (info == null || info.conch == null) {
					return;
				}
				final int subCmdId = info.conch.cmdId;
				switch (subCmdId) {
				case 624:
					HandlerBarConfig barConfig = (HandlerBarConfig) JceHelper.parse(
							info.conch.params,
							new HandlerBarConfig(), false);
					if (barConfig != null) {
						QuickPanelPrefs prefs = QuickPanelPrefs
								.getInstance();
						prefs.setHandlerBarHeight(barConfig.height);
						prefs.setShowFloatMinOffset(barConfig.minOffset);
						prefs.setUseLocalFloatMinOffset(false);
						FloatViewManager.getInstance().refreshBarOffset();
						if (panelShown) {
							mHandler.sendEmptyMessage(10);
						}
						service.reportResult(info,
								3,
								1);
					} else {
						service.reportResult(info,
								3,
								2);
					}
					break;
				case 1033:
					RecordConfig recordConfig = (RecordConfig) JceHelper.parse(
							info.conch.params,
							new RecordConfig(), false);
					// Starts at -1 so that a missing config fails; only a parsed value of exactly
					// 0 or 1 is accepted.
					byte setting = -1;
					if (recordConfig != null)
						setting = ParseUtil.toByte(recordConfig.value);
					if (setting == 0 || setting == 1) {
						QuickPanelPrefs.getInstance()
								.setRecordUserAction(
										setting == 1);
						QuickPanelStats.getInstance()
								.refreshEnabled();
						service.reportResult(info,
								3,
								1);
					} else {
						service.reportResult(info,
								3,
								2);
					}
					break;

				}
			}

		});
	}

	/**
	 * The same list feeds both registerPush and unregisterPush, so these ids must match the cases
	 * handled in the push listener.
	 */
	protected List<Integer> getConchCmds() {
		List<Integer> cmds = new ArrayList<Integer>();
		cmds.add(624);
		cmds.add(1033);
		return cmds;
	}

	/**
	 * Event 7539681 re-reads the flashlight capabilities and the panel offset, then posts message
	 * 11 so that onPanelDataChanged runs on the main looper.
	 */
	protected MessageCenter.EventListener conchListener = new MessageCenter.EventListener() {
		public void onEvent(int source, int code, Bundle result) {
			switch (code) {
			case 7539681:
				FlashlightManager manager = FlashlightManager.getInstance();
				manager.readCapabilities();
				FloatViewManager.getInstance().reloadPanelOffset();
				mHandler.sendEmptyMessage(11);
				break;
			}
		}
	};

	/**
	 * Each broadcast action is re-posted as message 13 carrying the action id and intent, so
	 * dispatchBroadcast runs on the handler's thread.
	 */
	protected MessageCenter.ActionListener messageListener = new MessageCenter.ActionListener() {

		@Override
		public void onAction(int actionId, Intent intent) {
			Message msg = mHandler.obtainMessage(13);
			msg.arg1 = actionId;
			msg.obj = intent;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * 1012 re-shows the bar through message 8, 1013 turns off the flashlight and posts message 9,
	 * 1034 to 1036 go to the view manager, 1025 handles configuration, and 1026 restarts the
	 * visibility checks.
	 */
	void dispatchBroadcast(int actionId, Intent intent) {
		switch (actionId) {
		case 1012:
			mHandler.sendEmptyMessage(8);
			if (panelSession != null) {
				panelSession.onVisible();
			}
			break;
		case 1013:
			FlashlightManager.turnOffIfOn();
			mHandler.sendEmptyMessage(9);
			break;
		case 1034:
			FloatViewManager.getInstance().handleIntent(
					intent);
			if (intent != null) {
				String action = intent.getAction();
				if (action != null) {
					// When Wi-Fi is reported disabled, 28745 is added to the foreground helper;
					// any other state, including the missing-extra value -1, removes it.
					if (WifiManager.WIFI_STATE_CHANGED_ACTION
									.equals(action)) {
						int wifiState = intent.getIntExtra(
								WifiManager.EXTRA_WIFI_STATE, -1);
						List<Integer> enableList = new ArrayList<Integer>();
						enableList.add(Integer
								.valueOf(28745));
						if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
							ForegroundHelper.add(
											getHost(),
											28745,
											enableList);
						} else {
							ForegroundHelper.remove(getHost(), enableList);
						}
					}
				}
			}
			break;
		case 1035:
			FloatViewManager.getInstance().handleIntent(
					intent);
			break;
		case 1036:
			FloatViewManager.getInstance().handleIntent(
					intent);
			break;
		case 1025:
			// Acts only on an orientation change: it closes the panel through message 7, resets
			// night mode and stores the new value, so a repeat with the same orientation does
			// nothing.
			if (intent.hasExtra("nwcfg")) {
				Configuration config = intent
						.getParcelableExtra("nwcfg");
				if (config != null) {
					if (orientation != config.orientation) {
						mHandler.sendEmptyMessage(7);
						NightModeManager.getInstance()
								.showDefault();
						orientation = config.orientation;
					}
				}
			}
			break;
		case 1026:
			if (panelSession != null) {
				panelSession.onVisible();
			}
			scheduleRetry();
			break;
		}
	}

	/**
	 * Main-looper handler that runs the panel work; message numbers are the contract between
	 * posters and this switch. It is built during field initialisation, so getApplicationContext
	 * must already work when the object is constructed.
	 */
	protected Handler mHandler = new Handler(getApplicationContext()
			.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				QuickPanelPrefs prefs = QuickPanelPrefs.getInstance();
				showPanel(prefs.getQuickPanelModel());
				break;
			case 2:
				hidePanel();
				FlashlightManager.release();
				NightModeManager.release();
				break;
			case 5:
				int modelInt = msg.arg1;
				resetPanel(modelInt);
				FloatViewManager.getInstance()
						.setUserVisible(true);
				break;
			case 3:
				// re-checks the bar visibility up to 10 times, once a second
				if (panelShown) {
					FloatViewManager.getInstance()
							.updateBarVisibility();
					retryCount++;
					// After the tenth check the counter resets and the chain stops; with the 500
					// ms start, checks run at about 0.5 s, 1.5 s and so on up to 9.5 s. If the bar
					// is hidden, the chain stops without resetting the counter.
					if (retryCount < 10) {
						mHandler.removeMessages(3);
						mHandler.sendEmptyMessageDelayed(
								3,
								1000);
					} else {
						retryCount = 0;
					}
				}
				break;
			case 4:
				boolean userVisible = msg.arg1 == 1;
				FloatViewManager.getInstance()
						.setUserVisible(userVisible);
				break;
			case 13:
				dispatchBroadcast(msg.arg1,
						(Intent) msg.obj);
				break;
			case 8:
				if (panelShown) {
					// Calls showBar directly rather than showPanel, then restarts the visibility
					// checks.
					FloatViewManager.getInstance().showBar(QuickPanelPrefs.getInstance().getQuickPanelModel());
					scheduleRetry();
				}
				break;
			case 7:
				if (panelShown)
					FloatViewManager.getInstance()
							.closePanelAndNotify();
				break;
			case 11:
				onPanelDataChanged();
				break;
			case 9:
				// Closes the panel and frees its bitmaps, and posts a show request again only if
				// floating windows were allowed at setup.
				if (panelShown) {
					FloatViewManager.getInstance().closePanelAndNotify();
					FloatViewManager.getInstance()
							.releaseBitmapCache();
					if (canShowPanel) {
						FloatViewManager.getInstance()
								.postShowRequest();
						NightModeManager.getInstance()
								.showDefault();
					}
				}
				break;
			case 10:
				QuickPanelPrefs rebuildPrefs = QuickPanelPrefs
						.getInstance();
				hidePanel();
				showPanel(rebuildPrefs.getQuickPanelModel());
				break;
			case 6:
				Configuration config = getApplicationContext()
						.getResources().getConfiguration();
				if (config != null) {
					orientation = config.orientation;
				}
				canShowPanel = FloatWindowUtil.canShow(true);
				MessageCenter center = (MessageCenter) getHost().getService(8);
				final QuickPanelPrefs initPrefs = QuickPanelPrefs.getInstance();
				// Auto-clean on boot being on while Wi-Fi update is off forces the panel off
				// before the enable check.
				if (AutoBootConfig.getInstance().isBootAutoCleanEnable() 
						&& !AutoUpdateConfig.getInstance().isWifiUpdateEnable()) {
					initPrefs.setEnableQuickPanel(false);
				}
				if (initPrefs.getEnableQuickPanel()) {
					showPanel(initPrefs.getQuickPanelModel());
					// On first run without the guide, re-checks the mode against the screen and
					// config, then starts a guide session.
					if (!initPrefs.getHaveGuideUser()) {
						refreshPanelMode();
						panelSession = new GuideController();
					}
				}
				if (initPrefs.getUseLocalFloatMinOffset()) {
					syncSelection();
				}
				// All seven broadcast actions share messageListener, and this event and push
				// registration mirror the calls in onDestroy.
				center.register(1012,
						messageListener);
				center.register(1013,
						messageListener);
				center.register(1025,
						messageListener);
				center.register(1026,
						messageListener);
				center.register(1034,
						messageListener);
				center.register(1035,
						messageListener);
				center.register(1036,
						messageListener);

				center.registerEvent(115,
						7539681,
						conchListener);
				registerConchPush();
				// Wi-Fi is assumed to be on when the manager cannot be queried, so a failure
				// removes 28745 rather than adding it.
				boolean wifiEnable = true;
				try
				{
					WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					wifiEnable = wifiManager.isWifiEnabled();
				}
				catch (Exception ignored)
				{
				}
				List<Integer> wifiEnableList = new ArrayList<Integer>();
				wifiEnableList.add(Integer.valueOf(28745));
				if (!wifiEnable) {
					ForegroundHelper.add(
							getHost(),
							28745,
							wifiEnableList);
				} else {
					ForegroundHelper.remove(getHost(), wifiEnableList);
				}
				break;
			case 12:
				if (msg.arg1 == 1) {
					FloatViewManager.getInstance().userHidden = true;
					FloatViewManager.getInstance().hideBarAndPanel();
				} else {
					FloatViewManager.getInstance().userHidden = false;
					FloatViewManager.getInstance().restoreBar();
				}
				break;
			}
		}
	};
	/**
	 * Guide session created on first run or after a config-driven mode change; it may be null and
	 * is notified on task changes and visibility broadcasts.
	 */
	GuideController panelSession;
	TaskListener taskListener;

	/**
	 * For example, an entry time 23 hours ago or 23 hours ahead counts as used, while one 25 hours
	 * ago does not.
	 */
	private boolean wasUsedRecently() {
		QuickPanelPrefs prefs = QuickPanelPrefs.getInstance();
		long lastEnterTime = prefs.getLastEnterMainPageTime();
		// Used means the main page was entered within a day in either direction, so
		// clock skew into the future also counts.
		if (Math.abs(System.currentTimeMillis() - lastEnterTime) <= DateUtils.DAY_IN_MILLIS) {
			return true;
		}
		return false;
	}
}
