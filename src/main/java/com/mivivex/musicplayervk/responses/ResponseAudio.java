/*
 * Gson target for a reply with a track count and an "items" array of tracks; the count is read but
 * never exposed, and a null items array reaches callers as a new empty list.
 */
package com.mivivex.musicplayervk.responses;

import com.google.gson.annotations.SerializedName;
import com.mivivex.musicplayervk.model.Audio;

import java.util.ArrayList;

public class ResponseAudio {

    @SerializedName("count")
    private Integer count;

    @SerializedName("items")
    private ArrayList<Audio> items;

    public ResponseAudio() {
        this.items = new ArrayList<>();
    }

    public ArrayList<Audio> getItems() {
        return (items == null) ? new ArrayList<Audio>() : items;
    }
}
