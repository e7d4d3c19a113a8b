/*
 * Wraps the Android contacts provider. The query methods run a ContentResolver query against the
 * Contacts, RawContacts or Phone table and return the Cursor to the caller, who owns it and must
 * close it. Writes go through a Builder obtained from start(). The Builder queues
 * ContentProviderOperation inserts, updates and deletes in a list and sends them all in one
 * applyBatch call on commit(). Data rows added without a raw contact id point back at the result
 * of the first queued operation, so a new contact is built by calling createContact first, then
 * the add methods, then commit.
 */
package com.braratra.inglablib.util.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import java.util.ArrayList;

public class ContactUtil {
    private Context context;

    /**
     * Shared instance created lazily by getInstance; calling the public constructor directly
     * bypasses it and makes a separate instance.
     */
    private static ContactUtil contactUtil;

    public ContactUtil(Context ctx) {
        this.context = ctx;
    }

    /**
     * The first call wraps ctx.getApplicationContext() rather than ctx itself, so the static field
     * does not hold a short-lived context; later calls ignore their ctx argument entirely.
     */
    public static ContactUtil getInstance(Context ctx) {
        if (contactUtil == null) {
            contactUtil = new ContactUtil(ctx.getApplicationContext());
        }

        return contactUtil;
    }

    public Cursor findContacts(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ContentResolver contentResolver = this.context.getContentResolver();
        // The trailing null is the CancellationSignal, so the query cannot be cancelled.
        // ContentResolver.query may return null instead of a cursor, and callers must check for
        // it.
        return contentResolver.query(ContactsContract.Contacts.CONTENT_URI, projection, selection, selectionArgs, sortOrder, null);
    }

    public Cursor findContactsByAccount(String[] projection, String accountType, String accountName, String sortOrder) {
        // Filters on both account type and account name; the two values are bound to the two
        // placeholders in that order.
        return findRawContacts(projection,
                RawContacts.ACCOUNT_TYPE + " = ? AND " + RawContacts.ACCOUNT_NAME + " = ?",
                new String[]{accountType, accountName},
                sortOrder);
    }

    public Cursor findContactsByName(String[] projection, String name, String sortOrder) {
        // Exact equality against the display name, not a LIKE pattern, so a partial name matches
        // nothing.
        return findRawContacts(projection,
                ContactsContract.PhoneLookup.DISPLAY_NAME + " = ?",
                new String[]{name},
                sortOrder);
    }

    public Cursor findContactsByRawId(String[] projection, long rawContactId, String sortOrder) {
        return findRawContacts(projection,
                RawContacts._ID + " = ?",
                new String[]{rawContactId + ""},
                sortOrder);
    }

    public Cursor findPhoneNumbers(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ContentResolver contentResolver = this.context.getContentResolver();
        return contentResolver.query(Phone.CONTENT_URI, projection, selection, selectionArgs, sortOrder, null);
    }

    public Cursor findRawContacts(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ContentResolver contentResolver = this.context.getContentResolver();
        return contentResolver.query(RawContacts.CONTENT_URI, projection, selection, selectionArgs, sortOrder, null);
    }

    public Builder start() {
        // Each call hands out a fresh Builder with an empty list, so operations queued on
        // different Builders are never mixed into one batch.
        return new Builder(this.context);
    }

    public static class Builder {
        private Context context;
        /**
         * Operations in the order they were queued. applyBatch runs them in this order, and back
         * references are indices into this list.
         */
        private ArrayList<ContentProviderOperation> ops;

        public Builder(Context ctx) {
            this.context = ctx;
            this.ops = new ArrayList<ContentProviderOperation>();
        }

        private Builder addEmail(Long rawContactId, String email, Integer emailType) {
            // Every email wrapper passes an explicit type, so the HOME fallback applies only if a
            // caller reaches here with null.
            int type = (emailType != null) ? emailType : Email.TYPE_HOME;

            // MIMETYPE decides which kind of Data row this is; setRawContactId then attaches the
            // row either to an existing raw contact or to the one created earlier in the batch.
            ContentProviderOperation.Builder builder = setRawContactId(
                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValue(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE), rawContactId)
                    .withValue(Email.DATA, email)
                    .withValue(Email.TYPE, type);
            ops.add(builder.build());
            return this;
        }

