/*
 * Creates and migrates the app's SQLite schema: cache tables for place responses, place photos,
 * venues and venue photos, plus a favorites table that a later migration step adds. One shared
 * helper is handed out through getInstance, and every repository shown gets its database through
 * it. A fresh install builds the first-version tables and then replays every upgrade step. Its
 * column order therefore matches that of an upgraded install, which matters because the
 * repositories read columns by position.
 */
package com.prinevan.eatwhereman.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.prinevan.eatwhereman.MyApplication;
import com.prinevan.eatwhereman.util.MyUtil;
import com.braratra.inglablib.db.BraratraSQLiteOpenHelper;

public class DbHelper extends BraratraSQLiteOpenHelper {

	/**
	 * Shared instance, built lazily on the first getInstance call and reused for the life of the
	 * process.
	 */
	private static DbHelper dbHelper;
	
	private DbHelper(Context context) {
		super(context, MyApplication.DB_NAME, MyApplication.DB_VERSION);
	}
	
	public static DbHelper getInstance(Context context) {
		if (dbHelper == null) {
			// Keeping the application context rather than the caller's stops the static field from
			// holding on to an activity or other short-lived context.
			dbHelper = new DbHelper(context.getApplicationContext());
		}
		return dbHelper;
	}

	@Override
	public void onCreateDb(SQLiteDatabase db) {
		// create the first place search response table
		StringBuilder query = new StringBuilder();
		query.append("CREATE TABLE IF NOT EXISTS place_response(");
		query.append("_id integer primary key autoincrement, ");
		query.append("latitude numeric not null, ");
		query.append("longitude numeric not null, ");
		query.append("icon text, ");
		query.append("id text, ");
		query.append("name text, ");
		query.append("open_now integer, ");
		query.append("place_id text, ");
		query.append("rating numeric, ");
		query.append("reference text, ");
		query.append("score text, ");
		query.append("types text, ");
		query.append("vicinity text, ");
		query.append("modified_date text); ");
		db.execSQL(query.toString());
		query = new StringBuilder();
		
		// create the second place photo table
		query.append("CREATE TABLE IF NOT EXISTS place_photo(");
		query.append("_id integer primary key autoincrement, ");
		query.append("width integer not null, ");
		query.append("height integer not null, ");
		query.append("html_attributes text, ");
		query.append("photo_reference text, ");
		query.append("place_id text, ");
		query.append("place_reference text, ");
		query.append("modified_date text); ");
		db.execSQL(query.toString());
		query = new StringBuilder();
		
		// create the third venue table
		query.append("CREATE TABLE IF NOT EXISTS venue(");
		query.append("_id integer primary key autoincrement, ");
		query.append("id text, ");
		query.append("name text, ");
		query.append("latitude numeric not null, ");
		query.append("longitude numeric not null, ");
		query.append("cross_street text, ");
		query.append("city text, ");
		query.append("url text, ");
		query.append("rating numeric, ");
		query.append("modified_date text); ");
		db.execSQL(query.toString());
		query = new StringBuilder();
		
		// create the fourth venue photo table
		query.append("CREATE TABLE IF NOT EXISTS venue_photo(");
		query.append("_id integer primary key autoincrement, ");
		query.append("id text, ");
		query.append("width integer not null, ");
		query.append("height integer not null, ");
		query.append("venue_id text, ");
		query.append("modified_date text); ");
		db.execSQL(query.toString());
		
		// Replaying steps 2 onward appends distance, photo_prefix and photo_suffix after the
		// original columns with ALTER TABLE and creates favorite_venue, exactly as an upgrade
		// would. Defining those columns in the CREATE statements above would shift the column
		// positions the repositories depend on.
		this.onUpgradeDb(db, 1, MyApplication.DB_VERSION);
	}

	@Override
	public void onOpenDb(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgradeDb(SQLiteDatabase db, int oldVersion, int newVersion) {
		String query = "";
		// Runs each step after the old version up to the new one, in order. For example, old 2 and
		// new 4 run step 3 and then step 4. A version with no case falls to default and changes
		// nothing.
		for (int i = oldVersion+1; i <= newVersion; i++) {
			MyUtil.logd("upgrading to version " + i);
			switch (i) {
			case 2:
				query = "ALTER TABLE venue ADD distance NUMERIC";
				db.execSQL(query);
				break;
			case 3:
				query = "ALTER TABLE venue_photo ADD photo_prefix TEXT";
				db.execSQL(query);
				query = "ALTER TABLE venue_photo ADD photo_suffix TEXT";
				db.execSQL(query);
				break;
			case 4:
				StringBuilder sb = new StringBuilder();
				sb.append("CREATE TABLE IF NOT EXISTS favorite_venue(");
				sb.append("_id integer primary key autoincrement, ");
				sb.append("id text, ");
				sb.append("name text, ");
				sb.append("latitude numeric not null, ");
				sb.append("longitude numeric not null, ");
				sb.append("cross_street text, ");
				sb.append("city text, ");
				sb.append("url text, ");
				sb.append("rating numeric, ");
				sb.append("distance numeric, ");
				sb.append("modified_date text); ");
				db.execSQL(sb.toString());
				break;
			default:
				break;
			}
		}
	}
}
