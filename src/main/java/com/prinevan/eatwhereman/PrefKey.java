/*
 * Holds the string keys under which runtime app state and user settings are stored as preferences.
 */
package com.prinevan.eatwhereman;

public class PrefKey {

    // app state
    public static final String PREF_LOCATION_CHANGED = "location changed";
    /**
     * Each value must differ from every other key here, since two constants sharing a string would
     * read and write the same stored entry.
     */
    public static final String PREF_NEED_REFRESH = "need refresh";
    public static final String PREF_FIRST_TIME = "first time";
    public static final String PREF_LATITUDE = "latitude";
    public static final String PREF_LONGITUDE = "longitude";
    public static final String PREF_RECREATED = "recreated";
    public static final String PREF_IS_LOADING_RESTAURANT = "is loading restaurant";
    public static final String PREF_SHAKE_SENSITIVITY = "list_shake_sensitivity";
    public static final String PREF_RATE_US = "rate us";
    public static final String PREF_SHAKE_COUNT = "shake count";

    // settings
    public static final String PREF_NUM_OF_HISTORY = "list_num_of_history";
    public static final String PREF_NUM_OF_PLACES = "list_num_of_places";
    public static final String PREF_DISTANCE = "list_distance";
    public static final String PREF_DISTANCE_UNIT = "list_distance_unit";
    public static final String PREF_SHOW_SHAKE_ICON = "check_show_shake_icon";
}
