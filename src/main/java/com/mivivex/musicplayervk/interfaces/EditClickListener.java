package com.mivivex.musicplayervk.interfaces;

/**
 * Callback handing back the position of the album whose edit icon was tapped.
 */
public interface EditClickListener {
    void getEditResult(int position);
}
