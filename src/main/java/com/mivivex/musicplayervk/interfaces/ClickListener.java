package com.mivivex.musicplayervk.interfaces;

import android.view.View;

/**
 * Callback for a click; the caller passes an id and the clicked view.
 */
public interface ClickListener {
    void onClick(int id, View view);
}
