/*
 * Keeps one cached per-device config list and reads integer values from it. Each getter loads the
 * list when it is missing, finds the entry whose key equals the device key from ScreenUtil, and
 * parses one of the entry's string values. When the entry, the value or a valid number is missing,
 * the getter returns a default instead. clearConfig drops the cache so the next getter loads the
 * list again.
 */
package com.tencent.qqpimsecure.plugin.quickpanel.background;

import tcs.ConfigItem;
import tcs.ConfigList;
import tcs.ScreenUtil;

import tmsdk.common.TMSDKContext;
import tmsdk.common.internal.utils.z;
import tmsdk.common.module.update.e;

public class QuickPanelConfig
{
  /**
   * Created with double-checked locking in getInstance; volatile so other threads see a fully
   * built instance.
   */
  protected static volatile QuickPanelConfig sInstance;
  protected static String defaultKey;
  /**
   * Fallback entry, set by findConfig or getDefaultIntValue; clearConfig leaves it in place.
   */
  protected ConfigItem defaultConfig;
  protected ConfigList configCache = null;

  static
  {
    // key of the fallback entry used when no entry matches
    defaultKey = "**";
  }

  protected QuickPanelConfig()
  {
  }

  /**
   * Empties the list and drops the reference; any getter called afterwards loads the list again.
   */
  public void clearConfig()
  {
    if ((this.configCache != null) && (this.configCache.items != null))
      this.configCache.items.clear();
    this.configCache = null;
  }

  public void loadConfig()
  {
    this.configCache = ((ConfigList)z.a(TMSDKContext.getApplicaionContext(), e.dww, e.ms(40011), new ConfigList(), "UTF-8"));
  }

  public static QuickPanelConfig getInstance()
  {
    if (sInstance == null)
    {
      synchronized (QuickPanelConfig.class)
      {
        if (sInstance == null)
          sInstance = new QuickPanelConfig();
      }
    }
    return sInstance;
  }

  /**
   * Returns -1 when there is no list, no matching entry, no value, or a value that is not an int:
   * "12" gives 12, "12a" gives -1.
   */
  public int getFirstIntValue()
  {
    int value = -1;
    if (this.configCache == null)
      loadConfig();
    ConfigItem item = findConfig(getConfigKey());
    if (item != null)
    {
      String str = item.getFirstValue();
      if (str != null)
      {
        try
        {
          value = Integer.valueOf(str).intValue();
        }
        catch (Exception ex)
        {
        }
      }
    }
    return value;
  }

  public int getSecondIntValue()
  {
    int value = -1;
    if (this.configCache == null)
      loadConfig();
    ConfigItem item = findConfig(getConfigKey());
    if (item != null)
    {
      String str = item.getSecondValue();
      if (str != null)
      {
        try
        {
          value = Integer.valueOf(str).intValue();
        }
        catch (Exception ex)
        {
        }
      }
    }
    return value;
  }

  public int getThirdIntValue()
  {
    int value = -1;
    if (this.configCache == null)
      loadConfig();
    ConfigItem item = findConfig(getConfigKey());
    if (item != null)
    {
      String str = item.getThirdValue();
      if (str != null)
      {
        try
        {
          value = Integer.valueOf(str).intValue();
        }
        catch (Exception ex)
        {
        }
      }
    }
    return value;
  }

  /**
   * Unlike the other getters it defaults to 0, so with no usable entry FloatViewManager sets a
   * bottom offset of 0.
   */
  public int getFourthIntValue()
  {
    int value = 0;
    if (this.configCache == null)
      loadConfig();
    ConfigItem item = findConfig(getConfigKey());
    if (item != null)
    {
      String str = item.getFourthValue();
      if (str != null)
      {
        try
        {
          value = Integer.valueOf(str).intValue();
        }
        catch (Exception ex)
        {
        }
      }
    }
    return value;
  }

  public int getFifthIntValue()
  {
    int value = -1;
    if (this.configCache == null)
      loadConfig();
    ConfigItem item = findConfig(getConfigKey());
    if (item != null)
    {
      String str = item.getFifthValue();
      if (str != null)
      {
        try
        {
          value = Integer.valueOf(str).intValue();
        }
        catch (Exception ex)
        {
        }
      }
    }
    return value;
  }

  /**
   * Reads the fifth value of the fallback entry, loading the list first if needed; -1 when there is
   * no fallback entry.
   */
  public int getDefaultIntValue()
  {
    int value = -1;
    if (this.configCache == null)
      loadConfig();
    if (this.defaultConfig == null)
      this.defaultConfig = findConfig(defaultKey);
    if (this.defaultConfig != null)
    {
      String str = this.defaultConfig.getFifthValue();
      if (str != null)
      {
        try
        {
          value = Integer.valueOf(str).intValue();
        }
        catch (Exception ex)
        {
        }
      }
    }
    return value;
  }

  /**
   * Scans in order for an exact key match, skipping entries with null keys. The fallback entry is
   * recorded only if the scan reaches it before a match, so it can stay unset after a successful
   * lookup.
   */
  protected ConfigItem findConfig(String key)
  {
    if ((this.configCache == null) || (this.configCache.items == null) || (key == null))
      return null;
    for (ConfigItem item : this.configCache.items)
    {
      if (item.key != null)
      {
        if (item.key.compareTo(key) == 0)
          return item;
        // remember the fallback entry while searching
        if (item.key.compareTo(defaultKey) == 0)
          this.defaultConfig = item;
      }
    }
    return null;
  }

  /**
   * Clears the cached list of the current instance before dropping it, so a new instance starts
   * with nothing loaded.
   */
  public static void release()
  {
    if (sInstance != null)
      sInstance.clearConfig();
    sInstance = null;
  }

  protected String getConfigKey()
  {
    return ScreenUtil.getDeviceKey();
  }
}
