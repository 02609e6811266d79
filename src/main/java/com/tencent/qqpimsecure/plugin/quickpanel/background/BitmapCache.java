/*
 * Caches bitmaps loaded from plugin assets, keyed by asset path, and manages their lifetime by
 * reference counting. The path map stores only a registry id, and the entry itself lives in
 * CacheRegistry, so every lookup goes from path to id to entry. On a miss, the method creates an
 * entry that already holds one reference for the caller. releaseEntry drops a reference and
 * forgets the path once the entry has recycled its bitmap.
 */
package com.tencent.qqpimsecure.plugin.quickpanel.background;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

import quickpanel.QuickPanelHelper;

public class BitmapCache
{
  public static String TAG = "BitmapCacheBase";
  
  /**
   * Maps each asset path to a registry id, and stays null until the first insert.
   */
  Map<String, Integer> entries = null;
  
  protected Context mContext;
  
  BitmapCache(Context context)
  {
    this.mContext = context;
  }
  
  public Bitmap getScaledBitmap(String assetPath, Context context, boolean retain)
  {
    Bitmap bmp = null;
    BitmapEntry entry = findEntry(assetPath);
    if (entry == null)
    {
      bmp = QuickPanelHelper.getInstance().loadAssetBitmap(assetPath);
      if (bmp != null)
      {
        // Assets are treated as drawn for 320 dpi: at 480 dpi the scale is 1.5, so a 100x60 bitmap
        // becomes 150x90, and the +0.5 rounds to the nearest pixel.
        int density = context.getResources().getDisplayMetrics().densityDpi;
        float defaultDpi = 320.0F;
        if (density != defaultDpi)
        {
          float scale = density / defaultDpi;
          Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth() * scale + 0.5F), (int)(bmp.getHeight() * scale + 0.5F), true);
          bmp.recycle();
          bmp = scaledBmp;
          bmp.setDensity(density);
        }
      }
      if (this.entries == null) {
        this.entries = new HashMap<>();
      }
      // The new entry starts with one reference from its constructor, so getBitmap(false) hands
      // that reference to the caller whatever retain says.
      entry = new BitmapEntry(bmp);
      this.entries.put(assetPath, Integer.valueOf(entry.getId()));
      bmp = entry.getBitmap(false);
    }
    else
    {
      bmp = entry.getBitmap(retain);
    }
    return bmp;
  }
  
  class BitmapEntry
    extends CacheItem
  {
    Bitmap bitmap;
    
    public BitmapEntry(Bitmap bitmap)
    {
      this.bitmap = bitmap;
    }
    
    public Bitmap getBitmap(boolean addRef)
    {
      if (addRef) {
        retain();
      }
      return this.bitmap;
    }
    
    @Override
    public void onRecycle()
    {
      if ((this.bitmap != null) && (!this.bitmap.isRecycled()))
      {
        this.bitmap.recycle();
        this.bitmap = null;
      }
      System.gc();
    }
  }
  
  /**
   * Does the same lookup as getScaledBitmap without density scaling; both share the path map, so
   * whichever method loads a path first decides whether its cached bitmap is scaled.
   */
  public Bitmap getBitmap(String assetPath, Context context, boolean retain)
  {
    Bitmap bmp = null;
    BitmapEntry entry = findEntry(assetPath);
    if (entry == null)
    {
      bmp = QuickPanelHelper.getInstance().loadAssetBitmap(assetPath);
      if (this.entries == null) {
        this.entries = new HashMap<>();
      }
      entry = new BitmapEntry(bmp);
      this.entries.put(assetPath, Integer.valueOf(entry.getId()));
      bmp = entry.getBitmap(false);
    }
    else
    {
      bmp = entry.getBitmap(retain);
    }
    return bmp;
  }
  
  BitmapEntry findEntry(String assetPath)
  {
    BitmapEntry entry = null;
    if ((this.entries != null) && (this.entries.size() > 0))
    {
      Integer id = this.entries.get(assetPath);
      if (id != null) {
        entry = (BitmapEntry)CacheRegistry.getInstance().get(id.intValue());
      }
    }
    return entry;
  }
  
  public void releaseEntry(String assetPath)
  {
    BitmapEntry entry = findEntry(assetPath);
    // The path is dropped only when this release took the count to zero and the bitmap was
    // recycled.
    if ((entry != null) && 
      (entry.release())) {
      this.entries.remove(assetPath);
    }
  }
  
  public static BitmapCache getInstance()
  {
    if (instance == null) {
      instance = new BitmapCache(meri.pluginsdk.PluginContext.getApplicationContext());
    }
    return instance;
  }
  
  protected static volatile BitmapCache instance;
}
