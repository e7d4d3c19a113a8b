/*
 * Holds column-name constants for tables, and the id column reuses Android's BaseColumns name.
 */
package com.braratra.inglablib.db;

import android.provider.BaseColumns;

public class DbSchema {
	public static final String TABLE_NAME = "";
	public static final String COL_ID = BaseColumns._ID;
}
