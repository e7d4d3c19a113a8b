/*
 * Persists venues in the venue table and is the base for the favorites repository, which reuses it
 * on another table through the table-name constructor. Writes go by column name, but reads go by
 * column position, so getInstance depends on the exact column order the schema helper produces.
 * Besides saving and looking up by venue id, it prunes rows older than a number of days set in
 * preferences. It also lists venues joined with their photos for the history listing.
 */
package com.prinevan.eatwhereman.db.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.quarezo.models.Location;

import com.prinevan.eatwhereman.PrefKey;
import com.prinevan.eatwhereman.db.DbHelper;
import com.prinevan.eatwhereman.domain.foursquare.MyVenue;
import com.prinevan.eatwhereman.domain.foursquare.MyVenuePhoto;
import com.prinevan.eatwhereman.util.FileUtil;
import com.braratra.inglablib.db.Repository;
import com.braratra.inglablib.db.SqlBuilder;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class MyVenueRepository extends Repository<MyVenue> {

	private static MyVenueRepository myVenueRepository;

	private static final String TABLE_NAME = "venue";
	private static final String COL_ID = "_id";
	private static final String COL_VENUE_ID = "id";
	private static final String COL_NAME = "name";
	private static final String COL_LATITUDE = "latitude";
	private static final String COL_LONGITUDE = "longitude";
	private static final String COL_CROSS_STREET = "cross_street";
	private static final String COL_CITY = "city";
	private static final String COL_URL = "url";
	private static final String COL_RATING = "rating";
	private static final String COL_MODIFIED_DATE = "modified_date";
	private static final String COL_DISTANCE = "distance";

	protected MyVenueRepository(Context context) {
		super(context, TABLE_NAME, DbHelper.getInstance(context));
	}

	/**
	 * Lets a subclass apply the same field mapping to a different table that has the same columns.
	 */
	protected MyVenueRepository(Context context, String tableName) {
		super(context, tableName, DbHelper.getInstance(context));
	}

	public static MyVenueRepository getInstance(Context context) {
		if (myVenueRepository == null) {
			myVenueRepository = new MyVenueRepository(context);
		}
		return myVenueRepository;
	}

	public void deleteExpiredHistory() {
		FileUtil fileUtil = FileUtil.getInstance(context);
		DateTime currentDateTime = new DateTime();
		// The preference is read as a string and parsed, with 30 days as the default. A stored
		// value that is not a decimal integer makes parseInt throw.
		int prefVal = Integer.parseInt((String) fileUtil
				.getPreference(PrefKey.PREF_NUM_OF_HISTORY, "30"));

		List<MyVenue> venues = findAll();
		for (MyVenue venue : venues) {
			// Counts whole calendar days between today and the row's modified_date, taken as epoch
			// milliseconds; the absolute value treats future dates the same way. A row is deleted
			// only when its day count is strictly greater than the setting. With 30, a row from 31
			// days ago is deleted and one from 30 days ago is kept.
			int days = Days.daysBetween(
					new DateTime(venue.getModifiedDate()).toLocalDate(),
					currentDateTime.toLocalDate()).getDays();
			days = Math.abs(days);
			if (days > prefVal) {
				delete(venue);
			}
		}
	}

	public List<MyVenue> fetchForHistoryListing() {

		SqlBuilder qb = SqlBuilder.newInstance();
		// The left join keeps venues that have no photo, whose prefix and suffix then read as
		// null, and repeats a venue once per matching photo.
		String query = qb.select("v.*", "vp.photo_prefix AS prefix",
				"vp.photo_suffix AS suffix").from(TABLE_NAME, "v")
				.leftJoin("v", "venue_photo", "vp", "vp.venue_id = v.id")
				.orderBy("v.modified_date", true).build().getQuery();

		return cursorToList(query, new Repository.CursorToInstanceListener<MyVenue>() {

			@Override
			public MyVenue onEachCursor(Cursor cursor) {
				MyVenue result = getInstance(cursor);
				String prefix = cursor.getString(cursor
						.getColumnIndex("prefix"));
				String suffix = cursor.getString(cursor
						.getColumnIndex("suffix"));
				MyVenuePhoto myVenuePhoto = new MyVenuePhoto();
				myVenuePhoto.setPrefix(prefix);
				myVenuePhoto.setSuffix(suffix);
				result.setMyVenuePhoto(myVenuePhoto);
				return result;
			}

		});

	}

	public MyVenue findUnique(String venueId) {
		List<MyVenue> found = this.findBy(COL_VENUE_ID, venueId);
		return found.isEmpty() ? null : found.get(0);
	}

	@Override
	protected ContentValues getFields(MyVenue instance) {
		ContentValues result = new ContentValues();
		result.put(COL_VENUE_ID, instance.getId());
		result.put(COL_NAME, instance.getName());
		// getLocation() must not be null, and latitude and longitude go into columns declared not
		// null.
		result.put(COL_LATITUDE, instance.getLocation().getLat());
		result.put(COL_LONGITUDE, instance.getLocation().getLng());
		result.put(COL_CROSS_STREET, instance.getLocation().getCrossStreet());
		result.put(COL_CITY, instance.getLocation().getCity());
		result.put(COL_URL, instance.getUrl());
		result.put(COL_RATING, instance.getRating());
		result.put(COL_MODIFIED_DATE, instance.getModifiedDate());
		result.put(COL_DISTANCE, instance.getLocation().getDistance());
		return result;
	}

	@Override
	protected MyVenue getInstance(Cursor cursor) {
		MyVenue result = new MyVenue();
		result.set_id(cursor.getLong(0));
		result.setId(cursor.getString(1));
		result.setName(cursor.getString(2));
		Location location = new Location();
		location.setLat(cursor.getDouble(3));
		location.setLng(cursor.getDouble(4));
		location.setCrossStreet(cursor.getString(5));
		location.setCity(cursor.getString(6));
		// Distance sits at index 10 because upgrade step 2 appended it after modified_date, which
		// is at index 9.
		location.setDistance(cursor.getDouble(10));
		result.setLocation(location);
		result.setUrl(cursor.getString(7));
		result.setRating(cursor.getDouble(8));
		result.setModifiedDate(cursor.getLong(9));
		return result;
	}

	@Override
	public MyVenue save(MyVenue newInstance) {
		// Looks for a stored row with the same venue id in this repository's own table and hands
		// it, or null, to the base save.
		MyVenue found = findUnique(newInstance.getId());
		return super.save(newInstance, found);
	}

}