        /**
         * All deletes target RawContacts rows. A null selection passed through
         * deleteContactByQuery puts no filter on the delete.
         */
        private Builder deleteContactCore(String selection, String[] selectionArgs) {
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newDelete(ContactsContract.RawContacts.CONTENT_URI)
                    .withSelection(selection, selectionArgs);
            ops.add(builder.build());
            return this;
        }

        // A missing or zero id refers back to the raw contact inserted by the first operation of the batch.
        private ContentProviderOperation.Builder setRawContactId(ContentProviderOperation.Builder builder, Long rawContactId) {
            // Example: both null and 0L give id 0 and take the back-reference branch, while 42L is
            // written as a literal RAW_CONTACT_ID.
            long id = (rawContactId != null && rawContactId != 0) ? rawContactId : 0;

            if (id == 0) {
                // (int) id is always 0 here, so the value comes from the result of operation index
                // 0. That operation must be the createContact insert for it to be a raw contact
                // id. Phone.RAW_CONTACT_ID is the Data column shared by every row kind, so name
                // and email rows use it too.
                return builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, (int) id);
            } else {
                return builder.withValue(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, id);
            }
        }

        private Builder updateContactCore(Long rawContactId, String rowMimeType, ContentValues values) {
            // The selection matches every Data row of the given MIME type for that raw contact.
            // For a contact with two phone rows, both receive the new values.
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newUpdate(ContactsContract.Data.CONTENT_URI)
                    .withSelection(ContactsContract.Data.RAW_CONTACT_ID + " = ? AND "
                            + ContactsContract.Data.MIMETYPE + " = ?",
                            new String[]{rawContactId + "", rowMimeType});
            if (values != null) {
                builder.withValues(values);
            }
            ops.add(builder.build());

            return this;
        }

        public Builder addCustomEmail(Long rawContactId, String email) {
            return addEmail(rawContactId, email, Email.TYPE_CUSTOM);
        }

        public Builder addCustomPhoneNumber(Long rawContactId, String phoneNumber) {
            return addPhoneNumber(rawContactId, phoneNumber, Phone.TYPE_CUSTOM);
        }

        public Builder addHomeEmail(Long rawContactId, String email) {
            return addEmail(rawContactId, email, Email.TYPE_HOME);
        }

        public Builder addHomeFaxNumber(Long rawContactId, String phoneNumber) {
            return addPhoneNumber(rawContactId, phoneNumber, Phone.TYPE_FAX_HOME);
        }

        public Builder addHomePhoneNumber(Long rawContactId, String phoneNumber) {
            return addPhoneNumber(rawContactId, phoneNumber, Phone.TYPE_HOME);
        }

        public Builder addMainPhoneNumber(Long rawContactId, String phoneNumber) {
            return addPhoneNumber(rawContactId, phoneNumber, Phone.TYPE_MAIN);
        }

        public Builder addMobilePhoneNumber(Long rawContactId, String phoneNumber) {
            return addPhoneNumber(rawContactId, phoneNumber, Phone.TYPE_MOBILE);
        }

