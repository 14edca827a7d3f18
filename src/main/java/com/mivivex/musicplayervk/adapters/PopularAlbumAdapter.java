/*
 * Shows albums in a RecyclerView using the item_popular_package card and binds only each album's
 * title. A tap anywhere on a card calls the static item click listener with the holder's current
 * adapter position. That listener is shared by all instances of this adapter, is separate from
 * AlbumAdapter's, and must be set before the first tap.
 */
package com.mivivex.musicplayervk.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivex.musicplayervk.R;
import com.mivivex.musicplayervk.interfaces.ItemClickListener;
import com.mivivex.musicplayervk.model.Album;

import java.util.List;

/**
 * Adapter used to show albums in RecyclerView
 */

public class PopularAlbumAdapter extends RecyclerView.Adapter<PopularAlbumAdapter.ViewHolder> {
    private Context context;
    private List<Album> packages;
    private static ItemClickListener clickListener;      //used to handle a click on an album

    public PopularAlbumAdapter(Context context, List<Album> packages) {
        this.context =context;
        this.packages = packages;
    }

    public void setOnItemClickListener(ItemClickListener clickListener){
        PopularAlbumAdapter.clickListener = clickListener;
    }



    @Override
    public PopularAlbumAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_popular_package, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the name view is set; the image and card views are left as inflated.
        holder.song.setText(packages.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        // This counts the list passed in by reference, so callers must notify the adapter after
        // changing it.
        return packages.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView packageImage;
        CardView cardView;
        TextView song;


        public ViewHolder(View itemView) {
            super(itemView);
            packageImage = (ImageView) itemView.findViewById(R.id.popular_package_image);
            cardView = (CardView) itemView.findViewById(R.id.card_view_popular_package);
            song = (TextView) itemView.findViewById(R.id.popular_package_name);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The position is RecyclerView.NO_POSITION (-1) if the tap lands while the adapter is
            // updating.
            clickListener.onItemClick(getAdapterPosition(), v);
        }
    }
}
