/*
 * Holds a venue's photo groups, parsed from the photos JSON object or restored from a Parcel as a
 * typed list of PhotosGroup.
 */
package br.com.quarezo.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A venue's photos, in groups; the venue's own photos are the first group.
 */
public class Photos implements Parcelable {
    private List<PhotosGroup> groups;

    public Photos(Parcel in) {
        groups = in.createTypedArrayList(PhotosGroup.CREATOR);
    }

    public Photos(JSONObject json) {
        // Starts empty, so a missing or empty groups array gives an empty list from the JSON path,
        // never null.
        groups = new ArrayList<>();
        JSONArray array = json.optJSONArray("groups");
        for (int i = 0; array != null && i < array.length(); i++) {
            // Entries are expected to be objects; optJSONObject returns null for any other entry.
            groups.add(new PhotosGroup(array.optJSONObject(i)));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads this back with PhotosGroup.CREATOR.
        dest.writeTypedList(groups);
    }

    public List<PhotosGroup> getGroups() {
        return groups;
    }

    public static final Parcelable.Creator<Photos> CREATOR = new Parcelable.Creator<Photos>() {
        @Override
        public Photos createFromParcel(Parcel source) {
            return new Photos(source);
        }

        @Override
        public Photos[] newArray(int size) {
            return new Photos[size];
        }
    };
}
