/*
 * Robolectric tests that a splash calls onFinish a set number of milliseconds after onLoading.
 * Both a BraratraSplashActivity subclass and a BraratraSplashHelper on a plain activity are
 * tested. The EXTRA_DURATION extra wins when present; otherwise getDuration is used, and a
 * negative getDuration gives 1000 ms. Static fields carry the timestamps out of the activities
 * that Robolectric builds.
 */
package com.braratra.inglablib.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BraratraSplashTest {

    /**
     * requested is what both activities return from getDuration.
     */
    static int requested;
    static long loadedAt, finishedAt;

    public static class Splash extends BraratraSplashActivity {
        @Override protected int getSplashContentView() { return android.R.layout.simple_list_item_1; }
        @Override protected void onLoading() { loadedAt = SystemClock.uptimeMillis(); }
        @Override protected void onFinish(Handler handler) { finishedAt = SystemClock.uptimeMillis(); }
        @Override protected int getDuration() { return requested; }
    }

    public static class HelperSplash extends Activity implements BraratraSplashHelper.SplashHandler {
        @Override protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // An empty anonymous subclass, built in onCreate, runs the splash on this activity.
            new BraratraSplashHelper(this, this) {};
        }
        @Override public int getSplashContentView() { return android.R.layout.simple_list_item_1; }
        @Override public void onLoading() { loadedAt = SystemClock.uptimeMillis(); }
        @Override public void onFinish(Handler handler) { finishedAt = SystemClock.uptimeMillis(); }
        @Override public int getDuration() { return requested; }
    }

    /** Milliseconds from onLoading to onFinish. */
    private static long run(Class<? extends Activity> type, Integer extra) {
        Intent intent = new Intent();
        if (extra != null) intent.putExtra(BraratraSplashActivity.EXTRA_DURATION, extra);
        // -1 marks that onFinish has not run yet.
        finishedAt = -1;
        Robolectric.buildActivity(type, intent).setup();
        // Advancing the paused main looper by 5 s runs the delayed finish. uptimeMillis moves with
        // the looper's clock, so the difference equals the delay exactly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return finishedAt - loadedAt;
    }

    @Test
    public void splashFinishesAfterItsDuration() {
        requested = 300;
        assertEquals(300, run(Splash.class, null));
    }

    @Test
    public void extraWinsAndNegativeKeepsTheDefault() {
        requested = 300;
        // With the extra at 50, getDuration's 300 is ignored.
        assertEquals(50, run(Splash.class, 50));
        assertEquals(50, run(HelperSplash.class, 50));
        requested = -1;
        assertEquals(1000, run(Splash.class, null));
        assertEquals(1000, run(HelperSplash.class, null));
    }
}
