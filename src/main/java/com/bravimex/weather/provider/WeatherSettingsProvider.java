/*
 * Exposes the settings table through a settings collection URI and a settings/# row URI, using a
 * SettingsDbHelper built in onCreate. Collection URIs apply the caller's selection, while row URIs
 * restrict the call to the _id in the second path segment. A write notifies observers of its own
 * URI only when it changed something.
 */
package com.bravimex.weather.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * Content provider for the "com.bravimex.weather.settings.provider" authority, backed by the single
 * settings table. An unmatched URI yields null from query and insert and 0 from update and delete.
 */
public class WeatherSettingsProvider extends ContentProvider {
    private static final String TAG = WeatherSettingsProvider.class.getName();
    /**
     * Set in onCreate; each call gets its database from it.
     */
    private SettingsDbHelper dbHelper;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * These codes share numbers with WeatherProvider's codes, but each provider has its own
     * matcher, so they do not clash.
     */
    private static final int SETTINGS = 1001;
    private static final int SETTINGS_ID = 1002;

    static {
        uriMatcher.addURI("com.bravimex.weather.settings.provider", "settings", SETTINGS);
        // "#" matches digits only, so settings/3 maps to SETTINGS_ID and settings/x to nothing.
        uriMatcher.addURI("com.bravimex.weather.settings.provider", "settings/#", SETTINGS_ID);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new SettingsDbHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case SETTINGS:
                builder.setTables("settings");
                break;
            case SETTINGS_ID:
                builder.setTables("settings");
                // Strict mode keeps the caller's selection from escaping the row condition.
                builder.appendWhere("_id=" + ContentUris.parseId(uri));
                break;
        }
        // No table means no case matched, so null is returned without running a query.
        if (!TextUtils.isEmpty(builder.getTables())) {
            builder.setStrict(true);
            cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the collection URI inserts; settings/# and unmatched URIs return null and notify no
        // one.
        long rowId;
        Uri resultUri = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case SETTINGS:
                rowId = db.insert("settings", null, values);
                // A positive row id means success. A failed insert returns -1, leaving resultUri
                // null and skipping the notification.
                if (rowId > 0) {
                    resultUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
        }
        if (resultUri != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return resultUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case SETTINGS:
                count = db.delete("settings", selection, selectionArgs);
                break;
            case SETTINGS_ID:
                // Segment 1 is the row id, bound as an argument: settings/4 deletes where _id is
                // "4".
                String rowID = uri.getPathSegments().get(1);
                count = db.delete("settings", "_id=?", new String[]{rowID});
                break;
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case SETTINGS:
                // A null selection updates every settings row.
                count = db.update("settings", values, selection, selectionArgs);
                break;
            case SETTINGS_ID:
                String rowId = uri.getPathSegments().get(1);
                count = db.update("settings", values, "_id=?", new String[]{rowId});
                break;
        }

        // A zero count, such as an update that matched no rows, sends no notification.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
