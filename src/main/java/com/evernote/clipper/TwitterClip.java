/*
 * Builds a clip record for a URL, first resolving a tweet URL to the page it links to. For such
 * URLs the constructor makes a blocking request to Twitter's oEmbed endpoint and takes the first
 * suitable link in the tweet's text. It then adds a missing scheme and, in one case, re-encodes
 * query values. The final URL and its host, as cacheKey, are stored. getSourceUrl returns that
 * URL, and getClipContent passes it to WebClipUtils.getUserAgent.
 */
package com.evernote.clipper;

import static app.text.TextHelpers.concatTwo;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class TwitterClip extends ClipRecord {
    protected final String url;
    protected final String cacheKey;

    public TwitterClip(AbstractAccount account, String noteGuid, String noteLinkedNb, String noteTitle, ClipRecord.ClipMode clipType, String url) {
        super(account, noteGuid, noteLinkedNb, noteTitle, clipType);
        if (UrlUtils.isTwitterUrl(url)) {
            // The tweet id is everything after the last '/', so a query string after it stays part
            // of the id, and a trailing slash gives an empty id.
            String id = url.substring(url.lastIndexOf("/") + 1);
            String tweet = null;

            try {
                URL twitterAPI = new URL("https://api.twitter.com/1/statuses/oembed.json?id=" + id);
                BufferedReader in = null;

                // The request runs on the calling thread; Android throws
                // NetworkOnMainThreadException if this constructor runs on the main thread.
                HttpURLConnection h = (HttpURLConnection) twitterAPI.openConnection();

                StringBuilder json = new StringBuilder("");
                String inputLine;

                try {
                    in = new BufferedReader(new InputStreamReader(h.getInputStream()));
                    while ((inputLine = in.readLine()) != null) {
                        json.append(inputLine);
                    }

                    JSONObject jo = new JSONObject(json.toString());

                    StringBuilder html = new StringBuilder(jo.getString("html"));
                    String p = "<p>";
                    int indexOfP = html.indexOf(p);

                    // Takes the text from the first "<p>" up to the first "</p>", keeping the
                    // opening tag. If either tag is missing, substring throws, the outer catch
                    // logs it, tweet stays null and the original URL is kept.
                    tweet = html.substring(indexOfP, html.indexOf("</p>"));
                } catch (IOException ex) {
                    ex.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ex) {
                        }
                    }
                }
            } catch (Exception e) {
                UrlUtils.LOG.debug("Error getting tweet content", e);
            }

            String longUrl = url;

            if (tweet != null && !tweet.isEmpty()) {
                // use the first link in the tweet that is not a user or a hash tag

                Pattern linkPattern = Pattern.compile("<a[^>]+href=\"([^\"]+)\"[^>]*>([^<]+)</a>");
                Matcher matcher = linkPattern.matcher(tweet);

                // Links are checked in order and the first one that is not a mention or hashtag
                // wins; if none qualifies, longUrl keeps the tweet URL.
                while (matcher.find()) {
                    String hrefTarget = matcher.group(1);
                    String displayText = matcher.group(2);

                    UrlUtils.LOG.debug(hrefTarget, null);
                    UrlUtils.LOG.debug(displayText, null);

                    // exclude hash tag, user info
                    if (displayText.startsWith("@") || displayText.startsWith("#")) {
                        continue;
                    }

                    // for pic.twitter.com the display text is used, otherwise the link target
                    if (displayText.contains("pic.twitter.com")) {
                        longUrl = displayText;
                    } else {
                        longUrl = hrefTarget;
                    }
                    break;
                }
            }

            url = longUrl;
        }

        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            url = concatTwo("http://", url);
        }

        Context cxt = Evernote.getAppContext();
        try {
            // Only a URL containing "==" enters the re-encoding branch below; every other URL
            // passes through unchanged.
            if (url.contains("==")) {
                throw new URISyntaxException(url, "==");
            }
        } catch (URISyntaxException | IllegalArgumentException e) {
            // Even then, re-encoding happens only when this secure setting reads 1; otherwise the
            // URL is kept as is.
            int state = Settings.Secure.getInt(cxt.getContentResolver(), "accessibility_script_injection", 0);
            if (state == 1) {
                int queryStart = url.indexOf('?');
                if (queryStart != -1) {
                    int queryOffset = queryStart + 1;
                    String[] pairs = url.substring(queryOffset).split("&");
                    for (int i = 0; i != pairs.length; i++) {
                        final String pair = pairs[i];
                        int equalsIndex = pair.indexOf('=');
                        // re-encode the value of parameters that contain more than one '='
                        if (equalsIndex != pair.lastIndexOf('=')) {
                            // For "a=b==&c=d" the first '=' is at 1 and the last at 4, so the key
                            // is "a=", the value "b==" is encoded to "b%3D%3D", and the query
                            // becomes "a=b%3D%3D&c=d"; pairs with zero or one '=' stay unchanged.
                            String key = pair.substring(0, equalsIndex + 1);
                            String encode;
                            try {
                                encode = URLEncoder.encode(pair.substring(equalsIndex + 1), "UTF-8");
                            } catch (UnsupportedEncodingException uee) {
                                throw new AssertionError("All Java implementations support UTF-8");
                            }
                            pairs[i] = concatTwo(key, encode);
                        }
                    }
                    String slice = TextUtils.join("&", pairs);
                    // The result is everything up to and including the '?' followed by the
                    // rejoined pairs.
                    url = url.substring(0, queryOffset) + slice;
                }
            }
        }
        this.url = url;
        // cacheKey is only the host, so clips of different pages on the same host share it.
        this.cacheKey = WebClipUtils.getHost(url);
    }

    @Override
    public String getSourceUrl() {
        return url;
    }

    @Nullable
    @Override
    public String getClipContent() {
        return WebClipUtils.getUserAgent(url);
    }

}
