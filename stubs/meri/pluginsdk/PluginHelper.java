// Plain stand-in for the host app's plug-in resource helper.
package meri.pluginsdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Resources of the plug-in, which here are the application's own (the one application context),
 * so they work before attach and after a reset as well.
 */
public class PluginHelper {
    private PluginContext pluginContext;

    /** Keeps the environment's context; the background plug-in attaches its host. */
    public void attach(PluginEnvironment environment) {
        pluginContext = environment.getPluginContext();
    }

    /** Keeps the foreground plug-in's context. */
    public void initialize(PluginContext context) {
        pluginContext = context;
    }

    /** The context kept by attach or initialize; null before either. */
    public PluginContext getPluginContext() {
        return pluginContext;
    }

    public Resources getResources() {
        return PluginContext.getApplicationContext().getResources();
    }

    public String getString(int id) {
        return getResources().getString(id);
    }

    public int getColor(int id) {
        return getResources().getColor(id);
    }

    public Drawable getDrawable(int id) {
        return getResources().getDrawable(id);
    }

    public View inflate(Context context, int layoutId, ViewGroup root) {
        return LayoutInflater.from(context).inflate(layoutId, root);
    }

    public static View findView(View parent, int id) {
        return parent.findViewById(id);
    }
}
