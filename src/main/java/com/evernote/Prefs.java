package com.evernote;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.billing.transaction.BillingTransactionManager;
import com.evernote.cleanup.LocalStateCleaner;
import com.evernote.thrift.TException;
import com.evernote.engine.comm.CommEngineState;
import com.evernote.messages.promo.TSDProducer;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.account.AccountLimits;
import com.evernote.account.ServiceLevel;
import com.evernote.auth.UserStoreClient;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;
import com.evernote.util.ClipboardUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.SystemUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared preferences helper class for reading and writing app settings through
 * static read and write calls.
 */

public class Prefs {

    protected static final TaggedLogger LOG = new TaggedLogger(Prefs.class.getSimpleName(), null);
    /**
     * One hour in milliseconds as a string: "3600000".
     */
    public static final String ONE_HOUR_MILLIS = String.valueOf(TimeUnit.HOURS.toMillis(1));

    /**
     * List of all preference keys that matter AFTER clear app data event
     */
    public static final List<String> PRESERVED_KEYS = Arrays.asList(new String[]{
            AppPrefs.TestPrefs.defaultToChinaProfile.key,
            "CAMPAIGN_DATA_SENT",
            "rating_status",
            "DYN_offline_status",
            "DYN_image_search_status",
            "DYN_multi_platform_status",

            AppPrefs.dbOnSdCard.key,

            // shortcut install
            "shortcut_installed_on_home",

            AppPrefs.userInactiveNotificationSent.key,

            // feature discovery
            "feature_discovery_viewed",
            "feature_discovery_version",

            AppPrefs.TestPrefs.testMcc.key,
            AppPrefs.TestPrefs.testMnc.key,
            AppPrefs.TestPrefs.testImei.key,
            AppPrefs.TestPrefs.testModel.key,
            AppPrefs.TestPrefs.testMacAddress.key,
            AppPrefs.TestPrefs.testPreloadFlag.key,
            AppPrefs.TestPrefs.storageMigrationScenario.key,
            AppPrefs.TestPrefs.availableDataSize.key,
            AppPrefs.TestPrefs.gaQuickDispatchPeriod.key,
            AppPrefs.TestPrefs.firstLaunchTutorialEnabled.key,
            AppPrefs.TestPrefs.onboardingOverrideUserId.key,
            AppPrefs.TestPrefs.forceUseWebEditor.key,
            AppPrefs.TestPrefs.disableDialogs.key,
            AppPrefs.TestPrefs.testPrefShadowShowPopupWhenInvalid.key,
            AppPrefs.TestPrefs.useMockBilling.key,
            AppPrefs.TestPrefs.alwaysFailPromotionsShown.key,
            AppPrefs.TestPrefs.premiumSkuOverride.key,
            "pricing_event_enabled",
            AppPrefs.TestPrefs.overrideBackgroundUpdateInterval.key,
            AppPrefs.TestPrefs.testPricingOverride.key,

            // Collect popover stuff
            AppPrefs.collectPopoverShown.key,
            AppPrefs.collectFleCardAddedToShow.key,
            AppPrefs.collectFleCardDismissed.key,
            AppPrefs.collectPopoverCheckNumber.key,

            AppPrefs.prefUseridList.key,

            AppPrefs.skittleFleShown.key,

            AppPrefs.persistedLoggedOutUsers.key,

            // don't reset user promotion id cache and clicked ids cache
            AppPrefs.userPromotClickedTable.key,
            AppPrefs.promoClickedIdsTable.key,

            "MISSED_MSG_INVITE_TOKEN",
            "MISSED_MSG_INVITE_URL",
            "CONSUMED_INVITE_TOKEN",

            "version_code",
            "prev_version_code",

            "DID_SHOW_CONTEXT_EDUCATION_KEY",
            "fd_context_card",

            AppPrefs.TestPrefs.ceDebug.key,

            AppPrefs.TestPrefs.useCommonEditor.key,
            AppPrefs.useCommonEditorActivityPaused.key,
            AppPrefs.TestPrefs.useCommonEditorMutationObserverEnabled.key,
            AppPrefs.TestPrefs.useExternalCommonEditor.key,

            "USER_NEW_LANDING_REGISTERED_OR_LOGGED_IN",

            "APP_UPDATE_REMINDER_SHOWN",

            "CLIPPER_UPSELL_SHOWN",

            AppPrefs.quickNoteNotification.key,

            AppPrefs.TestPrefs.useTestHtmlOemEngine.key, AppPrefs.TestPrefs.ignoreOemEngineClock.key,
            AppPrefs.TestPrefs.useStageOemEnvironment.key, AppPrefs.TestPrefs.allowImeLogs.key,

            "FIRST_VERSION_INSTALL_TIME",

            AppPrefs.TestPrefs.neverShowDefaultBusinessNotebookDialog.key,
            AppPrefs.useDarkTheme.key
    });

