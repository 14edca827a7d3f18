/*
 * Exposes the songs table through a content provider under its own authority. onCreate builds the
 * helper, query and the static getAllData read the whole table, insert adds one row and returns
 * its item URI, and delete clears the table. Insert and delete both notify the content resolver.
 * The helper and the database handle live in static fields, so getAllData works only after the
 * system has created the provider.
 */
package com.mivivex.musicplayervk.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.Nullable;

public class PlayerContentProvider extends ContentProvider {


    // database
    static DBPlayerHelper dbHelper;
    static SQLiteDatabase db;

    // fields
    static final String AUTHORITY = "com.mivivex.musicplayervk.model.Audio";

    static final String SONGS_PATH = "songs";

    // Uri
    public static final Uri SONGS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + SONGS_PATH );

    // для всех  строк
    static final String SONGS_CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + SONGS_PATH;

    // для одной строки
    static final String SONGS_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + AUTHORITY + "." + SONGS_PATH;

    // UriMatcher
    // общий Uri
    static final int URI_SONGS = 1;

    // Uri с указанным ID
    static final int URI_SONGS_ID = 2;

    // описание и создание UriMatcher
    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, SONGS_PATH, URI_SONGS);
        // The # wildcard matches only digits, so songs/5 maps to URI_SONGS_ID while songs/abc
        // matches neither pattern.
        uriMatcher.addURI(AUTHORITY, SONGS_PATH + "/#", URI_SONGS_ID);
    }

    //context
    private Context context;

    public PlayerContentProvider() {
    }

    @Override
    public boolean onCreate() {
        context = getContext();
        dbHelper = new DBPlayerHelper(context);
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(DBPlayerHelper.SONGS_TABLE, null, null, null, null, null, null);
        // This ties the cursor to the songs URI, so whoever holds it is told of changes notified
        // under that URI.
        cursor.setNotificationUri(context.getContentResolver(), SONGS_CONTENT_URI);
        return cursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        String resultType = null;
        switch (uriMatcher.match(uri)) {
            case URI_SONGS:
                resultType = SONGS_CONTENT_TYPE;
                break;

            case URI_SONGS_ID:
                resultType = SONGS_CONTENT_ITEM_TYPE;
                break;
        }
        // Any URI outside the two registered patterns yields null.
        return resultType;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Only the directory URI accepts inserts; a row URI such as songs/5 throws.
        if (uriMatcher.match(uri) != URI_SONGS)
            throw new IllegalArgumentException("Wrong URI: " + uri);

        db = dbHelper.getWritableDatabase();
        long rowID = db.insert(DBPlayerHelper.SONGS_TABLE, null, contentValues);
        // For a new row with id 7 this gives .../songs/7. A failed insert makes SQLite return -1,
        // which gives .../songs/-1.
        Uri resultUri = ContentUris.withAppendedId(SONGS_CONTENT_URI, rowID);

        // notify
        context.getContentResolver().notifyChange(resultUri, null);
        return resultUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int cnt;
        db = dbHelper.getWritableDatabase();
            // This removes every row of the songs table; the given URI and selection do not narrow
            // it.
            cnt = db.delete(DBPlayerHelper.SONGS_TABLE, null, null);
        context.getContentResolver().notifyChange(uri, null);
        return cnt;
    }

    public static Cursor getAllData() {
        db = dbHelper.getWritableDatabase();
        return db.query(DBPlayerHelper.SONGS_TABLE, null, null, null, null, null, null);
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
