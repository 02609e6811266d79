/*
 * Checks the Wi-Fi status row in a panel opened by a swipe on the bar. The row's text and icon
 * follow plug-in 183's answer, connection broadcasts, or the absence of that plug-in. A tap on the
 * row closes the panel and then either opens a page or sends a request to plug-in 161. open and
 * tap wrap the swipe and the wait, and text and icon read the row.
 */
package com.tencent.qqpimsecure.plugin.quickpanel.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.HandlerBar;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.QuickPanelAbsoluteLayout;
import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;

import java.util.ArrayList;
import java.util.List;

import meri.pluginsdk.PluginIntent;

import org.junit.Test;

import quickpanel.TilesTest;

/** The status row under the tiles (job 9). */
public class StatusRowTest extends HostTestBase {
    /**
     * Set by open; the helpers below read the row from it.
     */
    View panel;

    void open() {
        // A 200 px upward swipe that never lifts, then 500 ms of looper time for the panel window
        // to appear.
        swipe(window(HandlerBar.class), 0, -200);
        idle(500);
        panel = window(QuickPanelAbsoluteLayout.class);
    }

    String text() {
        return ((TextView) panel.findViewById(R.id.a0)).getText().toString();
    }

    boolean icon() {
        return panel.findViewById(R.id.z).getVisibility() == View.VISIBLE;
    }

    /** Taps the row, which closes the panel. */
    void tap() throws Exception {
        panel.findViewById(R.id.w).performClick();
        // Closing animates, so this waits until the panel is no longer shown.
        TilesTest.await(() -> !panel.isShown());
    }

    @Test
    public void textFromPlugin183AndTapOpensWifiPage() throws Exception {
        Bundle answer = new Bundle();
        answer.putString("key_session_name", "Home");
        int[] code = {0};
        host.registerPlugin(183, (req, res) -> {
            res.putAll(answer);
            return req.getInt("todo") == 11993089 ? code[0] : -5;
        });
        open();
        assertEquals("Connected to Home", text());
        assertTrue(icon());
        tap();
        assertEquals(11993089, shadowOf(app).getNextStartedActivity().getIntExtra(PluginIntent.EXTRA_PAGE_ID, 0));

        // With no name and state -1, the row reads not connected and hides its icon.
        answer.remove("key_session_name");
        answer.putInt("key_session_stat", -1);
        open();
        assertEquals("Wi-Fi not connected", text());
        assertFalse(icon());
        tap();
        // A nonzero result for that request switches the text to the open-manager prompt.
        code[0] = 1;
        open();
        assertEquals("Tap to open the Wi-Fi manager", text());
    }

    @Test
    public void withoutPlugin183TapAsksForIt() throws Exception {
        List<Bundle> to161 = new ArrayList<>();
        // add always returns true, so the handler records each request and answers 0.
        host.registerPlugin(161, (req, res) -> to161.add(req) ? 0 : 1);
        open();
        assertEquals("Tap to get the Wi-Fi manager", text());
        tap();
        assertEquals(10551297, to161.get(0).getInt("todo"));
        assertEquals(183, to161.get(0).getInt("SrT10A"));
    }

    @Test
    public void connectionEventUpdatesTheRow() {
        // The sender of connection events holds the permission the receiver asks for.
        shadowOf(app).grantPermissions("com.anguanjia.security.INNER_BROCAST");
        open();
        Intent event = new Intent("com.tencent.qqpimsecure.action_connection_event");
        // Each broadcast is a copy of the base intent. State 1 with a name shows connecting with
        // the icon, and state 3 shows not connected.
        app.sendBroadcast(new Intent(event).putExtra("key_session_name", "Cafe").putExtra("key_session_stat", 1));
        // 10 ms of looper time delivers the broadcast.
        idle(10);
        assertEquals("Connecting to Cafe", text());
        assertTrue(icon());
        app.sendBroadcast(new Intent(event).putExtra("key_session_name", "Cafe").putExtra("key_session_stat", 3));
        idle(10);
        assertEquals("Wi-Fi not connected", text());
        assertFalse(icon());
        // An event without a name changes nothing.
        app.sendBroadcast(new Intent(event).putExtra("key_session_stat", 0));
        idle(10);
        assertEquals("Wi-Fi not connected", text());
        // Disabling the panel releases it, and its receiver with it.
        fg.sendEnable(false);
        idle(10);
        assertTrue(shadowOf(app).getReceiversForIntent(event).isEmpty());
    }
}
