// Stand-in for the Weibo share SDK (not served): no Weibo app is on the device, so sharing
// reports that it is not installed and a share ends cancelled.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/** Shares a message through the Weibo app, which is not on this device. */
public class WbShareHandler {
    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean isWbAppInstalled() {
        return false;
    }

    /** With no app to take the message, nothing is sent. */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
    }

    /** The result of a share that no app made: cancelled. */
    public void doResultIntent(Intent data, WbShareCallback callback) {
        callback.onCancel();
    }
}
