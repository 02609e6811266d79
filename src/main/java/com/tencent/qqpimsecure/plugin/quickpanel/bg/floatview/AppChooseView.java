/*
 * Shows a full-screen grid of installed apps so the user can pick one for the shortcut described
 * by the given args. The constructor inflates the layout and applies skin bitmaps taken from
 * BitmapCache. It sends the back key, a confirmed single tap and the footer button to
 * onCloseRequested, and sends a grid click to onAppSelected. Creating InstalledAppAdapter starts
 * the spinner and queues a background load, which posts back to the main looper to stop the
 * spinner and refresh the grid. closeView detaches the view, clears its backgrounds and releases
 * the cached bitmaps, including those gathered for each grid cell in gridIconViews.
 */
package com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpimsecure.plugin.quickpanel.background.BitmapCache;
import com.tencent.qqpimsecure.plugin.quickpanel.background.PiQuickPanelUD;
import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import meri.pluginsdk.PluginContext;

import quickpanel.AppShortcut;
import quickpanel.QuickPanelHelper;
import quickpanel.QuickPanelImages;

import tcs.AppEntity;
import tcs.AppInfoManager;
import tcs.ScreenUtil;
import tcs.StatReporter;
import tcs.ThreadPoolService;

import uilib.components.QImageView;
import uilib.components.QLoadingView;
import uilib.components.QTextView;

public final class AppChooseView extends LinearLayout
{
  protected static final String TAG = "AppChooseView";
  protected Context mContext;
  protected AppShortcut.AppShortcutArgs mShortCutArgs;
  /**
   * When true, the adapter skips matchedPackages and always scans every installed app; when false,
   * the full scan runs only if the shortcut list yields nothing.
   */
  protected boolean mQueryAll = false;
  protected AppChooseCallback mIAppChooseCallback;
  private LinearLayout titleBar;
  private QImageView logoView;
  private LinearLayout footerBar;
  private QTextView closeButton;
  /**
   * Filled lazily by getView with each icon view it inflates, so closeView can clear them and
   * release one floating-button bitmap pair per cell.
   */
  private ArrayList<QImageView> gridIconViews = null;
  public GridView mAppGridView;
  protected QTextView mButtonOne;
  protected QLoadingView mLoadingView;
  protected LinearLayout mContentBlock;
  protected InstalledAppAdapter mInstalledAppDataAdapter;

  public AppChooseView(Context ctx, AppShortcut.AppShortcutArgs args, boolean queryAll, AppChooseCallback callback)
  {
    super(ctx);
    this.mContext = ctx;
    this.mShortCutArgs = args;
    this.mQueryAll = queryAll;
    this.mIAppChooseCallback = callback;
    setFocusable(true);
    setFocusableInTouchMode(true);
    // Inflated without a parent; it is sized to the full screen when added at the end of the
    // constructor.
    LinearLayout layout = (LinearLayout)QuickPanelHelper.getInstance().inflate(this.mContext, R.layout.f, null);

    this.titleBar = ((LinearLayout)layout.findViewById(R.id.a7));
    // Each skin bitmap fetched here has a matching releaseEntry in closeView; a missing bitmap
    // just leaves the default background.
    Bitmap topBg = BitmapCache.getInstance().getBitmap(QuickPanelImages.popupOutsideTitleBg, this.mContext, true);
    if (topBg != null) {
      this.titleBar.setBackgroundDrawable(QuickPanelHelper.getInstance().toNinePatchDrawable(topBg));
    }
    this.logoView = ((QImageView)layout.findViewById(R.id.a8));
    Bitmap bitmap = BitmapCache.getInstance().getBitmap(QuickPanelImages.appSelectLogo, this.mContext, true);

    if (bitmap != null) {
      this.logoView.setImageBitmap(bitmap);
    }
    this.footerBar = ((LinearLayout)layout.findViewById(R.id.a_));
    Bitmap footerBg = BitmapCache.getInstance().getBitmap(QuickPanelImages.desktopBg, this.mContext, true);
    if (footerBg != null) {
      this.footerBar.setBackgroundDrawable(QuickPanelHelper.getInstance().toNinePatchDrawable(footerBg));
    }
    this.closeButton = ((QTextView)layout.findViewById(R.id.ac));
    Drawable normalButtonDrawable = QuickPanelHelper.getInstance().toNinePatchDrawable(BitmapCache.getInstance().getBitmap(QuickPanelImages.popupButtonDefault, this.mContext, true));

    Drawable focusButtonDrawable = QuickPanelHelper.getInstance().toNinePatchDrawable(BitmapCache.getInstance().getBitmap(QuickPanelImages.popupButtonPressed, this.mContext, true));

    this.closeButton.setBackgroundDrawable(QuickPanelHelper.getInstance().buildButtonStateDrawable(this.mContext, normalButtonDrawable, focusButtonDrawable));

    this.mAppGridView = ((GridView)layout.findViewById(R.id.aa));
    TextView titleView = (TextView)layout.findViewById(R.id.a9);
    // Uses the same id as closeButton, so both fields point at one view; likewise mContentBlock
    // below uses footerBar's id, and the spinner is placed there.
    this.mButtonOne = ((QTextView)layout.findViewById(R.id.ac));
    this.mContentBlock = ((LinearLayout)layout.findViewById(R.id.a_));
    // The shortcut's label is substituted into the formatted title string.
    titleView.setText(String.format(QuickPanelHelper.getInstance().getString(R.string.j), new Object[] { this.mShortCutArgs.label }));

    // The adapter constructor calls startLoading, which touches mAppGridView and mContentBlock, so
    // both must be assigned before this line.
    this.mInstalledAppDataAdapter = new InstalledAppAdapter();
    this.mAppGridView.setAdapter(this.mInstalledAppDataAdapter);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(this.mContext), ScreenUtil.getScreenHeight(this.mContext));

