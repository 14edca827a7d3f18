package com.mivivex.musicplayervk.interfaces;

/**
 * Callback for a song menu choice: the song's position, the VK method to run and the owner id.
 */
public interface ResultListener {
    void getResult(int position, String methodName, long ownerId);
}
