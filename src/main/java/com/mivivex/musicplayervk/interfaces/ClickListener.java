package com.mivivex.musicplayervk.interfaces;

import android.view.View;

/**
 * Callback for a click on a row's settings icon; the caller passes the row's position and the view.
 */
public interface ClickListener {
    void onClick(int position, View view);
}
