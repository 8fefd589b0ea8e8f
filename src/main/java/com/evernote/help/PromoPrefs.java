/*
 * Records when a promotion was shown by storing the current time in milliseconds in app
 * preferences, under a key made from the "fd_promo_" prefix and the promotion id; the preferences
 * object is fetched once and cached in a static field.
 */
package com.evernote.help;

import android.content.Context;
import android.content.SharedPreferences;

import app.text.TextHelpers;
import com.evernote.Prefs;

/**
 * Static methods for getting/setting promotion shown time
 */
public class PromoPrefs {
  private static SharedPreferences prefs;

  public static SharedPreferences getPrefs(Context context) {
    // The outer check skips the lock once the field is set; the inner check, under the class lock,
    // stops two racing first callers from both fetching.
    if (prefs == null) {
      synchronized (PromoPrefs.class) {
        if (prefs == null) {
          prefs = Prefs.getAppPrefs(context);
        }
      }
    }
    return prefs;
  }

  public static void markShown(Context context, String key) {
    getPrefs(context).edit().putLong(key, System.currentTimeMillis()).apply();
  }

  public static String promoKey(String id) {
    return TextHelpers.concatTwo("fd_promo_", id);
  }
}
