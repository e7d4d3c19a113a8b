/*
 * Exercises Util's static helpers against the running app. It covers distance formatting in both
 * units, sized photo URLs, saving and loading an image in external storage, copying the database
 * there, the Twitter client's consumer key, and hiding and showing the toolbar on scroll.
 */
package com.prinevan.eatwhereman;

import android.graphics.Bitmap;
import android.os.Environment;

import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.prinevan.eatwhereman.activity.MainActivity;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class UtilTest extends AppTest {

    @Test
    public void distancesPhotoUrlsStorageAndTwitter() throws Exception {
        // Short distances keep metres with one decimal. The switch to kilometres lies between 250
        // and 500 m, and 1234 m rounds to "1.2km".
        assertEquals("250.0m", Util.getFormattedDistance(app, 250));
        assertEquals("0.5km", Util.getFormattedDistance(app, 500));
        assertEquals("1.2km", Util.getFormattedDistance(app, 1234));
        prefs().savePreference(PrefKey.PREF_DISTANCE_UNIT, "mi");
        assertEquals("800.0m", Util.getFormattedDistance(app, 800));
        // With miles set, 800 m still shows in metres, while 1000 m (about 0.62 mi) rounds to
        // "0.6mi".
        assertEquals("0.6mi", Util.getFormattedDistance(app, 1000));
        assertEquals("pre300x200.jpg", Util.getImageUrlFromPhotoItem("pre", ".jpg", 300, 200));

        String dir = Util.saveImageToSdCard(app, "photos/ph0101", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // Only the last path segment names the file, so "other/ph0101" finds the file saved from
        // "photos/ph0101".
        assertEquals(new File(dir, "ph0101"), Util.loadImageFileFromSdCard(app, "other/ph0101"));
        assertNotNull(Util.loadImageFromSdCard(app, "ph0101"));
        // Neither the save nor the load leaves the picture open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            // Each entry under /proc/self/fd links to a file the process holds open, and its
            // canonical form is that file.
            assertNotEquals(new File(dir, "ph0101").getCanonicalFile(), fd.getCanonicalFile());
        }

        Util.saveDbToSdCard(app);
        assertTrue(new File(Environment.getExternalStorageDirectory(), MyApplication.DB_NAME).length() > 0);
        assertEquals("placeholder-consumer-key", Util.getTwitterInstance(app).getConfiguration().getOAuthConsumerKey());

        MainActivity activity = launch();
        Util.animateToolbarOnScroll(ScrollState.UP, activity);
        assertFalse(activity.getSupportActionBar().isShowing());
        Util.animateToolbarOnScroll(ScrollState.DOWN, activity);
        assertTrue(activity.getSupportActionBar().isShowing());
    }
}
