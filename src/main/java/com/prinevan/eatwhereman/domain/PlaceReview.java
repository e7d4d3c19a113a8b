package com.prinevan.eatwhereman.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One review of a place details response.
 */
public class PlaceReview implements Parcelable {
    private String authorName;
    private String authorUrl;
    private String language;
    private String profilePhotoUrl;
    private Integer rating;
    private String relativeTimeDescription;
    private String text;
    private Long time;

    public PlaceReview(Parcel in) {
        readFromParcel(in);
    }

    /**
     * optString gives "" and optInt/optLong give 0 for missing keys, so no field is left null here.
     */
    public PlaceReview(JSONObject json) {
        authorName = json.optString("author_name");
        authorUrl = json.optString("author_url");
        language = json.optString("language");
        profilePhotoUrl = json.optString("profile_photo_url");
        rating = json.optInt("rating");
        relativeTimeDescription = json.optString("relative_time_description");
        text = json.optString("text");
        time = json.optLong("time");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(authorName);
        dest.writeString(authorUrl);
        dest.writeString(language);
        dest.writeString(profilePhotoUrl);
        dest.writeInt(rating);
        dest.writeString(relativeTimeDescription);
        dest.writeString(text);
        dest.writeLong(time);
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorUrl() {
        return authorUrl;
    }

    public String getLanguage() {
        return language;
    }

    public String getProfilePhotoUrl() {
        return profilePhotoUrl;
    }

    public Integer getRating() {
        return rating;
    }

    public String getRelativeTimeDescription() {
        return relativeTimeDescription;
    }

    public String getText() {
        return text;
    }

    public Long getTime() {
        return time;
    }

    /**
     * Must read in exactly the order writeToParcel writes.
     */
    public void readFromParcel(Parcel in) {
        authorName = in.readString();
        authorUrl = in.readString();
        language = in.readString();
        profilePhotoUrl = in.readString();
        rating = in.readInt();
        relativeTimeDescription = in.readString();
        text = in.readString();
        time = in.readLong();
    }

    public static final Parcelable.Creator<PlaceReview> CREATOR = new Parcelable.Creator<PlaceReview>() {
        @Override
        public PlaceReview createFromParcel(Parcel source) {
            return new PlaceReview(source);
        }

        @Override
        public PlaceReview[] newArray(int size) {
            return new PlaceReview[size];
        }
    };
}
