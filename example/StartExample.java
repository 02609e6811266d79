import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.tencent.qqpimsecure.plugin.quickpanel.background.PiQuickPanelUD;
import com.tencent.qqpimsecure.plugin.quickpanel.fg.PiQuickPanel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import meri.pluginsdk.PluginHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The start: does the host app's part and no more. It creates the stand-in host, loads both
 * plug-ins as the host does, runs the main looper until setup (message 6) has put the handle bar
 * on screen, then prints each window and saves it as a PNG under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PluginHost host = new PluginHost(app);
        host.load(new PiQuickPanelUD(), new PiQuickPanel());
        // Setup runs from main-looper messages, so without this idle no window has been added yet
        // and the loop below finds nothing to print or save.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        int n = 0;
        // Lists the views added through the window manager; n numbers them in the order returned.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
            System.out.println("window " + n + ": " + window.getClass().getName() + " " + window.getWidth()
                    + "x" + window.getHeight() + " gravity=0x" + Integer.toHexString(lp.gravity));
            // n++ inside the name, so the first window is saved as target/window-0.png, matching
            // the "window 0" line printed above it.
            save(window, new File("target/window-" + n++ + ".png"));
        }
    }

    private static void save(View view, File file) throws Exception {
        // A window not laid out yet reports 0 x 0, and createBitmap rejects a zero size, so each
        // side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
