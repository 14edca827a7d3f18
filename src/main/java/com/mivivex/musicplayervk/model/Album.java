/*
 * Holds an album's id and title as Gson reads them from JSON, and implements Parcelable so albums
 * can travel in Intents and Bundles.
 */
package com.mivivex.musicplayervk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A VK audio album; the popular genre list reuses it with the genre id as id.
 */
public class Album implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    public Album(int id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, id then title; changing one order
     * without the other mixes the values up.
     */
    protected Album(Parcel in) {
        id = in.readInt();
        title = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild Album objects and arrays from a Parcel.
     */
    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
    }
}
