package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import com.evernote.share.model.ShareInfo;

import java.io.Serializable;

/** A published note as the discovery service sends it, with its author and the viewer's marks. */
@Keep
public class NoteFeedsItem implements Serializable {
    public String noteGuid;
    /** Milliseconds. */
    public long publishTime;
    public String snapshotUrl;
    public int userId;
    public String userNickname;
    public String userAvatarUrl;
    public int likedCounter;
    public int savedCounter;
    public boolean hasLikedByViewer;
    public boolean hasSavedByViewer;
    public ShareInfo shareInfo;
}
