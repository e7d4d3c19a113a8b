/*
 * Holds the table name, column names and the drop and create statements for the deprecated
 * place_photo table; IF EXISTS and IF NOT EXISTS let both statements run repeatedly without error.
 */
package com.prinevan.eatwhereman.db.schema;

@Deprecated
public class PlacePhotoSchema {
    public static final String TABLE_NAME = "place_photo";

    /**
     * The autoincrement _id is the local row key, separate from the text place_id column.
     */
    public static final String COL_ID = "_id";
    public static final String COL_HEIGHT = "height";
    public static final String COL_WIDTH = "width";
    public static final String COL_HTML_ATTR = "html_attributes";
    public static final String COL_PHOTO_REFERENCE = "photo_reference";
    public static final String COL_PLACE_ID = "place_id";
    public static final String COL_PLACE_REFERENCE = "place_reference";
    public static final String COL_MODIFIED_DATE = "modified_date";

    public static final String SQL_DROP_DB = "DROP TABLE IF EXISTS " +
            TABLE_NAME;

    /**
     * Width and height are declared not null, so an insert must supply both.
     */
    public static final String SQL_CREATE_DB = "CREATE TABLE IF NOT EXISTS " +
            TABLE_NAME +
            "(" +
            COL_ID + " integer primary key autoincrement, " +
            COL_WIDTH + " integer not null, " +
            COL_HEIGHT + " integer not null, " +
            COL_HTML_ATTR + " text, " +
            COL_PHOTO_REFERENCE + " text, " +
            COL_PLACE_ID + " text, " +
            COL_PLACE_REFERENCE + " text, " +
            COL_MODIFIED_DATE +" text" +
            "); ";
}
