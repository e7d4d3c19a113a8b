/*
 * Tests Repository through VisitRepository over a database whose tables TestDbHelper creates.
 * Saving twice with the same venue id updates one row, and delete removes that row. A joined
 * history query built with SqlBuilder returns rows newest first. Each test clears the helper's
 * static database before it builds the repository and closes it afterwards. The history test also
 * checks that SqlBuilder writes bound values into the query as quoted literals, doubling quotes
 * and not rescanning a value's text for placeholders.
 */
package com.braratra.inglablib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RepositoryTest {

	private VisitRepository repository;

	@Before
	public void setUp() {
		// The opened database is static in the helper; each test starts with its own.
		BraratraSQLiteOpenHelper.sqLiteDatabase = null;
		Context context = RuntimeEnvironment.getApplication();
		// The repository gets this test's own helper, so the visit and visit_photo tables come
		// from TestDbHelper.onCreateDb.
		repository = new VisitRepository(context, new TestDbHelper(context));
	}

	@After
	public void tearDown() {
		// Closes the database the repository opened through the static field, then clears the
		// field so a later test does not reuse a closed handle.
		BraratraSQLiteOpenHelper.sqLiteDatabase.close();
		BraratraSQLiteOpenHelper.sqLiteDatabase = null;
	}

	@Test
	public void saveInsertsThenUpdatesTheSameRow() {
		// The second save finds the v1 row through the overridden save and updates it, so both
		// results share one _id.
		Visit first = repository.save(new Visit("v1", "Joe's", 100L));
		Visit again = repository.save(new Visit("v1", "Joe's Diner", 200L));

		assertTrue(first.get_id() > 0);
		assertEquals(first.get_id(), again.get_id());
		List<Visit> found = repository.findBy("venue_id", "v1");
		assertEquals(1, found.size());
		assertEquals("Joe's Diner", found.get(0).name);
		assertEquals(first.get_id(), found.get(0).get_id());

		repository.save(new Visit("v2", "Other", 300L));
		// Deletes by the found object's _id, which leaves only the v2 row.
		repository.delete(found.get(0));
		List<Visit> left = repository.findAll();
		assertEquals(1, left.size());
		assertEquals("v2", left.get(0).venueId);
	}

	@Test
	public void historyListsNewestFirstWithBoundValuesAsLiterals() {
		repository.save(new Visit("v1", "Joe's", 100L));
		repository.save(new Visit("v2", "Joe's", 300L));
		repository.save(new Visit("v3", "Joe's", 200L));
		repository.save(new Visit("v4", "Ann", 400L));
		// VisitRepository maps only the visit table, so the photo row goes in by plain SQL on the
		// shared database.
		SQLiteDatabase db = BraratraSQLiteOpenHelper.sqLiteDatabase;
		db.execSQL("INSERT INTO visit_photo(venue_id, prefix) VALUES ('v2', 'p2')");

		// Three visits share the name; ordering by modified_date newest first gives 300, 200, 100,
		// that is v2, v3, v1, and only v2 has a photo row for the left join to find.
		List<Visit> history = repository.fetchHistory("Joe's");
		assertEquals(3, history.size());
		assertEquals("v2", history.get(0).venueId);
		assertEquals("p2", history.get(0).photoPrefix);
		assertEquals("v3", history.get(1).venueId);
		// With no matching photo row, the left join leaves prefix null.
		assertNull(history.get(1).photoPrefix);
		assertEquals("v1", history.get(2).venueId);

		// A value that would close the literal stays one value.
		assertTrue(repository.fetchHistory("x' OR '1'='1").isEmpty());
		// The text of one bound value is not read as another placeholder.
		SqlBuilder qb = SqlBuilder.newInstance().select("*").from("visit", "v")
				.where("name = :a").andWhere("venue_id = :b");
		// The value of :a contains the text :b, yet it stays inside its own literal with the quote
		// doubled; only the placeholder written in the query is replaced by 'v1'.
		qb.bindValue(":a", "it's :b");
		qb.bindValue(":b", "v1");
		assertEquals("SELECT * FROM visit v WHERE name = 'it''s :b' AND venue_id = 'v1'",
				qb.build().getQuery());
	}

	/**
	 * Creates both tables by hand; the upgrade and open hooks do nothing, since these tests use
	 * version 1 only.
	 */
	static class TestDbHelper extends BraratraSQLiteOpenHelper {

		TestDbHelper(Context context) {
			super(context, "repository-test.db", 1);
		}

		@Override
		public void onCreateDb(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE visit(_id integer primary key autoincrement, venue_id text, "
					+ "name text, modified_date integer)");
			db.execSQL("CREATE TABLE visit_photo(_id integer primary key autoincrement, "
					+ "venue_id text, prefix text)");
		}

		@Override
		public void onUpgradeDb(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		@Override
		public void onOpenDb(SQLiteDatabase db) {
		}
	}

	/**
	 * A plain data holder whose parcel methods are left empty; the tests never parcel a visit.
	 */
	static class Visit extends DbDomain {
		String venueId;
		String name;
		Long modifiedDate;
		/**
		 * Filled only by fetchHistory from the joined prefix column; getFields does not store it.
		 */
		String photoPrefix;

		Visit() {
		}

		Visit(String venueId, String name, Long modifiedDate) {
			this.venueId = venueId;
			this.name = name;
			this.modifiedDate = modifiedDate;
		}

		@Override
		protected void readFromParcel(Parcel parcel) {
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
		}
	}

	/**
	 * Maps visits like the app's repositories: saves match by venue id, and the history joins
	 * the photo table.
	 */
	static class VisitRepository extends Repository<Visit> {

		VisitRepository(Context context, BraratraSQLiteOpenHelper helper) {
			super(context, "visit", helper);
		}

		/**
		 * Joins each visit with any photo row of the same venue, filters by name through a bound
		 * value, and orders by modified date with the flag true, which the test shows gives newest
		 * first.
		 */
		List<Visit> fetchHistory(String name) {
			SqlBuilder qb = SqlBuilder.newInstance();
			qb.select("v.*", "vp.prefix AS prefix").from("visit", "v")
					.leftJoin("v", "visit_photo", "vp", "vp.venue_id = v.venue_id")
					.where("v.name = :name")
					.orderBy("v.modified_date", true);
			qb.bindValue(":name", name);
			// The listener is called once per cursor row; it reuses getInstance for the visit
			// columns and then reads the joined prefix by its alias.
			return cursorToList(qb.build().getQuery(), new CursorToInstanceListener<Visit>() {
				@Override
				public Visit onEachCursor(Cursor cursor) {
					Visit result = getInstance(cursor);
					result.photoPrefix = cursor.getString(cursor.getColumnIndex("prefix"));
					return result;
				}
			});
		}

		@Override
		protected ContentValues getFields(Visit instance) {
			ContentValues result = new ContentValues();
			result.put("venue_id", instance.venueId);
			result.put("name", instance.name);
			result.put("modified_date", instance.modifiedDate);
			return result;
		}

		@Override
		protected Visit getInstance(Cursor cursor) {
			// Reads by position, so it depends on the visit table's column order _id, venue_id,
			// name, modified_date; in the history query v.* comes first, so those positions still
			// hold.
			Visit result = new Visit(cursor.getString(1), cursor.getString(2), cursor.getLong(3));
			result.set_id(cursor.getLong(0));
			return result;
		}

		@Override
		public Visit save(Visit newInstance) {
			// Looks up an existing row by venue id and passes the first match, or null, to the
			// base save, which the test shows updates that row or inserts a new one.
			List<Visit> found = findBy("venue_id", newInstance.venueId);
			return super.save(newInstance, found.isEmpty() ? null : found.get(0));
		}
	}
}
