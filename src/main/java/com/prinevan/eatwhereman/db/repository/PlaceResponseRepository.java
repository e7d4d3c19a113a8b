/*
 * Caches place search results in place_response, with place id as the key used when saving. Writes
 * map each field to its named column and join the types array with commas. Reads rebuild a
 * PlaceResponse from the columns by position, in the order the table was created, splitting types
 * back apart and turning the stored open flag into a boolean. save looks up an existing row with
 * the same place id and passes it, along with the new instance, to the base save.
 */
package com.prinevan.eatwhereman.db.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.prinevan.eatwhereman.Util;
import com.prinevan.eatwhereman.db.DbHelper;
import com.prinevan.eatwhereman.domain.response.PlaceResponse;
import com.braratra.inglablib.db.Repository;

import java.util.List;

public class PlaceResponseRepository extends Repository<PlaceResponse> {

    private static final String TABLE_NAME = "place_response";
    private static final String COL_ID = "_id";
    private static final String COL_LATITUDE = "latitude";
    private static final String COL_LONGITUDE = "longitude";
    private static final String COL_ICON = "icon";
    /**
     * Holds the result's own id value, separate from the autoincrement _id key named by COL_ID.
     */
    private static final String COL_ID2 = "id";
    private static final String COL_NAME = "name";
    private static final String COL_OPEN_NOW = "open_now";
    private static final String COL_PLACE_ID = "place_id";
    private static final String COL_RATING = "rating";
    private static final String COL_REFERENCE = "reference";
    private static final String COL_SCORE = "score";
    private static final String COL_TYPES = "types";
    private static final String COL_VICINITY = "vicinity";
    private static final String COL_MODIFIED_DATE = "modified_date";

    public PlaceResponseRepository(Context context) {
        super(context, TABLE_NAME, DbHelper.getInstance(context));
    }

    public PlaceResponse findUnique(String placeId) {
        // When several rows share a place id, only the first match is returned; when none do, the
        // result is null.
        List<PlaceResponse> found = this.findBy(COL_PLACE_ID, placeId);
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    protected ContentValues getFields(PlaceResponse instance) {
        ContentValues result = new ContentValues();
        result.put(COL_LATITUDE, instance.getLatitude());
        result.put(COL_LONGITUDE, instance.getLongitude());
        result.put(COL_ICON, instance.getIcon());
        result.put(COL_ID2, instance.getId());
        result.put(COL_NAME, instance.getName());
        result.put(COL_OPEN_NOW, instance.getOpenNow());
        result.put(COL_PLACE_ID, instance.getPlaceId());
        result.put(COL_RATING, instance.getRating());
        result.put(COL_REFERENCE, instance.getReference());
        result.put(COL_SCORE, instance.getScore());
        // Joined with commas here and split on commas in getInstance, so two types come back as a
        // two-element array.
        result.put(COL_TYPES, Util.combineArrayElements(instance.getTypes(), ","));
        result.put(COL_VICINITY, instance.getVicinity());
        result.put(COL_MODIFIED_DATE, instance.getModifiedDate());
        return result;
    }

    @Override
    protected PlaceResponse getInstance(Cursor cursor) {
        PlaceResponse placeResponse = new PlaceResponse();
        placeResponse.set_id(cursor.getLong(0));
        placeResponse.setLatitude(cursor.getDouble(1));
        placeResponse.setLongitude(cursor.getDouble(2));
        placeResponse.setIcon(cursor.getString(3));
        placeResponse.setId(cursor.getString(4));
        placeResponse.setName(cursor.getString(5));
        // Only a stored 1 reads as true; 0 or any other value reads as false.
        placeResponse.setOpenNow(cursor.getInt(6) == 1);
        placeResponse.setPlaceId(cursor.getString(7));
        placeResponse.setRating(cursor.getDouble(8));
        placeResponse.setReference(cursor.getString(9));
        placeResponse.setScore(cursor.getString(10));
        // The indexes follow the CREATE statement, with types at 11 and modified_date last at 13.
        placeResponse.setTypes(cursor.getString(11).split(","));
        placeResponse.setVicinity(cursor.getString(12));
        placeResponse.setModifiedDate(cursor.getLong(13));
        return placeResponse;
    }

    @Override
    public PlaceResponse save(PlaceResponse newInstance) {
        // Matching uses the place id alone; other fields such as name or rating do not affect
        // which stored row is found.
        PlaceResponse found = findUnique(newInstance.getPlaceId());
        return super.save(newInstance, found);
    }
}
