package com.prinevan.eatwhereman.util;

import android.content.Context;

import com.braratra.inglablib.util.BraratraFileUtil;

/**
 * The app's file and preference helper; the work itself stands in BraratraFileUtil.
 */
public class FileUtil extends BraratraFileUtil {

    private static FileUtil fileUtil;

    protected FileUtil(Context context) {
        super(context);
    }

    public static FileUtil getInstance(Context context) {
        // Like BraratraFileUtil, only the context of the first call is kept.
        if (fileUtil == null) fileUtil = new FileUtil(context.getApplicationContext());
        return fileUtil;
    }
}
