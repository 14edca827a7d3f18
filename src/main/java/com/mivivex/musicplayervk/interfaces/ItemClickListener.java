package com.mivivex.musicplayervk.interfaces;

import android.view.View;

/**
 * Callback for an item click, given the item's position and the view.
 */
public interface ItemClickListener {
    void onItemClick(int position, View view);
}
