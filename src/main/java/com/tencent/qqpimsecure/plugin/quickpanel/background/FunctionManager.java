/*
 * Wires the quick panel's function area to its logic. Each shortcut view in a FunctionView is
 * tagged with a PanelItem, and the shared click and long-click handlers dispatch through that tag.
 * bindFunctionView must run first: it builds widgetMap, hooks up the night-mode checkbox, the
 * brightness slider and the status row, and registers the connection receiver. refresh then
 * re-syncs every item, the slider and the status text from current state, while system broadcasts,
 * connection events and app-chooser selections are routed back to the matching item by its WIDGET_
 * index. releaseCaches frees bitmaps but keeps the views, and releaseAll also unregisters the
 * receiver and drops the references.
 */
package com.tencent.qqpimsecure.plugin.quickpanel.background;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.AppChooseView;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.FunctionView;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.QWiFiGiudView;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.QuickPanelCheckBox;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.QuickPanelSeekBar;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.ShortcutWidget;
import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;

import meri.util.BaseReceiver;

import quickpanel.AirplaneToggle;
import quickpanel.AppShortcut;
import quickpanel.BluetoothToggle;
import quickpanel.CalculatorShortcut;
import quickpanel.CameraShortcut;
import quickpanel.FlashlightShortcut;
import quickpanel.HomeShortcut;
import quickpanel.LocationShortcut;
import quickpanel.LockScreenShortcut;
import quickpanel.MapShortcut;
import quickpanel.MobileDataShortcut;
import quickpanel.NightModeManager;
import quickpanel.PanelItem;
import quickpanel.PluginToggle;
import quickpanel.QuickPanelHelper;
import quickpanel.QuickPanelImages;
import quickpanel.RingerShortcut;
import quickpanel.RotationShortcut;
import quickpanel.ToggleBase;
import quickpanel.ToggleItem;
import quickpanel.WifiToggleItem;

import tcs.StatReporter;

import uilib.components.QImageView;
import uilib.components.QTextView;

public class FunctionManager implements View.OnClickListener, View.OnLongClickListener, PanelItem.MessageCallback {
    static String TAG = "FunctionManager";
    Context mContext;
    /**
     * Set by the first user action after resetReported, so reportUsage sends the panel-open report
     * at most once per reset.
     */
    boolean actionReported = false;
    //sorted widgets, add the index here
    static int WIDGET_WIFI = 0;
    static int WIDGET_MOBILE_DATA = 1;
    static int WIDGET_RINGER = 2;
    static int WIDGET_PLUGIN_TOGGLE = 3;
    static int WIDGET_LOCATION = 4;
    static int WIDGET_BLUETOOTH = 5;
    static int WIDGET_ROTATION = 6;
    static int WIDGET_AIRPLANE = 7;
    static int WIDGET_FLASHLIGHT = 8;
    static int WIDGET_CALCULATOR = 9;
    static int WIDGET_MAP = 10;
    static int WIDGET_CAMERA = 11;
    /**
     * No view is bound under this index in bindFunctionView, so getWidget(WIDGET_RESERVED) returns
     * null.
     */
    static int WIDGET_RESERVED = 12;
    static int WIDGET_HOME = 13;
    static int WIDGET_LOCK_SCREEN = 14;

    //widget view -> logic, implements OnClickListener
    SparseArray<PanelItem> widgetMap;

    /**
     * Implemented by the panel host. setBrightness receives either a level scaled by 1/255 or -1f,
     * which is sent whenever auto brightness is on. collapsePanel is called before actions that
     * leave the panel.
     */
    public interface Listener {
        void setBrightness(float newLevel);
        void showToast(String text);
        void collapsePanel();
        void onSeekStart();
    }
    Listener listener;

    /**
     * View references filled in by bindFunctionView; releaseAll sets bgImage, statusIcon,
     * guideIcon, wifiGuideView and the checkbox back to null.
     */
    FunctionView functionView;
    QImageView bgImage;
    QuickPanelCheckBox nightModeCheckBox;
    QuickPanelSeekBar brightnessSeekBar;
    AppChooseView appChooseView;
    QTextView statusText;
    QImageView statusIcon;
    QImageView guideIcon;
    QWiFiGiudView wifiGuideView;

