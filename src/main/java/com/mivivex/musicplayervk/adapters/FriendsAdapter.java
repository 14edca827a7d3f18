/*
 * Binds a list of Friend objects to item_friend rows for a RecyclerView. Each holder looks up its
 * photo and name views once, and each bind fills them from the friend at that position. Clicks go
 * from the row view to its holder, which passes the adapter position to the listener given through
 * setOnItemClickListener.
 */
package com.mivivex.musicplayervk.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivex.musicplayervk.R;
import com.mivivex.musicplayervk.interfaces.ItemClickListener;
import com.mivivex.musicplayervk.model.Friend;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter used to show friends in RecyclerView
 */
public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.ViewHolder> {

    private Context context;
    private List<Friend> friends;
    /**
     * Static, so one listener is shared by every FriendsAdapter and all its holders; setting it on
     * one adapter replaces it for the others.
     */
    private static ItemClickListener clickListener;      //used to handle a click on a friend

    public FriendsAdapter(Context context, List<Friend> friends) {
        this.context = context;
        this.friends = friends;
    }

    public void setOnItemClickListener(ItemClickListener clickListener) {
        FriendsAdapter.clickListener = clickListener;
    }

    @Override
    public FriendsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_friend, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Friend friend = friends.get(position);
        // Shows the first and last name joined by a single space.
        holder.name.setText(friend.getFirstName() + " " + friend.getLastName());
        // Picasso is asked to load only when there is a photo URL; a null or empty one leaves the
        // image view as it is.
        if (friend.getPhoto200() != null && !friend.getPhoto200().isEmpty()) {
            Picasso.with(context).load(friend.getPhoto200()).into(holder.photo);
        }
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView photo;
        TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.friend_photo);
            name = (TextView) itemView.findViewById(R.id.friend_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the item's current place in the data, which can differ from
            // the position it was bound at if the list changed since.
            clickListener.onItemClick(getAdapterPosition(), v);
        }
    }
}
