// Stand-in for the device's calendar provider (CalendarContract.AUTHORITY), backed by SQLite:
// Calendars (a local calendar and one for each Google account of the device, as its sync adapter
// would add), Events (read with their calendar's colour) and Reminders. Only what the app's
// events manager reads and writes.
package com.android.providers.calendar;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CalendarProvider extends ContentProvider {

    private static final String ACCOUNT_TYPE_GOOGLE = "com.google";
    private static final int LOCAL_CALENDAR_COLOR = 0xFF33B679;
    private static final int GOOGLE_CALENDAR_COLOR = 0xFF039BE5;

    // A match is the index of its table; item URIs ("<table>/#") add TABLES.length.
    private static final String[] TABLES = {"Calendars", "Events", "Reminders"};
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(CalendarContract.AUTHORITY, "calendars", 0);
        sUriMatcher.addURI(CalendarContract.AUTHORITY, "events", 1);
        sUriMatcher.addURI(CalendarContract.AUTHORITY, "reminders", 2);
        sUriMatcher.addURI(CalendarContract.AUTHORITY, "calendars/#", 3);
        sUriMatcher.addURI(CalendarContract.AUTHORITY, "events/#", 4);
        sUriMatcher.addURI(CalendarContract.AUTHORITY, "reminders/#", 5);
    }

    private DatabaseHelper mDatabaseHelper;

    private static int match(Uri uri) {
        final int match = sUriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) throw new IllegalArgumentException("Unknown URI " + uri);
        return match;
    }

    private static String table(Uri uri) {
        return TABLES[match(uri) % TABLES.length];
    }

    private static boolean isItem(Uri uri) {
        return match(uri) >= TABLES.length;
    }

    /**
     * An item URI adds its id to the selection, as a parameter after the caller's own.
     */
    private static String where(Uri uri, String selection) {
        if (!isItem(uri)) return selection;
        return TextUtils.isEmpty(selection) ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (!isItem(uri)) return selectionArgs;
        final List<String> args = new ArrayList<>();
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        args.add(String.valueOf(ContentUris.parseId(uri)));
        return args.toArray(new String[0]);
    }

    @Override
    public boolean onCreate() {
        mDatabaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        enforcePermission(Manifest.permission.READ_CALENDAR);
        // Events are read through a view that adds their calendar's colour.
        final String table = "Events".equals(table(uri)) ? "view_events" : table(uri);
        final Cursor cursor = mDatabaseHelper.getReadableDatabase().query(table, projection,
                where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        enforcePermission(Manifest.permission.WRITE_CALENDAR);
        // Values go in unchecked here. The device's provider rejects an event without dtstart or a
        // time zone.
        final long id = mDatabaseHelper.getWritableDatabase().insertOrThrow(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        enforcePermission(Manifest.permission.WRITE_CALENDAR);
        final int count = mDatabaseHelper.getWritableDatabase().update(table(uri), values,
                where(uri, selection), whereArgs(uri, selectionArgs));
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Rows go at once: no sync adapter is waiting to see them flagged DELETED.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        enforcePermission(Manifest.permission.WRITE_CALENDAR);
        final int count = mDatabaseHelper.getWritableDatabase().delete(table(uri),
                where(uri, selection), whereArgs(uri, selectionArgs));
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gives null in this stub. The device's provider answers event and reminder URIs
        // with their MIME types.
        return null;
    }

    /**
     * The device's provider declares these permissions; the caller must hold them.
     */
    private void enforcePermission(String permission) {
        if (getContext().checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission Denial: requires " + permission);
        }
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {

        private final Context mContext;

        DatabaseHelper(Context context) {
            super(context, "calendar.db", null, 1);
            mContext = context;
        }

        private static void insertCalendar(SQLiteDatabase db, String accountName, String accountType, int color) {
            final ContentValues values = new ContentValues();
            values.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
            values.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType);
            values.put(CalendarContract.Calendars.CALENDAR_COLOR, color);
            db.insert("Calendars", null, values);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                    + " account_type TEXT, calendar_color INTEGER)");
            db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER NOT NULL,"
                    + " title TEXT, description TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT,"
                    + " eventColor INTEGER, deleted INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE Reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER NOT NULL,"
                    + " minutes INTEGER NOT NULL DEFAULT -1, method INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE VIEW view_events AS SELECT Events.*, Calendars.calendar_color AS calendar_color"
                    + " FROM Events JOIN Calendars ON Events.calendar_id = Calendars._id");
            // Reminders belong to their event and go with it.
            db.execSQL("CREATE TRIGGER events_cleanup_delete DELETE ON Events"
                    + " BEGIN DELETE FROM Reminders WHERE event_id = old._id; END");

            insertCalendar(db, "Phone", CalendarContract.ACCOUNT_TYPE_LOCAL, LOCAL_CALENDAR_COLOR);
            for (Account account : AccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE_GOOGLE)) {
                insertCalendar(db, account.name, ACCOUNT_TYPE_GOOGLE, GOOGLE_CALENDAR_COLOR);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
