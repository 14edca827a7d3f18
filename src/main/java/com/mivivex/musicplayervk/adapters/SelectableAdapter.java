package com.mivivex.musicplayervk.adapters;

import android.support.v7.widget.RecyclerView;

/**
 * Base of the song list adapter.
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
}
