package com.prinevan.eatwhereman.domain.foursquare;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.quarezo.models.Venue;

/**
 * Extends the Venue base class with a local row id, a photo id and an attached MyVenuePhoto. A
 * Venue is wrapped by copying its fields through setters, and parceling writes the base fields
 * first and then _id and photoId.
 */
public class MyVenue extends Venue {
    /**
     * get_id and set_id read and write this field.
     */
    private Long _id;
    /**
     * Not written to the Parcel, so a venue rebuilt from a Parcel has this null until it is set
     * again.
     */
    private MyVenuePhoto myVenuePhoto;
    private String photoId;

    public MyVenue() {}

    public MyVenue(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Only base Venue fields are copied; _id, photoId and myVenuePhoto start null and must be set
     * separately.
     */
    public MyVenue(Venue venue) {
        setId(venue.getId());
        setName(venue.getName());
        setLocation(venue.getLocation());
        setCategories(venue.getCategories());
        setVerified(venue.isVerified());
        setStats(venue.getStats());
        setBeenHere(venue.getBeenHere());
        setHereNow(venue.getHereNow());
        setCreatedAt(venue.getCreatedAt());
        setMayor(venue.getMayor());
        setTimeZone(venue.getTimeZone());
        setCanonicalUrl(venue.getCanonicalUrl());
        setShortUrl(venue.getShortUrl());
        setDislike(venue.isDislike());
        setUrl(venue.getUrl());
        setLike(venue.isLike());
        setRating(venue.getRating());
        setRatingColor(venue.getRatingColor());
        setRatingSignals(venue.getRatingSignals());
        setPhotos(venue.getPhotos());
        setTips(venue.getTips());
        setModifiedDate(venue.getModifiedDate());
        setIsFavorite(venue.isFavorite());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first, so readFromParcel must call super.readFromParcel before
        // reading _id and photoId in this same order.
        super.writeToParcel(dest, flags);
        // writeValue accepts null, so a venue with no _id or photoId still parcels.
        dest.writeValue(_id);
        dest.writeValue(photoId);
    }

    public MyVenuePhoto getMyVenuePhoto() {
        return myVenuePhoto;
    }

    public String getPhotoId() {
        return photoId;
    }

    @Override
    public Long get_id() {
        return _id;
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        _id = (Long) in.readValue(Long.class.getClassLoader());
        photoId = (String) in.readValue(String.class.getClassLoader());
    }

    public void setMyVenuePhoto(MyVenuePhoto myVenuePhoto) {
        this.myVenuePhoto = myVenuePhoto;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    @Override
    public void set_id(Long _id) {
        this._id = _id;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new MyVenue(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new MyVenue[size];
        }
    };
}
