/*
 * Serves contacts, raw contacts, data and phone rows from an in-memory SQLite database, where each
 * raw contact insert makes one contacts row with the same id, and data inserts update that row's
 * name or phone flag.
 */
package com.wellaza.pcall.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

/**
 * Stand-in for the phone's contacts provider (a device part, not served here): an in-memory SQLite
 * database, for runs and tests, registered for the authority "com.android.contacts". Only what the
 * app uses: the contacts list (sorted with Android SQLite's own LOCALIZED collation), the phone rows of a
 * contact, and the inserts/updates of ContactUtils. One raw contact is one contact with the same _id.
 */
public class ContactsProviderStandIn extends ContentProvider {
    private static final int CONTACTS = 1;
    private static final int RAW_CONTACTS = 2;
    private static final int DATA = 3;
    private static final int PHONES = 4;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
    }

    // Phone rows joined to their contact; contact_id and display_name are real columns here, so
    // the callers' selections ("contact_id=5", "display_name = ?") work on it. The ? is the mimetype.
    private static final String PHONES_TABLE = "(SELECT d._id AS _id, d.raw_contact_id AS contact_id,"
            + " d.raw_contact_id AS raw_contact_id, c.display_name AS display_name,"
            + " d.data1 AS data1, d.data2 AS data2 FROM data d JOIN contacts c ON c._id = d.raw_contact_id"
            + " WHERE d.mimetype = ?)";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, sort_key TEXT,"
                + " has_phone_number INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONES:
                // the mimetype ? of PHONES_TABLE comes first in the statement, so its value goes first
                int count = selectionArgs == null ? 0 : selectionArgs.length;
                String[] args = new String[count + 1];
                args[0] = Phone.CONTENT_ITEM_TYPE;
                if (count > 0) {
                    System.arraycopy(selectionArgs, 0, args, 1, count);
                }
                return db.query(PHONES_TABLE, projection, selection, args, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                ContentValues contact = new ContentValues();
                contact.put("has_phone_number", 0);
                // Values passed with a raw contact, such as account name and type, are ignored
                // here, unlike the Android provider, which stores them.
                return ContentUris.withAppendedId(uri, db.insert("contacts", null, contact));
            case DATA:
                Long rawContactId = values.getAsLong(Data.RAW_CONTACT_ID);
                String mimetype = values.getAsString(Data.MIMETYPE);
                ContentValues row = new ContentValues();
                row.put("raw_contact_id", rawContactId);
                row.put("mimetype", mimetype);
                row.put("data1", values.getAsString("data1"));
                row.put("data2", values.getAsString("data2"));
                long id = db.insert("data", null, row);
                if (rawContactId != null) {
                    String[] whereArgs = {String.valueOf(rawContactId)};
                    ContentValues change = new ContentValues();
                    if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                        change.put("display_name", values.getAsString(StructuredName.DISPLAY_NAME));
                        change.put("sort_key", values.getAsString(StructuredName.DISPLAY_NAME));
                    } else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                        change.put("has_phone_number", 1);
                    }
                    if (change.size() > 0) {
                        db.update("contacts", change, "_id = ?", whereArgs);
                    }
                }
                return ContentUris.withAppendedId(uri, id);
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != DATA) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return db.update("data", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is deleted and 0 is always returned, unlike the Android provider, which removes
        // the matching rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Always null, unlike the Android provider, which reports MIME types for its contact URIs.
        return null;
    }
}
