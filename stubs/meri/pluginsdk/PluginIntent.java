// Plain stand-in for the host app's page intent.
package meri.pluginsdk;

import android.content.Intent;

/** An intent naming a host page by id; launchPage opens it in PluginPageActivity. */
public class PluginIntent extends Intent {
    public static final String EXTRA_PAGE_ID = "meri.pluginsdk.page_id";
    public static final String EXTRA_START_MODE = "meri.pluginsdk.start_mode";

    public PluginIntent(int pageId) {
        putExtra(EXTRA_PAGE_ID, pageId);
    }

    /** Kept as the extra EXTRA_START_MODE of the launched intent; the stand-in gives it no meaning. */
    public void setStartMode(int mode) {
        putExtra(EXTRA_START_MODE, mode);
    }
}