        public Builder addName(Long rawContactId, String name) {
            ContentProviderOperation.Builder builder = setRawContactId(
                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE), rawContactId)
                    .withValue(StructuredName.DISPLAY_NAME, name);
            ops.add(builder.build());
            return this;
        }

        public Builder addOtherEmail(Long rawContactId, String email) {
            return addEmail(rawContactId, email, Email.TYPE_OTHER);
        }

        public Builder addOtherPhoneNumber(Long rawContactId, String phoneNumber) {
            return addPhoneNumber(rawContactId, phoneNumber, Phone.TYPE_OTHER);
        }

        public Builder addPagerPhoneNumber(Long rawContactId, String phoneNumber) {
            return addPhoneNumber(rawContactId, phoneNumber, Phone.TYPE_PAGER);
        }

        /**
         * Adds a phone number to contact.
         *
         * @param rawContactId  The contact to which the phone number will be added.
         * @param phoneNumber   The phone number.
         * @param phoneType     The phone number type i.e. Phone.TYPE_HOME. A default Phone.TYPE_CUSTOM will be set if left null.
         * @return              The Builder
         */
        public Builder addPhoneNumber(Long rawContactId, String phoneNumber, Integer phoneType) {
            // Unlike addEmail, which falls back to HOME, the null fallback here is CUSTOM; no
            // LABEL column is written for it.
            int type = (phoneType != null) ? phoneType : Phone.TYPE_CUSTOM;

            ContentProviderOperation.Builder builder = setRawContactId(
                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE), rawContactId)
                    .withValue(Phone.NUMBER, phoneNumber)
                    .withValue(Phone.TYPE, type);
            ops.add(builder.build());
            return this;
        }

        public Builder addWorkEmail(Long rawContactId, String email) {
            return addEmail(rawContactId, email, Email.TYPE_WORK);
        }

        public Builder addWorkFaxNumber(Long rawContactId, String phoneNumber) {
            return addPhoneNumber(rawContactId, phoneNumber, Phone.TYPE_FAX_WORK);
        }

        public Builder addWorkPhoneNumber(Long rawContactId, String phoneNumber) {
            return addPhoneNumber(rawContactId, phoneNumber, Phone.TYPE_WORK);
        }

        public void commit() {
            try {
                // Logs how many operations are about to be submitted, which helps check that the
                // expected calls were queued.
                Log.d("ABC", "OPS SIZE = " + this.ops.size());
                // The whole list goes in one batch and the returned results are discarded. ops is
                // not cleared afterwards, so a second commit resubmits the same operations.
                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, this.ops);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e("ABC", this.getClass().getSimpleName() + ": RemoteException - " + e.getMessage());
            } catch (OperationApplicationException e) {
                e.printStackTrace();
                Log.e("ABC", this.getClass().getSimpleName() + ": OperationApplicationException - " + e.getMessage());
            }
        }

        public Builder createContact(String accountType, String accountName) {
            // When queued first, this insert is the operation whose result index 0 is read by
            // setRawContactId's back references.
            ContentProviderOperation createOp = ContentProviderOperation.newInsert(
                    ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                    .build();
            ops.add(createOp);
            return this;
        }

        public Builder deleteContact(Long rawContactId) {
            // Deletes a single raw contact by its id, which is converted to a string for the
            // selection argument.
            return this.deleteContactCore(RawContacts._ID + " = ?",
                    new String[]{rawContactId + ""});
        }

        public Builder deleteContactByName(String name) {
            return this.deleteContactCore(ContactsContract.PhoneLookup.DISPLAY_NAME + " = ?",
                    new String[]{name});
        }

        public Builder deleteContactByQuery(String selection, String[] selectionArgs) {
            return this.deleteContactCore(selection, selectionArgs);
        }

        public Builder updateContact(Long rawContactId, String name) {
            // Renames the contact by replacing DISPLAY_NAME on its StructuredName rows; it inserts
            // nothing if no such row exists.
            ContentValues values = new ContentValues();
            values.put(StructuredName.DISPLAY_NAME, name);
            return this.updateContactCore(rawContactId, StructuredName.CONTENT_ITEM_TYPE, values);
        }

        public Builder updateContactEmail(Long rawContactId, String email, int emailType) {
            // Unlike the add methods, the type here is a primitive int, so no default can apply
            // and the caller must supply one.
            ContentValues values = new ContentValues();
            values.put(Email.DATA, email);
            values.put(Email.TYPE, emailType);
            return this.updateContactCore(rawContactId, Email.CONTENT_ITEM_TYPE, values);
        }

        public Builder updateContactPhone(Long rawContactId, String phoneNumber, int phoneType) {
            ContentValues values = new ContentValues();
            values.put(Phone.NUMBER, phoneNumber);
            values.put(Phone.TYPE, phoneType);
            return this.updateContactCore(rawContactId, Phone.CONTENT_ITEM_TYPE, values);
        }
    }
}
