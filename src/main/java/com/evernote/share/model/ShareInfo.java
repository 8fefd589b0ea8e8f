package com.evernote.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.Serializable;

/**
 * What one share carries to a channel: the link card (title, summary, target URL, thumbnail), or
 * an image or a file, plus the WeChat mini-program fields and where the share was started. It is
 * parsed from the web page's JSON and passed between screens as a Serializable extra, so the
 * bitmap and the file URI are transient.
 */
public class ShareInfo implements Serializable, Cloneable {

    /** Kinds of message: a link card, an image, a file. */
    public static final int MSG_TYPE_COMMON = 0;
    public static final int MSG_TYPE_IMG = 1;
    public static final int MSG_TYPE_FILE = 2;

    /** Screens a share can be started from. */
    public static final int FROM_EVER_HUB_NOTE_DETAIL = 1;
    public static final int FROM_PUBLIC_NOTE_DETAIL = 2;
    public static final int FROM_TOPIC_LIST = 3;
    public static final int FROM_USER_HOME_PAGE = 4;
    public static final int FROM_FOLLOW_LIST_NO_FANS = 5;

    public String title;
    public String summary;
    public String targetUrl;
    public String image;
    public String owner;
    public String imageLocalPath;
    public String weiboDescription;
    public byte[] thumbData;
    public transient Uri uri;
    private transient Bitmap bmp;

    public String wxMiniAppId;
    public int wxMiniAppType;
    public String wxMiniAppPath;
    public String wxMiniAppIcon;

    public boolean isActivityShare;

    public int msgType = MSG_TYPE_COMMON;
    public boolean displayMiniAppOnWxMsg;
    public int from;
    public boolean isClipper;
    public long publishTime;
    public String snapshotUrl;
    public String userNickname;
    public String userAvatarUrl;
    public int shareType;

    public ShareInfo() {
    }

    public ShareInfo(String title, String summary, String targetUrl) {
        this(title, summary, targetUrl, null, null);
    }

    public ShareInfo(String title, String summary, String targetUrl, String image, String owner) {
        this.title = title;
        this.summary = summary;
        this.targetUrl = targetUrl;
        this.image = image;
        this.owner = owner;
    }

    public Bitmap getBmp() {
        return bmp;
    }

    public void setBmp(Bitmap bmp) {
        this.bmp = bmp;
    }

    public boolean isMsgTypeCommon() {
        return msgType == MSG_TYPE_COMMON;
    }

    public boolean isMsgTypeImg() {
        return msgType == MSG_TYPE_IMG;
    }

    public boolean isMsgTypeFile() {
        return msgType == MSG_TYPE_FILE;
    }

    public void setMsgTypeToCommon() {
        msgType = MSG_TYPE_COMMON;
    }

    public boolean isDisplayMiniAppOnWxMsg() {
        return displayMiniAppOnWxMsg;
    }

    public void enableDisplayMiniAppOnWxMsg() {
        displayMiniAppOnWxMsg = true;
    }

    public void disableDisplayMiniAppOnWxMsg() {
        displayMiniAppOnWxMsg = false;
    }

    public void setFromEverHubNoteDetail() {
        from = FROM_EVER_HUB_NOTE_DETAIL;
    }

    public void setFromPublicNoteDetail() {
        from = FROM_PUBLIC_NOTE_DETAIL;
    }

    public void setFromTopicList() {
        from = FROM_TOPIC_LIST;
    }

    public void setFromUserHomePage() {
        from = FROM_USER_HOME_PAGE;
    }

    public void setFromFollowListNoFans() {
        from = FROM_FOLLOW_LIST_NO_FANS;
    }

    public void setIsClipper(boolean isClipper) {
        this.isClipper = isClipper;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public void setArticleInfo(String snapshotUrl, String userNickname, String userAvatarUrl) {
        this.snapshotUrl = snapshotUrl;
        this.userNickname = userNickname;
        this.userAvatarUrl = userAvatarUrl;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    /** A shallow copy, so one feed item's info can be adjusted for a share without changing it. */
    @Override
    public ShareInfo clone() {
        try {
            return (ShareInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