    addView(layout, layoutParams);
    setOnKeyListener(new View.OnKeyListener()
    {
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is consumed and turned into a close request.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          AppChooseView.this.mIAppChooseCallback.onCloseRequested();
          result = true;
        }
        return result;
      }
    });
    setOnTouchListener(new View.OnTouchListener() {
      // The detector's listener fires only on a confirmed single tap, so a double tap does not
      // close the view.
      GestureDetector gestureDetector = new GestureDetector(AppChooseView.this.mContext, new AppChooseView.TapGestureListener());

      public boolean onTouch(View v, MotionEvent event) {
        return this.gestureDetector.onTouchEvent(event);
      }
    });
    this.mAppGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        AppChooseView.AppItem entry = (AppChooseView.AppItem)AppChooseView.this.mInstalledAppDataAdapter.getItem(position);
        // Mutates the shared args object in place and hands that same instance back, rather than a
        // copy.
        AppChooseView.this.mShortCutArgs.packageName = entry.packageName;
        AppChooseView.this.mIAppChooseCallback.onAppSelected(AppChooseView.this.mShortCutArgs);
      }
    });
    this.mButtonOne.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        AppChooseView.this.mIAppChooseCallback.onCloseRequested();
      }
    });
    // Kinds 0 and 1 each report their own event; any other kind reports nothing.
    switch (this.mShortCutArgs.kind) {
    case 0:
      StatReporter.report(PiQuickPanelUD.getInstance().getPluginContext(), 28087, 4);
      break;
    case 1:
      StatReporter.report(PiQuickPanelUD.getInstance().getPluginContext(), 28088, 4);
    }
  }

  /**
   * Removes the view from the WindowManager and drops skin references; it does not notify the
   * callback.
   */
  public void closeView()
  {
    try
    {
      // Removal is tried only while the view is shown, and any WindowManager exception is
      // swallowed so the cleanup below always runs.
      if (isShown()) {
        ((WindowManager)this.mContext.getSystemService(Context.WINDOW_SERVICE)).removeView(this);
      }
    }
    catch (Exception e)
    {
    }
    if (this.titleBar != null) {
      this.titleBar.setVisibility(View.GONE);
      this.titleBar.setBackgroundDrawable(null);
    }

    if (this.logoView != null) {
      this.logoView.setVisibility(View.GONE);
      this.logoView.setImageBitmap(null);
    }

    if (this.footerBar != null) {
      this.footerBar.setVisibility(View.GONE);
      this.footerBar.setBackgroundDrawable(null);
    }

    if (this.closeButton != null) {
      this.closeButton.setVisibility(View.GONE);
      this.closeButton.setBackgroundDrawable(null);
    }
    BitmapCache.getInstance().releaseEntry(QuickPanelImages.popupOutsideTitleBg);
    BitmapCache.getInstance().releaseEntry(QuickPanelImages.appSelectLogo);
    BitmapCache.getInstance().releaseEntry(QuickPanelImages.popupButtonDefault);
    BitmapCache.getInstance().releaseEntry(QuickPanelImages.popupButtonPressed);
    BitmapCache.getInstance().releaseEntry(QuickPanelImages.desktopBg);
    if (this.mAppGridView != null)
    {
      this.mAppGridView.setVisibility(View.GONE);
    }
    // Example: if getView inflated 8 cells, each entry is released 8 times, once per cell that
    // fetched it.
    if (this.gridIconViews != null)
      for (int i = 0; i < this.gridIconViews.size(); i++) {
        QImageView iconView = this.gridIconViews.get(i);
        if (iconView != null) {
          iconView.setVisibility(View.GONE);
          iconView.setBackgroundDrawable(null);
          BitmapCache.getInstance().releaseEntry(QuickPanelImages.floatingButtonDefault);
          BitmapCache.getInstance().releaseEntry(QuickPanelImages.floatingButtonPressed);
        }
      }
  }

  /**
   * Hides the grid and spins a loading view in the content block, creating it only if none is
   * held.
   */
  protected void startLoading()
  {
    this.mAppGridView.setVisibility(View.GONE);
    if (this.mLoadingView == null) {
      this.mLoadingView = new QLoadingView(this.mContext, 1);
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.gravity = Gravity.CENTER;
      this.mContentBlock.addView(this.mLoadingView, layoutParams);
      this.mLoadingView.startRotationAnimation();
    } else {
      this.mLoadingView.setVisibility(View.VISIBLE);
      this.mLoadingView.startRotationAnimation();
    }
  }

  /**
   * Drops the loading view reference after hiding it, so a later startLoading adds a new one; the
   * grid is shown again only when a spinner existed.
   */
  protected void stopLoading()
  {
    if (this.mLoadingView != null) {
      this.mLoadingView.stopRotationAnimation();
      this.mLoadingView.setVisibility(View.GONE);
      this.mLoadingView = null;
      this.mAppGridView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Holds the AppItem list behind the grid; it is filled on a worker thread and published via
   * mHandler.
   */
  public class InstalledAppAdapter extends BaseAdapter
  {
    protected List<AppChooseView.AppItem> apps = new ArrayList<>();
    protected PackageManager packageManager;
    /**
     * Bound to the main looper, so stopLoading and notifyDataSetChanged run on the UI thread even
     * though the message comes from the loader task.
     */
    protected Handler mHandler = new Handler(PiQuickPanelUD.getApplicationContext().getMainLooper())
    {
      public void handleMessage(Message msg)
      {
        if (msg.what == 1) {
          AppChooseView.this.stopLoading();
          AppChooseView.InstalledAppAdapter.this.notifyDataSetChanged();
        }
      }
    };

    public long getItemId(int position) {
      return position;
    }

    public Object getItem(int position) {
      // apps is assigned at construction and never set to null, so the list branch is the one
      // taken.
      return this.apps != null ? this.apps.get(position) : Integer.valueOf(position);
    }

    public int getCount() {
      return this.apps != null ? this.apps.size() : 0;
    }

    // Ranks shortcut apps above matching ones and drops the rest.
    protected void filterAndSortApps() {
      // Gives each entry a rank (1 shortcut member, 0 name or label match) and removes the rest
      // while iterating, using the iterator so the removal is allowed.
      if (this.apps.size() > 0) {
        for (Iterator<AppChooseView.AppItem> iterator = this.apps.iterator(); iterator.hasNext(); ) {
          AppChooseView.AppItem entry = iterator.next();
          if (isInShortcutList(entry.packageName)) {
            entry.sortOrder = 1;
          }
          else if (AppChooseView.this.mShortCutArgs.matches(entry.packageName, entry.label)) {
            entry.sortOrder = 0;
          }
          else {
            entry.sortOrder = -1;
            iterator.remove();
          }
        }

        // Sorts by descending rank, so shortcut members come before plain matches.
        AppChooseView.InstalledAppAdapter.OrderComparator comparator = new AppChooseView.InstalledAppAdapter.OrderComparator();
        Collections.sort(this.apps, comparator);
      }
    }

    /**
     * Exact string comparison against matchedPackages; returns false when that list is null or
     * empty.
     */
    protected boolean isInShortcutList(String packageName) {
      if ((AppChooseView.this.mShortCutArgs.matchedPackages != null) && (AppChooseView.this.mShortCutArgs.matchedPackages.size() > 0)) {
        for (Iterator<String> pkgNameIterator = AppChooseView.this.mShortCutArgs.matchedPackages.iterator(); pkgNameIterator.hasNext(); ) {
          String name = pkgNameIterator.next();
          if (name.equals(packageName)) {
            return true;
          }
        }
      }
      return false;
    }

    /**
     * Clears the list, then adds only packages whose info lookup returns non-null; unknown
     * packages, and packages whose lookup throws, are skipped.
     */
    public void loadShortcutApps(List<String> shortcutApps)
    {
      this.apps.clear();
      if ((shortcutApps != null) && (shortcutApps.size() > 0)) {
        AppInfoManager applicationManager = (AppInfoManager)PiQuickPanelUD.getInstance().getPluginContext().getService(12);
        for (String pkg : shortcutApps) {
          try {
            AppEntity appInfo = applicationManager.getAppInfo(pkg, AppInfoManager.FLAG_NAME);
            if (appInfo != null) {
              AppEntity iconInfo = applicationManager.getAppInfo(pkg, AppInfoManager.FLAG_ICON);
              AppChooseView.AppItem entry = new AppChooseView.AppItem();
              entry.label = appInfo.getAppName();
              entry.packageName = appInfo.getPackageName();
              entry.icon = iconInfo.getIcon();
              this.apps.add(entry);
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }
    }

    /**
     * Requires packageManager, which the adapter constructor sets before queuing the task that
     * calls this.
     */
    protected void loadInstalledApps(List<AppEntity> appList) {
      this.apps.clear();
      if (appList != null) {
        AppInfoManager applicationManager = (AppInfoManager)PiQuickPanelUD.getInstance().getPluginContext().getService(12);
        // Only apps with a launch intent that are shortcut members or match the args are kept,
        // so filterAndSortApps removes nothing further here. An app whose lookup throws is
        // skipped and the rest are still listed.
        for (AppEntity appInfo : appList)
          try {
            // An app without a launch intent is dropped even when it is in the shortcut list.
            if ((this.packageManager.getLaunchIntentForPackage(appInfo.getPackageName()) != null) && ((isInShortcutList(appInfo.getPackageName())) || (AppChooseView.this.mShortCutArgs.matches(appInfo.getPackageName(), appInfo.getAppName()))))
            {
              AppChooseView.AppItem entry = new AppChooseView.AppItem();
              entry.label = appInfo.getAppName();
              entry.packageName = appInfo.getPackageName();
              AppEntity iconInfo = applicationManager.loadAppInfo(appInfo, AppInfoManager.FLAG_ICON);
              entry.icon = iconInfo.getIcon();
              this.apps.add(entry);
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
      }
    }

    /**
     * Reuses convertView through its ItemViewHolder; only newly inflated cells get the button
     * background and are recorded in gridIconViews.
     */
    public View getView(int position, View convertView, ViewGroup parent) { AppChooseView.ItemViewHolder holder;
      if (convertView == null) {
        View itemView = QuickPanelHelper.getInstance().inflate(AppChooseView.this.mContext, R.layout.a, null);
        QImageView iconView = (QImageView)itemView.findViewById(R.id.a);

        Drawable normalButtonDrawable = QuickPanelHelper.getInstance().toNinePatchDrawable(BitmapCache.getInstance().getBitmap(QuickPanelImages.floatingButtonDefault, AppChooseView.this.mContext, true));

        Drawable focusButtonDrawable = QuickPanelHelper.getInstance().toNinePatchDrawable(BitmapCache.getInstance().getBitmap(QuickPanelImages.floatingButtonPressed, AppChooseView.this.mContext, true));

        iconView.setBackgroundDrawable(QuickPanelHelper.getInstance().buildButtonStateDrawable(AppChooseView.this.mContext, normalButtonDrawable, focusButtonDrawable));

        if (AppChooseView.this.gridIconViews == null) {
          AppChooseView.this.gridIconViews = new ArrayList<>();
        }
        AppChooseView.this.gridIconViews.add(iconView);

        holder = new AppChooseView.ItemViewHolder();
        holder.iconView = ((QImageView)QuickPanelHelper.findView(itemView, R.id.a));
        holder.labelView = ((TextView)QuickPanelHelper.findView(itemView, R.id.b));
        itemView.setTag(holder);
        convertView = itemView;
      } else {
        holder = (AppChooseView.ItemViewHolder)convertView.getTag();
      }
      AppChooseView.AppItem entry = this.apps.get(position);
      CharSequence text = entry.label == null ? "" : entry.label;
      // A null label shows as empty text and a null icon falls back to the platform default app
      // icon.
      Drawable icon = entry.icon == null ? AppChooseView.this.mContext.getResources().getDrawable(android.R.drawable.sym_def_app_icon) : entry.icon;
      holder.iconView.setImageDrawable(icon);
      holder.labelView.setText(text);

      return convertView; }

    /**
     * Sets packageManager and shows the spinner before queuing the load, so the task can rely on
     * both.
     */
    public InstalledAppAdapter() {
      this.packageManager = PluginContext.getApplicationContext().getPackageManager();
      ThreadPoolService dataLoader = (ThreadPoolService)PiQuickPanelUD.getInstance().getPluginContext().getService(4);
      AppChooseView.this.startLoading();
      dataLoader.addTask(new Runnable()
      {
        public void run() {
          // Example: queryAll false and three matched packages: those three are looked up, and any
          // that are unknown are left out.
          if ((!AppChooseView.this.mQueryAll) && (AppChooseView.this.mShortCutArgs.matchedPackages != null) && (AppChooseView.this.mShortCutArgs.matchedPackages.size() > 0)) {
            AppChooseView.InstalledAppAdapter.this.loadShortcutApps(AppChooseView.this.mShortCutArgs.matchedPackages);
          }

          // Falls back to scanning installed apps when the shortcut list gave no entries, for
          // instance when none of the matched packages is installed, or always when mQueryAll is
          // set.
          if ((AppChooseView.InstalledAppAdapter.this.apps.size() <= 0) || (AppChooseView.this.mQueryAll)) {
            try {
              AppInfoManager applicationManager = (AppInfoManager)PiQuickPanelUD.getInstance().getPluginContext().getService(12);
              ArrayList<AppEntity> allInstalledApps = applicationManager.getInstalledApps(AppInfoManager.FLAG_NAME, 2);
              if (allInstalledApps != null) {
                AppChooseView.InstalledAppAdapter.this.loadInstalledApps(allInstalledApps);
                AppChooseView.InstalledAppAdapter.this.filterAndSortApps();
              }
            } catch (RuntimeException e) {
              e.printStackTrace();
            }
          }

          // Sent after both branches, including when the full scan throws a RuntimeException, so
          // the spinner stops and the grid refreshes.
          AppChooseView.InstalledAppAdapter.this.mHandler.sendEmptyMessage(1);
        }
      }
      , null);
    }

    protected class OrderComparator
      implements Comparator<AppChooseView.AppItem>
    {
      protected OrderComparator()
      {
      }

      public int compare(AppChooseView.AppItem lo, AppChooseView.AppItem ro)
      {
        return compareByOrder(lo, ro);
      }

      public int compareByOrder(AppChooseView.AppItem lo, AppChooseView.AppItem ro) {
        // Values range from -1 to 1, so the subtraction cannot overflow; e.g. lo 0 and ro 1 gives
        // 1, placing ro first.
        return ro.sortOrder - lo.sortOrder;
      }
    }
  }

  protected class ItemViewHolder
  {
    QImageView iconView;
    TextView labelView;

    protected ItemViewHolder()
    {
    }
  }

  /**
   * One grid entry; sortOrder is 1 for shortcut members, 0 for matches and -1 for entries being
   * removed.
   */
  protected class AppItem
  {
    public String packageName;
    public CharSequence label;
    public Drawable icon;
    public int sortOrder = 0;

    protected AppItem()
    {
    }
  }

  /**
   * Treats a confirmed single tap on the view as a close request.
   */
  protected class TapGestureListener extends GestureDetector.SimpleOnGestureListener
  {
    protected TapGestureListener()
    {
    }

    public boolean onSingleTapConfirmed(MotionEvent ev)
    {
      AppChooseView.this.mIAppChooseCallback.onCloseRequested();
      return true;
    }
  }

  /**
   * Implemented by the host: onCloseRequested for back, tap or button, onAppSelected with the args
   * whose packageName was just set.
   */
  public interface AppChooseCallback
  {
    void onCloseRequested();

    void onAppSelected(AppShortcut.AppShortcutArgs args);
  }
}