    public static Map<String, Integer> KEY_TYPES = null;

    static {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.put("is_loggedin", 2);
        map.put("username", 4);
        // The repeated put for "username" has no effect; the map holds one entry per key.
        map.put("username", 4);
        map.put("shardid", 4);
        map.put("userid", 2);
        map.put("PIN_ENABLED", 1);
        map.put(AppPrefs.widgetDisplayDispitePin.key, 1);
        map.put("last_viewed_notes", 4);
        map.put("VIDEO_CAPTURE_ENABLED", 1);
        map.put("SERVICE_LEVEL", 2);
        // Read-only after class loading; any put throws UnsupportedOperationException.
        KEY_TYPES = Collections.unmodifiableMap(map);
    }

    public static String getPrefsName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    public static void clearPrefs(@Nullable Context context, @Nullable String prefsname) {
        LOG.d("clear()", null);
        if (context == null) {
            LOG.e("clear - context is null; aborting", null);
            return;
        }
        SharedPreferences prefs;
        // A null or empty name clears the main app preferences file.
        if (TextUtils.isEmpty(prefsname)) {
            prefs = getAppPrefs(context);
        } else {
            prefs = context.getSharedPreferences(prefsname, 0);
        }

        // Keys are gathered from a snapshot returned by getAll, so removing them through the
        // editor does not disturb this iteration.
        Iterator<String> iter = prefs.getAll().keySet().iterator();

        SharedPreferences.Editor prefsEditor = prefs.edit();
        while (iter.hasNext()) {
            String keyname = iter.next();
            // Keys in PRESERVED_KEYS survive a clear of app data; everything else in the chosen
            // file is removed.
            if (!PRESERVED_KEYS.contains(keyname)) {
                prefsEditor.remove(keyname);
            }
        }
        prefsEditor.apply();
        // The sync task, promo and billing state is wiped entirely, with no preserved keys.
        SyncTaskPrefs.getSyncTasksPrefs(context).edit().clear().apply();
        TSDProducer.Companion.getPrefs(context).edit().clear().apply();
        BillingTransactionManager.getInstance().removeAllTransactions();
        CommEngineState.wipeState();
        LocalStateCleaner.clear(context);
    }

    /**
     * Removes specified keys and their corresponding values.
     *
     * @param keys optional list of string keys to remove
     */
    public static void removeKeys(@Nullable String... keys) {
        // Null or empty input is a no-op and does not open the preferences file.
        if (ClipboardUtils.isEmptyArray(keys)) {
            return;
        }
        final SharedPreferences.Editor edit = getDefaultPrefs().edit();
        Collection<String> keysList = Arrays.asList(keys);
        if (edit == null || ClipboardUtils.isEmptyCollection(keysList)) {
            return;
        }
        for (String key : keysList) {
            edit.remove(key);
        }
        edit.apply();
    }

    public static boolean getBoolean2(@Nullable String key, boolean defaultValue) {
        return getDefaultPrefs().getBoolean(key, defaultValue);
    }

