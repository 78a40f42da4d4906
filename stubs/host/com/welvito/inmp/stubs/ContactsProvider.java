// Stand-in for the phone's contacts provider (com.android.contacts), which Robolectric lacks; SQLite tables for the groups and data rows the widget reads.
package com.welvito.inmp.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Register with {@code Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY)}.
 * Groups.CONTENT_SUMMARY_URI reads the groups with summ_phones computed (members of the group that
 * have a phone row); Data.CONTENT_URI reads the data rows, Phone.CONTENT_URI only the phone rows.
 * Inserts into Groups.CONTENT_URI and Data.CONTENT_URI let a run make contacts.
 */
public class ContactsProvider extends ContentProvider {
    private static final int GROUPS = 1, GROUPS_SUMMARY = 2, DATA = 3, PHONES = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "groups", GROUPS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "groups_summary", GROUPS_SUMMARY);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
    }
    // summ_phones: distinct members of the group that have at least one phone row.
    private static final String GROUPS_WITH_SUMMARY = "(SELECT g.*, (SELECT COUNT(DISTINCT m.contact_id)"
            + " FROM data m WHERE m.mimetype = ? AND m.data1 = g._id AND EXISTS (SELECT 1 FROM data p"
            + " WHERE p.contact_id = m.contact_id AND p.mimetype = ?)) AS summ_phones FROM groups g)";

    private SQLiteDatabase db;

    @Override public boolean onCreate() {
        db = SQLiteDatabase.create(null); // in memory, one per provider
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                + " deleted INTEGER DEFAULT 0, group_visible INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " display_name TEXT, mimetype TEXT, data1 TEXT)");
        return true;
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        switch (MATCHER.match(uri)) {
            case GROUPS_SUMMARY:
                return db.query(GROUPS_WITH_SUMMARY, projection, selection,
                        withArgs(selectionArgs, GroupMembership.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE),
                        null, null, sortOrder);
            case DATA:
                return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONES:
                String phones = selection == null ? "mimetype = ?" : "mimetype = ? AND (" + selection + ")";
                return db.query("data", projection, phones, withArgs(selectionArgs, Phone.CONTENT_ITEM_TYPE),
                        null, null, sortOrder);
            default:
                return null;
        }
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
            case GROUPS:
                return ContentUris.withAppendedId(uri, db.insertOrThrow("groups", null, values));
            case DATA:
                return ContentUris.withAppendedId(uri, db.insertOrThrow("data", null, values));
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override public String getType(Uri uri) {
        return null;
    }

    /** The given values first, for the placeholders that come before the caller's selection. */
    private static String[] withArgs(String[] selectionArgs, String... first) {
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = java.util.Arrays.copyOf(first, first.length + n);
        if (n > 0) System.arraycopy(selectionArgs, 0, args, first.length, n);
        return args;
    }
}
