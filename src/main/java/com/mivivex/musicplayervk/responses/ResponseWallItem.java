/*
 * One wall post, reduced to the reposted originals under "copy_history" and the post's own
 * "attachments"; both lists start empty, and each getter returns an empty list instead of null.
 */
package com.mivivex.musicplayervk.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ResponseWallItem {


    @SerializedName("copy_history")
    public List<WallCopyHistory> copyHistory;

    @SerializedName("attachments")
    public List<WallAttachment> attachments;

    public ResponseWallItem() {
        // Attachments can sit directly on the post or one level down inside each WallCopyHistory
        // entry, so readers must walk both.
        this.copyHistory = new ArrayList<>();
        this.attachments = new ArrayList<>();
    }

    public List<WallCopyHistory> getCopyHistory() {
        // The empty fallback is a new list on each call and is never written back to the field.
        return (copyHistory == null) ? new ArrayList<>() : copyHistory;
    }

    public void setCopyHistory(List<WallCopyHistory> copyHistory) {
        this.copyHistory = copyHistory;
    }

    public List<WallAttachment> getAttachments() {
        return (attachments == null) ? new ArrayList<>() : attachments;
    }

    public void setAttachments(List<WallAttachment> attachments) {
        this.attachments = attachments;
    }
}
