/*
 * Declares named event strings alongside a one-method callback that accepts any arguments.
 */
package com.prinevan.eatwhereman;

public interface StandardEventListener {

    /**
     * Interface fields are implicitly public static final, so implementers and other classes share
     * these exact strings.
     */
    String EVENT_OK = "ok";
    String EVENT_SEARCH = "search";
    String EVENT_ADD = "add";
    String EVENT_DELETE = "delete";
    String EVENT_EDIT = "edit";
    String EVENT_SHOW = "show";
    String EVENT_FILTER = "filter";
    String EVENT_SETTINGS_CHANGED = "settings changed";
    String EVENT_SHARE_FB = "share to facebook";
    String EVENT_SHARE_TWITTER = "share to twitter";
    String EVENT_SHARE_OTHERS = "share to others";
    String EVENT_SHAKE = "shake";
    String EVENT_SORT = "sort";
    String EVENT_SHAKE_BEFORE = "shake_before";
    String EVENT_SHAKE_AFTER = "shake_after";
    String EVENT_REFRESH = "refresh";
    String EVENT_OPEN_LOCATION = "open location";
    String EVENT_PASS_OBJ = "pass";
    String EVENT_SHOW_SHAKE_BUTTON = "show shake button";
    String EVENT_LOCATION_CHANGED = "location changed";
    String EVENT_IN_PROGRESS = "inProgress";
    String EVENT_VIEW = "view";

    /**
     * The varargs signature takes zero or more arguments of any type, so the compiler checks
     * neither count nor types. Implementations must inspect params before casting them.
     */
    void waterfall(Object... params);

}
