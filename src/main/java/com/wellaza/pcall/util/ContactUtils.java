/*
 * Saves a name and number as a device contact. It looks for a contact whose display name equals
 * the name exactly and, if one is found, rewrites its phone number; otherwise it inserts a raw
 * contact and then its name row and mobile-number row. The query needs the read permission and the
 * writes need the write permission, and every failure is logged rather than thrown.
 */
package com.wellaza.pcall.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

/**
 * 把中间号保存为通讯录联系人：同名联系人已存在时只更新号码
 */
public class ContactUtils {
    private static final String TAG = "ContactUtils";

    public static void saveContact(Context context, String name, String number) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // A contact is found by its name through one of its phone rows.
            long rawContactId = -1;
            cursor = resolver.query(Phone.CONTENT_URI, new String[]{Phone.RAW_CONTACT_ID},
                    Phone.DISPLAY_NAME + " = ?", new String[]{name}, null);
            // There is no sort order, so when several contacts share the name, the first row
            // returned decides which one is updated. A same-named contact with no phone row is not
            // found, so a new contact is created beside it.
            if (cursor != null && cursor.moveToFirst()) {
                rawContactId = cursor.getLong(0);
            }

            if (rawContactId >= 0) {
                ContentValues values = new ContentValues();
                values.put(Phone.NUMBER, number);
                // Every phone row of that raw contact gets the new number, so a contact with
                // several numbers ends up with the same number in each. The name row is left as it
                // is.
                resolver.update(Data.CONTENT_URI, values,
                        Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                        new String[]{String.valueOf(rawContactId), Phone.CONTENT_ITEM_TYPE});
                return;
            }

            ContentValues values = new ContentValues();
            // A null account type and name make a local contact that is not tied to any sync
            // account.
            values.putNull(RawContacts.ACCOUNT_TYPE);
            values.putNull(RawContacts.ACCOUNT_NAME);
            Uri rawContactUri = resolver.insert(RawContacts.CONTENT_URI, values);
            if (rawContactUri == null) {
                Log.e(TAG, "saveContact: raw contact not inserted");
                return;
            }
            rawContactId = ContentUris.parseId(rawContactUri);

            // The same ContentValues is reused, so clearing it keeps the previous insert's columns
            // from being sent with this row.
            values.clear();
            values.put(Data.RAW_CONTACT_ID, rawContactId);
            values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            values.put(StructuredName.DISPLAY_NAME, name);
            resolver.insert(Data.CONTENT_URI, values);

            values.clear();
            values.put(Data.RAW_CONTACT_ID, rawContactId);
            values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(Phone.NUMBER, number);
            values.put(Phone.TYPE, Phone.TYPE_MOBILE);
            resolver.insert(Data.CONTENT_URI, values);
        } catch (Exception e) {
            Log.e(TAG, "saveContact failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
