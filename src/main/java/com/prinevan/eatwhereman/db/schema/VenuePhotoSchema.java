/*
 * Holds the table name, column names and the drop and create statements for the venue_photo table,
 * where each row holds a photo's size, prefix, suffix and the venue id it belongs to.
 */
package com.prinevan.eatwhereman.db.schema;

public class VenuePhotoSchema {
    public static final String TABLE_NAME = "venue_photo";

    public static final String COL_ID = "_id";
    /**
     * Maps to a column literally named id, distinct from the autoincrement _id row key.
     */
    public static final String COL_PHOTO_ID = "id";
    public static final String COL_WIDTH = "width";
    public static final String COL_HEIGHT = "height";
    public static final String COL_PHOTO_PREFIX = "photo_prefix";
    public static final String COL_PHOTO_SUFFIX = "photo_suffix";
    public static final String COL_VENUE_ID = "venue_id";
    public static final String COL_MODIFIED_DATE = "modified_date";


    public static final String SQL_DROP_DB = "DROP TABLE IF EXISTS " +
            TABLE_NAME;

    /**
     * venue_id is plain text with no foreign-key constraint, and width and height are not null.
     */
    public static final String SQL_CREATE_DB = "CREATE TABLE IF NOT EXISTS " +
            TABLE_NAME +
            "(" +
            COL_ID + " integer primary key autoincrement, " +
            COL_PHOTO_ID + " text, " +
            COL_WIDTH + " integer not null, " +
            COL_HEIGHT + " integer not null, " +
            COL_VENUE_ID + " text, " +
            COL_MODIFIED_DATE +" text, " +
            COL_PHOTO_PREFIX + " text, " +
            COL_PHOTO_SUFFIX + " text" +
            "); ";
}
