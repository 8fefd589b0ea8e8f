package com.evernote.util;

import android.text.TextUtils;

import com.evernote.AppPrefs;

import java.util.Locale;

/**
 * The locale the app works in: the device's, unless a test locale is set.
 */
public final class LocaleUtil {

    private LocaleUtil() {
    }

    /** The test locale ("zh_CN" style), or null when none is set. */
    public static Locale getMockLocale() {
        String mock = AppPrefs.TestPrefs.testLocale.value();
        if (TextUtils.isEmpty(mock)) {
            return null;
        }
        String[] parts = mock.split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    public static Locale getLocale() {
        Locale mock = getMockLocale();
        return mock != null ? mock : Locale.getDefault();
    }

    public static Locale getCurrentLocale() {
        return getLocale();
    }

    /** True for the Chinese locales of mainland China. */
    public static boolean isChineseLocale() {
        Locale locale = getLocale();
        return "zh".equals(locale.getLanguage()) && "CN".equalsIgnoreCase(locale.getCountry());
    }

    /** True for any Chinese language. */
    public static boolean isChineseLanguage() {
        return "zh".equals(getLocale().getLanguage());
    }

    public static boolean isChinese() {
        return isChineseLanguage();
    }
}
