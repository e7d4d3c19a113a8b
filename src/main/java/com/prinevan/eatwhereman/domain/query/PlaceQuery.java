/*
 * Holds the parameters of one places request and renders them as a URL query string. Each
 * constructor chains to the no-argument one, so every instance starts with the application's API
 * key in key and then fills in either a location and radius, a place id, or a photo reference with
 * a maximum height and width. toString reads every declared field by reflection and emits
 * name=value pairs for the non-null ones. Field names therefore double as parameter names, and a
 * field left null stays out of the request.
 */
package com.prinevan.eatwhereman.domain.query;

import android.util.Log;

import com.prinevan.eatwhereman.MyApplication;

import java.lang.reflect.Field;
import java.net.URLEncoder;

@SuppressWarnings("unused")
public class PlaceQuery {
    /**
     * Emitted as the key parameter; seeded from MyApplication.API_KEY and replaceable through
     * setKey.
     */
    private String key;
    private String extension;
    /**
     * The Integer fields are boxed so that an unset value stays null and toString omits it; the
     * int getters below unbox them, so the value must have been set before they are called.
     */
    private Integer maxheight;
    private Integer maxwidth;
    private String photoreference;

    /**
     * Serialized through PlaceLocation.toString as "lat,lng" before URL encoding.
     */
    private PlaceLocation location;
    private Integer radius;
    private String keyword;
    private String reference;
    private String name;
    private String language;
    private String placeid;
    private String types;
    private Integer maxPrice;
    private Integer minPrice;
    private String pageToken;
    private String rankby;

    /**
     * Runs first in every other constructor through this(), so the key is present before any other
     * parameter is set.
     */
    public PlaceQuery() {
        this.key = MyApplication.API_KEY;
    }

    public PlaceQuery(PlaceLocation loc, Integer radius) {
        this();
        setLocation(loc);
        setRadius(radius);
    }

    public PlaceQuery(String placeId) {
        this();
        setPlaceid(placeId);
    }

    public PlaceQuery(String photoreference, int maxheight, int maxwidth) {
        this();
        setPhotoreference(photoreference);
        setMaxheight(maxheight);
        setMaxwidth(maxwidth);
    }

    public String getExtension() {
        return extension;
    }

    public String getKey() {
        return key;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getLanguage() {
        return language;
    }

    public PlaceLocation getLocation() {
        return location;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public Integer getMaxheight() {
        return maxheight;
    }

    public Integer getMaxwidth() {
        return maxwidth;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public String getName() {
        return name;
    }

    public String getPageToken() {
        return pageToken;
    }

    public String getPhotoreference() {
        return photoreference;
    }

    public String getPlaceid() {
        return placeid;
    }

    public int getRadius() {
        return radius;
    }

    public String getRankby() {
        return rankby;
    }

    public String getReference() {
        return reference;
    }

    public String getTypes() {
        return types;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLocation(PlaceLocation location) {
        this.location = location;
    }

    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    public void setMaxheight(Integer maxheight) {
        this.maxheight = maxheight;
    }

    public void setMaxwidth(Integer maxwidth) {
        this.maxwidth = maxwidth;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPageToken(String pageToken) {
        this.pageToken = pageToken;
    }

    public void setPhotoreference(String photoreference) {
        this.photoreference = photoreference;
    }

    public void setPlaceid(String placeid) {
        this.placeid = placeid;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setRankby(String rankby) {
        this.rankby = rankby;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    /**
     * Builds the request query; e.g. with location 1.5,2.5 and radius 500, the output holds
     * location=1.5%2C2.5 and radius=500, joined by & together with the key pair.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Java does not fix the order of getDeclaredFields, so the order of the pairs in the
        // result can vary.
        Field[] fields = this.getClass().getDeclaredFields();
        try {
            for(Field f : fields) {
                String fieldName = f.getName();
                // f.get works on these private fields without setAccessible, because the calling
                // code is the declaring class itself.
                Object o = f.get(this);

                if(o != null) {
                    // The value's string form is URL-encoded as UTF-8, so spaces become + and the
                    // location comma becomes %2C; the field name is appended unencoded.
                    builder.append(fieldName + "=" + URLEncoder.encode(o + "", "UTF-8"));
                    builder.append("&");
                }
            }
            // Drops the trailing & left by the last pair; a query whose fields are all null yields
            // an empty string and skips this step.
            if(!builder.toString().equals("")) {
                builder.replace(builder.length() - 1, builder.length(), "");
            }
        } catch(Exception e) {
            Log.e("ABC", "PlaceQuery Exception: " + e.getMessage());
            e.printStackTrace();
        }

        return builder.toString();
    }

    /**
     * Latitude and longitude pair used as the location parameter.
     */
    public static class PlaceLocation {
        private Double latitude;
        private Double longitude;

        public PlaceLocation() {}

        public PlaceLocation(Double latitude, Double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public Double getLatitude() {
            return latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }

        @Override
        public String toString() {
            // Null coordinates print as null; e.g. with only latitude 1.5 set, the result is
            // 1.5,null.
            return latitude + "," + longitude;
        }
    }
}
