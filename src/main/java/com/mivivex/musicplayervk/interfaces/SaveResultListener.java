package com.mivivex.musicplayervk.interfaces;

/**
 * Callback for a save, carrying the owner, album and track ids.
 */
public interface SaveResultListener {
    void getSaveResult(int result, String ownerId, String albumId, String trackId);
}
