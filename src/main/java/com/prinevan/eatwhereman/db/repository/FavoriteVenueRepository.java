/*
 * Stores favorite venues in the favorite_venue table, reusing the venue repository's name-based
 * writes, its lookup by venue id and its save, and overriding only the positional row read. The
 * listing joins each favorite with its venue photos to attach an image prefix and suffix.
 */
package com.prinevan.eatwhereman.db.repository;

import android.content.Context;
import android.database.Cursor;

import com.prinevan.eatwhereman.domain.foursquare.MyVenue;
import com.prinevan.eatwhereman.domain.foursquare.MyVenuePhoto;
import com.braratra.inglablib.db.Repository;
import com.braratra.inglablib.db.SqlBuilder;

import java.util.List;

public class FavoriteVenueRepository extends MyVenueRepository {

	private static FavoriteVenueRepository favoriteVenueRepository;
	
	protected FavoriteVenueRepository(Context context) {
		super(context, "favorite_venue");
	}

	public static FavoriteVenueRepository getInstance(Context context) {
		if (favoriteVenueRepository == null) {
			favoriteVenueRepository = new FavoriteVenueRepository(context);
		}
		return favoriteVenueRepository;
	}
	
	public List<MyVenue> fetchAllFavoriteVenues() {
		
		SqlBuilder qb = SqlBuilder.newInstance();
		// The left join keeps favorites that have no photo, giving them a null prefix and suffix,
		// and returns a favorite once per matching photo. v.* is listed first so the positional
		// read in getInstance still lines up.
		String query = qb.select("v.*",
				"vp.photo_prefix AS prefix",
				"vp.photo_suffix AS suffix")
		.from("favorite_venue", "v")
		.leftJoin("v", "venue_photo", "vp", "vp.venue_id = v.id")
		.orderBy("v.modified_date", true)
		.build().getQuery();
		
		return cursorToList(query, new Repository.CursorToInstanceListener<MyVenue>() {

			@Override
			public MyVenue onEachCursor(Cursor cursor) {
				// Passing a Cursor selects the row-mapping overload, not the static factory that
				// takes a Context.
				MyVenue result = getInstance(cursor);
				String prefix = cursor.getString(cursor.getColumnIndex("prefix"));
				String suffix = cursor.getString(cursor.getColumnIndex("suffix"));
				MyVenuePhoto myVenuePhoto = new MyVenuePhoto();
				myVenuePhoto.setPrefix(prefix);
				myVenuePhoto.setSuffix(suffix);
				result.setMyVenuePhoto(myVenuePhoto);
				return result;
			}
			
		});
		
	}
	
	/**
	 * favorite_venue holds distance (9) before modified_date (10), the other way round from the
	 * venue table that the inherited positional read follows.
	 */
	@Override
	protected MyVenue getInstance(Cursor cursor) {
		MyVenue result = super.getInstance(cursor);
		result.getLocation().setDistance(cursor.getDouble(9));
		result.setModifiedDate(cursor.getLong(10));
		return result;
	}

	public boolean isFavorite(String venueId) {
		// True when at least one favorite row carries this venue id.
		List<MyVenue> found = findBy("id", venueId);
		return found.size() > 0;
	}
}
