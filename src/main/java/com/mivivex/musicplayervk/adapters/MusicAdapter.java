/*
 * Shows songs in a RecyclerView, one item_audio card per Audio, with the title on one line and the
 * duration plus artist on the other. The song list and both listeners live in static fields. Every
 * MusicAdapter therefore shares the list passed to the most recent constructor call, and an
 * instance made with the no-argument constructor can still reach it through getSongs. Taps on a
 * card go to the item listener and taps on the settings icon go to the click listener, each with
 * the holder's current position.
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
import com.mivivex.musicplayervk.interfaces.ClickListener;
import com.mivivex.musicplayervk.interfaces.ItemClickListener;
import com.mivivex.musicplayervk.model.Audio;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Adapter used to show songs in RecyclerView
 */

public class MusicAdapter extends SelectableAdapter<MusicAdapter.ViewHolder> {
    private Context context;
    private static ArrayList<Audio> songs;
    private static ItemClickListener itemClickListener;    //used to handle a click on a song
    private static ClickListener clickListener;            //used to handle a click on the settings icon of each item

    public MusicAdapter(Context context, ArrayList<Audio> songs) {
        this.context = context;
        // This replaces the shared list for all instances. The list is stored by reference, so
        // songs the caller adds or removes show up in every adapter once it is notified.
        MusicAdapter.songs = songs;
    }

    public MusicAdapter() {

    }

    public void setOnItemClickListener(ItemClickListener itemClickListener){
        MusicAdapter.itemClickListener = itemClickListener;
    }
    public void setOnClickListener(ClickListener clickListener){
        MusicAdapter.clickListener = clickListener;
    }

    @Override
    public MusicAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_audio, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever songs are inserted or removed ahead
        // of it.
        return position;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int duration = songs.get(position).getDuration();
        // A zero duration drops the time prefix and shows only the artist, trimmed.
        if(duration!=0){
            String minutes = String.valueOf(TimeUnit.SECONDS.toMinutes(duration));
            // This computes the seconds left after whole minutes. For 125 seconds, minutes is 2
            // and seconds is 125 - 120 = 5, which is padded below to 05, giving "2:05 | artist".
            String seconds = String.valueOf(TimeUnit.SECONDS.toSeconds(duration)-
                    TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(duration)));
            if(seconds.length()==1){
                seconds = "0"+seconds;
            }
            holder.artist.setText(minutes+":"+seconds+" | "+songs.get(position).getArtist());
        }
        else{
            holder.artist.setText(songs.get(position).getArtist().trim());
        }
        holder.title.setText(songs.get(position).getTitle());

    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public ArrayList<Audio> getSongs() {
        return songs;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ImageView songImage;
        CardView cardView;
        TextView artist;
        TextView title;
        ImageView songSettings;


        public ViewHolder(View itemView) {
            super(itemView);
            songImage = (ImageView) itemView.findViewById(R.id.song_image);
            cardView = (CardView) itemView.findViewById(R.id.card_view_audio);
            artist = (TextView) itemView.findViewById(R.id.artist);
            title = (TextView) itemView.findViewById(R.id.title);
            songSettings = (ImageView) itemView.findViewById(R.id.song_settings);
            itemView.setOnClickListener(this);

            songSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onClick(getAdapterPosition(), view);
                }
            });

        }

        @Override
        public void onClick(View view) {
            itemClickListener.onItemClick(getAdapterPosition(), view);
        }
    }
}
