/*
 * Gson target for a reply whose "items" array holds albums; getItems returns a new empty list when
 * the JSON set "items" to null, so callers never get null.
 */
package com.mivivex.musicplayervk.responses;

import com.google.gson.annotations.SerializedName;
import com.mivivex.musicplayervk.model.Album;

import java.util.ArrayList;
import java.util.List;

public class ResponseAlbum {

    @SerializedName("items")
    private List<Album> items;

    public ResponseAlbum() {
        this.items = new ArrayList<>();
    }

    public List<Album> getItems() {
        return (items == null) ? new ArrayList<Album>() : items;
    }
}
