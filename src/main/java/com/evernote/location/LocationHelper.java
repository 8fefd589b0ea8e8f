/*
 * Static helpers for country selection, location comparison and note location updates. Country
 * names come from Java's ISO country list shown in the default locale, with four codes renamed
 * from app strings; the current country code resolves through a mock locale, two stored
 * preferences and the device locale. isBetterLocation ranks a new fix against the current one by
 * age, accuracy and provider, and a chosen location reaches a note either as an intent queued to
 * EvernoteService or as a direct update of the account's notes tables.
 */
package com.evernote.location;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;
import com.evernote.util.LocaleUtil;
import com.obnevio.voicenote.R;
import app.text.TextHelpers;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Helper class to get location related values
 */
public class LocationHelper {
    protected final static TaggedLogger log = TaggedLogger.getLogger(LocationHelper.class);

    /**
     * Two minutes, 120000 ms: a fix more than this much newer or older than the reference wins or
     * loses on age alone.
     */
    public static final long maxAgeMillis = TimeUnit.MINUTES.toMillis(2);

    /**
     * Returns (display name, code) pairs sorted by name. Codes whose name is empty or whose length
     * is not two are dropped, and any per-code exception is logged and skipped. Because the map is
     * keyed by display name, two codes with the same name keep only the later one.
     */
    public static List<Pair<String, String>> getCountryNames() {
        HashMap<String, String> countries = new HashMap<String, String>(30);

        for (String code : Locale.getISOCountries()) {
            try {
                Locale loc = new Locale("", code);
                String country = loc.getDisplayCountry(Locale.getDefault());

                if (TextUtils.isEmpty(code) || TextUtils.isEmpty(country) || code.length() != 2) {
                    continue;
                }

                Context appContext = Evernote.getAppContext();
                String fullChina = appContext.getString(R.string.locale_china_full);
                String fullTaiwan = appContext.getString(R.string.locale_taiwan_full);
                String fullHongkong = appContext.getString(R.string.locale_hongkong_full);
                String fullMacau = appContext.getString(R.string.locale_Macau_full);
                // These four codes show names from app string resources instead of the Java
                // display name; getCountryName does not apply this.
                if (code.equals("CN")) {
                    country = fullChina;
                } else if (code.equals("TW")) {
                    country = fullTaiwan;
                } else if(code.equals("HK")){
                    country = fullHongkong;
                } else if(code.equals("MO")) {
                    country = fullMacau;
                }

                countries.put(country, code);
            } catch (Exception e) {
                log.warn("Error getting country from country code:" + code, null);
            }
        }
        Set<Map.Entry<String, String>> entries = countries.entrySet();
        List<Pair<String, String>> list = new ArrayList<Pair<String, String>>(entries.size());
        for (Map.Entry<String, String> entry : entries) {
            list.add(new Pair<String, String>(entry.getKey(), entry.getValue()));
        }

        final Collator collator = Collator.getInstance();
        // Sorts with the default-locale Collator, falling back to case-insensitive comparison if
        // none is returned; pairs with a null part compare as equal.
        Collections.sort(list, new Comparator<Pair<String, String>>() {
            @Override
            public int compare(Pair<String, String> lhs, Pair<String, String> rhs) {
                int dif = 0;
                if (lhs != null && rhs != null && lhs.first != null && rhs.first != null) {
                    if (collator != null) {
                        dif = collator.compare(lhs.first, rhs.first);
                    } else {
                        dif = lhs.first.compareToIgnoreCase(rhs.first);
                    }
                }

                return dif;
            }
        });

        return list;
    }

    /**
     * get currently set country code based on user input or stored preference value. If not exists, will use the locale information.
     *
     * @param context
     * @return two character country codes.
     */
    public static String getCountryCode(Context context) {
        String result;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // a mock locale, if set, takes precedence
        Locale mockLocale = LocaleUtil.getMockLocale();
        // A mock locale's country is returned as is, even when empty, skipping the US fallback.
        if (mockLocale != null) {
            return mockLocale.getCountry();
        }

        // After the mock locale, the user-confirmed code wins, then the guessed code, then the
        // default locale; empty strings count as unset. Example: no preferences and a
        // language-only default locale give an empty country, so "US" is returned.
        result = sharedPreferences.getString("CountryUserConfirmed", null);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        result = sharedPreferences.getString("CountryGuessed", null);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        try {
            result = Locale.getDefault().getCountry();
        } catch (Exception e) {
            log.error("Error getting country from locale", e);
        }

        if (TextUtils.isEmpty(result)) {
            return Locale.US.getCountry();
        }
        return result;
    }

