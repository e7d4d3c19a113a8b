// Stand-in for the Google Maps Android API, which needs Google Play services on a device: it
// draws nothing and keeps the camera target and the markers so that a test can read them back.
package com.google.android.gms.maps;

import android.content.Context;

/**
 * The stand-in needs no initialisation, so this does nothing.
 */
public final class MapsInitializer {

    private MapsInitializer() {}

    public static void initialize(Context context) {
    }
}
