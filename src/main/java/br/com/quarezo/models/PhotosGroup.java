/*
 * Holds one group's photo items, parsed from its items JSON array or restored from a Parcel
 * through PhotoItem.CREATOR.
 */
package br.com.quarezo.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of a venue's photos.
 */
public class PhotosGroup implements Parcelable {
    private List<PhotoItem> items;

    public PhotosGroup(Parcel in) {
        items = in.createTypedArrayList(PhotoItem.CREATOR);
    }

    public PhotosGroup(JSONObject json) {
        // Starts empty, so a missing items array gives an empty list, not null.
        items = new ArrayList<>();
        JSONArray array = json.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            // Keeps the API's order. Entries are expected to be objects, since optJSONObject
            // returns null for anything else.
            items.add(new PhotoItem(array.optJSONObject(i)));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList calls each PhotoItem's writeToParcel, so that method's field order
        // decides the bytes here.
        dest.writeTypedList(items);
    }

    public List<PhotoItem> getItems() {
        return items;
    }

    public static final Parcelable.Creator<PhotosGroup> CREATOR = new Parcelable.Creator<PhotosGroup>() {
        @Override
        public PhotosGroup createFromParcel(Parcel source) {
            return new PhotosGroup(source);
        }

        @Override
        public PhotosGroup[] newArray(int size) {
            return new PhotosGroup[size];
        }
    };
}
