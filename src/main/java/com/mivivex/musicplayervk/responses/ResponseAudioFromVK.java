/*
 * Single-field wrapper with no @SerializedName, so by default Gson matches the JSON key by the
 * field name response.
 */
package com.mivivex.musicplayervk.responses;

/**
 * Otvet VK pri zaprose audio
 */

public class ResponseAudioFromVK {
    private ResponseAudio response;

    public ResponseAudio getResponse() {
        return response;
    }

    public void setResponse(ResponseAudio response) {
        this.response = response;
    }
}
