/*
 * Runs the same splash sequence as the activity base class, but through a SplashHandler passed to
 * the constructor, so any Activity can use it. The constructor does all the work, so it must be
 * called inside onCreate before any content is set. The layout, loading work, delay and finish
 * step all come from the handler callbacks.
 */
package com.braratra.inglablib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public abstract class BraratraSplashHelper {

    public static final String EXTRA_DURATION = "extra duration";

    private int duration = 1000;

    public interface SplashHandler {
        public int getSplashContentView();
        public void onLoading();
        public void onFinish(Handler handler);
        public int getDuration();
    }

    public BraratraSplashHelper(final Activity activity, final SplashHandler splashHandler) {

        activity.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        activity.setContentView(splashHandler.getSplashContentView());

        splashHandler.onLoading();

        int requestedDuration = splashHandler.getDuration();
        // Negative durations keep 1000 ms, and an EXTRA_DURATION intent extra then overrides
        // either value.
        duration = requestedDuration < 0 ? duration : requestedDuration;

        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            duration = extras.getInt(EXTRA_DURATION, duration);
        }

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                splashHandler.onFinish(handler);
            }
        }, duration);
    }
}
