/*
 * Holds the asset file names of the quick panel's icons, backgrounds and dividers, which callers
 * pass to bitmap loaders and release calls. Each name must match an asset file exactly, including
 * its spelling and extension.
 */
package quickpanel;

public class QuickPanelImages
{

    /**
     * Holds no state; all values are static fields.
     */
    public QuickPanelImages()
    {
    }

    /**
     * The fields are static but not final, so assigning one changes the name seen by every later
     * reader.
     */
    public static String photoIcon = "quick_photo.png";
    public static String airplaneModeIcon = "quick_airplanemode.png";
    public static String bluetoothIcon = "quick_blue_tooth.png";
    public static String calculatorIcon = "quick_calculator.png";
    /**
     * The on, off and click backgrounds come as a square set here and a plain set below.
     */
    public static String squareOnBg = "quick_square_on_bg.png";
    public static String squareOffBg = "quick_square_off_bg.png";
    public static String squareClickBg = "quick_square_click_bg.png";
    /**
     * The flashlight and rotate toggles have separate on and off icons, while the Wi-Fi toggle
     * uses one icon for both states.
     */
    public static String flashlightOnIcon = "quick_flashlight_on.png";
    public static String flashlightOffIcon= "quick_flashlight_off.png";
    public static String gpsIcon = "quick_gps.png";
    public static String mapIcon = "quick_map.png";
    public static String networkIcon = "quick_network.png";
    public static String onBg = "quick_on_bg.png";
    public static String offBg = "quick_off_bg.png";
    public static String clickBg = "quick_click_bg.png";
    public static String silentIcon = "quick_silent.png";
    public static String vibrateIcon = "quick_vibrate.png";
    public static String ringIcon = "quick_ring.png";
    public static String rotateOnIcon = "quick_rotate_on.png";
    public static String rotateOffIcon = "quick_rotate_off.png";
    public static String trafficFloatViewIcon  = "quick_traffic_float_view.png";
    public static String wifiIcon = "quick_wifi.png";
    public static String homeIcon = "quick_home.png";
    public static String lockIcon = "quick_lock.png";
    /**
     * The brightness icons cover automatic, automatic highlighted, low and high levels.
     */
    public static String autoLightnessHighlightIcon = "quick_lightness_automatic_highlight.png";
    public static String autoLightnessIcon = "quick_lightness_automatic.png";
    public static String moonLightnessIcon = "quick_lightness_moon.png";
    public static String sunLightnessIcon = "quick_lightness_sun.png";
    /**
     * By Android convention, names ending in .9.png are nine-patch images;
     * QuickPanelHelper.toNinePatchDrawable turns such bitmaps into stretchable drawables.
     */
    public static String planeBg = "quick_plane_bg.9.png";
    public static String line2Divider = "quick_line_2.9.png";
    /**
     * The quickswith spelling must stay as it is, because it has to match the asset files.
     */
    public static String handleVerticalIcon = "quickswith_handle_vertical.png";
    public static String handleHorizonIcon = "quickswith_handle_horizon.png";
    
    public static String cameraIcon = "quick_camera.png";
    
    public static String popupOutsideTitleBg = "popup_outside_title_bg.9.png";
    public static String appSelectLogo = "app_select_logo.png";
    public static String desktopBg = "desktop_bg_qp.9.png";
    
    /**
     * These default and pressed pairs fit the normal and pressed arguments of
     * QuickPanelHelper.buildButtonStateDrawable.
     */
    public static String popupButtonDefault = "popup_button_default.9.png";
    public static String popupButtonPressed = "popup_button_pressed.9.png";
    public static String floatingButtonDefault = "floating_content_button_default.9.png";
    public static String floatingButtonPressed = "floating_content_button_pressed.9.png";
    public static String bottomGuideTips = "bottom_guide_tips.png";
    public static String rightGuideTips = "right_guide_tips.png";

    public static String linkWifiIcon = "quick_link_wifi.png";
    public static String linkNetworkIcon = "quick_link_network.png";

    public static String listArrowIcon = "quick_list_arrow.png";
	
}
