package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import com.evernote.share.model.ShareInfo;

import java.util.List;

/**
 * A user's public home page as the discovery service sends it: the user, a page of their published
 * notes, whether more follow, and what sharing the page shows.
 */
@Keep
public class UserHomePageInfo {
    /** The request's outcome; commonCode "USER_INACTIVE" marks a deactivated user. */
    public CommonResponse commonResponse;
    public BlogUser blogUser;
    public List<NoteFeedsItem> blogNote;
    public boolean hasMoreNote;
    public ShareInfo shareInfo;

    @Keep
    public static class CommonResponse {
        public String commonCode;
    }
}
