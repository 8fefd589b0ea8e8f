/*
 * Downloads a JSON list over HTTP when run as a Callable and parses it with Gson into a List,
 * using the type supplied by ListTypeAdapterToken. The constructor ignores its argument. A non-200
 * response or any exception leaves the result null, so callers must handle a null return.
 */
package com.evernote.util;

import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

class ChannelInfoFetcher implements Callable {

  ChannelInfoFetcher(AppNavigation navigation) {
  }

  @Override
  public Object call() throws Exception {
    List anoItems = null;
    String urlChannelInfo = "https://update.example/public/android_voicenote/channel_detail.json";
    AppNavigation.LOG.debug("Download channel info detail file: " + urlChannelInfo, null);
    HttpURLConnection uc = null;
    try {
      URL url = new URL(urlChannelInfo);
      uc = (HttpURLConnection) url.openConnection();
      uc.connect();
      int code = uc.getResponseCode();
      if (code == 200) {
        InputStreamReader ir = new InputStreamReader(uc.getInputStream());
        com.google.gson.Gson gson = new com.google.gson.Gson();
        Type type = new ListTypeAdapterToken(null).getType();
        anoItems = (List) gson.fromJson(ir, type);
      } else {
        AppNavigation.LOG.debug("Failed to retrieve channel info detail file. HTTP response code: " + code, null);
      }
    } catch (Exception e) {
      DiagnosticsReporter.printStackIfDebug(e);
    } finally {
      // Runs after success and failure alike, so the connection is released even when parsing
      // throws.
      if (uc != null)
        uc.disconnect();
    }
    return anoItems;
  }
}
