package com.prinevan.eatwhereman.domain.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One address component of a place details response, such as the street or the city.
 */
public class AddressComponent implements Parcelable {
    private String longName;
    private String shortName;
    private String[] types = {};

    public AddressComponent(Parcel in) {
        readFromParcel(in);
    }

    /**
     * optString gives "" for a missing name; a missing types array keeps the empty default.
     */
    public AddressComponent(JSONObject json) {
        longName = json.optString("long_name");
        shortName = json.optString("short_name");
        JSONArray arr = json.optJSONArray("types");
        if (arr != null) {
            types = new String[arr.length()];
            for (int index = 0; index < arr.length(); index++) {
                types[index] = arr.optString(index);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(longName);
        dest.writeString(shortName);
        dest.writeStringArray(types);
    }

    public String getLongName() {
        return longName;
    }

    public String getShortName() {
        return shortName;
    }

    public String[] getTypes() {
        return types;
    }

    /**
     * Must read in exactly the order writeToParcel writes: long name, short name, types.
     */
    public void readFromParcel(Parcel in) {
        longName = in.readString();
        shortName = in.readString();
        types = in.createStringArray();
    }

    public static final Parcelable.Creator<AddressComponent> CREATOR = new Parcelable.Creator<AddressComponent>() {
        @Override
        public AddressComponent createFromParcel(Parcel source) {
            return new AddressComponent(source);
        }

        @Override
        public AddressComponent[] newArray(int size) {
            return new AddressComponent[size];
        }
    };
}
