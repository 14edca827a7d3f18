/*
 * Top-level Gson holder whose only field takes the JSON "response" object; getResponse yields null
 * if the reply lacked that key.
 */
package com.mivivex.musicplayervk.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Otvet VK pri zaprose spiska alboma
 */

public class ResponseAlbumFromVK {

    @SerializedName("response")
    private ResponseAlbum response;

    public ResponseAlbum getResponse() {
        return response;
    }

    public void setResponse(ResponseAlbum response) {
        this.response = response;
    }
}
