/*
 * Holds a user's public profile together with the follower, following, liked, saved and publish
 * counts of their home page. convertFromCommonUserInfo builds one from a bare profile by copying
 * its seven profile fields and leaving the counts at their Java defaults.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

/** A profile with the counts shown on the user's home page. */
@Keep
public class BlogUser extends CommonUserInfo {
    public int followedCounter;
    public int followingCounter;
    public int likedCounter;
    public int savedCounter;
    public int publishCounter;

    public int getFollowedCounter() {
        return followedCounter;
    }

    public int getFollowingCounter() {
        return followingCounter;
    }

    public int getLikedCounterCounter() {
        return likedCounter;
    }

    /** The profile alone, with every count 0. */
    public static BlogUser convertFromCommonUserInfo(CommonUserInfo info) {
        // Fields are copied one by one, so a field added to CommonUserInfo keeps its default here
        // until it is listed.
        BlogUser user = new BlogUser();
        user.userId = info.userId;
        user.encryptedUserId = info.encryptedUserId;
        user.nickname = info.nickname;
        user.avatarUrl = info.avatarUrl;
        user.backgroundImageUrl = info.backgroundImageUrl;
        user.introduction = info.introduction;
        user.registerTime = info.registerTime;
        return user;
    }
}
