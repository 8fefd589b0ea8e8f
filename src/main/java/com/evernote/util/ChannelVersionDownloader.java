/*
 * Downloads a small JSON file over HTTP, reads its version string with Gson and turns it into an
 * int, all on the thread that invokes call(). The value is written into the owner's channelVersion
 * field and also returned, so callers can read it from either place. Every failure path stores and
 * returns -1 instead of throwing: a non-200 status, an unusable body or an exception.
 */
package com.evernote.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

class ChannelVersionDownloader implements Callable {
    final AppNavigation owner;

    ChannelVersionDownloader(AppNavigation owner) {
        this.owner = owner;
    }

    @Override
    public Object call() throws Exception {
        HttpURLConnection urlConnection = null;
        AppNavigation.LOGGER.debug("Download channel info version file: https://update.example/public/android_voicenote/channel_version.json", null);
        // The outer try holds the connection so that the finally can disconnect it on every path.
        // Its catch covers the URL constructor, and the inner catch covers connecting and reading.
        try {
            try {
                URL url = new URL("https://update.example/public/android_voicenote/channel_version.json");
                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.connect();
                    int responseCode = urlConnection.getResponseCode();
                    if (responseCode == 200) {
                        InputStreamReader isr = new InputStreamReader(urlConnection.getInputStream());
                        Gson gson = new Gson();
                        AppNavigation.ChannelVersionFile channelInfo = gson.fromJson(isr, AppNavigation.ChannelVersionFile.class);
                        // Only a non-null body whose field a is all digits gets parsed. A digit
                        // string too large for an int makes parseInt throw, and the inner catch
                        // then sets -1.
                        if (channelInfo != null && TextUtils.isDigitsOnly(channelInfo.a)) {
                            this.owner.channelVersion = Integer.parseInt(channelInfo.a);
                            AppNavigation.LOGGER.debug("Download success: " + channelInfo.a, null);
                        } else {
                            this.owner.channelVersion = -1;
                            AppNavigation.LOGGER.debug("Download failed.", null);
                        }
                    } else {
                        AppNavigation.LOGGER.debug("Failed to retrieve channel info version file. HTTP response code: " + responseCode, null);
                        this.owner.channelVersion = -1;
                    }
                } catch (Exception e) {
                    DiagnosticsReporter.printStackIfDebug(e);
                    this.owner.channelVersion = -1;
                }
            } catch (Exception e) {
                DiagnosticsReporter.printStackIfDebug(e);
                this.owner.channelVersion = -1;
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return this.owner.channelVersion;
    }
}
