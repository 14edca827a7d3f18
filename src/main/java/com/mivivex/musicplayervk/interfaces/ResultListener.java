package com.mivivex.musicplayervk.interfaces;

/**
 * Callback reporting a success code, a message and a delay.
 */
public interface ResultListener {
    void getResult(int success, String message, long delay);
}
