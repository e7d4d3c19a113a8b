/*
 * MyUtil keeps one process-wide instance on the application context. That instance loads the
 * typeface at FONT_AWESOME from assets on first use and reuses it for later views. The static
 * helpers write debug and error lines under one tag.
 */
package com.prinevan.eatwhereman.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import com.prinevan.eatwhereman.MyApplication;

/**
 * Logging and font helpers of the app.
 */
public class MyUtil {

    private static final String TAG = "EATWHEREMAN";
    private static final String FONT_AWESOME = "fonts/fontawesome-webfont.ttf";
    private static MyUtil myUtil;
    private Context context;
    private Typeface fontAwesome;

    private MyUtil(Context context) {
        this.context = context;
    }

    public static MyUtil getInstance(Context context) {
        // Only the first call builds the instance, so later contexts are ignored. Keeping the
        // application context stops the singleton from holding an activity.
        if (myUtil == null) myUtil = new MyUtil(context.getApplicationContext());
        return myUtil;
    }

    /**
     * Debug lines are written only while MyApplication.DEBUG_MODE_ON is set.
     */
    public static void logd(String msg) {
        if (MyApplication.DEBUG_MODE_ON) Log.d(TAG, msg);
    }

    public static void loge(String msg) {
        Log.e(TAG, msg);
    }

    public void setFontAwesome(TextView view) {
        // The typeface is built once and cached, so later calls skip the asset read.
        if (fontAwesome == null) fontAwesome = Typeface.createFromAsset(context.getAssets(), FONT_AWESOME);
        view.setTypeface(fontAwesome);
    }
}