    /**
     * Retrieves a string value from preferences for a given key.
     *
     * @param key          optional string key.
     * @param defaultValue optional default value for the return value.
     * @return the string value.
     */
    @Nullable
    public static String getString(@Nullable String key, @Nullable String defaultValue) {
        return getDefaultPrefs().getString(key, defaultValue);
    }

    /**
     * Retrieves a string value from a separate SharedPreferences file for a given key.
     *
     * @param filename     Filename of shared prefs file
     * @param key          optional string key.
     * @param defaultValue optional default value for the return value.
     * @return the string value.
     */
    @Nullable
    public static String getStringFromFile(@Nullable String filename, @Nullable String key, @Nullable String defaultValue) {
        return getPrefsFile(Evernote.appContext, filename).getString(key, defaultValue);
    }

    /**
     * Retrieves a boolean value from a separate SharedPreferences file for a given key.
     *
     * @param filename     Filename of shared prefs file
     * @param booleanKey   key of the boolean value.
     * @param defaultValue value returned if the key is null or not found.
     * @return the boolean value.
     */
    public static boolean getBooleanFromFile(@Nullable String filename, @Nullable String booleanKey, boolean defaultValue) {
        if (booleanKey == null) {
            // Only a null key is checked; the filename is passed through as is.
            LOG.w("getBooleanValue - filename and/or key is null; returning defaultValue", null);
            return defaultValue;
        }
        SharedPreferences prefs = getPrefsFile(Evernote.appContext, filename);
        return prefs.getBoolean(booleanKey, defaultValue);
    }

    /**
     * Writes a string value to a separate SharedPreferences file as specified by filename, for a given key.
     *
     * @param filename Filename of shared prefs file
     * @param key      required string key.
     * @param value    optional string value.
     */
    public static void writeStringToFile(@Nullable String filename, @Nullable String key, String value) {
        if (key == null) {
            LOG.w("writeString - filename and/or key is null; aborting", null);
            return;
        }
        SharedPreferences.Editor prefsEditor = getPrefsFile(Evernote.appContext, filename).edit();
        prefsEditor.putString(key, value).apply();
    }

    /**
     * Retrieves a long value from preferences for a given key.
     *
     * @param key          optional long key. If no key is supplied, the defaultValue is
     *                     returned.
     * @param defaultValue default value for the return value.
     * @return the long value.
     */
    public static long getLong2(@Nullable String key, long defaultValue) {
        if (key == null) {
            LOG.w("getLongValue - key is null; returning defaultValue", null);
            return defaultValue;
        }
        return getDefaultPrefs().getLong(key, defaultValue);
    }

    /** Other names that callers use for getLong2, getBoolean2 and getPrefsFile. */
    public static long getLong(@Nullable String key, long defaultValue) {
        return getLong2(key, defaultValue);
    }

    public static boolean getBoolean(@Nullable String key, boolean defaultValue) {
        return getBoolean2(key, defaultValue);
    }

    public static SharedPreferences getPrefs(Context context, String filename) {
        return getPrefsFile(context, filename);
    }

    /**
     * Retrieves an int value from preferences for a given key.
     *
     * @param key          optional int key.
     * @param defaultValue default value for the return value.
     * @return the int value.
     */
    public static int getInt(@Nullable String key, int defaultValue) {
        return getDefaultPrefs().getInt(key, defaultValue);
    }

    public static int getIntFromFile(@Nullable String filename, @Nullable String key, int defaultValue) {
        return getPrefsFile(Evernote.appContext, filename).getInt(key, defaultValue);
    }

    /**
     * Writes a string value to preferences for a given key.
     *
     * @param key   optional string key.
     * @param value optional string value.
     */

    public static void writeString(@Nullable String key, @Nullable String value) {
        if (key == null) {
            LOG.w("writeString - attempting to write string with null key; aborting", null);
            return;
        }
        SharedPreferences.Editor editor = getDefaultPrefs().edit();
        editor.putString(key, value).apply();
    }

