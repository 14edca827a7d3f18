/*
 * Gson target for a reply whose "items" array holds friend ids as integers; a null array reaches
 * callers as a new empty list, never as null.
 */
package com.mivivex.musicplayervk.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ResponseFriendIds {

    @SerializedName("items")
    private List<Integer> items;

    public ResponseFriendIds() {
        this.items = new ArrayList<>();
    }

    public List<Integer> getItems() {
        return (items == null) ? new ArrayList<Integer>() : items;
    }
}
