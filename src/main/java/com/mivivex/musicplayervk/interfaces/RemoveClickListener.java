package com.mivivex.musicplayervk.interfaces;

/**
 * Callback for removing a downloaded song, carrying its position, artist, title and file path.
 */
public interface RemoveClickListener {
    void getRemoveResult(int position, String artist, String title, String url);
}
