package com.mivivex.musicplayervk.interfaces;

import android.view.View;

/**
 * Callback for an item click, given an id and the view.
 */
public interface ItemClickListener {
    void onItemClick(int id, View view);
}