    /**
     * Writes a long value to preferences for a given key.
     *
     * @param key   optional long key.
     * @param value long value.
     */
    public static void writeLong(@Nullable String key, long value) {
        if (key == null) {
            LOG.w("writeLong - attempting to write long with null key; aborting", null);
            return;
        }
        SharedPreferences.Editor editor = getDefaultPrefs().edit();
        editor.putLong(key, value).apply();
    }

    public static long getLongFromFile(@Nullable String filename, @Nullable String key, long defaultValue) {
        SharedPreferences prefs = getPrefsFile(Evernote.appContext, filename);
        return prefs.getLong(key, defaultValue);
    }

    /** Another name of getAppPrefs that callers use. */
    public static SharedPreferences getPreferences(Context context) {
        return getAppPrefs(context);
    }

    public static SharedPreferences getAppPrefs(Context context) {
        // Same name that getPrefsName builds, opened in private mode (0).
        return context.getSharedPreferences(context.getPackageName() + "_preferences", 0);
    }

    /**
     * Gets a preference file.
     *
     * @param context  app or activity context.
     * @param filename name of the shared preferences XML file.
     * @return a file of preferences for a given file name.
     */
    public static SharedPreferences getPrefsFile(Context context, String filename) {
        return context.getSharedPreferences(filename, 0);
    }


    /**
     * Retrieves a cached StringList from preferences. The String list is stored as a JSONArray.
     *
     * @param key optional key for cached StringList retrieval.
     * @return the StringList value from the cache, or null if it is not cached.
     */
    @Nullable
    public static List<String> getStringList(@Nullable String key) throws JSONException {
        SharedPreferences prefs = getDefaultPrefs();
        String data = prefs.getString(key, null);
        if (data == null) { return null; }

        // Throws JSONException when the stored value is not a JSON array; a missing key returns
        // null rather than an empty list.
        JSONArray arr = new JSONArray(data);
        List<String> value = new ArrayList<String>(arr.length());
        for (int i = 0; i < arr.length(); i++) {
            value.add(arr.getString(i));
        }
        return value;
    }

    /**
     * Writes a StringList to preferences for a given key. The StringList is stored as a JSONArray.
     *
     * @param key  optional string key.
     * @param list StringList to cache
     */
    public static void writeStringList(@Nullable String key, @Nullable List<String> list) {
        // An empty list is still written, as "[]".
        if ((list == null) || TextUtils.isEmpty(key)) {
            LOG.w("writeStringList - list or key is null; aborting", null);
            return;
        }
        JSONArray arr = new JSONArray(list);
        getDefaultPrefs().edit().putString(key, arr.toString()).apply();

    }

    /**
     * Writes an int value to preferences for a given key.
     *
     * @param key   optional int key.
     * @param value int value.
     */
    public static void writeInt(@Nullable String key, int value) {
        getDefaultPrefs().edit().putInt(key, value).apply();
    }

    public static void writeIntToFile(@Nullable String filename, @Nullable String key, int value) {
        getPrefsFile(Evernote.appContext, filename).edit().putInt(key, value).apply();
    }

    /**
     * Writes long value to given filename and key.
     *
     * @param filename Name of shared preferences file
     * @param key      key value to store long
     * @param value    actual value of long to store
     */
    public static void writeLongToFile(@Nullable String filename, @Nullable String key, long value) {
        getPrefsFile(Evernote.appContext, filename).edit().putLong(key, value).apply();
    }

    /**
     * Writes a boolean value to preferences for a given key.
     *
     * @param key   optional boolean key to use for the lookup.
     * @param value boolean value.
     */
    public static void writeBoolean(@Nullable String key, boolean value) {
        getDefaultPrefs().edit().putBoolean(key, value).apply();

    }

    /**
     * Writes boolean value to given filename and key.
     *
     * @param filename Name of shared prefs file
     * @param key      key value to store boolean
     * @param value    actual value of boolean to store
     */
    public static void writeBooleanToFile(@Nullable String filename, @Nullable String key, boolean value) {
        if (key == null) {
            LOG.w("writeBoolean - filename and/or key is null; aborting", null);
            return;
        }
        getPrefsFile(Evernote.appContext, filename).edit().putBoolean(key, value).apply();
    }

