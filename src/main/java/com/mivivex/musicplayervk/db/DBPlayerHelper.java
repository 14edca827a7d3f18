/*
 * Opens the DBVK SQLite database at version 1 and, when the database is first created, builds a
 * single songs table with artist, title, duration and url columns.
 */
package com.mivivex.musicplayervk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBPlayerHelper extends SQLiteOpenHelper {
    // database version
    static final int DB_VERSION = 1;
    // database name
    static final String DB_NAME = "DBVK";
    static final String SONGS_TABLE = "songs";

    /**
     * The key column is named _id, which Android cursor adapters expect, and autoincrement keeps
     * ids from being reused after rows are deleted.
     */
    static final String SONG_ID = "_id";
    static final String SONG_ARTIST = "artist";
    static final String SONG_TITLE = "title";
    static final String SONG_DURATION = "duration";
    static final String SONG_URL = "url";

    public DBPlayerHelper(Context context) {
        // SQLiteOpenHelper opens the file lazily and calls onCreate only when the database does
        // not exist yet.
        super(context, DB_NAME, null, DB_VERSION);
    }

    // create table
    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_SONGS_TABLE = "create table " + SONGS_TABLE + " (" +
                SONG_ID + " integer primary key autoincrement, " + SONG_ARTIST + " text, " + SONG_TITLE + " text, " + SONG_DURATION + " integer, " + SONG_URL + " text);";
        db.execSQL(CREATE_SONGS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
