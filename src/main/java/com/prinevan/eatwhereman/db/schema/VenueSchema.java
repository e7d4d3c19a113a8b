/*
 * Holds the table name, column names and the drop and create statements for the venue table;
 * FavoriteVenueSchema extends it to reuse the column names for its own table.
 */
package com.prinevan.eatwhereman.db.schema;

public class VenueSchema {
    public static final String TABLE_NAME = "venue";

    public static final String COL_ID = "_id";
    /**
     * The text column id holds the venue's own id, separate from the autoincrement _id row key.
     */
    public static final String COL_VENUE_ID = "id";
    public static final String COL_NAME = "name";
    public static final String COL_LATITUDE = "latitude";
    public static final String COL_LONGITUDE = "longitude";
    public static final String COL_CROSS_STREET = "cross_street";
    public static final String COL_CITY = "city";
    /**
     * Declared here but not a column of the venue table; only the favorite_venue create statement
     * uses it.
     */
    public static final String COL_DISTANCE = "distance";
    public static final String COL_URL = "url";
    public static final String COL_RATING = "rating";
    public static final String COL_MODIFIED_DATE = "modified_date";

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
            COL_MODIFIED_DATE + " text" +
            "); ";
}
