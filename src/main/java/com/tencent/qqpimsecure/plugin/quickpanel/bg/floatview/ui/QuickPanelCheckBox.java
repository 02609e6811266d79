/*
 * Compound button whose background is a checked-state drawable built from two cached, scaled
 * icons. initBitMap loads the icons and builds that drawable, and releaseBitmapCache clears the
 * background and releases both cache entries. mIsBitmapInited makes repeat calls do nothing and
 * lets a release run only after an init.
 */
package com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.tencent.qqpimsecure.plugin.quickpanel.background.BitmapCache;

import quickpanel.QuickPanelHelper;
import quickpanel.QuickPanelImages;

import uilib.components.QCompoundButton;

public class QuickPanelCheckBox
  extends QCompoundButton
{
  protected boolean mIsBitmapInited = false;
  
  public QuickPanelCheckBox(Context context)
  {
    super(context);
  }
  
  public QuickPanelCheckBox(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public void initBitMap(Context context)
  {
    if (!this.mIsBitmapInited)
    {
      Bitmap bmChecked = BitmapCache.getInstance().getScaledBitmap(QuickPanelImages.autoLightnessHighlightIcon, context, true);
      Bitmap bmUnChecked = BitmapCache.getInstance().getScaledBitmap(QuickPanelImages.autoLightnessIcon, context, true);
      if ((bmChecked != null) && (bmUnChecked != null)) {
        setBackgroundDrawable(QuickPanelHelper.getInstance().buildCheckedStateDrawable(context, bmChecked, bmUnChecked));
      }
      // Set even when a bitmap was missing, so no later init retries, and the release still
      // releases both entries.
      this.mIsBitmapInited = true;
    }
  }
  
  public void releaseBitmapCache()
  {
    if (this.mIsBitmapInited)
    {
      setBackgroundDrawable(null);
      BitmapCache.getInstance().releaseEntry(QuickPanelImages.autoLightnessHighlightIcon);
      BitmapCache.getInstance().releaseEntry(QuickPanelImages.autoLightnessIcon);
      this.mIsBitmapInited = false;
    }
  }
}
