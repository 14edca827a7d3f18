package com.mivivex.musicplayervk.model;

/**
 * The signed-in user as stored in the "user" preferences.
 */
public class User {

    private int id;
    private String firstName;
    private String lastName;
    private String photo200;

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
