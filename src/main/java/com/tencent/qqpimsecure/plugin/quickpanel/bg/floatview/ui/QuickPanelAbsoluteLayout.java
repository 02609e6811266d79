/*
 * AbsoluteLayout whose two accessibility send methods are overridden with empty bodies, so
 * accessibility events sent through them on this layout are dropped instead of being passed on.
 */
package com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AbsoluteLayout;

public class QuickPanelAbsoluteLayout
  extends AbsoluteLayout
{
  public QuickPanelAbsoluteLayout(Context context)
  {
    super(context);
  }
  
  public QuickPanelAbsoluteLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public void sendAccessibilityEvent(int eventType) {}
  
  public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {}
}