    /**
     * hashes and returns hash of the arguments
     *
     * @param plainText text to hash
     * @param key       key appended to the hashed text
     * @return null if an error happens
     */
    @Nullable
    public static byte[] hashSha256(@Nullable String plainText, @Nullable String key) {
        if ((plainText == null) || (key == null)) {
            LOG.e("plainText or key is null", null);
            return null;
        }
        byte[] hash = null;
        try {
            MessageDigest digester = MessageDigest.getInstance("SHA-256");
            byte[] textBuf = plainText.getBytes("UTF-8");
            byte[] keyBuf = key.getBytes("UTF-8");
            // The text is digested first and the key after, so the result is SHA-256 over text
            // bytes followed by key bytes.
            digester.update(textBuf);
            digester.update(keyBuf);
            hash = digester.digest();
        } catch (UnsupportedEncodingException ex) {
            LOG.e(ex.toString(), ex);
        } catch (NoSuchAlgorithmException ex) {
            LOG.e(ex.toString(), ex);
        }
        // Null if the algorithm or the encoding is unavailable.
        return hash;
    }

    /**
     * A simple symmetric crypto function - just xor each byte with corresponding char in key repeating the key as many times as needed.
     * This implementation is reversible, so it can be used for both encryption and decryption.
     *
     * @param crypt plain or encrypted text
     * @param key   key to xor with
     * @return the xored bytes, or null if an argument is null
     */
    @Nullable
    public static byte[] encrypt2(@Nullable String crypt, @Nullable String key) {
        if (crypt == null || key == null) {
            String msg = "";
            if (crypt == null) {
                msg += " plainOrCryptText";
            }
            if (key == null) {
                msg += " key";
            }
            LOG.e("encrypt()::" + msg + " is/are null", null);
            return null;
        }
        byte[] encryptedBuf = null;
        try {
            // The output is the UTF-8 bytes of the input, so its length is in bytes, not
            // characters.
            encryptedBuf = crypt.getBytes("UTF-8");
            byte[] keyBuf = key.getBytes("UTF-8");
            int encLen = encryptedBuf.length;
            int keyLen = keyBuf.length;
            for (int i = 0; i < encLen; i++) {
                // XOR with the key repeated; for example with a 3-byte key, byte 4 uses key byte
                // 1. An empty key makes keyLen 0 and the modulo throws ArithmeticException.
                encryptedBuf[i] = (byte) ((encryptedBuf[i] ^ keyBuf[i % keyLen]) & 0xFF);
            }
        } catch (UnsupportedEncodingException e) {
            LOG.e("encrypt()::" + e.toString(), e);
        }
        return encryptedBuf;
    }

    /** The xor above under its two directions' names. */
    @Nullable
    public static byte[] encrypt(@Nullable String plainText, @Nullable String key) {
        return encrypt2(plainText, key);
    }

    @Nullable
    public static byte[] decrypt(@Nullable String cryptText, @Nullable String key) {
        return encrypt2(cryptText, key);
    }

    public static class PrefKey {
        public ValueType type;
        public String key;

        public PrefKey(ValueType type, String key) {
            this.type = type;
            this.key = key;
        }
    }

    public static class AccountLimitsCache {

        private static EnumMap<ServiceLevel, AccountLimits> limitsByLevel;

        public static void clearLastRefreshed() {
            // Writing 0 rather than removing the key makes the last refresh look as old as
            // possible, so whatever reads this timestamp will treat the limits as stale.
            SharedPreferences accountLimitsPrefs = getLimitsPrefs(Evernote.appContext);
            accountLimitsPrefs.edit().putLong("PREF_ACCOUNT_LIMITS_LAST_REFRESHED", 0L).apply();
        }

