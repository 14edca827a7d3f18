package com.mivivex.musicplayervk.interfaces;

/**
 * Callback for a save, carrying the song's position, url, artist and title.
 */
public interface SaveResultListener {
    void getSaveResult(int position, String url, String artist, String title);
}
