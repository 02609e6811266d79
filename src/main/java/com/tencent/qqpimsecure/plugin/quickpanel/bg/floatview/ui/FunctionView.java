/*
 * Wraps an inflated layout in a LinearLayout and manages the backgrounds of two rows inside it.
 * Both constructors clear mIsBitmapInited and call initView, which inflates the layout, looks up
 * the two rows and adds the layout so it fills this view. initBitMap gives each row a nine-patch
 * background built from a cached divider bitmap and shows it. releaseBitMap clears and hides the
 * rows and releases the cache entry, so it is meant to follow initBitMap. Both methods act only
 * while mIsBitmapInited is false and mainView is present.
 */
package com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.qqpimsecure.plugin.quickpanel.background.BitmapCache;
import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;

import quickpanel.QuickPanelHelper;
import quickpanel.QuickPanelImages;

public class FunctionView extends LinearLayout
{
  protected Context mContext;
  
  /**
   * Read by initBitMap and releaseBitMap, which both do their work only while this is false.
   */
  protected boolean mIsBitmapInited;
  protected LinearLayout mainView;
  protected LinearLayout mFloat_view_line1;
  protected LinearLayout mFloat_view_line2;
  
  public FunctionView(Context context, AttributeSet attrs)
  {
	  super(context, attrs);
	  mIsBitmapInited = false;
	  mContext = context;
	  initView();
  }

  public FunctionView(Context context)
  {
    super(context);
    this.mIsBitmapInited = false;
    this.mContext = context;
    initView();
  }

  protected void initView()
  {
    // Inflated with no parent, so it carries no layout params of its own; the MATCH_PARENT params
    // passed to addView below make it fill this view.
    this.mainView = (LinearLayout)QuickPanelHelper.getInstance().inflate(this.mContext, R.layout.c, null);
    LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    // The two rows are looked up once here and used by initBitMap and releaseBitMap without a null
    // check, so the inflated layout must contain both ids.
    this.mFloat_view_line1=(LinearLayout)mainView.findViewById(R.id.x);
    this.mFloat_view_line2=(LinearLayout)mainView.findViewById(R.id.a2);
    addView(this.mainView, lParams);
    return;
  }
  
  /**
   * Searches only inside the inflated layout, not in other children of this view, and returns null
   * when mainView is null.
   */
  public View getViewById(int id){
	if(mainView!=null)
	{
		return mainView.findViewById(id);
	}
	return null;
}
  
  public void initBitMap()
  {
    Bitmap divider;
    Drawable background;
    if ((!this.mIsBitmapInited) && (this.mainView != null))
    {
      divider = BitmapCache.getInstance().getBitmap(QuickPanelImages.line2Divider, this.mContext, true);
      // A row is given a background and made visible only when the cache returns a bitmap;
      // otherwise it keeps the visibility it has in the layout.
      if (divider != null)
      {
        background = QuickPanelHelper.getInstance().toNinePatchDrawable(divider);
        this.mFloat_view_line1.setBackgroundDrawable(background);
        this.mFloat_view_line1.setVisibility(View.VISIBLE);
      }
      divider = BitmapCache.getInstance().getBitmap(QuickPanelImages.line2Divider, this.mContext, true);
      if (divider != null)
      {
        background = QuickPanelHelper.getInstance().toNinePatchDrawable(divider);
        this.mFloat_view_line2.setBackgroundDrawable(background);
        this.mFloat_view_line2.setVisibility(View.VISIBLE);
      }
    }
  }
  
  public void releaseBitMap()
  {
    if ((!this.mIsBitmapInited) && (this.mainView != null))
    {
      this.mFloat_view_line1.setBackgroundDrawable(null);
      this.mFloat_view_line1.setVisibility(View.GONE);
      this.mFloat_view_line2.setBackgroundDrawable(null);
      this.mFloat_view_line2.setVisibility(View.GONE);
      // One releaseEntry per getBitmap call made in initBitMap, so the two calls here match the
      // two lookups there.
      BitmapCache.getInstance().releaseEntry(QuickPanelImages.line2Divider);
      BitmapCache.getInstance().releaseEntry(QuickPanelImages.line2Divider);
      return;
    }
  }
}
