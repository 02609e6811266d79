/*
 * Acts as the plugin's single shared helper: it loads bitmaps from the plugin's assets, queries
 * host features, and builds state-dependent drawables. The instance is created lazily on first use
 * and cleared by resetInstance. Asset and resource access depend on the environment passed to
 * attach, so attach must run before those methods are used. Every method returns null or false
 * when it fails instead of throwing.
 */
package quickpanel;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import java.io.IOException;
import java.io.InputStream;

import tcs.BitmapUtil;

public class QuickPanelHelper extends meri.pluginsdk.PluginHelper
{
    /**
     * Shared by getInstance and resetInstance; it is not volatile, and resetInstance clears it
     * without taking the lock.
     */
    protected static QuickPanelHelper instance;
    
    protected QuickPanelHelper()
    {
    }

    /**
     * Checks for null twice, once without and once with the class lock, so that two threads racing
     * on the first call still share one instance.
     */
    public static QuickPanelHelper getInstance()
    {
        if(instance == null)
            synchronized (QuickPanelHelper.class)
            {
                if(instance == null)
                    instance = new QuickPanelHelper();
            }
        return instance;
    }

    @Override
    public void attach(meri.pluginsdk.PluginEnvironment environment)
    {
        super.attach(environment);
    }

    public static void resetInstance()
    {
    	// The next getInstance call builds a new instance, which knows no environment until attach
    	// is called on it.
    	instance = null;
    }
    
    public Bitmap loadAssetBitmap(String path)
    {
        // Reads through the singleton's resources rather than this object's, so every instance
        // loads from the same environment.
        AssetManager assets = getInstance().getResources().getAssets();
        Bitmap bitmap = null;
        try
        {
            InputStream stream = assets.open(path);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        // Null when the asset cannot be opened or cannot be decoded as an image.
        return bitmap;
    }

    public boolean hasSystemFeature(String feature)
    {
        try
        {
            // Asks the host application's package manager rather than the plugin's own.
            PackageManager packageManager = getPluginContext().hostContext.getPackageManager();
            if(packageManager != null)
                return packageManager.hasSystemFeature(feature);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return false;
    }

    public StateListDrawable buildCheckedStateDrawable(Context context, Bitmap checked, Bitmap unchecked)
    {
        // A StateListDrawable uses the first entry whose states all match, so the checked entry is
        // tested before the unchecked one.
        StateListDrawable states = new StateListDrawable();
        Drawable checkedDrawable = BitmapUtil.toDrawable(checked);
        Drawable uncheckedDrawable = BitmapUtil.toDrawable(unchecked);
        states.addState(new int[] { android.R.attr.state_checked }, checkedDrawable);
        states.addState(new int[] { -android.R.attr.state_checked }, uncheckedDrawable);
        return states;
    }

    public StateListDrawable buildButtonStateDrawable(Context context, Drawable normal, Drawable pressed)
    {
        StateListDrawable states = new StateListDrawable();
        // Entries are tried in order: enabled and pressed, or enabled and focused, show the
        // pressed image. For example, a button that is enabled and focused but not pressed skips
        // the first entry and matches the second.
        states.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
        states.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, pressed);
        states.addState(new int[] { android.R.attr.state_enabled }, normal);
        states.addState(new int[] { android.R.attr.state_focused }, pressed);
        // The empty state set matches anything, so it serves as the fallback and must stay last.
        states.addState(new int[0], normal);
        return states;
    }

    public Drawable toNinePatchDrawable(Bitmap bitmap)
    {
        Drawable drawable = null;
	try
	{
	    // A zero Rect gives no padding. A null bitmap fails on getNinePatchChunk, and the catch
	    // then returns null.
	    drawable = new NinePatchDrawable(bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
	}
	catch(Exception exception) { }
	return drawable;
    }
}
