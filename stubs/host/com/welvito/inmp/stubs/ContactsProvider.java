// Stand-in for the phone's contacts provider (com.android.contacts), which Robolectric lacks; SQLite tables for the groups and data rows the widget reads.
package com.welvito.inmp.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Register with {@code Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY)}.
 * Groups.CONTENT_URI and Groups.CONTENT_SUMMARY_URI read the groups with summ_phones computed (members
 * of the group that have a phone row); Data.CONTENT_URI reads the data rows, Phone.CONTENT_URI only the
 * phone rows. Inserts go to the groups or data table.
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

    private SQLiteOpenHelper helper;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) { super(context, null, null, 1); } // in-memory, one per provider

        @Override public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                    + " deleted INTEGER DEFAULT 0, group_visible INTEGER DEFAULT 1,"
                    + " account_name TEXT, account_type TEXT)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                    + " display_name TEXT, mimetype TEXT, data1 TEXT)");
            // summ_phones: distinct members of the group that have at least one phone row.
            db.execSQL("CREATE VIEW groups_summary AS SELECT g.*, (SELECT COUNT(DISTINCT m.contact_id)"
                    + " FROM data m WHERE m.mimetype = '" + GroupMembership.CONTENT_ITEM_TYPE + "'"
                    + " AND m.data1 = g._id AND EXISTS (SELECT 1 FROM data p WHERE p.contact_id = m.contact_id"
                    + " AND p.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "')) AS summ_phones FROM groups g");
        }

        @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
    }

    @Override public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        switch (MATCHER.match(uri)) {
            case GROUPS:
            case GROUPS_SUMMARY:
                return db.query("groups_summary", projection, selection, selectionArgs, null, null, sortOrder);
            case DATA:
                return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONES:
                return db.query("data", projection, phoneSelection(selection), phoneArgs(selectionArgs),
                        null, null, sortOrder);
            default:
                return null;
        }
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        String table;
        switch (MATCHER.match(uri)) {
            case GROUPS:
            case GROUPS_SUMMARY:
                table = "groups";
                v.remove("summ_phones"); // computed, not stored
                break;
            case PHONES:
                v.put("mimetype", Phone.CONTENT_ITEM_TYPE);
                // fall through
            case DATA:
                table = "data";
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        long id = helper.getWritableDatabase().insertOrThrow(table, null, v);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case GROUPS: return db.update("groups", values, selection, selectionArgs);
            case DATA: return db.update("data", values, selection, selectionArgs);
            case PHONES: return db.update("data", values, phoneSelection(selection), phoneArgs(selectionArgs));
            default: return 0;
        }
    }

    @Override public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case GROUPS: return db.delete("groups", selection, selectionArgs);
            case DATA: return db.delete("data", selection, selectionArgs);
            case PHONES: return db.delete("data", phoneSelection(selection), phoneArgs(selectionArgs));
            default: return 0;
        }
    }

    @Override public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case GROUPS:
            case GROUPS_SUMMARY: return ContactsContract.Groups.CONTENT_TYPE;
            case DATA: return ContactsContract.Data.CONTENT_TYPE;
            case PHONES: return Phone.CONTENT_TYPE;
            default: return null;
        }
    }

    private static String phoneSelection(String selection) {
        return selection == null || selection.isEmpty() ? "mimetype=?" : "mimetype=? AND (" + selection + ")";
    }

    private static String[] phoneArgs(String[] selectionArgs) {
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = Phone.CONTENT_ITEM_TYPE;
        if (n > 0) System.arraycopy(selectionArgs, 0, args, 1, n);
        return args;
    }
}
