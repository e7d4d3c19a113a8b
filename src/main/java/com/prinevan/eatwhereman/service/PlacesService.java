package com.prinevan.eatwhereman.service;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import br.com.quarezo.models.Venue;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.prinevan.eatwhereman.PrefKey;
import com.prinevan.eatwhereman.Util;
import com.prinevan.eatwhereman.util.FileUtil;

/**
 * The device's location, the loading flag and the venue to share. Every fragment makes its own
 * instance, so all of it is kept in the preferences, where each instance sees the same values.
 */
public class PlacesService {

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String PREF_SELECTED_NAME = "selected venue name";
    private static final String PREF_SELECTED_ADDRESS = "selected venue address";
    private static final String PREF_SELECTED_URL = "selected venue url";

    private FragmentActivity activity;

    public PlacesService(FragmentActivity activity) {
        this.activity = activity;
    }

    private FileUtil getFileUtil() {
        return FileUtil.getInstance(activity);
    }

    /**
     * Null until a first fix is stored. Latitude and longitude are kept as strings, since a float
     * preference would lose their precision.
     */
    public Location getLocation() {
        String lat = (String) getFileUtil().getPreference(PrefKey.PREF_LATITUDE, "");
        String lng = (String) getFileUtil().getPreference(PrefKey.PREF_LONGITUDE, "");
        if (lat.isEmpty() || lng.isEmpty()) return null;

        Location location = new Location("preferences");
        location.setLatitude(Double.parseDouble(lat));
        location.setLongitude(Double.parseDouble(lng));
        return location;
    }

    /**
     * Stores a new fix and marks the location as changed, so the next shake searches again.
     */
    public void setLocation(Location location) {
        getFileUtil().savePreference(PrefKey.PREF_LATITUDE, String.valueOf(location.getLatitude()));
        getFileUtil().savePreference(PrefKey.PREF_LONGITUDE, String.valueOf(location.getLongitude()));
        setLocationChanged(true);
    }

    public boolean isLocationChanged() {
        return (Boolean) getFileUtil().getPreference(PrefKey.PREF_LOCATION_CHANGED, false);
    }

    public void setLocationChanged(boolean changed) {
        getFileUtil().savePreference(PrefKey.PREF_LOCATION_CHANGED, changed);
    }

    public boolean isLoadingNearbyRestaurant() {
        return (Boolean) getFileUtil().getPreference(PrefKey.PREF_IS_LOADING_RESTAURANT, false);
    }

    public void setIsLoadingNearbyRestaurant(boolean loading) {
        getFileUtil().savePreference(PrefKey.PREF_IS_LOADING_RESTAURANT, loading);
    }

    /**
     * Keeps what a share sends: the name, the address lines joined by commas and the venue's page.
     */
    public void saveSelectedVenue(Venue venue) {
        String address = "";
        if (venue.getLocation() != null && venue.getLocation().getFormattedAddress() != null) {
            address = TextUtils.join(", ", venue.getLocation().getFormattedAddress());
        }
        String url = venue.getCanonicalUrl() != null ? venue.getCanonicalUrl() : venue.getUrl();

        getFileUtil().savePreference(PREF_SELECTED_NAME, venue.getName() != null ? venue.getName() : "");
        getFileUtil().savePreference(PREF_SELECTED_ADDRESS, address);
        getFileUtil().savePreference(PREF_SELECTED_URL, url != null ? url : "");
    }

    /**
     * Offers the apps that take a text share of the saved venue. Facebook's app ignores shared
     * text, so when it is chosen the venue goes through the Facebook share dialog instead, tracked
     * by uiHelper; without a saved venue nothing happens.
     */
    public void performShare(final UiLifecycleHelper uiHelper) {
        final String name = (String) getFileUtil().getPreference(PREF_SELECTED_NAME, "");
        final String address = (String) getFileUtil().getPreference(PREF_SELECTED_ADDRESS, "");
        final String url = (String) getFileUtil().getPreference(PREF_SELECTED_URL, "");
        if (name.isEmpty()) return;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        intent.putExtra(Intent.EXTRA_TEXT, name + "\n" + address + "\n" + url);

        Util.startCustomActivity(activity, intent, new Util.OnActivitySelectListener() {
            @Override
            public boolean onSelected(ResolveInfo info) {
                if (!info.activityInfo.packageName.startsWith(FACEBOOK_PACKAGE)) return false;

                FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(activity)
                        .setName(name)
                        .setDescription(address)
                        .setLink(url);
                // Without a share dialog to present, the plain text share goes to the app.
                if (!builder.canPresent()) return false;
                uiHelper.trackPendingDialogCall(builder.build().present());
                return true;
            }
        });
    }
}
