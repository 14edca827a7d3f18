/*
 * Holds the friend list read from the JSON "items" array, exposed through getItems and setItems
 * even though the field is named friends.
 */
package com.mivivex.musicplayervk.responses;

import com.google.gson.annotations.SerializedName;
import com.mivivex.musicplayervk.model.Friend;

import java.util.ArrayList;
import java.util.List;

public class ResponseFriend {
    @SerializedName("items")
    private List<Friend> friends;

    /**
     * Starting with an empty list means that if the JSON has no items key, getItems returns an
     * empty list, not null.
     */
    public ResponseFriend() {
    friends = new ArrayList<Friend>();
    }

    public List<Friend> getItems() {
        return friends;
    }

    public void setItems(List<Friend> items) {
        this.friends = items;
    }
}
