/*
 * Feeds a list of albums into a RecyclerView, inflating one item_package card per album and
 * showing only its title. Taps are reported by position: a tap on the card goes to the item click
 * listener, and a tap on the edit icon goes to the edit listener. Both listeners are static, so
 * every AlbumAdapter instance shares them and the most recent setter wins. Each listener must be
 * set before the first tap.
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
import com.mivivex.musicplayervk.interfaces.EditClickListener;
import com.mivivex.musicplayervk.interfaces.ItemClickListener;
import com.mivivex.musicplayervk.model.Album;

import java.util.List;

/**
 * Adapter used to show albums in RecyclerView
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {

    private Context context;
    private List<Album> packages;
    private static ItemClickListener clickListener;      //used to handle a click on an album
    private static EditClickListener editClickListener;  //used to handle a click on the edit icon

    public AlbumAdapter(Context context, List<Album> packages) {
        this.context =context;
        this.packages = packages;
    }

    public void setOnItemClickListener(ItemClickListener clickListener){
        AlbumAdapter.clickListener = clickListener;
    }
    public void setOnClickListener(EditClickListener clickListener){
       AlbumAdapter.editClickListener = clickListener;
    }


    @Override
    public AlbumAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_package, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the title is bound here. A recycled holder gets its new title, and the image, card
        // and edit views are not touched.
        holder.song.setText(packages.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        // The list is kept by reference, so changes the caller makes to it appear only after the
        // adapter is notified.
        return packages.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView packageImage;
        CardView cardView;
        TextView song;
        ImageView edit;


        public ViewHolder(View itemView) {
            super(itemView);
            packageImage = (ImageView) itemView.findViewById(R.id.package_image);
            cardView = (CardView) itemView.findViewById(R.id.card_view_package);
            song = (TextView) itemView.findViewById(R.id.package_name);
            edit = (ImageView) itemView.findViewById(R.id.ic_edit);
            itemView.setOnClickListener(this);

            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the holder's current position, which is
                    // RecyclerView.NO_POSITION (-1) while a layout update is pending, so the
                    // listener may receive -1.
                    editClickListener.getEditResult(getAdapterPosition());
                }
            });
        }

        @Override
        public void onClick(View v) {
            clickListener.onItemClick(getAdapterPosition(), v);
        }
    }
}
