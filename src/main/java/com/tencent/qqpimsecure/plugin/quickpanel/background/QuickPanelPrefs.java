/*
 * Typed getters and setters over the plugin's PreferenceStore, one pair per setting, each read
 * with a fixed default. setPluginContext must run before the first getInstance, because the
 * constructor takes the store from that context. FloatViewManager reads the close-guide flag when
 * it is built and sets it once the guide ends. It also reads the first-click flag to start and
 * stop the guide animation.
 */
package com.tencent.qqpimsecure.plugin.quickpanel.background;

import tcs.PreferenceStore;

public class QuickPanelPrefs
{
  /**
   * Must be set before getInstance first runs; setting it later does not affect an instance
   * already built.
   */
  protected static meri.pluginsdk.PluginContext sPluginContext;
  /**
   * Built on the first getInstance without locking, and never reset here.
   */
  protected static QuickPanelPrefs sInstance;
  /**
   * The key fields hold the same strings the methods pass as literals. Changing any string makes
   * reads miss values saved under the old key and fall back to defaults.
   */
  protected final String enableQuickPanelKey = "enable_quick_panel";
  protected final String quickPanelModelKey = "quick_panel_model";
  protected final String haveModifyPanelModelKey = "have_modify_panel_model";
  protected final String handlerBarHeightKey = "handler_bar_height";
  protected final String showFloatMinOffsetKey = "show_float_min_offset_2";
  protected final String itIsFirstClickSessionManagerKey = "it_is_frist_click_session_manager";
  protected final String recordUserActionKey = "record_user_action";
  protected final String haveGuideClosePanelKey = "have_guide_close_panel";
  protected final String useLocalFloatMinOffsetKey = "use_local_floatminoffset";
  protected final String lastEnterMainPageTimeKey = "last_enter_main_page_time";
  protected final String haveGuideUserKey = "have_guide_user";
  protected final String haveGuideWifiKey = "have_guide_wifi";
  protected final String appShortCut1Key = "app_short_cut_1";
  protected final String appShortCut2Key = "app_short_cut_2";
  protected final String appShortCut3Key = "app_short_cut_3";
  protected PreferenceStore prefs;

  protected QuickPanelPrefs(meri.pluginsdk.PluginContext pluginContext)
  {
    this.prefs = pluginContext.getPreferences();
  }

  public static void setPluginContext(meri.pluginsdk.PluginContext pluginContext)
  {
    sPluginContext = pluginContext;
  }

  public static QuickPanelPrefs getInstance()
  {
    if (sInstance == null)
      sInstance = new QuickPanelPrefs(sPluginContext);
    return sInstance;
  }

  /**
   * Defaults to true when never set.
   */
  public boolean getEnableQuickPanel()
  {
    return this.prefs.getBoolean("enable_quick_panel", true);
  }

  public void setEnableQuickPanel(boolean value)
  {
    this.prefs.putBoolean("enable_quick_panel", value);
  }

  public boolean getHaveGuideUser()
  {
    return this.prefs.getBoolean("have_guide_user", false);
  }

  public void setHaveGuideUser(boolean value)
  {
    this.prefs.putBoolean("have_guide_user", value);
  }

  public boolean getHaveGuideClosePanel()
  {
    return this.prefs.getBoolean("have_guide_close_panel", false);
  }

  public void setHaveGuideClosePanel(boolean value)
  {
    this.prefs.putBoolean("have_guide_close_panel", value);
  }

  /**
   * Defaults to 1 when never set.
   */
  public int getQuickPanelModel()
  {
    return this.prefs.getInt("quick_panel_model", 1);
  }

  public void setQuickPanelModel(int value)
  {
    this.prefs.putInt("quick_panel_model", value);
  }

  /**
   * Indexes 0 to 2 map to the keys ending in 1 to 3; any other index returns the empty default
   * without reading the store.
   */
  public String getAppShortCut(int index)
  {
    String str = "";
    switch (index)
    {
    case 0:
      str = this.prefs.getString("app_short_cut_1", "");
      break;
    case 1:
      str = this.prefs.getString("app_short_cut_2", "");
      break;
    case 2:
      str = this.prefs.getString("app_short_cut_3", "");
      break;
    default:
      break;
    }
    return str;
  }

  /**
   * Writes for indexes outside 0 to 2 are ignored.
   */
  public void setAppShortCut(int index, String value)
  {
    switch (index)
    {
    case 0:
      this.prefs.putString("app_short_cut_1", value);
      break;
    case 1:
      this.prefs.putString("app_short_cut_2", value);
      break;
    case 2:
      this.prefs.putString("app_short_cut_3", value);
      break;
    default:
      break;
    }
  }

  public boolean getHaveModifyPanelModel()
  {
    return this.prefs.getBoolean("have_modify_panel_model", false);
  }

  public void setHaveModifyPanelModel(boolean value)
  {
    this.prefs.putBoolean("have_modify_panel_model", value);
  }

  /**
   * Defaults to 14 when never set.
   */
  public int getHandlerBarHeight()
  {
    return this.prefs.getInt("handler_bar_height", 14);
  }

  public void setHandlerBarHeight(int value)
  {
    this.prefs.putInt("handler_bar_height", value);
  }

  /**
   * Defaults to 25 when never set.
   */
  public int getShowFloatMinOffset()
  {
    return this.prefs.getInt("show_float_min_offset_2", 25);
  }

  public void setShowFloatMinOffset(int value)
  {
    this.prefs.putInt("show_float_min_offset_2", value);
  }

  public void setRecordUserAction(boolean value)
  {
    this.prefs.putBoolean("record_user_action", value);
  }

  /**
   * Defaults to true when never set.
   */
  public boolean getRecordUserAction()
  {
    return this.prefs.getBoolean("record_user_action", true);
  }

  /**
   * Defaults to true when never set.
   */
  public boolean getUseLocalFloatMinOffset()
  {
    return this.prefs.getBoolean("use_local_floatminoffset", true);
  }

  public void setUseLocalFloatMinOffset(boolean value)
  {
    this.prefs.putBoolean("use_local_floatminoffset", value);
  }

  /**
   * Defaults to true. Until it is set to false, FloatViewManager starts the guide animation on
   * each ensurePanelShown and stops it on each close.
   */
  public boolean getItIsFirstClickSessionManager()
  {
    return this.prefs.getBoolean("it_is_frist_click_session_manager", true);
  }

  public void setItIsFirstClickSessionManager(boolean value)
  {
    this.prefs.putBoolean("it_is_frist_click_session_manager", value);
  }

  /**
   * Defaults to 0 when never set; the value is kept as given, with no unit check.
   */
  public long getLastEnterMainPageTime()
  {
    return this.prefs.getLong("last_enter_main_page_time", 0L);
  }

  public void setLastEnterMainPageTime(long value)
  {
    this.prefs.putLong("last_enter_main_page_time", value);
  }
}
