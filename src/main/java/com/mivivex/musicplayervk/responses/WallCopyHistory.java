/*
 * One reposted original inside a wall post, carrying only its "attachments" array; the list starts
 * empty, and getAttachments substitutes a new empty list for null, as ResponseWallItem does.
 */
package com.mivivex.musicplayervk.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WallCopyHistory {

    @SerializedName("attachments")
    public List<WallAttachment> attachments;

    public WallCopyHistory() {
        this.attachments = new ArrayList<>();
    }

    public List<WallAttachment> getAttachments() {
        return (attachments == null) ? new ArrayList<>() : attachments;
    }

    public void setAttachments(List<WallAttachment> attachments) {
        this.attachments = attachments;
    }

}
