/*
 * Defines the favorite_venue table with the same columns as the venue table plus a distance
 * column, reusing the column names inherited from VenueSchema.
 */
package com.prinevan.eatwhereman.db.schema;

public class FavoriteVenueSchema extends VenueSchema {
    /**
     * These static fields hide the parent's, so VenueSchema.TABLE_NAME still names venue while
     * FavoriteVenueSchema.TABLE_NAME names favorite_venue.
     */
    public static final String TABLE_NAME = "favorite_venue";

    public static final String SQL_DROP_DB = "DROP TABLE IF EXISTS " +
            TABLE_NAME;

    public static final String SQL_CREATE_DB = "CREATE TABLE IF NOT EXISTS " +
            TABLE_NAME +
            "(" +
            COL_ID + " integer primary key autoincrement, " +
            COL_VENUE_ID + " text, " +
            COL_NAME + " text, " +
            COL_LATITUDE + " numeric not null, " +
            COL_LONGITUDE + " numeric not null, " +
            COL_CROSS_STREET + " text, " +
            COL_CITY + " text, " +
            COL_URL + " text, " +
            COL_RATING + " numeric, " +
            COL_DISTANCE + " numeric, " +
            COL_MODIFIED_DATE + " text" +
            "); ";
}
