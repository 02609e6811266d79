/*
 * Process-wide registry that maps integer ids to live cache items in a SparseArray, created lazily
 * with the plugin application context.
 */
package com.tencent.qqpimsecure.plugin.quickpanel.background;

import android.content.Context;
import android.util.SparseArray;

public class CacheRegistry
{
  SparseArray<CacheItem> items = null;
  Context mContext;
  protected static volatile CacheRegistry instance;
  
  protected CacheRegistry(Context context)
  {
    this.mContext = context;
    this.items = new SparseArray<>();
  }
  
  public CacheItem get(int key)
  {
    return this.items.get(key);
  }
  
  public void remove(CacheItem item)
  {
    this.items.remove(item.getId());
  }
  
  public void add(CacheItem item)
  {
    this.items.put(item.getId(), item);
  }
  
  static int idCounter = 0;
  
  public static CacheRegistry getInstance()
  {
    if (instance == null) {
      instance = new CacheRegistry(meri.pluginsdk.PluginContext.getApplicationContext());
    }
    return instance;
  }
  
  /**
   * Ids come from a static counter starting at zero, so the first id is 1 and removed ids are not
   * reused.
   */
  public static int nextId()
  {
    idCounter += 1;
    return idCounter;
  }
}
