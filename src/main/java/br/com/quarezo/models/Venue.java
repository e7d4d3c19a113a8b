/*
 * Models a Foursquare venue as one flat object, built from a venue JSON object or from a Parcel,
 * with nested Location, Photos, Tips and Contact objects. The JSON constructor reads every key
 * with opt methods, so absent keys give defaults or null rather than errors, and raw keeps nested
 * JSON as text. writeToParcel and readFromParcel list the same 24 fields in the same order, and
 * the Parcel constructor delegates to readFromParcel.
 */
package br.com.quarezo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.braratra.inglablib.db.DbDomain;

import org.json.JSONObject;

/**
 * A Foursquare venue. A search answer gives the compact venue (no rating, photos or tips, which
 * then stay null); the details answer gives them all. categories, stats, beenHere, hereNow and
 * mayor keep the API's JSON text. modifiedDate and the favourite flag are the app's own.
 */
public class Venue extends DbDomain {
    private String id;
    private String name;
    private Location location;
    private String categories;
    private boolean verified;
    private String stats;
    private String beenHere;
    private String hereNow;
    private long createdAt;
    private String mayor;
    private String timeZone;
    private String canonicalUrl;
    private String shortUrl;
    private boolean dislike;
    private String url;
    private boolean like;
    /**
     * Boxed so that null can mean "no rating", which is distinct from a rating of 0.
     */
    private Double rating;
    private String ratingColor;
    private int ratingSignals;
    private Photos photos;
    private Tips tips;
    private Contact contact;
    /**
     * Not read from JSON; only setModifiedDate and the Parcel change it.
     */
    private long modifiedDate;
    private boolean isFavorite;

    /**
     * Leaves every field at its default: null references, false flags and zero numbers.
     */
    public Venue() {}

    public Venue(Parcel in) {
        readFromParcel(in);
    }

    public Venue(JSONObject json) {
        // A missing id or name becomes "" through optString's default, while the other strings
        // below pass null as the fallback and stay null.
        id = json.optString("id");
        name = json.optString("name");
        JSONObject locationJson = json.optJSONObject("location");
        // A Location is built only when the key holds an object; otherwise location stays null.
        if (locationJson != null) location = new Location(locationJson);
        // Keeps the JSON text. For example, categories [{"id":"1","name":"Cafe"}] is stored as
        // that array's string, which callers must parse again.
        categories = raw(json, "categories");
        verified = json.optBoolean("verified");
        stats = raw(json, "stats");
        beenHere = raw(json, "beenHere");
        hereNow = raw(json, "hereNow");
        // optLong gives 0 when the key is missing; ratingSignals below behaves the same with
        // optInt.
        createdAt = json.optLong("createdAt");
        mayor = raw(json, "mayor");
        timeZone = json.optString("timeZone", null);
        canonicalUrl = json.optString("canonicalUrl", null);
        shortUrl = json.optString("shortUrl", null);
        // optBoolean gives false for a missing key, so like, dislike and verified all default to
        // false.
        dislike = json.optBoolean("dislike");
        url = json.optString("url", null);
        like = json.optBoolean("like");
        // has() chooses between null and a value; a rating that is present but not a number gives
        // NaN from optDouble.
        rating = json.has("rating") ? json.optDouble("rating") : null;
        ratingColor = json.optString("ratingColor", null);
        ratingSignals = json.optInt("ratingSignals");
        JSONObject photosJson = json.optJSONObject("photos");
        if (photosJson != null) photos = new Photos(photosJson);
        JSONObject tipsJson = json.optJSONObject("tips");
        if (tipsJson != null) tips = new Tips(tipsJson);
        JSONObject contactJson = json.optJSONObject("contact");
        if (contactJson != null) contact = new Contact(contactJson);
    }

    /**
     * Returns null for a missing key. Any present value, whether object, array or scalar, is
     * stored as its toString text, so a JSON null becomes the string "null".
     */
    private static String raw(JSONObject json, String name) {
        Object value = json.opt(name);
        return value != null ? value.toString() : null;
    }

