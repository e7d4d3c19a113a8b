/*
 * Holds one group of tips, parsed from its items JSON array or restored from a Parcel through
 * Tip.CREATOR.
 */
package br.com.quarezo.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of a venue's tips.
 */
public class TipGroup implements Parcelable {
    private List<Tip> items;

    public TipGroup(Parcel in) {
        items = in.createTypedArrayList(Tip.CREATOR);
    }

    public TipGroup(JSONObject json) {
        // Starts empty, so a missing items array gives an empty list, not null.
        items = new ArrayList<>();
        JSONArray array = json.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            // Keeps the API's order. Each entry is expected to be an object, since optJSONObject
            // returns null for anything else.
            items.add(new Tip(array.optJSONObject(i)));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Paired with createTypedArrayList in the Parcel constructor.
        dest.writeTypedList(items);
    }

    public List<Tip> getItems() {
        return items;
    }

    public static final Parcelable.Creator<TipGroup> CREATOR = new Parcelable.Creator<TipGroup>() {
        @Override
        public TipGroup createFromParcel(Parcel source) {
            return new TipGroup(source);
        }

        @Override
        public TipGroup[] newArray(int size) {
            return new TipGroup[size];
        }
    };
}
