/*
 * Holds the table name, column names and the drop and create statements for the deprecated
 * place_response table; the create statement uses IF NOT EXISTS, so running it again on an
 * existing table does nothing.
 */
package com.prinevan.eatwhereman.db.schema;

@Deprecated
public class PlaceResponseSchema {
    public static final String TABLE_NAME = "place_response";

    /**
     * _id is the autoincrement local key, while the id column named by COL_ID2 is a separate text
     * column.
     */
    public static final String COL_ID = "_id";
    public static final String COL_ICON = "icon";
    public static final String COL_ID2 = "id";
    public static final String COL_NAME = "name";
    public static final String COL_OPEN_NOW = "open_now";
    public static final String COL_PLACE_ID = "place_id";
    public static final String COL_RATING = "rating";
    public static final String COL_REFERENCE = "reference";
    public static final String COL_SCORE = "score";
    public static final String COL_TYPES = "types";
    public static final String COL_VICINITY = "vicinity";
    public static final String COL_LATITUDE = "latitude";
    public static final String COL_LONGITUDE = "longitude";
    public static final String COL_MODIFIED_DATE = "modified_date";

    public static final String SQL_DROP_DB = "DROP TABLE IF EXISTS " +
            TABLE_NAME;

    /**
     * Latitude and longitude are the only columns declared not null, so an insert needs both;
     * open_now is stored as an integer and types as a single text value.
     */
    public static final String SQL_CREATE_DB = "CREATE TABLE IF NOT EXISTS " +
            TABLE_NAME +
            "(" +
            COL_ID + " integer primary key autoincrement, " +
            COL_LATITUDE + " numeric not null, " +
            COL_LONGITUDE + " numeric not null, " +
            COL_ICON + " text, " +
            COL_ID2 + " text, " +
            COL_NAME + " text, " +
            COL_OPEN_NOW + " integer, " +
            COL_PLACE_ID + " text, " +
            COL_RATING + " numeric, " +
            COL_REFERENCE + " text, " +
            COL_SCORE + " text, " +
            COL_TYPES + " text, " +
            COL_VICINITY + " text, " +
            COL_MODIFIED_DATE + " text" +
            "); ";
}
