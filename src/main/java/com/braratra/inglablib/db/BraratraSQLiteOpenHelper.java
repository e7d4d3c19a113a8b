/*
 * Wraps SQLiteOpenHelper so subclasses supply create, upgrade and open logic through abstract
 * hooks. It also builds CREATE TABLE statements by reflection from annotated model classes.
 * Opening a connection sets synchronous mode before the subclass open hook runs. getSchemaFor
 * takes the table name from a constructor annotation and the columns from DbField fields of the
 * class and its superclasses.
 */
package com.braratra.inglablib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.braratra.inglablib.db.annotation.DbField;
import com.braratra.inglablib.db.annotation.DbTable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BraratraSQLiteOpenHelper extends SQLiteOpenHelper
{

	public static final String SQL_SYNC_MODE_NORMAL = "PRAGMA synchronous=1";
	public static final String SQL_ON_FOREIGN_KEY = "PRAGMA foreign_keys=ON;";

    /**
     * Static, so the first helper to call openDatabase fixes the database that all later calls,
     * from any instance, return.
     */
    protected static SQLiteDatabase sqLiteDatabase;
    protected Context context;

    public abstract void onUpgradeDb(SQLiteDatabase db, int oldVersion, int newVersion);
    public abstract void onCreateDb(SQLiteDatabase db);
    public abstract void onOpenDb(SQLiteDatabase db);
	
	public BraratraSQLiteOpenHelper(Context context, String name, int version)
	{
		super(context, name, null, version);
        this.context = context;
	}
	
	public BraratraSQLiteOpenHelper(Context context, String name, int version, SQLiteDatabase.CursorFactory factory)
	{
		super(context,name,factory,version);
        this.context = context;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("NISSAN", "Upgrading database from version " + oldVersion + " to version " + newVersion + " WARNING: All data will be deleted");

		onUpgradeDb(db, oldVersion, newVersion);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		onCreateDb(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db)  
    {  
        super.onOpen(db);
		// Runs on each open before the subclass hook, so onOpenDb already sees synchronous=1.
		db.execSQL(SQL_SYNC_MODE_NORMAL);

		onOpenDb(db);
    }

	public SQLiteDatabase openDatabase() {
		if(sqLiteDatabase == null) {
			sqLiteDatabase = getWritableDatabase();
		}
		return sqLiteDatabase;
	}

	/**
	 * Only re-runs the create hook, so what happens to existing tables depends on the subclass
	 * statements.
	 */
	public void recreateTable(SQLiteDatabase db) {
		onCreate(db);
	}

	protected String getSchemaFor(Class<?> classz) {

		StringBuilder sb = new StringBuilder();

		try {

			DbTable dbTable = null;

			// The table name comes from the first declared constructor carrying DbTable, and
			// annotations on the class itself are not read.
			for (Constructor c : classz.getDeclaredConstructors()) {

				dbTable = (DbTable) c.getAnnotation(DbTable.class);

				if (dbTable != null ) {
					sb.append("CREATE TABLE IF NOT EXISTS " + dbTable.name() + "(");
					break;
				}
			}

			// Without a table annotation the method returns an empty string.
			if (dbTable == null) {
				Log.e("INGLABLIB", getClass().getSimpleName() + ": No Table Name found");
			} else {
				List<Field> fields = getInheritedDbFields(classz);

				// The list holds only annotated fields, so count puts a comma after every column
				// except the last.
				int count = 0;
				for (Field f : fields) {
					f.setAccessible(true);

					String column = "";

					Class type = f.getType();
					DbField dbField = f.getAnnotation(DbField.class);

					if (dbField != null) {
						column += dbField.column() + " ";

						if (type.equals(String.class)) {
							column += "TEXT ";
						} else if (type.equals(int.class)) {
							column += "INTEGER ";
						} else if (type.equals(long.class)) {
							column += "INTEGER ";
						} else if (type.equals(double.class)) {
							column += "NUMERIC ";
						} else if (type.equals(float.class)) {
							column += "NUMERIC ";
						} else if (type.equals(boolean.class)) {
							column += "INTEGER ";
						} else {
							// Any other field type, including boxed numbers, is stored as TEXT.
							column += "TEXT ";
						}

						if (dbField.primaryKey()) {
							column += "PRIMARY KEY ";
						}
						if (dbField.autoIncrement()) {
							column += "AUTOINCREMENT ";
						}
						if (dbField.notNull()) {
							column += "NOT NULL ";
						}
						if (count < fields.size() - 1) {
							column += ", ";
						}

						sb.append(column);
					}

					count++;
				}

				sb.append(")");
			}

		} catch (Exception e) {
			// On a reflection failure the error is logged and the partial statement built so far
			// is returned.
			Log.e("INGLABLIB", getClass().getSimpleName() + ": CreateSchema Exception: " + e.getMessage());
			e.printStackTrace();
		}

		// For example, table item with a String column name declared in the class and a long
		// primary-key column _id in its superclass yields CREATE TABLE IF NOT EXISTS item(name
		// TEXT , _id INTEGER PRIMARY KEY ).
		return sb.toString();
	}

	private List<Field> getInheritedDbFields(Class<?> type) {
		List<Field> result = new ArrayList<Field>();

		for (Field field : getInheritedFields(type)) {
			DbField dbField = field.getAnnotation(DbField.class);

			if(dbField != null) {
				result.add(field);
			}
		}

		return result;
	}

	/**
	 * Walks from the class up to Object, so subclass fields come before inherited ones in the
	 * schema.
	 */
	private List<Field> getInheritedFields(Class<?> type) {
		List<Field> result = new ArrayList<Field>();

		Class<?> i = type;
		while (i != null) {
			for (Field field : i.getDeclaredFields()) {
				result.add(field);
			}
			i = i.getSuperclass();
		}

		return result;
	}
}
