/*
 * A user record with id, first and last name and the photo_200 address, read through getters only;
 * Gson maps the JSON keys onto the private fields.
 */
package com.mivivex.musicplayervk.model;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user as stored in the "user" preferences; Friend reads the same fields from
 * friends.get.
 */
public class User {

    @SerializedName("id")
    private int id;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("photo_200")
    private String photo200;

    /**
     * Gson can also set these fields by reflection, which is how Friend gets real values even
     * though it passes zero and nulls here.
     */
    public User(int id, String firstName, String lastName, String photo200) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.photo200 = photo200;
    }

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
