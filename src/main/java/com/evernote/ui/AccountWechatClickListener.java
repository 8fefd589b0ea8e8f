/*
 * Handles clicks on the WeChat account preference, and the constructor flag chooses between
 * disconnecting and connecting. Both paths first pass the network check and show dialog 8.
 * Disconnecting then shows dialog 9, while connecting marks the fragment as awaiting a bind and
 * starts the WeChat login with the fragment's activity as progress host. Each path logs its own
 * analytics event.
 */
package com.evernote.ui;

import android.preference.Preference;

import com.evernote.client.analytics.EventTracker2;
import com.obnevio.voicenote.wxapi.HostProvider;
import com.obnevio.voicenote.wxapi.ProgressHost;
import com.obnevio.voicenote.wxapi.WechatLoginManager;

class AccountWechatClickListener
        implements Preference.OnPreferenceClickListener {
    final AccountInfoPreferenceFragment fragment;
    final boolean disconnect;

    AccountWechatClickListener(AccountInfoPreferenceFragment fragment, boolean disconnect) {
        this.fragment = fragment;
        this.disconnect = disconnect;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (AccountInfoPreferenceFragment.checkNetworkUnavailable(this.fragment)) {
            // False is returned here and at the end, so the click is never reported as consumed.
            return false;
        }
        this.fragment.activity.showDialog(8);
        if (this.disconnect) {
            this.fragment.activity.showDialog(9);
            EventTracker2.track("account_login", "click_wechat_disconnect", "setting_page", null);
        } else {
            // Set before the login launches so the fragment can recognise the result as a bind
            // request.
            this.fragment.wechatBindRequested = true;
            new WechatLoginManager(null).launchWechatLogin(new HostProvider(){

                @Override
                public ProgressHost getHost() {
                    // The host is looked up each time getHost is called rather than captured at
                    // launch.
                    return AccountWechatClickListener.this.fragment.activity;
                }
            });
            EventTracker2.track("account_login", "click_wechat_connect", "setting_page", null);
        }
        return false;
    }

}
