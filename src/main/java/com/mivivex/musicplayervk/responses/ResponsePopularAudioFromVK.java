/*
 * Wraps a reply whose "response" value is itself a JSON array of Audio items, not an object with
 * an items list inside.
 */
package com.mivivex.musicplayervk.responses;

import com.google.gson.annotations.SerializedName;
import com.mivivex.musicplayervk.model.Audio;

import java.util.ArrayList;
import java.util.List;

public class ResponsePopularAudioFromVK {

    @SerializedName("response")
    private List<Audio> response;

    /**
     * Because of this empty list, getResponse returns an empty list rather than null when the
     * reply lacks the key.
     */
    public ResponsePopularAudioFromVK() {
        response = new ArrayList<>();
    }

    public List<Audio> getResponse() {
        return response;
    }

    public void setResponse(List<Audio> response) {
        this.response = response;
    }
}
