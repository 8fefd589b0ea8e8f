/*
 * Each referrer broadcast is stored as one raw string in a private preference file, replacing the
 * last one. getReferrerParams splits it into name and value pairs on each read.
 */
package com.evernote.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives the store's install referrer ("com.android.vending.INSTALL_REFERRER") and keeps its
 * parameters, e.g. {@code utm_source=x&message=y}, for later reads.
 */
public class ReferralTrackingReceiver extends BroadcastReceiver {

    private static final String PREFS_NAME = "referral_tracking";
    private static final String KEY_REFERRER = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing or empty extra is ignored, so the referrer saved before stays.
        String referrer = intent.getStringExtra(KEY_REFERRER);
        if (!TextUtils.isEmpty(referrer)) {
            prefs(context).edit().putString(KEY_REFERRER, referrer).apply();
        }
    }

    /** The parameters of the saved referrer, or null when none was received. */
    public static Map<String, String> getReferrerParams(Context context) {
        String referrer = prefs(context).getString(KEY_REFERRER, null);
        if (TextUtils.isEmpty(referrer)) {
            return null;
        }
        // The "?" makes the whole string a query: "utm_source=x&message=y" gives {utm_source=x,
        // message=y}, and a repeated name keeps its first value.
        Uri uri = Uri.parse("?" + referrer);
        Map<String, String> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