        @NonNull
        public synchronized static EnumMap<ServiceLevel, AccountLimits> getLimitsMap(Context context) {
            if (limitsByLevel == null) {
                loadLimits(context);
            }
            return limitsByLevel;
        }

        public static String formatNoteSizeMax(@NonNull ServiceLevel serviceLevel) {
            long noteSizeMax;
            try {
                AccountLimits accountLimits = getLimitsMap(Evernote.appContext).get(serviceLevel);
                // Throws NullPointerException when the level has no entry in the map, which the
                // catch below turns into the default.
                noteSizeMax = accountLimits.getNoteSizeMax();
            } catch (Exception e) {
                LOG.e(" Failed to get upload limit information", null);
                LOG.e(" Context = " + Evernote.appContext, null);
                // Calls getLimitsMap again, so a failure that came from loading the map can throw
                // out of this catch block.
                LOG.e(" Accounts object = " + getLimitsMap(Evernote.appContext), null);
                LOG.e(" Service Level = " + serviceLevel, null);
                ErrorReporter.reportException(e);
                // 26214400 bytes is 25 MiB, used when the limits cannot be read.
                noteSizeMax = 26214400L;
            }
            return SystemUtils.formatBytes(noteSizeMax);
        }

        public static String formatUploadLimit(@NonNull ServiceLevel serviceLevel) {
            long uploadLimit;
            try {
                AccountLimits accountLimits = getLimitsMap(Evernote.appContext).get(serviceLevel);
                uploadLimit = accountLimits.getUploadLimit();
            } catch (Exception e) {
                LOG.e(" Failed to get upload limit information", null);
                LOG.e(" Context = " + Evernote.appContext, null);
                LOG.e(" Accounts object = " + getLimitsMap(Evernote.appContext), null);
                LOG.e(" Service Level = " + serviceLevel, null);
                ErrorReporter.reportException(e);
                // 62914560 bytes is 60 MiB, matching the basic fallback in parseLimits.
                uploadLimit = 62914560L;
            }
            return SystemUtils.formatBytes(uploadLimit);
        }

        @Nullable
        public static AccountLimits parseLimits(Context context, String prefKey) {
            SharedPreferences prefs = getLimitsPrefs(context);
            String serializedLimits = prefs.getString(prefKey, "");
            AccountLimits limits = new AccountLimits();
            try {
                // A missing entry is read as "" so that the JSONObject constructor throws and the
                // catch applies the per-level fallback instead of returning null.
                JSONObject jsonObj = new JSONObject(serializedLimits);
                limits.setUserMailLimitDaily(jsonObj.getInt("ACC_LIMIT_INT_USER_MAIL_LIMIT_DAILY"));
                limits.setNoteSizeMax(jsonObj.getLong("ACC_LIMIT_LONG_NOTE_SIZE_MAX"));
                limits.setResourceSizeMax(jsonObj.getLong("ACC_LIMIT_LONG_RESOURCE_SIZE_MAX"));
                limits.setUserLinkedNotebookMax(jsonObj.getInt("ACC_LIMIT_INT_USER_LINKED_NOTEBOOK_MAX"));
                limits.setUploadLimit(jsonObj.getLong("ACC_LIMIT_LONG_UPLOAD_LIMIT"));
                limits.setUserNoteCountMax(jsonObj.getInt("ACC_LIMIT_INT_USER_NOTE_COUNT_MAX"));
                limits.setUserNotebookCountMax(jsonObj.getInt("ACC_LIMIT_INT_USER_NOTEBOOK_COUNT_MAX"));
                limits.setUserTagCountMax(jsonObj.getInt("ACC_LIMIT_INT_USER_TAG_COUNT_MAX"));
                limits.setNoteTagCountMax(jsonObj.getInt("ACC_LIMIT_INT_NOTE_TAG_COUNT_MAX"));
                limits.setUserSavedSearchesMax(jsonObj.getInt("ACC_LIMIT_INT_USER_SAVED_SEARCHES_MAX"));
                limits.setNoteResourceCountMax(jsonObj.getInt("ACC_LIMIT_INT_NOTE_RESOURCE_COUNT_MAX"));
                limits.setUserAdvertisedDeviceLimit(jsonObj.getInt("ACC_LIMIT_INT_USER_ADVERTISED_DEVICE_LIMIT"));
            } catch (Exception e) {
                LOG.e("unable to convert JSON to account limits", null);
                // Only the upload limit gets a fallback; every other field keeps the AccountLimits
                // default, and any prefKey not listed here leaves the upload limit at that default
                // too.
                switch (prefKey) {
                    case "PREF_BASIC_ACCOUNT_LIMITS":
                        // 62914560 bytes is 60 MiB, the same figure formatUploadLimit uses when a
                        // lookup fails.
                        limits.setUploadLimit(62914560L);
                        break;
                    case "PREF_PLUS_ACCOUNT_LIMITS":
                        // 1073741824 bytes is 1 GiB.
                        limits.setUploadLimit(1073741824L);
                        break;
                    case "PREF_PREMIUM_ACCOUNT_LIMITS":
                    case "PREF_BUSINESS_ACCOUNT_LIMITS":
                        // Premium and business share one fallback of 10737418240 bytes, which is
                        // 10 GiB.
                        limits.setUploadLimit(10737418240L);
                        break;
                    case "PREF_PRO_ACCOUNT_LIMITS":
                        // Falls back to this limit only when the stored JSON is missing or
                        // unreadable; 21474836480 bytes is 20 GiB, and the literal needs a long
                        // since it exceeds Integer.MAX_VALUE.
                        limits.setUploadLimit(21474836480L);
                        break;
                }
            }
            return limits;
        }

