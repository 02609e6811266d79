// Plain stand-in for the host app's statistics: recorded in memory, never sent.
package tcs;

import meri.pluginsdk.PluginContext;

public class StatReporter {
    /** Adds the id to context.getStats(); the kind is not kept. Nothing happens without a context. */
    public static void report(PluginContext context, int id, int kind) {
        if (context != null)
            context.getStats().add(id);
    }
}
