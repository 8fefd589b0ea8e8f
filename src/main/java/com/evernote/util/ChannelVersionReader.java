/*
 * Reads the bundled asset update/channel_version.json, parses it with Gson into
 * AppNavigation.ChannelVersionFile, and returns its digits-only field as an Integer. A missing
 * asset, bad JSON or a non-numeric field all give -1. It is a Callable, so it can run off the
 * calling thread.
 */
package com.evernote.util;

import android.text.TextUtils;

import com.evernote.Evernote;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

class ChannelVersionReader implements Callable<Integer> {
    /**
     * The navigation argument is not kept.
     */
    ChannelVersionReader(AppNavigation navigation) {}

    public Integer call() throws Exception {
        InputStream is = null;
        int channelVersion = -1;
        try {
            try {
                is = Evernote.getAppContext().getResources().getAssets().open("update/channel_version.json");
                StringBuilder content = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;
                // Lines are joined without separators, which JSON parsing tolerates.
                while ((line = reader.readLine()) != null) {
                    content.append(line);
                }
                String channelJson = content.toString();
                AppNavigation.ChannelVersionFile file = (AppNavigation.ChannelVersionFile) new com.google.gson.Gson().fromJson(channelJson, AppNavigation.ChannelVersionFile.class);
                // isDigitsOnly rejects signs and other characters; a digit string too long for an
                // int makes parseInt throw, and the catch turns that into -1.
                if (file != null && TextUtils.isDigitsOnly(file.a)) {
                    channelVersion = Integer.parseInt(file.a);
                    AppNavigation.LOG.debug("Local channel version is " + channelVersion, null);
                }
            } catch (Exception e) {
                DiagnosticsReporter.printStackIfDebug(e);
                channelVersion = -1;
            }
        } finally {
            if (is != null) {
                // An IOException from close is not caught here and leaves call() as its exception.
                is.close();
            }
        }
        return Integer.valueOf(channelVersion);
    }
}
