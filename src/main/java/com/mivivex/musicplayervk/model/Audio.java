/*
 * A plain data holder that Gson fills from VK audio JSON through the @SerializedName keys, with
 * setters so code can also build or change a track itself.
 */
package com.mivivex.musicplayervk.model;

import com.google.gson.annotations.SerializedName;

/**
 * A VK audio track; duration is in seconds, and for downloaded files the url is the file path.
 */
public class Audio {

    /**
     * id and owner_id are read as long, so values beyond the int range still fit.
     */
    @SerializedName("id")
    private long id;

    @SerializedName("owner_id")
    private long ownerId;

    @SerializedName("artist")
    private String artist;

    @SerializedName("title")
    private String title;

    @SerializedName("duration")
    private int duration;

    /**
     * Stays null when the JSON has no url key.
     */
    @SerializedName("url")
    private String url;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
