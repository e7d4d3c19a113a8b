/*
 * Persists venue photos in venue_photo through a process-wide singleton. Fields are written to
 * columns by name and read back by position. Saving first looks up a stored row with the same
 * photo id and passes it, together with the new photo, to the base save.
 */
package com.prinevan.eatwhereman.db.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.prinevan.eatwhereman.db.DbHelper;
import com.prinevan.eatwhereman.domain.foursquare.MyVenuePhoto;
import com.braratra.inglablib.db.Repository;

import java.util.List;

public class MyVenuePhotoRepository extends Repository<MyVenuePhoto> {

	private static MyVenuePhotoRepository myVenuePhotoRepository;
	
	private static final String TABLE_NAME = "venue_photo";
	private static final String COL_ID = "_id";
	private static final String COL_PHOTO_ID = "id";
	private static final String COL_WIDTH = "width";
	private static final String COL_HEIGHT = "height";
	private static final String COL_VENUE_ID = "venue_id";
	private static final String COL_MODIFIED_DATE = "modified_date";
	
	private MyVenuePhotoRepository(Context context) {
		super(context, TABLE_NAME, DbHelper.getInstance(context));
	}

	public static MyVenuePhotoRepository getInstance(Context context) {
		if (myVenuePhotoRepository == null) {
			myVenuePhotoRepository = new MyVenuePhotoRepository(context);
		}
		return myVenuePhotoRepository;
	}
	
	public MyVenuePhoto findUnique(String photoId) {
		List<MyVenuePhoto> found = this.findBy(COL_PHOTO_ID, photoId);
		return found.isEmpty() ? null : found.get(0);
	}

	@Override
	protected ContentValues getFields(MyVenuePhoto instance) {
		ContentValues result = new ContentValues();
		result.put(COL_PHOTO_ID, instance.getPhotoId());
		result.put(COL_WIDTH, instance.getWidth());
		result.put(COL_HEIGHT, instance.getHeight());
		result.put(COL_VENUE_ID, instance.getVenueid());
		// These two columns come from upgrade step 3, not from the original table definition.
		result.put("photo_prefix", instance.getPrefix());
		result.put("photo_suffix", instance.getSuffix());
		result.put(COL_MODIFIED_DATE, instance.getModifiedDate());
		return result;
	}

	@Override
	protected MyVenuePhoto getInstance(Cursor cursor) {
		MyVenuePhoto result = new MyVenuePhoto();
		result.set_id(cursor.getLong(0));
		result.setPhotoId(cursor.getString(1));
		result.setWidth(cursor.getInt(2));
		result.setHeight(cursor.getInt(3));
		result.setVenueid(cursor.getString(4));
		result.setModifiedDate(cursor.getLong(5));
		// Positions 6 and 7 are the prefix and suffix columns that step 3 appended after
		// modified_date, so they come after it in every install.
		result.setPrefix(cursor.getString(6));
		result.setSuffix(cursor.getString(7));
		return result;
	}

	@Override
	public MyVenuePhoto save(MyVenuePhoto newInstance) {
		// The match uses the photo id alone; width, venue id and the other fields take no part in
		// finding it. When no row matches, null is passed on.
		MyVenuePhoto found = findUnique(newInstance.getPhotoId());
		return super.save(newInstance, found);
	}
}
