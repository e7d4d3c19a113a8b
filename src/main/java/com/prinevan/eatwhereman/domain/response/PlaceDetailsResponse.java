/*
 * Holds the details of a single place, filled either from a JSON details response or from an
 * Android Parcel, and writes itself back to a Parcel. The JSON constructor reads html_attributions
 * from the top level and every other field from the nested result object, and it leaves those
 * fields at their defaults when result is absent. Each array field has a JSONArray setter that
 * converts the elements one by one and a typed setter that stores an array directly. writeToParcel
 * and readFromParcel must handle the fields in exactly the same order, because a Parcel is read by
 * position and one mismatch shifts every later value.
 */
package com.prinevan.eatwhereman.domain.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.prinevan.eatwhereman.Util;
import com.prinevan.eatwhereman.domain.PlaceEvent;
import com.prinevan.eatwhereman.domain.PlacePhoto;
import com.prinevan.eatwhereman.domain.PlaceReview;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class PlaceDetailsResponse implements Parcelable {
    /**
     * Array fields other than photos start as empty arrays, and the JSONArray setters replace them
     * only when the key is present, so a missing list reads as a zero-length array rather than
     * null; photos has no default and stays null when absent.
     */
    private String[] htmlAttributes = {};
    private AddressComponent[] addressComponents = {};
    private PlaceEvent[] events = {};
    private String formattedAddress;
    private String formattedPhoneNumber;
    /**
     * Stay null unless result.geometry.location exists; when location exists but lacks lat or lng,
     * optDouble stores NaN.
     */
    private Double latitude;
    private Double longitude;
    private String icon;
    private String id;
    private String internationalPhoneNumber;
    private String name;
    private PlacePhoto[] photos;
    private String placeId;
    private String scope;
    /**
     * Null when the response has no usable rating, because setRating ignores null and NaN.
     */
    private Double rating;
    private String reference;
    private PlaceReview[] reviews = {};
    private String[] types = {};
    private String url;
    private String vicinity;
    private String website;

    public PlaceDetailsResponse() {}

    public PlaceDetailsResponse(Parcel p) {
        readFromParcel(p);
    }

    /**
     * optString gives an empty string for a missing key, so once result is present the string
     * fields end up empty rather than null.
     */
    public PlaceDetailsResponse(JSONObject obj) {
        setHtmlAttributes(obj.optJSONArray("html_attributions"));

        JSONObject resultObj = obj.optJSONObject("result");
        if(resultObj != null) {
            setAddressComponents(resultObj.optJSONArray("address_components"));
            setEvents(resultObj.optJSONArray("events"));
            setFormattedAddress(resultObj.optString("formatted_address"));
            setFormattedPhoneNumber(resultObj.optString("formatted_phone_number"));

            JSONObject geometryObj = resultObj.optJSONObject("geometry");
            // Each level is checked for null, so a result without geometry leaves latitude and
            // longitude null instead of failing.
            JSONObject locationObj = (geometryObj != null) ?
                geometryObj.optJSONObject("location") : null;

            if(locationObj != null) {
                setLatitude(locationObj.optDouble("lat"));
                setLongitude(locationObj.optDouble("lng"));
            }

            setIcon(resultObj.optString("icon"));
            setId(resultObj.optString("id"));
            setInternationalPhoneNumber(resultObj.optString("international_phone_number"));
            setName(resultObj.optString("name"));
            setPlaceId(resultObj.optString("place_id"));
            setScope(resultObj.optString("scope"));
            // A missing rating comes back from optDouble as NaN and is then dropped by setRating.
            setRating(resultObj.optDouble("rating"));
            setReference(resultObj.optString("reference"));
            setReviews(resultObj.optJSONArray("reviews"));
            setTypes(resultObj.optJSONArray("types"));
            setUrl(resultObj.optString("url"));
            setVicinity(resultObj.optString("vicinity"));
            setWebsite(resultObj.optString("website"));
            setPhotos(resultObj.optJSONArray("photos"));
        }
    }

    public AddressComponent[] getAddressComponents() {
        return addressComponents;
    }

    public PlaceEvent[] getEvents() {
        return events;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public String getFormattedPhoneNumber() {
        return formattedPhoneNumber;
    }

    public String[] getHtmlAttributes() {
        return htmlAttributes;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getInternationalPhoneNumber() {
        return internationalPhoneNumber;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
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

    public PlaceReview[] getReviews() {
        return reviews;
    }

    public String getScope() {
        return scope;
    }

    public String[] getTypes() {
        return types;
    }

    public String getUrl() {
        return url;
    }

    public String getVicinity() {
        return vicinity;
    }

    public String getWebsite() {
        return website;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them: the three object arrays go through
     * Util.getArrayFromParcel with their element class, and photos goes through the PlacePhoto
     * CREATOR.
     */
    public void readFromParcel(Parcel p) {
        setHtmlAttributes(p.createStringArray());

        setAddressComponents(Util.
            getArrayFromParcel(AddressComponent.class,p));
        setEvents(Util.
            getArrayFromParcel(PlaceEvent.class, p));

        setFormattedAddress(p.readString());
        setFormattedPhoneNumber(p.readString());

        // readValue(null) pairs with writeValue, so a null coordinate comes back as null rather
        // than 0.
        setLatitude((Double) p.readValue(null));
        setLongitude((Double) p.readValue(null));

        setIcon(p.readString());
        setId(p.readString());
        setInternationalPhoneNumber(p.readString());
        setName(p.readString());
        setPlaceId(p.readString());
        setScope(p.readString());
        setRating((Double) p.readValue(null));
        setReference(p.readString());

        setReviews(Util.getArrayFromParcel(PlaceReview.class, p));

        setTypes(p.createStringArray());

        setUrl(p.readString());
        setVicinity(p.readString());
        setWebsite(p.readString());
        // createTypedArray pairs with writeTypedArray and rebuilds each element through
        // PlacePhoto.CREATOR; a null array written there comes back as null.
        setPhotos((PlacePhoto[]) p.createTypedArray(PlacePhoto.CREATOR));
    }

    /**
     * Replaces the array only when arr is non-null, and an empty JSON array yields a zero-length
     * array; the other JSONArray setters follow the same pattern.
     */
    public void setAddressComponents(JSONArray arr) {
        if(arr != null) {
            addressComponents = new AddressComponent[arr.length()];

            for(int index = 0; index < arr.length(); index++) {
                // optJSONObject yields null for an entry that is not an object, and that null is
                // passed on to the constructor.
                addressComponents[index] = new AddressComponent(arr.optJSONObject(index));
            }
        }
    }

    public void setAddressComponents(AddressComponent[] addressComponents) {
        this.addressComponents = addressComponents;
    }

    public void setEvents(JSONArray arr) {
        if(arr != null) {
            events = new PlaceEvent[arr.length()];

            for(int index = 0; index < arr.length(); index++) {
                events[index] = new PlaceEvent(arr.optJSONObject(index));
            }
        }
    }

    public void setEvents(PlaceEvent[] events) {
        this.events = events;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public void setFormattedPhoneNumber(String formattedPhoneNumber) {
        this.formattedPhoneNumber = formattedPhoneNumber;
    }

    public void setHtmlAttributes(JSONArray arr) {
        if(arr != null) {
            htmlAttributes = new String[arr.length()];

            for(int index = 0; index < arr.length(); index++) {
                // optString turns each entry into text; e.g. a numeric entry 3 becomes "3".
                htmlAttributes[index] = arr.optString(index);
            }
        }
    }

    public void setHtmlAttributes(String[] htmlAttributes) {
        this.htmlAttributes = htmlAttributes;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInternationalPhoneNumber(String internationalPhoneNumber) {
        this.internationalPhoneNumber = internationalPhoneNumber;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotos(JSONArray arr) {
        if(arr != null) {
            photos = new PlacePhoto[arr.length()];

            // Bounded by photos.length, which equals the arr.length() just assigned.
            for(int index = 0; index < photos.length; index++) {
                photos[index] = new PlacePhoto(arr.optJSONObject(index));
            }
        }
    }
    public void setPhotos(PlacePhoto[] photos) {
        this.photos = photos;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setRating(Double rating) {
        // Null and NaN are ignored rather than stored, so the previous value stays; e.g. a missing
        // key gives NaN from optDouble, and rating remains null.
        if(rating != null && !rating.isNaN()) {
            this.rating = rating;
        }
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setReviews(JSONArray arr) {
        if(arr != null) {
            reviews = new PlaceReview[arr.length()];

            for(int index = 0; index < arr.length(); index++) {
                reviews[index] = new PlaceReview(arr.optJSONObject(index));
            }
        }
    }

    public void setReviews(PlaceReview[] reviews) {
        this.reviews = reviews;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setTypes(JSONArray arr) {
        if(arr != null) {
            types = new String[arr.length()];

            for(int index = 0; index < arr.length(); index++) {
                types[index] = arr.optString(index);
            }
        }
    }

    public void setTypes(String[] types) {
        this.types = types;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    @Override
    public int describeContents() {
        // Zero declares that no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        // This order is the contract that readFromParcel follows, so a new field must be written
        // here and read there at the same position.
        p.writeStringArray(htmlAttributes);
        // writeArray tags each element with its type so that the reading side can rebuild it as a
        // value.
        p.writeArray(addressComponents);
        p.writeArray(events);
        p.writeString(formattedAddress);
        p.writeString(formattedPhoneNumber);
        // writeValue, unlike writeDouble, lets null coordinates and a null rating survive the
        // round trip.
        p.writeValue(latitude);
        p.writeValue(longitude);
        p.writeString(icon);
        p.writeString(id);
        p.writeString(internationalPhoneNumber);
        p.writeString(name);
        p.writeString(placeId);
        p.writeString(scope);
        p.writeValue(rating);
        p.writeString(reference);
        p.writeArray(reviews);
        p.writeStringArray(types);
        p.writeString(url);
        p.writeString(vicinity);
        p.writeString(website);
        // Writes each PlacePhoto through its own writeToParcel; a null photos array is recorded as
        // such and read back as null.
        p.writeTypedArray(photos, flags);
    }

    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor and create
     * arrays of this type.
     */
    public static final Parcelable.Creator<PlaceDetailsResponse> CREATOR = new Parcelable.Creator<PlaceDetailsResponse>() {
        @Override
        public PlaceDetailsResponse createFromParcel(Parcel source) {
            return new PlaceDetailsResponse(source);
        }

        @Override
        public PlaceDetailsResponse[] newArray(int size) {
            return new PlaceDetailsResponse[size];
        }
    };
}
