// Plain stand-in for the host app's foreground-entry helper.
package tcs;

import java.util.List;

import meri.pluginsdk.PluginHost;

/** Keeps the host's foreground entries (PluginHost.getForegroundEntries(): command id to entry id). */
public class ForegroundHelper {
    public static void add(PluginHost host, int entryId, List<Integer> commands) {
        for (Integer c : commands)
            host.getForegroundEntries().put(c, entryId);
    }

    public static void remove(PluginHost host, List<Integer> commands) {
        for (Integer c : commands)
            host.getForegroundEntries().remove(c);
    }
}
