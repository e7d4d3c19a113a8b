/*
 * Extends the PhotoItem base class with its own id, venue id, size and modified date, copied from
 * a PhotoItem or restored from a Parcel; getWidth and getHeight are overridden to return this
 * class's own fields. writeToParcel and readFromParcel share one field order: photoId, venueid,
 * width, height, prefix, suffix, modifiedDate.
 */
package com.prinevan.eatwhereman.domain.foursquare;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.quarezo.models.PhotoItem;

public class MyVenuePhoto extends PhotoItem {
    /**
     * Primitive, so set_id unboxes its Long argument and a null id throws NullPointerException;
     * the field is not parceled, so it reads back as 0.
     */
    private long _id;
    private String photoId;
    private String venueid;
    private int width;
    private int height;
    private long modifiedDate;

    public MyVenuePhoto() {}

    public MyVenuePhoto(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Copies only the id, size, prefix and suffix; venueid stays null, and modifiedDate and _id
     * stay 0.
     */
    public MyVenuePhoto(PhotoItem photoItem) {
        photoId = photoItem.getId();
        width = photoItem.getWidth();
        height = photoItem.getHeight();
        setPrefix(photoItem.getPrefix());
        setSuffix(photoItem.getSuffix());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No super.writeToParcel call is made, so only the fields listed here travel; prefix and
        // suffix use writeValue, so a null reads back as null.
        dest.writeString(photoId);
        dest.writeString(venueid);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeValue(getPrefix());
        dest.writeValue(getSuffix());
        dest.writeLong(modifiedDate);
    }

    @Override
    public int getHeight() {
        return height;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public String getPhotoId() {
        return photoId;
    }

    public String getVenueid() {
        return venueid;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public Long get_id() {
        return _id;
    }

    @Override
    public void readFromParcel(Parcel in) {
        photoId = in.readString();
        venueid = in.readString();
        width = in.readInt();
        height = in.readInt();
        // Reading prefix and suffix through the setters restores them in the base PhotoItem.
        setPrefix((String) in.readValue(String.class.getClassLoader()));
        setSuffix((String) in.readValue(String.class.getClassLoader()));
        modifiedDate = in.readLong();
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate= modifiedDate;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public void setVenueid(String venueid) {
        this.venueid = venueid;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void set_id(Long id) {
        _id = id;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new MyVenuePhoto(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new MyVenuePhoto[size];
        }
    };
}
