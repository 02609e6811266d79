// Plain stand-in for the host app's statistics: hands on to StatReporter.
package tcs;

import meri.pluginsdk.PluginContext;

public class ActionReporter {
    public static void report(PluginContext context, int id, int kind) {
        StatReporter.report(context, id, kind);
    }
}