        /**
         * Not synchronized while it fetches; the new map replaces limitsByLevel under the class
         * lock, as getLimitsMap and loadLimits take it, so a reader may still hold the old map.
         */
        public static void saveLimits(SharedPreferences prefs, UserStoreClient userStore) throws AppFeedbackInfo, TException {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            // The in-memory map is replaced only after every server call succeeds; if
            // getAccountLimits throws partway, the previous map stays and nothing is written,
            // because apply is only reached after the loop.
            EnumMap<ServiceLevel, AccountLimits> fetchedLimits = new EnumMap<>(ServiceLevel.class);
            for (ServiceLevel level : ServiceLevel.values()) {
                AccountLimits limits = userStore.getAccountLimits(level);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("ACC_LIMIT_INT_USER_MAIL_LIMIT_DAILY", limits.getUserMailLimitDaily());
                    jsonObject.put("ACC_LIMIT_LONG_NOTE_SIZE_MAX", limits.getNoteSizeMax());
                    jsonObject.put("ACC_LIMIT_LONG_RESOURCE_SIZE_MAX", limits.getResourceSizeMax());
                    jsonObject.put("ACC_LIMIT_INT_USER_LINKED_NOTEBOOK_MAX", limits.getUserLinkedNotebookMax());
                    jsonObject.put("ACC_LIMIT_LONG_UPLOAD_LIMIT", limits.getUploadLimit());
                    jsonObject.put("ACC_LIMIT_INT_USER_NOTE_COUNT_MAX", limits.getUserNoteCountMax());
                    jsonObject.put("ACC_LIMIT_INT_USER_NOTEBOOK_COUNT_MAX", limits.getUserNotebookCountMax());
                    jsonObject.put("ACC_LIMIT_INT_USER_TAG_COUNT_MAX", limits.getUserTagCountMax());
                    jsonObject.put("ACC_LIMIT_INT_NOTE_TAG_COUNT_MAX", limits.getNoteTagCountMax());
                    jsonObject.put("ACC_LIMIT_INT_USER_SAVED_SEARCHES_MAX", limits.getUserSavedSearchesMax());
                    jsonObject.put("ACC_LIMIT_INT_NOTE_RESOURCE_COUNT_MAX", limits.getNoteResourceCountMax());
                    jsonObject.put("ACC_LIMIT_INT_USER_ADVERTISED_DEVICE_LIMIT", limits.getUserAdvertisedDeviceLimit());
                } catch (Exception e) {
                    LOG.e("accountLimitsToJSON - exception thrown converting AccountLimit to JSON: ", e);
                }
                String key;
                int ordinal = level.ordinal();
                // Keys are chosen by ordinal, so reordering ServiceLevel silently changes which
                // pref each level is stored under; loadLimits reads these same keys by enum name.
                if (ordinal == 0) {
                    key = "PREF_BASIC_ACCOUNT_LIMITS";
                } else if (ordinal == 1) {
                    key = "PREF_PLUS_ACCOUNT_LIMITS";
                } else if (ordinal == 2) {
                    key = "PREF_PREMIUM_ACCOUNT_LIMITS";
                } else if (ordinal == 3) {
                    key = "PREF_BUSINESS_ACCOUNT_LIMITS";
                } else if (ordinal == 4) {
                    key = "PREF_PRO_ACCOUNT_LIMITS";
                } else {
                    // Ordinal 5 is stored under the basic key without an error; any higher ordinal
                    // throws in debug builds and falls back to the basic key otherwise.
                    if (ordinal != 5) {
                        LOG.e("Missing service level", null);
                        if (AppLocator.features().isDebugBuild()) {
                            throw new IllegalStateException("not implemented");
                        }
                    }
                    key = "PREF_BASIC_ACCOUNT_LIMITS";
                }
                // Any level that maps to the basic key overwrites the basic entry written earlier
                // in the loop, since all puts share one editor.
                prefsEditor.putString(key, jsonObject.toString());
                fetchedLimits.put(level, limits);
            }
            // The refresh time is committed together with every level's JSON in one apply.
            prefsEditor.putLong("PREF_ACCOUNT_LIMITS_LAST_REFRESHED", System.currentTimeMillis()).apply();
            synchronized (AccountLimitsCache.class) {
                limitsByLevel = fetchedLimits;
            }
        }

