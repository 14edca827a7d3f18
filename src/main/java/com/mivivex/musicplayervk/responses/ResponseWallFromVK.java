/*
 * Top wrapper for a wall reply; getResponse replaces a null body with an empty ResponseWall, so
 * callers can chain getItems without a null check.
 */
package com.mivivex.musicplayervk.responses;

import com.google.gson.annotations.SerializedName;

public class ResponseWallFromVK {

    @SerializedName("response")
    public ResponseWall response;

    public ResponseWall getResponse() {
        return (response == null) ? new ResponseWall() : response;
    }

    public void setResponse(ResponseWall response) {
        this.response = response;
    }
}
