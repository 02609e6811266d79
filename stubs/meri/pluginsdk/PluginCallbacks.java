// Plain stand-in for the host app's plug-in callbacks.
package meri.pluginsdk;

import android.os.Bundle;

public interface PluginCallbacks {
    /** Answer to a request between the two plug-ins of this project. */
    interface ResultCallback {
        void onResult(Bundle result);
    }

    /** Answer to a request that came from another process. */
    interface RemoteCallback {
        void onResult(Bundle result);
    }

    /** Answer of another plug-in: its return code and the bundle it filled. */
    interface RequestCallback {
        void onResult(int ret, Bundle result);
    }
}
