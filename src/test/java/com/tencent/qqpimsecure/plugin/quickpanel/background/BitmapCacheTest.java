package com.tencent.qqpimsecure.plugin.quickpanel.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;

import quickpanel.QuickPanelImages;

/** Reference counts of BitmapCache entries (CacheItem in CacheRegistry). */
public class BitmapCacheTest extends HostTestBase {
    @Test
    public void bitmapIsRecycledOnlyWhenItsLastReferenceIsReleased() throws Exception {
        // The singleton is dropped before each test, so this entry starts with no references.
        BitmapCache cache = BitmapCache.getInstance();
        String key = QuickPanelImages.mapIcon;
        // a fresh entry holds one reference, whatever the flag; later gets add one only when asked
        Bitmap b = cache.getScaledBitmap(key, app, true);
        assertSame(b, cache.getScaledBitmap(key, app, true));
        assertSame(b, cache.getScaledBitmap(key, app, false));
        // Two references are held here: the first get and the second get with true. So the first
        // release leaves the bitmap alive.
        cache.releaseEntry(key);
        assertFalse(b.isRecycled());
        cache.releaseEntry(key);
        assertTrue(b.isRecycled());
        // The last release removed the entry, so this get decodes a new bitmap.
        Bitmap c = cache.getScaledBitmap(key, app, false);
        assertNotSame(b, c);
        // assets are drawn for 320 dpi; this screen has 160
        assertEquals((BitmapFactory.decodeStream(app.getAssets().open(key)).getWidth() + 1) / 2, c.getWidth());
        cache.releaseEntry(key);
        assertTrue(c.isRecycled());
    }
}
