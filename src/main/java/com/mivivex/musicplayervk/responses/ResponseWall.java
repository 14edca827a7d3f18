/*
 * One page of wall posts: the total from the JSON "count" key and the posts from "items".
 */
package com.mivivex.musicplayervk.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResponseWall {
    @SerializedName("count")
    public Integer count;

    @SerializedName("items")
    public ArrayList<ResponseWallItem> items;

    /**
     * Starting empty keeps items non-null when the JSON omits it.
     */
    public ResponseWall() {
        this.items = new ArrayList<>();
    }

    /**
     * May return null when the JSON had no count, since an Integer field has no numeric default.
     */
    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public ArrayList<ResponseWallItem> getItems() {
        // Returns a fresh empty list if items is null; that list is not stored, so anything added
        // to it is lost.
        return (items == null) ? new ArrayList<>() : items;
    }

    public void setItems(ArrayList<ResponseWallItem> items) {
        this.items = items;
    }
}
