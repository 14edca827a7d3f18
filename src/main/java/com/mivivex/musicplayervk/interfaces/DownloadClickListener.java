/*
 * Callback for a download tap, given an id and the tapped view.
 */
package com.mivivex.musicplayervk.interfaces;

import android.view.View;

public interface DownloadClickListener {
    void onDownloadClick(int id, View view);
}
