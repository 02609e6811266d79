// Plain stand-in for the host app's page activity.
package meri.pluginsdk;

import android.app.Activity;
import android.os.Bundle;

import uilib.frame.BasePage;

/**
 * Shows the foreground plug-in's page named by the extra PluginIntent.EXTRA_PAGE_ID and forwards
 * the lifecycle to it. A page the plug-in does not create opens nothing: the id goes to
 * PluginHost.getMissingPages() and the activity finishes.
 */
public class PluginPageActivity extends Activity {
    private BasePage page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PluginHost host = PluginHost.current;
        int id = getIntent().getIntExtra(PluginIntent.EXTRA_PAGE_ID, -1);
        if (host != null && host.foreground != null)
            page = host.foreground.createPage(id, this);
        if (page == null) {
            if (host != null)
                host.getMissingPages().add(id);
            finish();
            return;
        }
        page.onCreate(savedInstanceState);
        if (page.getContentView() != null)
            setContentView(page.getContentView());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (page != null)
            page.onResume();
    }

    @Override
    protected void onPause() {
        if (page != null)
            page.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (page != null)
            page.onDestroy();
        super.onDestroy();
    }
}