        public static SharedPreferences getLimitsPrefs(Context context) {
            return getPrefsFile(context, "PREF_FILE_CACHED");
        }

        protected synchronized static void loadLimits(Context context) {
            // Levels other than the five listed get no entry, so a get on them returns null.
            limitsByLevel = new EnumMap<>(ServiceLevel.class);
            limitsByLevel.put(ServiceLevel.BASIC, parseLimits(context, "PREF_BASIC_ACCOUNT_LIMITS"));
            limitsByLevel.put(ServiceLevel.PLUS, parseLimits(context, "PREF_PLUS_ACCOUNT_LIMITS"));
            limitsByLevel.put(ServiceLevel.PREMIUM, parseLimits(context, "PREF_PREMIUM_ACCOUNT_LIMITS"));
            limitsByLevel.put(ServiceLevel.BUSINESS, parseLimits(context, "PREF_BUSINESS_ACCOUNT_LIMITS"));
            limitsByLevel.put(ServiceLevel.PRO, parseLimits(context, "PREF_PRO_ACCOUNT_LIMITS"));
        }

    }

    public static SharedPreferences getDefaultPrefs() {
        return Prefs.getAppPrefs(Evernote.appContext);
    }

    public static SharedPreferences getTestPrefs() {
        return getPrefsFile(Evernote.appContext, "com.evernote.test.prefs");
    }

    public static SharedPreferences getPrefsFileByName(String name) {
        return getPrefsFile(Evernote.appContext, name);
    }

    public static void incrementInt(@Nullable String key, int defaultValue) {
        // Read and write are separate steps, so two concurrent callers can both read the same
        // value and one increment is lost.
        int value = getInt(key, defaultValue);
        // The first call stores defaultValue + 1, not defaultValue.
        writeInt(key, value + 1);
    }

    public enum ValueType {
        BOOLEAN,
        INT,
        LONG,
        FLOAT,
        STRING;
    }
}
