package com.mivivex.musicplayervk.interfaces;

/**
 * Callback for a removal, carrying the owner, album and track ids.
 */
public interface RemoveClickListener {
    void getRemoveResult(int id, String ownerId, String albumId, String trackId);
}
