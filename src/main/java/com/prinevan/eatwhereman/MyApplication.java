/*
 * Copies keys, database settings and service URLs from string resources into static fields when
 * the process starts. It then opens the database, applies preference defaults and clears a
 * per-session flag. Because onCreate runs before any activity, other classes can read these
 * statics without calling init themselves.
 */
package com.prinevan.eatwhereman;

import android.app.Application;
import android.preference.PreferenceManager;

import com.prinevan.eatwhereman.db.DbHelper;
import com.prinevan.eatwhereman.util.FileUtil;
import com.prinevan.eatwhereman.webservice.PlacesWebService;

public class MyApplication extends Application {

    public static String API_KEY;
    public static String DB_NAME;
    public static int DB_VERSION;
    public static String CLIENT_ID = "";
    public static String CLIENT_SECRET = "";
    public static boolean DEBUG_MODE_ON = false;
    public static String FOURSQUARE_BASE_URL;

    @Override
    public void onCreate() {
        super.onCreate();

        init();
    }

    /**
     * init resources
     */
    public void init() {
        API_KEY = getString(R.string.apikey);
        DB_NAME = getString(R.string.db_name);
        // Integer.parseInt throws NumberFormatException if the resource is not a whole number,
        // which would stop startup.
        DB_VERSION = Integer.parseInt(getString(R.string.db_version));
        CLIENT_ID = getString(R.string.foursquare_client_id);
        CLIENT_SECRET = getString(R.string.foursquare_client_secret);
        FOURSQUARE_BASE_URL = getString(R.string.foursquare_base_url);
        PlacesWebService.BASE_URL = getString(R.string.places_base_url);

        // Boolean.parseBoolean gives true only for "true" in any letter case; any other text
        // leaves debug mode off.
        DEBUG_MODE_ON = Boolean.parseBoolean(getString(R.string.debug_mode));

        DbHelper.getInstance(this).openDatabase();

        // get settings default value
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        // reset transient preferences
        FileUtil.getInstance(this).deletePreference(PrefKey.PREF_IS_LOADING_RESTAURANT);
    }
}
