// Stand-in for Google Analytics (Play services, not on Maven Central): an analytics service
// that is not rebuilt; nothing is sent from here.
package com.google.android.gms.analytics;

/** The analytics service of the app. */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(android.content.Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }
}
