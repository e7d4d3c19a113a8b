/*
 * Holds one photo's size, attribution strings, photo reference and owning place ids, built from a
 * JSON object or a Parcel; the _id written to the Parcel comes from the DbDomain base.
 * writeToParcel and readFromParcel must list fields in the same order, since a Parcel is read back
 * in write order.
 */
package com.prinevan.eatwhereman.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.braratra.inglablib.db.DbDomain;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlacePhoto extends DbDomain {

    private Integer width;
    private Integer height;
    /**
     * Starts as an empty array rather than null, so a photo that never had attributions set still
     * parcels as zero strings.
     */
    private String[] htmlAttributions = new String[0];
    private String photoReference;
    private String placeId;
    private String placeReference;
    private Long modifiedDate;

    public PlacePhoto() {}

    public PlacePhoto(Parcel in) {
        readFromParcel(in);
    }

    public PlacePhoto(JSONObject json) {
        // optInt returns 0 for a missing key, so width and height are never null here and
        // writeToParcel can unbox them; placeId, placeReference and modifiedDate are left null.
        setWidth(json.optInt("width"));
        setHeight(json.optInt("height"));
        setHtmlAttributions(json.optJSONArray("html_attributions"));
        setPhotoReference(json.optString("photo_reference"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * width and height are unboxed by writeInt, so both must be non-null here. A missing
     * modifiedDate reads back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeStringArray(htmlAttributions);
        dest.writeString(photoReference);
        dest.writeString(placeId);
        dest.writeString(placeReference);
        dest.writeValue(modifiedDate);
    }

    public Integer getHeight() {
        return height;
    }

    public String[] getHtmlAttributions() {
        return htmlAttributions;
    }

    public Long getModifiedDate() {
        return modifiedDate;
    }

    public String getPhotoReference() {
        return photoReference;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getPlaceReference() {
        return placeReference;
    }

    public Integer getWidth() {
        return width;
    }

    @Override
    public void readFromParcel(Parcel in) {
        _id = in.readLong();
        width = in.readInt();
        height = in.readInt();
        // createStringArray builds a new array sized by the count that writeStringArray stored
        // before the elements.
        htmlAttributions = in.createStringArray();
        photoReference = in.readString();
        placeId = in.readString();
        placeReference = in.readString();
        // readValue restores the boxed Long, or the null, that writeValue stored, so modifiedDate
        // may come back absent.
        modifiedDate = (Long) in.readValue(null);
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setHtmlAttributions(JSONArray jsonArray) {
        // A missing attribution array becomes an empty one, so the field stays non-null. For
        // example, a three-element array yields a String[3] holding each element's string form.
        if (jsonArray == null) jsonArray = new JSONArray();
        htmlAttributions = new String[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            htmlAttributions[i] = jsonArray.optString(i);
        }
    }

    public void setHtmlAttributions(String[] htmlAttributions) {
        this.htmlAttributions = htmlAttributions;
    }

    public void setModifiedDate(Long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setPhotoReference(String photoReference) {
        this.photoReference = photoReference;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setPlaceReference(String placeReference) {
        this.placeReference = placeReference;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public PlacePhoto createFromParcel(Parcel source) {
            return new PlacePhoto(source);
        }

        @Override
        public PlacePhoto[] newArray(int size) {
            return new PlacePhoto[size];
        }
    };
}
