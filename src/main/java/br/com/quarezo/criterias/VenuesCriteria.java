package br.com.quarezo.criterias;

import android.location.Location;

/**
 * What a venue search asks for: the point to search around, at most quantity venues, and the
 * Foursquare category ids (comma separated; null searches every category).
 */
public class VenuesCriteria {
    private Location location;
    private int quantity;
    private String categoryIds;

    public String getCategoryIds() {
        return categoryIds;
    }

    public Location getLocation() {
        return location;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setCategoryIds(String categoryIds) {
        this.categoryIds = categoryIds;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
