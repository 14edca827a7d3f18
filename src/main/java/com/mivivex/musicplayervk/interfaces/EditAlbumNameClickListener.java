/*
 * Callback passing an entered name string along with its target album.
 */
package com.mivivex.musicplayervk.interfaces;

import com.mivivex.musicplayervk.model.Album;

public interface EditAlbumNameClickListener {
    void editAlbumName(String name, Album album);
}
