// Plain stand-in for the host app's plug-in environment.
package meri.pluginsdk;

/** Something a plug-in runs in that leads to its PluginContext. */
public interface PluginEnvironment {
    PluginContext getPluginContext();
}
