package com.mivivex.musicplayervk.model;

import com.google.gson.annotations.SerializedName;

/**
 * A friend as friends.get returns it with the photo field.
 */
public class Friend {

    @SerializedName("id")
    private int id;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("photo_200")
    private String photo200;

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoto200() {
        return photo200;
    }
}
