package com.braratra.inglablib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.braratra.inglablib.db.annotation.DbField;
import com.braratra.inglablib.db.annotation.DbTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BraratraSQLiteOpenHelperTest {

    /**
     * Holds only the key column, which the test expects in Item's table too, so annotated
     * superclass fields are part of a subclass's schema; Base itself carries no DbTable
     * annotation, and the test expects an empty schema for it.
     */
    static class Base {
        @DbField(column = "_id", primaryKey = true, autoIncrement = true) long id;
    }

    static class Item extends Base {
        @DbField(column = "name", notNull = true) String name;
        @DbField(column = "qty") int qty;
        @DbField(column = "price") double price;
        @DbField(column = "done") boolean done;
        @DbField(column = "code") Long code;
        /**
         * Has no DbField annotation, and the expected column list has no column for it.
         */
        String notStored;

        /**
         * The table name item is given by this annotation, placed on the constructor rather than
         * on the class.
         */
        @DbTable(name = "item") Item() {}
    }

    static class Helper extends BraratraSQLiteOpenHelper {
        /**
         * Each hook appends its word, so the test can see which hooks ran and in what order, e.g.
         * "create open" on a first open.
         */
        String calls = "";

        Helper(int version) {
            super(RuntimeEnvironment.getApplication(), "lib.db", version);
        }

        @Override public void onCreateDb(SQLiteDatabase db) {
            calls += "create ";
            db.execSQL(getSchemaFor(Item.class));
        }

        @Override public void onUpgradeDb(SQLiteDatabase db, int oldVersion, int newVersion) {
            calls += "upgrade " + oldVersion + "-" + newVersion + " ";
        }

        @Override public void onOpenDb(SQLiteDatabase db) {
            calls += "open";
        }
    }

    @Test
    public void createsTheAnnotatedTableAndRunsTheHooks() {
        BraratraSQLiteOpenHelper.sqLiteDatabase = null; // shared by every helper of the process
        Helper helper = new Helper(1);
        SQLiteDatabase db = helper.openDatabase();
        // A second helper of the same version returns the very database object the first one
        // opened, since it is held in the shared static field.
        assertSame(db, new Helper(1).openDatabase());
        assertEquals("create open", helper.calls);

        // name, type, not null and primary key of each column, the superclass's included
        assertEquals("_id INTEGER 01, code TEXT 00, done INTEGER 00, name TEXT 10, price NUMERIC 00, qty INTEGER 00",
                DatabaseUtils.stringForQuery(db, "SELECT group_concat(name || ' ' || type || ' ' || \"notnull\" || pk, ', ')"
                        + " FROM (SELECT * FROM pragma_table_info('item') ORDER BY name)", null));
        // Neither insert gives _id, so autoincrement numbers the rows 1 and 2 and the largest id
        // is 2.
        db.execSQL("INSERT INTO item(name) VALUES ('a'), ('b')");
        assertEquals(2, DatabaseUtils.longForQuery(db, "SELECT MAX(_id) FROM item", null));
        // In SQLite, synchronous 1 is the NORMAL level, which the test expects the opened database
        // to use.
        assertEquals(1, DatabaseUtils.longForQuery(db, "PRAGMA synchronous", null));
        db.close();
        // Clearing the field after closing makes the next helper open the file anew, so its
        // version check runs.
        BraratraSQLiteOpenHelper.sqLiteDatabase = null;

        Helper upgraded = new Helper(3);
        // Opening at version 3 a file made at version 1 runs the upgrade hook once with both
        // numbers and then the open hook, but not the create hook.
        upgraded.getWritableDatabase().close();
        assertEquals("upgrade 1-3 open", upgraded.calls);
        assertEquals("", upgraded.getSchemaFor(Base.class));
    }
}
