package com.evernote.ui.avatar;

import com.evernote.client.AbstractAccount;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Shows the avatar of one account in avatar views. */
public class AvatarImageFetcher {

    /**
     * How often each picture was dropped in this run, by url: the loads key their cached copies on
     * it, so that a dropped picture is fetched again.
     */
    private static final Map<String, Integer> versions = new ConcurrentHashMap<>();

    private final AbstractAccount account;

    private AvatarImageFetcher(AbstractAccount account) {
        this.account = account;
    }

    public static AvatarImageFetcher forAccount(AbstractAccount account) {
        return new AvatarImageFetcher(account);
    }

    public void load(AvatarImageView view) {
        view.loadAvatar(account.getSessionInfo().getAvatarUrl());
    }

    /** Drops the cached copies of the picture at [url] (it changed on the service). */
    public void invalidate(String url) {
        versions.merge(url, 1, Integer::sum);
    }

    static int versionOf(String url) {
        Integer version = versions.get(url);
        return version == null ? 0 : version;
    }
}
