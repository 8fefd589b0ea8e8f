/*
 * Downloads an update-description XML, keeps the one release entry that best fits the running
 * Android version, and exposes its version code, build number and URL. The constructor does the
 * whole HTTP fetch and parse synchronously and throws on a non-200 response or a parse error.
 * Callers therefore run it off the main thread, directly or through checkAutoUpdate, whose Single
 * defers the work until subscription. Static helpers compare a fetched version with the installed
 * package, rate-limit checks with the LastUpdateCheck preference, and report whether an update URL
 * is configured.
 */
package com.evernote.common.util;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.evernote.buildprops.ReleaseProperties;
import com.evernote.buildprops.ReleaseProperties.InfoKey;
import com.evernote.buildprops.ReleaseProperties.PropertyKey;
import com.evernote.logging.tagged.TaggedLogger;

import io.reactivex.Single;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AutoUpdate {
    private UpdateRelease bestRelease;

    /**
     * Builds a non-validating, non-namespace-aware parser with DOCDECL processing off and relaxed
     * mode on, so loosely formed markup still parses; a factory failure becomes an IOException.
     */
    public class UpdateXmlParser {
        private XmlPullParserFactory factory;

        public UpdateXmlParser() throws IOException {
            try {
                this.factory = XmlPullParserFactory.newInstance();
                this.factory.setValidating(false);
                this.factory.setNamespaceAware(false);
                this.factory.setFeature("http://xmlpull.org/v1/doc/features.html#process-docdecl", false);
                this.factory.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
            } catch (XmlPullParserException e) {
                TaggedLogger.Companion.error(e, "Failed to construct parser.");
                throw new IOException(e.toString());
            }
        }

        public XmlPullParser createParser() throws XmlPullParserException {
            return this.factory.newPullParser();
        }
    }

    private static class UpdateRelease {
        private String buildNumber;
        private int minApi;
        private String platform;
        private String updateUrl;
        private int versionCode;
        private String versionName;

        /**
         * versionName starts as "0.0.0" and versionCode and minApi as 0; the parse loop overwrites
         * versionName with the attribute even when that attribute is absent.
         */
        private UpdateRelease() {
            this.platform = null;
            this.versionName = "0.0.0";
            this.versionCode = 0;
            this.minApi = 0;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("entry: platform=");
            sb.append(this.platform);
            sb.append(" minApi=");
            sb.append(this.minApi);
            sb.append(" versionName=");
            sb.append(this.versionName);
            sb.append(" versionCode=");
            sb.append(this.versionCode);
            sb.append(" url=");
            sb.append(this.updateUrl);
            return sb.toString();
        }
    }

    /**
     * The argument is the full URL of the XML; a malformed URL throws before any connection is
     * opened.
     */
    public AutoUpdate(String UPDATE_XML) throws Exception {
        int responseCode;
        XmlPullParser parser;
        TaggedLogger.verbose("AutoUpdate=" + UPDATE_XML);
        URL url = new URL(UPDATE_XML);
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                parser = new UpdateXmlParser().createParser();
                inputStream = new BufferedInputStream(connection.getInputStream());
                parser.setInput(inputStream, "utf-8");
                int eventType = parser.getEventType();
                this.bestRelease = null;
                ArrayList<UpdateRelease> entries = new ArrayList<>();
                entries.clear();
                // Event 1 is END_DOCUMENT and 2 is START_TAG in XmlPullParser, so the loop visits
                // every start tag and collects each release element, matched case-insensitively.
                while (eventType != 1) {
                    if (eventType == 2) {
                        if (parser.getName().toLowerCase(Locale.US).equals("release")) {
                            UpdateRelease entry = new UpdateRelease();
                            entry.platform = parser.getAttributeValue(null, "platform");
                            try {
                                // A missing or non-numeric minApi is logged and left at 0, so that
                                // entry applies to every API level.
                                entry.minApi = Integer.valueOf(parser.getAttributeValue(null, "minApi")).intValue();
                            } catch (Exception e) {
                                TaggedLogger.Companion.error(e, "Couldn't parse minApi");
                            }
                            entry.versionName = parser.getAttributeValue(null, "versionName");
                            // Unlike minApi, a missing or non-numeric versionCode throws and
                            // aborts the whole constructor.
                            entry.versionCode = Integer.valueOf(parser.getAttributeValue(null, "versionCode")).intValue();
                            entry.buildNumber = parser.getAttributeValue(null, "buildNumber");
                            entry.updateUrl = parser.getAttributeValue(null, "updateUrl");
                            entries.add(entry);
                        }
                    }
                    eventType = parser.next();
                }
                TaggedLogger.verbose("Entries found:");
                for (UpdateRelease entry2 : entries) {
                    TaggedLogger.verbose(entry2.toString());
                }
                // bestRelease stays null when no entry qualifies, and the getters then report 0 or
                // null.
                this.bestRelease = selectBestRelease(entries);
            } else {
                throw new Exception("Failed to retrieve auto-update from: " + UPDATE_XML + " HTTP Response code: " + responseCode);
            }
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                }
            }
            throw th;
        }
        // Reached only after a 200 response, so both the stream and the connection are non-null
        // here.
        try {
            inputStream.close();
        } catch (Exception e) {
        }
        try {
            connection.disconnect();
        } catch (Exception e) {
        }
    }

    // Picks the highest versionCode; on equal versionCode the entry with the higher minApi wins.
    private UpdateRelease selectBestRelease(List<UpdateRelease> entries) {
        // Entries that need a newer API than Build.VERSION.SDK_INT are skipped. With SDK 28 and
        // entries A (versionCode 10, minApi 21), B (10, 26) and C (12, 30), C is skipped and A is
        // taken first. B then replaces A because its minApi is higher and its versionCode is not
        // lower, so B wins. When minApi and versionCode are both equal, the earlier entry is kept.
        UpdateRelease bestEntry = null;
        for (UpdateRelease entry : entries) {
            if (entry.minApi > Build.VERSION.SDK_INT) {
                TaggedLogger.verbose("entry not applicable to this version of android - " + entry);
            } else if (bestEntry == null) {
                bestEntry = entry;
            } else if (entry.minApi > bestEntry.minApi) {
                if (entry.versionCode >= bestEntry.versionCode) {
                    bestEntry = entry;
                }
            } else if (entry.versionCode > bestEntry.versionCode) {
                bestEntry = entry;
            }
        }
        TaggedLogger.verbose("Best Entry: " + bestEntry);
        return bestEntry;
    }

    public int getVersionCode() {
        return this.bestRelease == null ? 0 : this.bestRelease.versionCode;
    }

    public String getBuildNumber() {
        return this.bestRelease == null ? null : this.bestRelease.buildNumber;
    }

    public String getUpdateUrl() {
        return this.bestRelease == null ? null : this.bestRelease.updateUrl;
    }

    /**
     * Returns false when the installed package info cannot be read. With an installed versionCode
     * of 100, an XML value of 101 gives true and 99 gives false. At 100 the XML buildNumber is
     * compared with the build's REVISION, and a null buildNumber means no update.
     */
    public static boolean isUpdateAvailable(Context context, int xmlVersionCode, String xmlBuildNumber) {
        int curVersion;
        String curPackage;
        try {
            curPackage = context.getPackageName();
            curVersion = context.getPackageManager().getPackageInfo(curPackage, 0).versionCode;
        } catch (Exception e) {
            return false;
        }
        if (curVersion > xmlVersionCode) {
            TaggedLogger.verbose("apk version " + curVersion + " greater than XML versionCode " + xmlVersionCode);
            return false;
        } else if (curVersion != xmlVersionCode) {
            TaggedLogger.verbose("curVersion " + curVersion + " LESS THAN XML versionCode??? ");
            return true;
        } else {
            TaggedLogger.verbose("apk version equals XML versionCode");
            String apkBuildNumber = ReleaseProperties.getInstance(context).getInfoValue(InfoKey.REVISION);
            if (xmlBuildNumber == null || xmlBuildNumber.equals(apkBuildNumber)) {
                TaggedLogger.verbose("apk buildNumber is same as XML buildNumber");
                return false;
            }
            TaggedLogger.verbose("apk buildNumber " + apkBuildNumber + " is different from XML buildNumber, allowing update");
            return true;
        }
    }

    public static boolean isUpdateCheckDue(Context context) {
        // A missing preference reads as 0, so the first check is due for any ordinary period.
        long lastUpdateCheck = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getLong("LastUpdateCheck", 0L);
        String updatePeriodProperty = ReleaseProperties.getInstance(context).getReleaseProperty(PropertyKey.AUTO_UPDATE_PERIOD);
        // default period: one day in milliseconds
        long updateCheckPeriod = 86400000L;
        if (!TextUtils.isEmpty(updatePeriodProperty)) {
            try {
                // The property is in milliseconds, so "3600000" makes checks due hourly; a
                // non-numeric value falls back to one day.
                updateCheckPeriod = Long.parseLong(updatePeriodProperty);
            } catch (Exception e) {
                TaggedLogger.verbose("couldn't parse updatePeriodProperty into long: " + updatePeriodProperty);
                updateCheckPeriod = 86400000L;
            }
        }
        TaggedLogger.verbose("last update=" + lastUpdateCheck + " updateCheckPeriod=" + updateCheckPeriod);
        // AutoUpdateCheck writes the timestamp only after a successful fetch, so a failed check
        // does not postpone the next one.
        return System.currentTimeMillis() - lastUpdateCheck > updateCheckPeriod;
    }

    public static Single<AutoUpdateInfo> checkAutoUpdate(Context context) {
        String url = ReleaseProperties.getInstance(context).getReleaseProperty(PropertyKey.AUTO_UPDATE_URL);
        // Reads AUTO_UPDATE_URL now but fetches only when subscribed; the subscriber's scheduler
        // decides the thread.
        return Single.fromCallable(new AutoUpdateCheck(context, url));
    }

    public static Single<AutoUpdateInfo> checkAutoUpdateUrl(Context context, String url) {
        return Single.fromCallable(new AutoUpdateCheck(context, url));
    }

    public static boolean isAutoUpdateEnabled(Context context) {
        String updateUrl = ReleaseProperties.getInstance(context).getReleaseProperty(PropertyKey.AUTO_UPDATE_URL);
        boolean enabled = false;
        // One specific literal, as well as an empty value or "none", disables auto update.
        if ("AppCenter".equals(ReleaseProperties.getInstance(context).getReleaseProperty(PropertyKey.AUTO_UPDATE_URL))) {
            return false;
        }
        if (!(TextUtils.isEmpty(updateUrl) || "none".equals(updateUrl))) {
            enabled = true;
        }
        return enabled;
    }
}
