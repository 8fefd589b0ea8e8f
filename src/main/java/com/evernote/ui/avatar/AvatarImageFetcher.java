package com.evernote.ui.avatar;

import com.evernote.client.AbstractAccount;

/** Shows the avatar of one account in avatar views. */
public class AvatarImageFetcher {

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
}
