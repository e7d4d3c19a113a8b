/*
 * Keeps the first name of a tip's author, read from a Foursquare user JSON object or from a Parcel
 * as one string.
 */
package br.com.quarezo.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The author of a tip.
 */
public class User implements Parcelable {
    private String firstName;

    public User(Parcel in) {
        firstName = in.readString();
    }

    public User(JSONObject json) {
        // A missing firstName stays null rather than becoming the empty string that optString
        // would otherwise give.
        firstName = json.optString("firstName", null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // firstName is the only field, so the Parcel form is just this one string.
        dest.writeString(firstName);
    }

    public String getFirstName() {
        return firstName;
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