    /**
     * Matches countryCode case-insensitively, so "de" finds "DE"; returns null when nothing
     * matches, and countryCode must be non-null.
     */
    public static String getCountryName(String countryCode) {
        for (String code : Locale.getISOCountries()) {
            try {
                Locale loc = new Locale("", code);
                if (countryCode.equalsIgnoreCase(loc.getCountry())) {
                    return loc.getDisplayCountry(Locale.getDefault());
                }
            } catch (Exception e) {
                TextHelpers.logConcatDetail("Error getting country from country code: ", code, log, null);
            }
        }
        return null;
    }

    /**
     * Writes nothing itself: position, address, note guid and linked flag travel as extras on an
     * UPDATE_NOTE_LOCATION intent with the account attached, which is queued to EvernoteService.
     */
    public static void sendLocationUpdate(AbstractAccount account, String noteGuid, boolean linked, @NonNull Position position, @NonNull Address address) {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("address", address);
        intent.putExtra("guid", noteGuid);
        intent.putExtra("is_linked", linked);
        intent.setAction("com.obnevio.voicenote.action.UPDATE_NOTE_LOCATION");
        AppLocator.accountManager().putAccountExtra(intent, account);
        EvernoteService.enqueueIntent(intent);
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param candidate The new Location that you want to evaluate
     * @param referenceLocation The current Location fix, to which the new Location is being compared
     * @return {@code true} if the new Location is better than the reference Location
     */
    public static boolean isBetterLocation(Location candidate, Location referenceLocation) {
        if (referenceLocation == null) {
            // if the reference is not set, the candidate must be better
            return true;
        }

        // calculate time difference
        long deltaTime = candidate.getTime() - referenceLocation.getTime();
        // A gap of exactly maxAgeMillis is not significant; only a strictly larger gap decides on
        // age alone. Example: a candidate 3 minutes newer returns true, one 3 minutes older
        // returns false.
        boolean isSignificantlyNewer = deltaTime > maxAgeMillis;
        boolean isSignificantlyOlder = deltaTime < -maxAgeMillis;
        boolean isNewer = deltaTime > 0;

        // if its considerably outdated, the candidate must be better
        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // check if candidate location fix is more or less accurate
        int accuracyDelta = (int) (candidate.getAccuracy() - referenceLocation.getAccuracy());
        // The accuracy difference is truncated to int, so a difference under one meter, such as
        // 0.6, counts as equal accuracy.
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // 200 is the tolerance allowed for a newer fix from the same provider.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;


        // check if the candidate is from the same source
        boolean isFromSameProvider = true;
        String candicateProvider = candidate.getProvider();
        String referenceProvider = referenceLocation.getProvider();
        // Two null providers count as the same; a null and a non-null provider do not.
        if (candicateProvider == null) {
            isFromSameProvider = (referenceProvider == null);
        } else {
            isFromSameProvider = candicateProvider.equals(referenceProvider);
        }

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Builds a geo URI centred on the coordinates, with the name in parentheses as the label, for
     * example "geo:0,0?q=1.5,2.5(Home)". The name is URL encoded, so reserved characters in it stay
     * part of the label.
     */
    public static Intent createMapIntent(double latitude, double longitude, String favoriteName) {
        // Coordinates use Double's string form, so very small values appear in exponent notation,
        // such as 1.0E-5.
        Uri uri = Uri.parse("geo:0,0?q=" + latitude + "," + longitude + "(" + Uri.encode(favoriteName) + ")");
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Stored under the key getCountryCode checks first after any mock locale; apply updates memory
     * at once and writes to disk asynchronously.
     */
    public static void setConfirmedCountry(Context context, String countryCode) {
        PreferenceManager
            .getDefaultSharedPreferences(context)
            .edit()
            .putString("CountryUserConfirmed", countryCode)
            .apply();
    }

    /**
     * Updates the notes or linked_notes row whose guid is noteId with the position columns, the
     * address fields and dirty set to true. A missing row updates nothing, and any Throwable is
     * logged and swallowed, so callers get no failure signal.
     */
    public static void updateNoteLocationInDb(AbstractAccount account, String noteId, boolean linked, @NonNull Position position, @NonNull Address address) {
        try {
            ContentValues values = new ContentValues();
            position.writeToValues(values, linked);
            values.put("city", address.city);
            values.put("state", address.state);
            values.put("country", address.country);
            values.put("dirty", true);
            SQLiteDatabase db = account.getDatabase().getWritableDatabase();
            if (!linked) {
                db.update("notes", values, "guid=?", new String[]{noteId});
            } else {
                db.update("linked_notes", values, "guid=?", new String[]{noteId});
            }
        } catch (Throwable t) {
            log.error("updateNoteLocation()", t);
        }
    }
}