    /**
     * Only stores the context and host callback; nothing else works until bindFunctionView has
     * run.
     */
    public FunctionManager(Context context, Listener listener) {
        mContext = context;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Any tap counts as panel use, so the open is reported even when the item turns out to be
        // disabled.
        reportUsage();
        Object tagObject = v.getTag();
        if (tagObject instanceof PanelItem) {
            PanelItem widget = (PanelItem) tagObject;
            if (!widget.isWidgetEnabled()) {
                return;
            }
            // The action result picks the follow-up. 1 collapses the panel. 2 on an AppShortcut
            // collapses the panel and opens the app chooser with partial=false. 2 on any other
            // item, and any other value, leave the panel as it is.
            int result = widget.performAction();
            if(result==1){
                listener.collapsePanel();
            }else if(result==2){
                if(widget instanceof AppShortcut){
                    AppShortcut appShortcut = (AppShortcut)widget;
                    listener.collapsePanel();
                    showAppChooser(appShortcut.getArgs(), false);
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        reportUsage();
        boolean eaten = false;
        // bindWidget registers this listener only on views it tagged with a toggleable PanelItem,
        // so the tag here is expected to be a PanelItem.
        Object tagObject = v.getTag();
        if (tagObject != null) {
            PanelItem widget = (PanelItem) tagObject;
            if (!widget.isWidgetEnabled() || !widget.isToggleable()) {
                return eaten;
            }
            // The event is consumed once the item is enabled and toggleable, whatever openSettings
            // returns, so the view's click listener does not fire for the same press.
            eaten = true;
            // Uses the same result codes as onClick, except that code 2 opens the chooser with
            // partial=true.
            int result = widget.openSettings();
            if(result==1){
                listener.collapsePanel();
            }else if(result==2){
                if(widget instanceof AppShortcut){
                    AppShortcut appShortcut = (AppShortcut)widget;
                    listener.collapsePanel();
                    showAppChooser(appShortcut.getArgs(), true);
                }
            }
        }
        return eaten;
    }


    public void bindFunctionView(FunctionView functionView) {
        if (functionView == null) {
            return;
        }
        // A fresh map is made on every bind, so items from an earlier view are dropped; putWidget
        // stores nothing until this line has run.
        widgetMap = new SparseArray<>();
        this.functionView = functionView;
        // wifi
        ShortcutWidget wifiView = (ShortcutWidget) functionView.getViewById(R.id.i);
        WifiToggleItem wifiToggle = new WifiToggleItem(wifiView, mContext, this);
        bindWidget(wifiView, WIDGET_WIFI, wifiToggle);

        // mobile data
        ShortcutWidget mobileData = (ShortcutWidget) functionView.getViewById(R.id.j);
        MobileDataShortcut dataToggle = new MobileDataShortcut(mobileData, mContext, this);
        bindWidget(mobileData, WIDGET_MOBILE_DATA, dataToggle);

        // ringer
        ShortcutWidget ringerView = (ShortcutWidget) functionView.getViewById(R.id.k);
        RingerShortcut ringerToggle = new RingerShortcut(ringerView, mContext, this);
        bindWidget(ringerView, WIDGET_RINGER, ringerToggle);

        // plug-in 141 toggle
        ShortcutWidget pluginView = (ShortcutWidget) functionView.getViewById(R.id.l);
        PluginToggle pluginToggle = new PluginToggle(pluginView, mContext, this);
        bindWidget(pluginView, WIDGET_PLUGIN_TOGGLE, pluginToggle);

        ShortcutWidget locationView = (ShortcutWidget) functionView.getViewById(R.id.n);
        LocationShortcut locationShortcut = new LocationShortcut(locationView, mContext, this);
        bindWidget(locationView, WIDGET_LOCATION, locationShortcut);

        // bluetooth
        ShortcutWidget bluetoothView = (ShortcutWidget) functionView.getViewById(R.id.o);
        BluetoothToggle bluetoothToggle = new BluetoothToggle(bluetoothView, mContext, this);
        bindWidget(bluetoothView, WIDGET_BLUETOOTH, bluetoothToggle);

        // rotation
        ShortcutWidget rotationView = (ShortcutWidget) functionView.getViewById(R.id.p);
        RotationShortcut rotateToggle = new RotationShortcut(rotationView, mContext, this);
        bindWidget(rotationView, WIDGET_ROTATION, rotateToggle);

        // airplane mode
        ShortcutWidget airplaneView = (ShortcutWidget) functionView.getViewById(R.id.q);
        AirplaneToggle airplaneToggle = new AirplaneToggle(airplaneView, mContext, this);
        // The wifi, bluetooth and mobile-data items are added as listeners of the airplane item,
        // so they must be created before this point.
        airplaneToggle.addListener(wifiToggle);
        airplaneToggle.addListener(bluetoothToggle);
        airplaneToggle.addListener(dataToggle);
        bindWidget(airplaneView, WIDGET_AIRPLANE, airplaneToggle);

        // flash light
        ShortcutWidget flashLightView = (ShortcutWidget) functionView.getViewById(R.id.a3);
        FlashlightShortcut flashToggle = new FlashlightShortcut(flashLightView, mContext, this);
        bindWidget(flashLightView, WIDGET_FLASHLIGHT, flashToggle);

        // calculator
        ShortcutWidget calculatorView = (ShortcutWidget) functionView.getViewById(R.id.a4);
        CalculatorShortcut calculatorShortcut = new CalculatorShortcut(calculatorView, mContext, this);
        bindWidget(calculatorView, WIDGET_CALCULATOR, calculatorShortcut);
        // map
        ShortcutWidget mapView = (ShortcutWidget) functionView.getViewById(R.id.a5);
        MapShortcut mapShortcut = new MapShortcut(mapView, mContext, this);
        bindWidget(mapView, WIDGET_MAP, mapShortcut);

        // camera
        ShortcutWidget cameraView = (ShortcutWidget) functionView.getViewById(R.id.a6);
        CameraShortcut cameraShortcut = new CameraShortcut(cameraView, mContext, this);
        bindWidget(cameraView, WIDGET_CAMERA, cameraShortcut);

        ShortcutWidget lockScreenView = (ShortcutWidget) functionView.getViewById(R.id.m);
        LockScreenShortcut lockScreenShortcut = new LockScreenShortcut(lockScreenView, mContext, this);
        bindWidget(lockScreenView, WIDGET_LOCK_SCREEN, lockScreenShortcut);

        // home
        ShortcutWidget homeView = (ShortcutWidget) functionView.getViewById(R.id.r);
        HomeShortcut homeShortcut = new HomeShortcut(homeView, mContext, this);
        bindWidget(homeView, WIDGET_HOME, homeShortcut);

        //全局的背景view,夜间模式，背景被打暗
        bgImage = (QImageView) functionView.getViewById(R.id.t);
        nightModeCheckBox = (QuickPanelCheckBox) functionView.getViewById(R.id.v);
        if (nightModeCheckBox != null) {
            // The handler reads brightnessSeekBar at click time. The field is assigned further
            // down in this method, so it is set before a user can click.
            nightModeCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatReporter.report(PiQuickPanelUD.getInstance().getPluginContext(), 28327, 4);
                    reportUsage();
                    // Turning auto on while the night view is active resets the stored level and
                    // the slider to 30, stops the monitor and shows the sun image. In every
                    // checked case with the slider bound, the host gets -1f, the slider is
                    // disabled and the background is dimmed.
                    if (nightModeCheckBox.isChecked()) {
                        NightModeManager.getInstance().enableAutoBrightness();
                        if (brightnessSeekBar != null){
                            if (NightModeManager.getInstance().isNightViewActive()) {
                                NightModeManager.getInstance().setLevel(30);
                                brightnessSeekBar.setLightProgress(30);
                                NightModeManager.getInstance().setMonitorEnabled(false);
                                setBgImage(false);
                            }
                            listener.setBrightness(-1f);
                            brightnessSeekBar.setEnabled(false);
                            setBgAlpha(false);
                        }
                    } else {
                        NightModeManager.getInstance().disableAutoBrightness();
                        int level = NightModeManager.getInstance().computeLevel();
                        NightModeManager.getInstance().setLevel(level);
                        // The levelToBrightness result is multiplied by 0.003921569, which is
                        // 1/255, the same conversion used by the slider and refresh. For example,
                        // 255 gives 1.0 and 51 gives 0.2.
                        float brightness = NightModeManager.levelToBrightness(level) * 0.003921569F;
                        listener.setBrightness(brightness);
                        brightnessSeekBar.setEnabled(true);
                        setBgAlpha(true);
                    }

                }
            });
            // The initial checked state mirrors the auto-brightness mode as reported by
            // NightModeManager.
            nightModeCheckBox.setChecked(NightModeManager.getInstance().isAutoBrightnessMode());
        }
        //没有光传感器，不显示选项
        if (nightModeCheckBox != null && !NightModeManager.getInstance().hasLightSensor()) {
            nightModeCheckBox.setVisibility(View.GONE);
        }
        brightnessSeekBar = (QuickPanelSeekBar) functionView.getViewById(R.id.u);
        // The slider starts at the current computed level; refresh repeats this.
        brightnessSeekBar.setLightProgress(NightModeManager.getInstance().computeLevel());
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Captured in onStartTrackingTouch so that onStopTrackingTouch can tell whether the
            // drag switched the night view on or off.
            boolean wasNightViewActive = false;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user-made changes act, and only while the auto-brightness box is unchecked
                // or absent.
                if (fromUser) {
                    final boolean monitored = NightModeManager.getInstance().isMonitorEnabled();
                    if (nightModeCheckBox != null && !nightModeCheckBox.isChecked()) {
                        // Below 30 the slider stops lowering system brightness and instead drives
                        // the night-view overlay: system brightness is pinned once to 25 and the
                        // overlay lightness follows the slider; 30 is the same threshold used in
                        // onStopTrackingTouch and refresh.
                        if (progress < 30) {
                            // Example: a drag through 40, 29 and 20 pins brightness and switches
                            // to the moon image only at 29. After that, only the overlay lightness
                            // is set, from brightnessToLevel(29) and then brightnessToLevel(20).
                            if (!monitored) {
                                NightModeManager.getInstance().setSystemBrightness(25);
                                NightModeManager.getInstance().setMonitorEnabled(true);
                                setBgImage(true);
                            }
                            NightModeManager.getInstance().setNightViewLightness(NightModeManager.brightnessToLevel(progress));
                        } else {
                            // Climbing back to 30 or more after the overlay was on restores the
                            // sun image and overlay lightness 100. The monitor is then turned off
                            // and system brightness follows the slider again.
                            if (monitored) {
                                setBgImage(false);
                                NightModeManager.getInstance().setNightViewLightness(100);
                            }
                            NightModeManager.getInstance().setMonitorEnabled(false);
                            float brightness = NightModeManager.levelToBrightness(progress) * 0.003921569F;
                            listener.setBrightness(brightness);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                StatReporter.report(PiQuickPanelUD.getInstance().getPluginContext(), 28329, 4);
                wasNightViewActive = NightModeManager.getInstance().isNightViewActive();
                reportUsage();
                listener.onSeekStart();
                // A drag means manual control, so a checked auto-brightness box is unchecked and
                // the slider and background are re-enabled. Without this, onProgressChanged would
                // ignore the drag, because it acts only while the box is unchecked.
                if (nightModeCheckBox != null && nightModeCheckBox.isChecked()) {
                    NightModeManager.getInstance().disableAutoBrightness();
                    nightModeCheckBox.setChecked(false);
                    brightnessSeekBar.setEnabled(true);
                    setBgAlpha(true);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only levels above 30 are saved, so a drag that ends at 30 or below leaves the
                // stored level unchanged. For example, 31 is stored, but 30 and 25 are not.
                if (brightnessSeekBar.getProgress() > 30) {
                    NightModeManager.getInstance().setLevel(brightnessSeekBar.getProgress());
                }
                //先设置亮度,再获取是不是打开了护眼状态
                final boolean monitored = NightModeManager.getInstance().isNightViewActive();
                // A toast appears only when the drag changed the night view's state. The string
                // pieces are concatenated and handed to FloatViewManager.handleShortcut.
                if(wasNightViewActive != monitored){
                    String toastText = QuickPanelHelper.getInstance().getString(R.string.a8); //拖动了护眼条
                    if(monitored){
                        toastText += QuickPanelHelper.getInstance().getString(R.string.v); //打开全局护眼
                    }else{
                        toastText += QuickPanelHelper.getInstance().getString(R.string.w); //关闭全局护眼
                    }

                    FloatViewManager.getInstance().handleShortcut(toastText);
                }

            }
        });
        LinearLayout statusLayout = (LinearLayout) functionView.getViewById(R.id.w);
        statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses the panel before anything else. With plugin 183 installed, one request
                // is sent; without it, a different request carrying plugin_id 183 is sent. Both
                // use req_priority 4 and no callback.
                reportUsage();
                listener.collapsePanel();
                StatReporter.report(PiQuickPanelUD.getInstance().getPluginContext(), 29013, 4);
                if (PiQuickPanelUD.getInstance().isPluginInstalled(183)) {
                    // 保存是否第一次点击了会话管理
                    if (QuickPanelPrefs.getInstance().getItIsFirstClickSessionManager()) {
                        QuickPanelPrefs.getInstance().setItIsFirstClickSessionManager(false);
                        // The first click also ends the wifi guide animation, and the flag is
                        // cleared so later clicks skip this step.
                        stopGuideAnimation();
                    }
                    Bundle data = new Bundle();
                    data.putInt("todo", 15138827);
                    data.putInt("req_priority", 4);

                    PiQuickPanelUD.getInstance().sendRequest(data, null);
                } else {
                    Bundle data = new Bundle();
                    data.putInt("todo", 15138823);
                    data.putInt("plugin_id", 183);
                    data.putInt("req_priority", 4);

                    PiQuickPanelUD.getInstance().sendRequest(data, null);
                }
            }
        });

        // The receiver only gets broadcasts sent with the given permission. A registration failure
        // is printed, and the panel carries on without live connection updates, so the status text
        // changes only on refresh.
        try{
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.tencent.qqpimsecure.action_connection_event");
            PiQuickPanelUD.getApplicationContext().registerReceiver(connectionReceiver, filter,
                    "com.anguanjia.security.INNER_BROCAST", null);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Status-row views used by getStatusText, updateStatusIcon, setStatusText and the guide
        // animation.
        this.statusText = (QTextView) functionView.getViewById(R.id.a0);
        this.statusIcon = (QImageView) functionView.getViewById(R.id.z);
        this.guideIcon = (QImageView) functionView.getViewById(R.id.a1);
        this.wifiGuideView = (QWiFiGiudView) functionView.getViewById(R.id.y);
    }

    /**
     * Queries plugin 183 synchronously through invokePlugin. Result 0 means the return bundle
     * holds the session name and state, which also update the icon as a side effect. A non-zero
     * result and a missing plugin each give their own fixed string.
     */
    protected String getStatusText() {
        String statusText = "";
        if (PiQuickPanelUD.getInstance().isPluginInstalled(183)) {
            Bundle reqBundle = new Bundle();
            Bundle retBundle = new Bundle();
            reqBundle.putInt("todo", 11993089);
            int result = PiQuickPanelUD.getInstance().invokePlugin(183,
                    reqBundle, retBundle);
            if (result == 0) {
                String sessionName = retBundle
                        .getString("key_session_name");
                int sessionStat = retBundle
                        .getInt("key_session_stat");
                updateStatusIcon(sessionName, sessionStat);
                statusText = buildStatusText(sessionName, sessionStat);
            } else {
                statusText = QuickPanelHelper.getInstance().getString(R.string.am);
            }
        } else {
            statusText = QuickPanelHelper.getInstance().getString( R.string.an);
        }
        return statusText;
    }

    protected void updateStatusIcon(String sessionName, int sessionStat) {
        if (statusIcon != null) {
            // The icon is hidden when there is no session name or the state is 3 or 4, the same
            // states for which buildStatusText returns plain R.string.ai; otherwise the cached
            // link-wifi bitmap is shown. statusText must already be bound, since its colour is set
            // in both branches.
            if (sessionName == null || sessionName.length() <= 0 || sessionStat ==4 || sessionStat ==3) {
                statusIcon.setVisibility(View.GONE);
                statusText.setTextColor(QuickPanelHelper.getInstance().getColor(R.color.c));
            } else {
                Bitmap bitmap = BitmapCache.getInstance().getScaledBitmap(QuickPanelImages.linkWifiIcon, mContext, false);
                statusIcon.setImageBitmap(bitmap);
                statusIcon.setVisibility(View.VISIBLE);
                statusText.setTextColor(QuickPanelHelper.getInstance().getColor(R.color.c));
            }
        }
    }

    /**
     * Called from connectionReceiver with a non-null name; the text is set before the icon.
     */
    protected void onConnectionEvent(String sessionName, int sessionStat) {
        setStatusText(buildStatusText(sessionName, sessionStat));
        updateStatusIcon(sessionName, sessionStat);
    }

    /**
     * Examples: (null or "", 4 or -1) and (any name, 3 or 4) return R.string.ai unformatted.
     * ("abc", 0) formats R.string.aj with "abc", and ("abc", 1) uses R.string.ak. ("abc", -1)
     * reaches case -1 and returns R.string.ai. Any other state, such as 2, returns an empty
     * string.
     */
    protected String buildStatusText(String sessionName, int sessionStat) {
        String text = "";
        if ((sessionName == null || sessionName.length() <= 0)
                && (sessionStat ==4 || sessionStat ==-1)) {
            return  QuickPanelHelper.getInstance().getString(R.string.ai);
        }
        if (sessionStat == 4 || sessionStat ==3 ) {
            return QuickPanelHelper.getInstance().getString(R.string.ai);
        }
        String name = "" + sessionName;
        switch (sessionStat) {
            case 4: text = String.format(QuickPanelHelper.getInstance().getString(R.string.ai),name);
                break;
            case 0: text = String.format(QuickPanelHelper.getInstance().getString(R.string.aj),name);
                break;
            case 1: text = String.format(QuickPanelHelper.getInstance().getString(R.string.ak),name);
                break;
            case -1: text = QuickPanelHelper.getInstance().getString(R.string.ai);
                break;
            default:
                break;
        }
        return text;

    }

    /**
     * The action is checked again inside the handler. Events without a session-name extra, or with
     * a null name, are ignored. A missing state extra defaults to -1, so name "abc" with no state
     * shows R.string.ai next to a visible link icon.
     */
    BaseReceiver connectionReceiver = new BaseReceiver() {
        @Override
        public void onReceiveIntent(Context inst, Intent intent) {
            if (intent ==null || !intent.getAction()
                    .equals("com.tencent.qqpimsecure.action_connection_event")){
                return;
            }
            if (intent.hasExtra("key_session_name")) {
                String sessionName = intent
                        .getStringExtra("key_session_name");
                if(sessionName!=null){
                    int sessionStat = intent.getIntExtra("key_session_stat", -1);
                    onConnectionEvent(sessionName, sessionStat);
                }
            }
        }
    };

    /**
     * Re-syncs the panel from current state. Bound items are visited in ascending WIDGET_ key
     * order, then the brightness controls, then the status row.
     */
    public void refresh() {
        if (widgetMap != null) {
            for (int i = 0; i < widgetMap.size(); i++) {
                PanelItem item = widgetMap.valueAt(i);
                if (item != null) {
                    // Only these three kinds are refreshed; items of other types keep their
                    // current view.
                    if (item instanceof ToggleItem) {
                        ((ToggleItem) item).refreshState();
                    } else if (item instanceof RingerShortcut) {
                        ((RingerShortcut) item).refreshView();
                    }else if(item instanceof AppShortcut){
                        ((AppShortcut)item).refreshView();
                    }

                }
            }
            if (nightModeCheckBox != null) {
                nightModeCheckBox.initBitMap(mContext);
            }
            // The slider, host brightness and background image are reset from computeLevel. A
            // level below 30 shows the moon image and leaves the monitor flag as it is, while 30
            // or more turns the monitor off. For example, level 20 gives the moon image and level
            // 30 the sun.
            if (brightnessSeekBar != null) {
                final int level = NightModeManager.getInstance().computeLevel();
                brightnessSeekBar.setLightProgress(level);
                float brightness = NightModeManager.levelToBrightness(level) * 0.003921569F;
                listener.setBrightness(brightness);
                // releaseCaches hides bgImage, so it is made visible again here.
                if (bgImage != null) {
                    bgImage.setVisibility(View.VISIBLE);
                }
                if (level >= 30) {
                    NightModeManager.getInstance().setMonitorEnabled(false);
                    setBgImage(false);
                } else {
                    setBgImage(true);
                }
            }
            // This runs last so it overrides the brightness just sent. When auto is on, -1f
            // replaces the computed value, the slider is disabled and the background is dimmed to
            // alpha 76.
            if (nightModeCheckBox != null && brightnessSeekBar != null) {
                final boolean auto = NightModeManager.getInstance().isAutoBrightnessMode();
                nightModeCheckBox.setChecked(auto);
                if (auto) {
                    listener.setBrightness(-1f);
                }
                brightnessSeekBar.setEnabled(!auto);
                setBgAlpha(!auto);
            }
        }
        // Runs even when widgetMap is null, and calls getStatusText, which may call into plugin
        // 183.
        setStatusText(getStatusText());
        Bitmap bitmap = BitmapCache.getInstance().getScaledBitmap(QuickPanelImages.listArrowIcon, mContext, false);
        guideIcon.setImageBitmap(bitmap);
    }

    /**
     * Unlike releaseCaches, this also unregisters the receiver, hides the status and guide views,
     * and nulls the view fields and widgetMap, so bindFunctionView must run again before the panel
     * is used. Unregister failures, such as a receiver that was never registered, are ignored.
     */
    public void releaseAll(){
        try{
            PiQuickPanelUD.getApplicationContext().unregisterReceiver(connectionReceiver);
        }catch (Exception e){
        }
        // The fields are nulled before the cleanup below, so methods that check them, such as
        // putWidget, getWidget, setBgImage and setBgAlpha, do nothing from here on.
        SparseArray<PanelItem> widgets=widgetMap;
        QImageView bgView= bgImage;
        bgImage = null;
        widgetMap = null;
        if(widgets!=null){
            for(int i = 0; i<widgets.size(); i++){
                // keyAt followed by get visits every entry, and releaseBitmapCache frees each
                // item's cached images.
                PanelItem p = widgets.get(widgets.keyAt(i));
                if(p!=null){
                    p.releaseBitmapCache();
                }
            }
        }
        //checkbox的图片释放
        if(nightModeCheckBox!=null){
            nightModeCheckBox.releaseBitmapCache();
            nightModeCheckBox = null;
        }
        
         //背景区域设置为纯色
        if(bgView!=null){
            // The view is hidden and its bitmap cleared before the moon and sun cache entries are
            // released, so it no longer shows either image.
            bgView.setVisibility(View.GONE);
            bgView.setImageBitmap(null);
            //释放月亮图标
            BitmapCache.getInstance().releaseEntry(QuickPanelImages.moonLightnessIcon);
            //释放太阳图标
            BitmapCache.getInstance().releaseEntry(QuickPanelImages.sunLightnessIcon);
            
        }
        
        //释放wifi状态栏的那个wifi标志图标
        if(statusIcon!=null){
            statusIcon.setVisibility(View.GONE);
            statusIcon.setImageBitmap(null);
            statusIcon = null;
            //释放wifi图标
            BitmapCache.getInstance().releaseEntry(QuickPanelImages.linkWifiIcon);
            //释放linknetwork图标
            BitmapCache.getInstance().releaseEntry(QuickPanelImages.linkNetworkIcon);
        }
        //释放列表图标
        if(guideIcon!=null){
            guideIcon.setVisibility(View.GONE);
            guideIcon.setImageBitmap(null);
            guideIcon = null;
            //释放列表图标
            BitmapCache.getInstance().releaseEntry(QuickPanelImages.listArrowIcon);
            
        }
        
        // The guide animation is stopped before the view is hidden and dropped.
        if(wifiGuideView!=null){
            wifiGuideView.stopTranslateAnimation();
            wifiGuideView.setVisibility(View.GONE);
            wifiGuideView=null;
        }
    }
    
    
    /**
     * 释放快速面板中所有的缓存资源
     */
    public void releaseCaches(){
        // Keeps every view and field so refresh can reload the images: the checkbox bitmaps
        // through initBitMap and the background through setBgImage.
        SparseArray<PanelItem> widgets=widgetMap;
        if(widgets!=null){
            for(int i = 0; i<widgets.size(); i++){
                PanelItem p = widgets.get(widgets.keyAt(i));
                if(p!=null){
                    p.releaseBitmapCache();
                }
            }
        }
        //checkbox的图片释放
        if(nightModeCheckBox!=null){
            nightModeCheckBox.releaseBitmapCache();
        }
        
        QImageView bgView= bgImage;
        //背景区域设置为纯色
        if(bgView!=null){
            bgView.setVisibility(View.GONE);
            bgView.setImageBitmap(null);
            //释放月亮图标
            BitmapCache.getInstance().releaseEntry(QuickPanelImages.moonLightnessIcon);
            //释放太阳图标
            BitmapCache.getInstance().releaseEntry(QuickPanelImages.sunLightnessIcon);
        }
    }
    
    
    /**
     * Tagging the view with its item is what lets onClick and onLongClick find the logic. Only
     * toggleable items get a long-click listener, and each item is stored under its index for
     * refresh, getWidget and onAppChosen.
     */
    protected void bindWidget(View view, int index, PanelItem item) {
        view.setTag(item);
        view.setOnClickListener(this);
        if (item.isToggleable()) {
            view.setLongClickable(true);
            view.setOnLongClickListener(this);
        }
        putWidget(index, item);
    }

    /**
     * Ignores the item when no map exists, that is, before bindFunctionView or after releaseAll.
     */
    protected void putWidget(int index, PanelItem item) {
        if (widgetMap != null) {
            widgetMap.put(index, item);
        }
    }

    /**
     * Sends the panel-open report on the first interaction only. resetReported re-arms it, and
     * isReported lets callers see whether it has fired.
     */
    public void reportUsage() {
        if (!actionReported) {
            QuickPanelStats.getInstance().reportPanelOpen();
        }
        actionReported = true;
    }

    /**
     * Full opacity 255 while the slider is in charge, and 76 out of 255 while auto brightness is
     * on.
     */
    protected void setBgAlpha(boolean lightened) {
        if (bgImage != null) {
            bgImage.setAlpha(lightened ? 255 : 76);
        }
    }

    /**
     * The moon image marks the night-view range below 30 and the sun image the normal range. Both
     * bitmaps come from the shared BitmapCache, scaled for mContext.
     */
    protected void setBgImage(boolean night) {
        if (bgImage != null) {
            if (night) {
                Bitmap bitmap = BitmapCache.getInstance().getScaledBitmap(QuickPanelImages.moonLightnessIcon, mContext, false);
                bgImage.setImageBitmap(bitmap);
            } else {
                Bitmap bitmap = BitmapCache.getInstance().getScaledBitmap(QuickPanelImages.sunLightnessIcon, mContext, false);
                bgImage.setImageBitmap(bitmap);
            }
        }
    }
    
    /**
     * 显示应用选择框
     */
    protected void showAppChooser(AppShortcut.AppShortcutArgs args, boolean partial){
        // Only one chooser window exists at a time. While appChooseView is set, further calls do
        // nothing until closeAppChooser clears it.
        if(appChooseView==null){
            AppChooseView.AppChooseCallback callback = new AppChooseView.AppChooseCallback(){
                @Override
                public void onAppSelected(AppShortcut.AppShortcutArgs selected){
                    // A selection is applied first, then the window is closed through the same
                    // path as a close request.
                    onAppChosen(selected);
                    onCloseRequested();
                }
                @Override
                public void onCloseRequested(){
                    closeAppChooser();
                }
            };
            appChooseView = new AppChooseView(mContext, args, partial, callback);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // If addView fails, appChooseView is dropped, so a later call tries again.
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
            params.format = PixelFormat.RGBA_8888;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            try{
                ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).addView(appChooseView, params);
                // Focus is enabled only after the view has been added to the window manager.
                appChooseView.setFocusable(true);
                appChooseView.setFocusableInTouchMode(true);
            }catch(Exception e){
                appChooseView = null;
            }
        }
    }
    
    public void closeAppChooser(){
        if(appChooseView!=null){
            // The field is cleared after closeView so the next showAppChooser call builds a new
            // chooser.
            appChooseView.closeView();
            appChooseView = null;
        }
    }

    public void resetReported() {
        actionReported = false;
    }
    public boolean isReported(){
        return actionReported;
    }

    /**
     * The choice is saved first. Then the first bound AppShortcut of the same kind gets the new
     * package and runs it at once, and the loop stops. widgetMap must be bound when this runs.
     */
    protected void onAppChosen(AppShortcut.AppShortcutArgs selected){
        QuickPanelPrefs.getInstance().setAppShortCut(selected.kind, selected.packageName);
        for(int i=0;i<widgetMap.size();i++){
            int key = widgetMap.keyAt(i);
            PanelItem item = widgetMap.get(key);
            if(item instanceof AppShortcut){
                AppShortcut appShortcut = (AppShortcut)item;
                if (appShortcut.getArgs().kind == selected.kind) {
                    appShortcut.setPackage(selected.packageName);
                    appShortcut.performAction();
                    break;
                }
            }
        }
    }

    /**
     * Returns null when the map is missing, is empty or has no item at that index, as with
     * WIDGET_RESERVED.
     */
    protected PanelItem getWidget(int index) {
        PanelItem item = null;
        if (widgetMap != null && widgetMap.size() > 0) {
            item = widgetMap.get(index);
        }
        return item;
    }

    /**
     * Maps three system broadcasts to a widget index and a ToggleState; any other action leaves
     * the index at -1 and nothing happens. For example, a wifi intent with EXTRA_WIFI_STATE set to
     * WIFI_STATE_ENABLED gives STATE_ON for WIDGET_WIFI.
     */
    public void onSystemBroadcast(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        int widgetIndex = -1;
        ToggleBase.ToggleState state = ToggleBase.ToggleState.STATE_UNKNOW;
        // Any wifi state other than the four WifiManager states stays STATE_UNKNOW.
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            widgetIndex = WIDGET_WIFI;
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
            if (wifiState == WifiManager.WIFI_STATE_DISABLING) {
                state = ToggleBase.ToggleState.STATE_TURNING_OFF;
            } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                state = ToggleBase.ToggleState.STATE_OFF;
            } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                state = ToggleBase.ToggleState.STATE_ON;
            } else if (wifiState == WifiManager.WIFI_STATE_ENABLING) {
                state = ToggleBase.ToggleState.STATE_TURNING_ON;
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            widgetIndex = WIDGET_BLUETOOTH;
            int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if (bluetoothState == BluetoothAdapter.STATE_TURNING_OFF) {
                state = ToggleBase.ToggleState.STATE_TURNING_OFF;
            } else if (bluetoothState == BluetoothAdapter.STATE_OFF) {
                state = ToggleBase.ToggleState.STATE_OFF;
            } else if (bluetoothState == BluetoothAdapter.STATE_ON) {
                state = ToggleBase.ToggleState.STATE_ON;
            } else if (bluetoothState == BluetoothAdapter.STATE_TURNING_ON) {
                state = ToggleBase.ToggleState.STATE_TURNING_ON;
            }
        } else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
            widgetIndex = WIDGET_AIRPLANE;
            // Without the state extra, the airplane item is still notified, but with STATE_UNKNOW.
            if (intent.hasExtra("state")) {
                boolean airplaneOn = intent.getBooleanExtra(
                        "state", false);
                if (airplaneOn) {
                    state = ToggleBase.ToggleState.STATE_ON;
                } else {
                    state = ToggleBase.ToggleState.STATE_OFF;
                }
            }
        }
        // Only ToggleBase items receive the state, so a missing or differently typed item at that
        // index is skipped.
        if (widgetIndex >= 0) {
            PanelItem item = getWidget(widgetIndex);
            if (item instanceof ToggleBase) {
                ((ToggleBase) item).onToggleStateChanged(state);
            }
        }
    }

    /**
     * statusText must already have been looked up by bindFunctionView.
     */
    public void setStatusText(String statusText) {
            this.statusText.setText(statusText);
    }

    /**
     * PanelItem messages are forwarded to the host as toasts, and dropped when no listener was
     * given.
     */
    @Override
    public void onMessage(String message) {
        if(listener!=null){
            listener.showToast(message);
        }
    }
    
    /**
     * 开始wifi功能说明动画,指导用户点击wifi
     */
    public void startGuideAnimation(){
        // Does nothing when the guide view is not bound, that is, before bindFunctionView or after
        // releaseAll.
        if(wifiGuideView!=null){
            wifiGuideView.startTranslateAnimation();
        }
    }
    
    /**
     * 关闭wifi功能说明动画
     */
    public void stopGuideAnimation(){
        // Also called on the first status-row click while plugin 183 is installed.
        if(wifiGuideView!=null){
            wifiGuideView.stopTranslateAnimation();
        }
    }
}
