package com.mivivex.musicplayervk.interfaces;

/**
 * Callback handing back the outcome code of an edit.
 */
public interface EditClickListener {
    void getEditResult(int result);
}
