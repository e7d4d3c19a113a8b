/*
 * Persists place photos in place_photo. Unlike the venue repositories, it is built per caller
 * through a public constructor rather than shared as a singleton. A photo is identified by its
 * photo reference, place id and place reference together, and save looks up that combination
 * before calling the base save. The attribution array is stored as one comma-joined text column
 * and split back apart when read.
 */
package com.prinevan.eatwhereman.db.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.prinevan.eatwhereman.Util;
import com.prinevan.eatwhereman.db.DbHelper;
import com.prinevan.eatwhereman.domain.PlacePhoto;
import com.braratra.inglablib.db.Repository;
import com.braratra.inglablib.db.SqlBuilder;

import java.util.List;

public class PlacePhotoRepository extends Repository<PlacePhoto> {

	private static final String TABLE_NAME = "place_photo";
	private static final String COL_ID = "_id";
	private static final String COL_WIDTH = "width";
	private static final String COL_HEIGHT = "height";
	private static final String COL_HTML_ATTR = "html_attributes";
	private static final String COL_PHOTO_REFERENCE = "photo_reference";
	private static final String COL_PLACE_ID = "place_id";
	private static final String COL_PLACE_REFERENCE = "place_reference";
	private static final String COL_MODIFIED_DATE = "modified_date";

	public PlacePhotoRepository(Context context) {
		super(context, TABLE_NAME, DbHelper.getInstance(context));
	}

	public PlacePhoto findUnique(String photoRef, String placeId, String placeRef) {
		SqlBuilder qb = SqlBuilder.newInstance();
		// All three conditions must hold, so a photo reference stored under a different place id
		// or place reference counts as a different photo. The values go in as the bound named
		// parameters q1 to q3.
		qb.select("*").from(TABLE_NAME, "pp")
				.where(COL_PHOTO_REFERENCE + " = :q1").andWhere(COL_PLACE_ID + " = :q2")
				.andWhere(COL_PLACE_REFERENCE + " = :q3");
		qb.bindValue(":q1", photoRef);
		qb.bindValue(":q2", placeId);
		qb.bindValue(":q3", placeRef);

		List<PlacePhoto> result = this.findByQuery(qb.build().getQuery());
		return result.isEmpty() ? null : result.get(0);
	}

	@Override
	protected ContentValues getFields(PlacePhoto instance) {
		ContentValues result = new ContentValues();
		result.put(COL_WIDTH, instance.getWidth());
		result.put(COL_HEIGHT, instance.getHeight());
		// The elements are joined with commas and getInstance splits on the same separator, so the
		// two must be kept in step.
		result.put(COL_HTML_ATTR, Util.combineArrayElements(
				instance.getHtmlAttributions(), ","));
		result.put(COL_PHOTO_REFERENCE, instance.getPhotoReference());
		result.put(COL_PLACE_ID, instance.getPlaceId());
		result.put(COL_PLACE_REFERENCE, instance.getPlaceReference());
		result.put(COL_MODIFIED_DATE, instance.getModifiedDate());
		return result;
	}

	@Override
	protected PlacePhoto getInstance(Cursor cursor) {
		PlacePhoto result = new PlacePhoto();
		result.set_id(cursor.getLong(0));
		result.setWidth(cursor.getInt(1));
		result.setHeight(cursor.getInt(2));
		// Columns are read by position in table order. An empty stored string splits into a
		// one-element array holding an empty string.
		result.setHtmlAttributions(cursor.getString(3).split(","));
		result.setPhotoReference(cursor.getString(4));
		result.setPlaceId(cursor.getString(5));
		result.setPlaceReference(cursor.getString(6));
		result.setModifiedDate(cursor.getLong(7));
		return result;
	}

	@Override
	public PlacePhoto save(PlacePhoto newInstance) {
		PlacePhoto found = findUnique(newInstance.getPhotoReference(),
				newInstance.getPlaceId(), newInstance.getPlaceReference());
		return super.save(newInstance, found);
	}

}
