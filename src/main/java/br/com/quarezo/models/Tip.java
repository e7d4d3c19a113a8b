package br.com.quarezo.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A user's tip on a venue. A Tip made with the empty constructor has a null id.
 */
public class Tip implements Parcelable {
    private String id;
    private String text;
    private User user;

    public Tip() {}

    public Tip(Parcel in) {
        id = in.readString();
        text = in.readString();
        user = in.readParcelable(User.class.getClassLoader());
    }

    /**
     * text is "" when the tip has none; user is null without a user object.
     */
    public Tip(JSONObject json) {
        id = json.optString("id");
        text = json.optString("text");
        JSONObject userJson = json.optJSONObject("user");
        if (userJson != null) user = new User(userJson);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(text);
        dest.writeParcelable(user, flags);
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public User getUser() {
        return user;
    }

    public static final Parcelable.Creator<Tip> CREATOR = new Parcelable.Creator<Tip>() {
        @Override
        public Tip createFromParcel(Parcel source) {
            return new Tip(source);
        }

        @Override
        public Tip[] newArray(int size) {
            return new Tip[size];
        }
    };
}
