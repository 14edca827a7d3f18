/*
 * Gson wrapper mapping the JSON "response" key to a ResponseFriendIds; no default is set, so
 * getResponse may return null.
 */
package com.mivivex.musicplayervk.responses;

import com.google.gson.annotations.SerializedName;

public class ResponseFriendIdsFromVK {
    @SerializedName("response")
    private ResponseFriendIds response;

    public ResponseFriendIds getResponse() {
        return response;
    }

    public void setResponse(ResponseFriendIds response) {
        this.response = response;
    }
}
