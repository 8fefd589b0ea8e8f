/*
 * Holds the app id and account id for a mini program session. When no account id is passed, it
 * uses the current account's user id converted to text. The static block runs once, when the class
 * loads, with the class's simple name.
 */
package com.evernote.sharing.wechatminiprogram;

import android.content.Context;
import android.text.TextUtils;

import app.text.TextHelpers;

import com.evernote.util.AppLocator;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class MiniProgramSession {
    static {
        String simpleName = MiniProgramSession.class.getSimpleName();
        TextHelpers.newCheckedInstance(simpleName, "tag", simpleName, null);
    }

    private String appId;
    private static final String socketTimeoutName = SocketTimeoutException.class.getName();
    private static final String unknownHostName = UnknownHostException.class.getName();
    private String accountId;


    public MiniProgramSession(final Context context, String appId, boolean resetOldAuth, String accountId) {
        this.appId = appId;
        // TextUtils.isEmpty treats null and "" the same, so either one falls back to the account
        // manager's user id.
        this.accountId = TextUtils.isEmpty(accountId) ? String.valueOf(AppLocator.accountManager().getAccount().getInfo().getUserId()) : accountId;
    }

}
