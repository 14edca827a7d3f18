package com.mivivex.musicplayervk.model;

/**
 * A friend as friends.get returns it with the photo field; Gson fills User's fields.
 */
public class Friend extends User {

    /**
     * Gson uses this constructor, then overwrites the 0 and null values.
     */
    Friend() {
        super(0, null, null, null);
    }
}
