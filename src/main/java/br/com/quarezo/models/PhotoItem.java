/*
 * Models one venue photo: its id, the URL prefix and suffix, and its width and height, read from a
 * Foursquare photo JSON object or from a Parcel. The Parcel constructor delegates to
 * readFromParcel, so one method holds the read order that writeToParcel must match.
 */
package br.com.quarezo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.braratra.inglablib.db.DbDomain;

import org.json.JSONObject;

/**
 * A venue photo. Its URL is prefix + "WIDTHxHEIGHT" + suffix.
 */
public class PhotoItem extends DbDomain {
    private String id;
    private String prefix;
    private String suffix;
    /**
     * For example, prefix "P/", suffix "/s.jpg" and a size of 300 by 200 give the URL
     * P/300x200/s.jpg.
     */
    private int width;
    private int height;

    /**
     * Leaves every field at its default; setters exist only for prefix and suffix.
     */
    public PhotoItem() {}

    public PhotoItem(Parcel in) {
        readFromParcel(in);
    }

    public PhotoItem(JSONObject json) {
        // Missing string keys become "" and missing sizes become 0, so after JSON parsing no field
        // is null.
        id = json.optString("id");
        prefix = json.optString("prefix");
        suffix = json.optString("suffix");
        width = json.optInt("width");
        height = json.optInt("height");
    }

    /**
     * Order must match readFromParcel: id, prefix, suffix, width, height.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(prefix);
        dest.writeString(suffix);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public void readFromParcel(Parcel in) {
        id = in.readString();
        prefix = in.readString();
        suffix = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    public int getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public int getWidth() {
        return width;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public static final Parcelable.Creator<PhotoItem> CREATOR = new Parcelable.Creator<PhotoItem>() {
        @Override
        public PhotoItem createFromParcel(Parcel source) {
            return new PhotoItem(source);
        }

        @Override
        public PhotoItem[] newArray(int size) {
            return new PhotoItem[size];
        }
    };
}
