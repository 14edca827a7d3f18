/*
 * Replaces the track rows behind MainActivity.CONTENT_URI with the given list on a background
 * thread: it first deletes every row, then inserts one row per Audio with artist, title, duration
 * and url. Only the first list argument is read.
 */
package com.mivivex.musicplayervk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.mivivex.musicplayervk.activities.MainActivity;
import com.mivivex.musicplayervk.model.Audio;

import java.util.ArrayList;

public class SaveMusicListTask extends AsyncTask<ArrayList<Audio>, Void, Void> {

    private Context context;

    public SaveMusicListTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(ArrayList<Audio>... params) {
        Log.i(MainActivity.TAG, "doInBackground()");
        context.getContentResolver().delete(MainActivity.CONTENT_URI, null, null);
        // One ContentValues is reused; each pass overwrites the same four keys before inserting.
        ContentValues contentValues = new ContentValues();
        for (Audio audio : params[0]) {
            contentValues.put("artist", audio.getArtist());
            contentValues.put("title", audio.getTitle());
            contentValues.put("duration", audio.getDuration());
            contentValues.put("url", audio.getUrl());
            context.getContentResolver().insert(MainActivity.CONTENT_URI, contentValues);
        }
        return null;
    }
}