    /**
     * Order must match readFromParcel. MyVenue appends its own fields after these.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        // Nested Parcelables are written with their class name so that readParcelable can rebuild
        // them; a null writes only a marker and reads back as null.
        dest.writeParcelable(location, flags);
        dest.writeString(categories);
        // Each boolean goes out as one byte, 1 or 0, and the read side treats any nonzero byte as
        // true.
        dest.writeByte((byte) (verified ? 1 : 0));
        dest.writeString(stats);
        dest.writeString(beenHere);
        dest.writeString(hereNow);
        dest.writeLong(createdAt);
        dest.writeString(mayor);
        dest.writeString(timeZone);
        dest.writeString(canonicalUrl);
        dest.writeString(shortUrl);
        dest.writeByte((byte) (dislike ? 1 : 0));
        dest.writeString(url);
        dest.writeByte((byte) (like ? 1 : 0));
        // writeValue records a type tag, so a null rating survives the round trip as null, which
        // writeDouble could not carry.
        dest.writeValue(rating);
        dest.writeString(ratingColor);
        dest.writeInt(ratingSignals);
        dest.writeParcelable(photos, flags);
        dest.writeParcelable(tips, flags);
        dest.writeParcelable(contact, flags);
        // The two app-only fields are written last, after the API fields, and the read side must
        // also end with these two.
        dest.writeLong(modifiedDate);
        dest.writeByte((byte) (isFavorite ? 1 : 0));
    }

    @Override
    public void readFromParcel(Parcel in) {
        // This one loader serves every nested read below, so it must be able to load Location,
        // Photos, Tips, Contact and Double.
        ClassLoader loader = Venue.class.getClassLoader();
        id = in.readString();
        name = in.readString();
        // Each readParcelable must sit at the same position as its writeParcelable; any shift in
        // order misreads every field after it.
        location = in.readParcelable(loader);
        categories = in.readString();
        verified = in.readByte() != 0;
        stats = in.readString();
        beenHere = in.readString();
        hereNow = in.readString();
        createdAt = in.readLong();
        mayor = in.readString();
        timeZone = in.readString();
        canonicalUrl = in.readString();
        shortUrl = in.readString();
        dislike = in.readByte() != 0;
        url = in.readString();
        like = in.readByte() != 0;
        // The cast undoes writeValue: the tag written there yields either a Double or null.
        rating = (Double) in.readValue(loader);
        ratingColor = in.readString();
        ratingSignals = in.readInt();
        photos = in.readParcelable(loader);
        tips = in.readParcelable(loader);
        contact = in.readParcelable(loader);
        modifiedDate = in.readLong();
        isFavorite = in.readByte() != 0;
    }

    public String getBeenHere() {
        return beenHere;
    }

    public String getCanonicalUrl() {
        return canonicalUrl;
    }

    public String getCategories() {
        return categories;
    }

    public Contact getContact() {
        return contact;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getHereNow() {
        return hereNow;
    }

    public String getId() {
        return id;
    }

    public Location getLocation() {
        return location;
    }

    public String getMayor() {
        return mayor;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public String getName() {
        return name;
    }

    public Photos getPhotos() {
        return photos;
    }

    /**
     * Null when the JSON had no rating key.
     */
    public Double getRating() {
        return rating;
    }

    public String getRatingColor() {
        return ratingColor;
    }

    public int getRatingSignals() {
        return ratingSignals;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public String getStats() {
        return stats;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public Tips getTips() {
        return tips;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDislike() {
        return dislike;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public boolean isLike() {
        return like;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setBeenHere(String beenHere) {
        this.beenHere = beenHere;
    }

    public void setCanonicalUrl(String canonicalUrl) {
        this.canonicalUrl = canonicalUrl;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDislike(boolean dislike) {
        this.dislike = dislike;
    }

    public void setHereNow(String hereNow) {
        this.hereNow = hereNow;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Only the app sets this flag; it is never read from JSON.
     */
    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setMayor(String mayor) {
        this.mayor = mayor;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotos(Photos photos) {
        this.photos = photos;
    }

    public void setRating(Double rating) {
        this.rating = rating;
    }

    public void setRatingColor(String ratingColor) {
        this.ratingColor = ratingColor;
    }

    public void setRatingSignals(int ratingSignals) {
        this.ratingSignals = ratingSignals;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    public void setStats(String stats) {
        this.stats = stats;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setTips(Tips tips) {
        this.tips = tips;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * Rebuilds a Venue through the Parcel constructor, which delegates to readFromParcel.
     */
    public static final Parcelable.Creator<Venue> CREATOR = new Parcelable.Creator<Venue>() {
        @Override
        public Venue createFromParcel(Parcel source) {
            return new Venue(source);
        }

        @Override
        public Venue[] newArray(int size) {
            return new Venue[size];
        }
    };
}
