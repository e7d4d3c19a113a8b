/*
 * Holds a venue's tip groups, parsed from the tips JSON object or restored from a Parcel through
 * TipGroup.CREATOR.
 */
package br.com.quarezo.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A venue's tips, in groups.
 */
public class Tips implements Parcelable {
    private List<TipGroup> groups;

    public Tips(Parcel in) {
        groups = in.createTypedArrayList(TipGroup.CREATOR);
    }

    public Tips(JSONObject json) {
        // Starts empty, so a tips object without groups gives an empty list.
        groups = new ArrayList<>();
        JSONArray array = json.optJSONArray("groups");
        for (int i = 0; array != null && i < array.length(); i++) {
            // Each group parses its own items, so the nesting read here is tips.groups[].items[].
            groups.add(new TipGroup(array.optJSONObject(i)));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay paired with createTypedArrayList(TipGroup.CREATOR) in the Parcel constructor.
        dest.writeTypedList(groups);
    }

    public List<TipGroup> getGroups() {
        return groups;
    }

    public static final Parcelable.Creator<Tips> CREATOR = new Parcelable.Creator<Tips>() {
        @Override
        public Tips createFromParcel(Parcel source) {
            return new Tips(source);
        }

        @Override
        public Tips[] newArray(int size) {
            return new Tips[size];
        }
    };
}
