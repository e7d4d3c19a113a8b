/*
 * Tests ContactUtil's batch builder and its queries against a small ContentProvider. The provider
 * is registered under the contacts authority and backed by an in-memory SQLite database with
 * raw_contacts and data tables. A batch is started, given contacts, names, phones and emails, and
 * committed. The tests then query through ContactUtil or read the data table directly with
 * phonesAndEmails. A new provider is set up for each test instance, so the first raw contact made
 * is 1 and the second is 2.
 */
package com.braratra.inglablib.util.contacts;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactUtilTest {

    /** The device's contacts provider in small: a name row names its raw contact. */
    public static class Contacts extends ContentProvider {
        SQLiteDatabase db;

        @Override public boolean onCreate() {
            // A null path gives an in-memory database, so each provider starts empty.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY, account_type, account_name, display_name)");
            db.execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 INTEGER)");
            return true;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // The table is the URI's last path segment, so the raw contacts and data URIs reach
            // the tables of those names.
            long id = db.insert(uri.getLastPathSegment(), null, values);
            // A name row also copies its name into display_name of its raw contact, so that raw
            // contact carries the name the lookups by name are tested against.
            if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
                db.execSQL("UPDATE raw_contacts SET display_name = ? WHERE _id = ?",
                        new Object[]{values.get("data1"), values.get("raw_contact_id")});
            }
            return ContentUris.withAppendedId(uri, id);
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Passes selection, arguments and order straight to the table named by the last path
            // segment, with no grouping.
            return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, order);
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(uri.getLastPathSegment(), values, selection, args);
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            return db.delete(uri.getLastPathSegment(), selection, args);
        }

        @Override public String getType(Uri uri) { return null; }
    }

    private final Contacts provider = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    private final ContactUtil contacts = new ContactUtil(RuntimeEnvironment.getApplication());

    /**
     * Lists every non-name data row in insertion order as raw contact id, value and type, joined
     * by commas, e.g. 1 555 followed by the mobile type number.
     */
    private String phonesAndEmails() {
        return DatabaseUtils.stringForQuery(provider.db, "SELECT group_concat(raw_contact_id || ' ' || data1 || ' ' || data2, ', ')"
                + " FROM (SELECT * FROM data WHERE mimetype <> ? ORDER BY _id)", new String[]{StructuredName.CONTENT_ITEM_TYPE});
    }

    @Test
    public void addsAContactInOneBatchAndFindsItByName() {
        // One commit writes everything; the rows added with a null raw id attach to the contact
        // created earlier in the same batch, which gets id 1.
        contacts.start().createContact("t", "me").addName(null, "Ann")
                .addMobilePhoneNumber(null, "555").addWorkEmail(0L, "a@b.c").commit();

        Cursor c = contacts.findContactsByName(new String[]{"_id", "account_name"}, "Ann", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("1 me", c.getLong(0) + " " + c.getString(1));
        assertEquals("1 555 " + Phone.TYPE_MOBILE + ", 1 a@b.c " + Email.TYPE_WORK, phonesAndEmails());
    }

    @Test
    public void updatesAndDeletesByRawContactAndName() {
        // Creates raw contacts 1 and 2; the name and phone 1 go to contact 1, and contact 2 gets
        // no rows yet.
        contacts.start().createContact("t", "me").addName(null, "Ann").addPhoneNumber(null, "1", null)
                .createContact("t", "me").commit();
        // A given raw id targets an existing contact: a name and a home email go to 2, and contact
        // 1's phone becomes 2 with the work type.
        contacts.start().addName(2L, "Bob").addHomeEmail(2L, "b@b.c").updateContactPhone(1L, "2", Phone.TYPE_WORK).commit();
        assertEquals("1 2 " + Phone.TYPE_WORK + ", 2 b@b.c " + Email.TYPE_HOME, phonesAndEmails());
        assertEquals(1, contacts.findContactsByRawId(null, 2L, null).getCount());

        // Deletes contact 1 by its name and contact 2 by id in one batch, so no raw contact of
        // account type t and name me is left.
        contacts.start().deleteContactByName("Ann").deleteContact(2L).commit();
        assertEquals(0, contacts.findContactsByAccount(null, "t", "me", null).getCount());
    }
}
