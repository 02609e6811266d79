/*
 * Reference-counted cache item: construction assigns a fresh id, takes the first reference and
 * registers the item, and release unregisters it and calls onRecycle once the count falls to zero
 * or below.
 */
package com.tencent.qqpimsecure.plugin.quickpanel.background;

public abstract class CacheItem
{
  protected int cacheId = -1;
  protected int refCount = 0;
  
  public CacheItem()
  {
    this.cacheId = CacheRegistry.nextId();
    retain();
    CacheRegistry.getInstance().add(this);
  }
  
  public int getId()
  {
    return this.cacheId;
  }
  
  public boolean release()
  {
    this.refCount -= 1;
    if (this.refCount <= 0)
    {
      CacheRegistry.getInstance().remove(this);
      onRecycle();
      return true;
    }
    return false;
  }
  
  public void retain()
  {
    this.refCount += 1;
  }
  
  protected abstract void onRecycle();
}
