package com.braratra.inglablib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores one DbDomain type in one table. Subclasses map a row to an instance in getInstance and
 * an instance to its columns in getFields. Values always go in as selection args.
 */
public abstract class Repository<T extends DbDomain> {

	private static final String COL_ID = DbSchema.COL_ID;

	protected Context context;
	private String tableName;
	private BraratraSQLiteOpenHelper dbHelper;
	private final CursorToInstanceListener<T> toInstance = new CursorToInstanceListener<T>() {
		@Override
		public T onEachCursor(Cursor cursor) {
			return getInstance(cursor);
		}
	};

	public interface CursorToInstanceListener<T> {
		T onEachCursor(Cursor cursor);
	}

	public Repository(Context context, String tableName, BraratraSQLiteOpenHelper dbHelper) {
		this.context = context;
		this.tableName = tableName;
		this.dbHelper = dbHelper;
	}

	protected abstract ContentValues getFields(T instance);

	protected abstract T getInstance(Cursor cursor);

	public List<T> findAll() {
		return findByQuery("SELECT * FROM " + tableName);
	}

	public List<T> findBy(String column, String value) {
		return query("SELECT * FROM " + tableName + " WHERE " + column + " = ?",
				new String[] { value }, toInstance);
	}

	public List<T> findByQuery(String sql) {
		return cursorToList(sql, toInstance);
	}

	public List<T> cursorToList(String sql, CursorToInstanceListener<T> listener) {
		return query(sql, null, listener);
	}

	/**
	 * Same as save(newInstance, found), where found is newInstance itself once it has a row id.
	 */
	public T save(T newInstance) {
		Long id = newInstance.get_id();
		return save(newInstance, id != null && id > 0 ? newInstance : null);
	}

	/**
	 * Inserts newInstance when found is null, else updates the row of found's _id. Either way
	 * newInstance gets the row id.
	 */
	public T save(T newInstance, T found) {
		SQLiteDatabase db = dbHelper.openDatabase();
		ContentValues values = getFields(newInstance);
		if (found == null) {
			newInstance.set_id(db.insert(tableName, null, values));
		} else {
			db.update(tableName, values, COL_ID + " = ?", new String[] { String.valueOf(found.get_id()) });
			newInstance.set_id(found.get_id());
		}
		return newInstance;
	}

	public void delete(T instance) {
		deleteBy(COL_ID, String.valueOf(instance.get_id()));
	}

	public void deleteBy(String column, String value) {
		dbHelper.openDatabase().delete(tableName, column + " = ?", new String[] { value });
	}

	private List<T> query(String sql, String[] selectionArgs, CursorToInstanceListener<T> listener) {
		List<T> result = new ArrayList<T>();
		Cursor cursor = dbHelper.openDatabase().rawQuery(sql, selectionArgs);
		try {
			while (cursor.moveToNext()) {
				result.add(listener.onEachCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return result;
	}
}
