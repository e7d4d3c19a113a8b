/*
 * Holds a venue's formatted phone number, built from a Foursquare contact JSON object or restored
 * from a Parcel, where it is a single string.
 */
package br.com.quarezo.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Contact implements Parcelable {
    private String formattedPhone;

    public Contact(Parcel in) {
        formattedPhone = in.readString();
    }

    /**
     * formattedPhone stays null when the venue has no phone.
     */
    public Contact(JSONObject json) {
        // The explicit null fallback keeps a missing key from becoming the empty string that
        // optString gives by default.
        formattedPhone = json.optString("formattedPhone", null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(formattedPhone);
    }

    public String getFormattedPhone() {
        return formattedPhone;
    }

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
