/*
 * Models a venue's coordinates, distance, cross street, city and address lines, filled from a
 * Foursquare location JSON object or from a Parcel. The Parcel constructor reads the six fields in
 * the same order writeToParcel writes them, so the two must change together. Setters let callers
 * patch values afterwards.
 */
package br.com.quarezo.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A venue's location. distance is in metres from the searched point; only a search answer carries
 * it, so a venue from the details call has 0 until the caller copies it over.
 */
public class Location implements Parcelable {
    private double lat;
    private double lng;
    private double distance;
    private String crossStreet;
    private String city;
    private List<String> formattedAddress;

    /**
     * Leaves the coordinates and distance at 0, and the strings and address list null.
     */
    public Location() {}

    public Location(Parcel in) {
        lat = in.readDouble();
        lng = in.readDouble();
        distance = in.readDouble();
        crossStreet = in.readString();
        city = in.readString();
        // Reads back the list written by writeStringList; a null list comes back as null.
        formattedAddress = in.createStringArrayList();
    }

    public Location(JSONObject json) {
        // optDouble without a fallback gives NaN when the key is missing or not a number, so a
        // location without coordinates holds NaN, not 0.
        lat = json.optDouble("lat");
        lng = json.optDouble("lng");
        distance = json.optDouble("distance", 0);
        crossStreet = json.optString("crossStreet", null);
        city = json.optString("city", null);
        // formattedAddress stays null when the key is absent, but becomes an empty list for an
        // empty array.
        JSONArray lines = json.optJSONArray("formattedAddress");
        if (lines != null) {
            formattedAddress = new ArrayList<>();
            // optString turns any non-string entry into its text form, so every line is stored as
            // a String.
            for (int i = 0; i < lines.length(); i++) formattedAddress.add(lines.optString(i));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeDouble(distance);
        dest.writeString(crossStreet);
        dest.writeString(city);
        // Written last, which matches the read order in the Parcel constructor.
        dest.writeStringList(formattedAddress);
    }

    public String getCity() {
        return city;
    }

    public String getCrossStreet() {
        return crossStreet;
    }

    public double getDistance() {
        return distance;
    }

    public List<String> getFormattedAddress() {
        return formattedAddress;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCrossStreet(String crossStreet) {
        this.crossStreet = crossStreet;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
