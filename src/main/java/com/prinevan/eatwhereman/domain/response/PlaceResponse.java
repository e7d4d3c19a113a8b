/*
 * Represents one place from a places search result, built from a JSON object in the results array,
 * from a Parcel, or empty. It extends DbDomain, whose _id is carried through the Parcel as the
 * first value. getPlaceResponses parses a whole response text and turns each entry of results into
 * an instance through the JSON constructor. The JSON path flattens geometry.location into latitude
 * and longitude, opening_hours.open_now into openNow, and each photo object into a PlacePhoto.
 * writeToParcel and readFromParcel must keep the same field order, because the Parcel is read back
 * by position.
 */
package com.prinevan.eatwhereman.domain.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.prinevan.eatwhereman.domain.PlacePhoto;
import com.braratra.inglablib.db.DbDomain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class PlaceResponse extends DbDomain {
    private Double latitude;
    private Double longitude;
    private String icon;
    private String id;
    private String name;
    private Boolean openNow;
    private PlacePhoto[] photos;
    private String placeId;
    private Double rating;
    private String reference;
    private String score;
    private String[] types;
    private String vicinity;
    private Long modifiedDate;

    public PlaceResponse() {
        // photos starts non-null in all three constructors; the JSON constructor and
        // readFromParcel then replace it.
        photos = new PlacePhoto[0];
    }

    public PlaceResponse(Parcel p) {
        photos = new PlacePhoto[0];
        readFromParcel(p);
    }

    public PlaceResponse(JSONObject object) {
        photos = new PlacePhoto[0];

        // The object must contain geometry.location for this chained lookup; a missing lat or lng
        // becomes NaN.
        JSONObject location = object.optJSONObject("geometry").optJSONObject("location");
        setLatitude(location.optDouble("lat"));
        setLongitude(location.optDouble("lng"));
        setIcon(object.optString("icon"));
        setId(object.optString("id"));
        setName(object.optString("name"));

        JSONObject openNowObj = object.optJSONObject("opening_hours");
        if(openNowObj != null) {
            // openNow stays null when opening_hours is absent, and becomes false when
            // opening_hours lacks open_now.
            setOpenNow(openNowObj.optBoolean("open_now"));
        }

        JSONArray photosArr = object.optJSONArray("photos");
        // A missing photos array gives a zero-length array, so the loop below never touches
        // photosArr.
        int photosLen = (photosArr != null) ? photosArr.length() : 0;
        photos = new PlacePhoto[photosLen];
        for(int i = 0; i < photos.length; i++) {
            JSONObject photoObj = photosArr.optJSONObject(i);

            PlacePhoto photo = new PlacePhoto();
            photo.setWidth(photoObj.optInt("width"));
            photo.setHeight(photoObj.optInt("height"));
            photo.setHtmlAttributions(photoObj.optJSONArray("html_attributions"));
            photo.setPhotoReference(photoObj.optString("photo_reference"));

            photos[i] = photo;
        }

        setPlaceId(object.optString("place_id"));
        // A missing rating arrives as NaN, and setRating turns it into 0.0.
        setRating(object.optDouble("rating"));
        setReference(object.optString("reference"));
        setScore(object.optString("scope"));
        setTypes(object.optJSONArray("types"));
        setVicinity(object.optString("vicinity"));
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Long getModifiedDate() {
        return modifiedDate;
    }

    public String getName() {
        return name;
    }

    public Boolean getOpenNow() {
        return openNow;
    }

    public PlacePhoto[] getPhotos() {
        return photos;
    }

    public String getPlaceId() {
        return placeId;
    }

    public Double getRating() {
        return rating;
    }

    public String getReference() {
        return reference;
    }

    public String getScore() {
        return score;
    }

    public String[] getTypes() {
        return types;
    }

    public String getVicinity() {
        return vicinity;
    }

    @Override
    public void readFromParcel(Parcel p) {
        // Reads in the exact order writeToParcel wrote, starting with the inherited _id.
        _id = p.readLong();
        // readDouble mirrors writeDouble, so these values never come back null.
        latitude = p.readDouble();
        longitude = p.readDouble();
        icon = p.readString();
        id = p.readString();
        name = p.readString();

        // openNow was written as 1 or 0, so a null openNow returns as false after the round trip.
        openNow = (p.readInt() == 1);
        // readArray with PlacePhoto's class loader yields an Object[], which setPhotos(Object[])
        // copies into a PlacePhoto[].
        setPhotos(p.readArray(PlacePhoto.class.getClassLoader()));

        placeId = p.readString();
        rating = p.readDouble();
        reference = p.readString();
        score = p.readString();

        types = p.createStringArray();

        vicinity = p.readString();
        // readValue mirrors writeValue, so a null modifiedDate is kept.
        modifiedDate = (Long) p.readValue(null);
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setModifiedDate(Long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpenNow(Boolean openNow) {
        this.openNow = openNow;
    }

    public void setPhotos(PlacePhoto[] photos) {
        this.photos = photos;
    }

    /**
     * Copies only the elements that are PlacePhoto, leaving a null slot at the index of any other
     * element; each element's class name is logged, so each element must be non-null.
     */
    public void setPhotos(Object[] objs) {
        photos = new PlacePhoto[objs.length];

        for(int i = 0; i < objs.length; i++) {
            Object o = objs[i];
            Log.d("ABC", "o name = " + o.getClass().getSimpleName());

            if(o instanceof PlacePhoto) {
                photos[i] = (PlacePhoto) o;
            }
        }
    }
    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setRating(Double rating) {
        // NaN becomes 0.0, so a place without a rating reads as 0.0; rating must be non-null,
        // because isNaN unboxes it.
        if(Double.isNaN(rating)) {
            this.rating = 0.0;
        } else {
            this.rating = rating;
        }
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setTypes(JSONArray arr) {
        // Needs a non-null array, because its length is read before any entry.
        types = new String[arr.length()];

        for(int i = 0; i < arr.length(); i++) {
            types[i] = arr.optString(i);
        }
    }

    /**
     * Writes into the existing types array without resizing it, so that array must already exist
     * with at least objs.length slots.
     */
    public void setTypes(Object[] objs) {
        for(int i = 0; i < objs.length; i++) {
            types[i] = (String) objs[i];
        }
    }

    public void setTypes(String[] types) {
        this.types = types;
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }

    /**
     * Returns one instance per entry of results; e.g. three entries give a list of three, while
     * text that is not valid JSON is logged and yields an empty list.
     */
    public static List<PlaceResponse> getPlaceResponses(String JSONContent) {
        List<PlaceResponse> responses = new ArrayList<>();

        try {
            JSONObject contentObj = new JSONObject(JSONContent);
            JSONArray results = contentObj.optJSONArray("results");

            for(int i = 0; i < results.length(); i++) {
                responses.add(new PlaceResponse(results.optJSONObject(i)));
            }
        } catch(JSONException e) {
            Log.e("ABC", "PLACE RESPONSE EXCEPTION: " + e.getMessage());
            e.printStackTrace();
        }

        return responses;
    }

    /**
     * Raw Creator that rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public PlaceResponse createFromParcel(Parcel p) {
            return new PlaceResponse(p);
        }

        @Override
        public Object[] newArray(int size) {
            return new PlaceResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        // _id goes first, matching the first read in readFromParcel.
        p.writeLong(_id);
        // writeDouble unboxes its argument, so latitude, longitude and rating must be non-null
        // when the object is parceled.
        p.writeDouble(latitude);
        p.writeDouble(longitude);
        p.writeString(icon);
        p.writeString(id);
        p.writeString(name);
        p.writeInt((openNow != null && openNow) ? 1 : 0);
        // writeArray tags each photo with its type, and readArray undoes this using PlacePhoto's
        // class loader.
        p.writeArray(photos);

        p.writeString(placeId);
        p.writeDouble(rating);
        p.writeString(reference);
        p.writeString(score);
        p.writeStringArray(types);
        p.writeString(vicinity);
        p.writeValue(modifiedDate);
    }
}
