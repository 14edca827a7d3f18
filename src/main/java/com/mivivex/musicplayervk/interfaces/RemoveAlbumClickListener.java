/*
 * Callback handing back a whole Album object rather than a position.
 */
package com.mivivex.musicplayervk.interfaces;

import com.mivivex.musicplayervk.model.Album;

public interface RemoveAlbumClickListener {
    void getRemoveAlbumResult(Album album);
}
