package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.io.Serializable;

/** A user's public profile as the discovery service sends it. */
@Keep
public class CommonUserInfo implements Serializable {
    public int userId;
    public String encryptedUserId;
    public String nickname;
    public String avatarUrl;
    public String backgroundImageUrl;
    public String introduction;
    /** Milliseconds. */
    public long registerTime;
}
