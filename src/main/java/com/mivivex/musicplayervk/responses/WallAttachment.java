package com.mivivex.musicplayervk.responses;

import com.google.gson.annotations.SerializedName;
import com.mivivex.musicplayervk.model.Audio;

/**
 * audio is filled only when the attachment JSON has an "audio" key.
 */
public class WallAttachment {

    @SerializedName("type")
    public String type;

    @SerializedName("audio")
    public Audio audio;

    public Audio getAudio() {
        // Attachments of other types carry no audio: an empty one, whose url is null.
        return (audio == null) ? new Audio() : audio;
    }
}
