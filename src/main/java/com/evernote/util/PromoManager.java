/*
 * Decides which bundled or cached device promotions apply to this handset and asks the server to
 * redeem them. A lazily built singleton gathers device traits once in its constructor: MD5 model
 * hash, MCC/MNC from the SIM operator, a hash of the IMEI's first eight characters, the preload
 * flag and a persisted device id. CI or dev builds can override these from test prefs. Promo JSON
 * is parsed once into cachedPromos, and each inner Promo checks its match lists against those
 * traits. Per-promo verified, used and granted values live in the promo SharedPreferences under
 * keys built from prefix plus device id. activate and activateEmail send the key to the server and
 * fold the parsed reply back into the Promo.
 */
package com.evernote.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.AppPrefs.TestPrefs;
import com.evernote.Prefs;
import com.evernote.android.encryption.EncryptionUtils;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionHelper;
import com.evernote.account.ServiceLevel;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.DeviceHelper;
import com.obnevio.privacy.PrivacyUtil;
import com.obnevio.voicenote.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one set of device traits per process; every Promo is an inner instance that reads them and
 * the shared preferences through PromoManager.this.
 */
public class PromoManager {

    /**
     * JSON field names read by parseActivateResponse from the server reply.
     */
    final String responseCodeKey = "responseCode";
    final String premiumMonthsKey = "premiumMonths";
    final String pointValueKey = "pointValue";
    final String serviceLevelKey = "serviceLevel";
    final String dontCacheResponseCodeKey = "dontCacheResponseCode";
    /**
     * The promo SharedPreferences; every per-promo verified, used, hidden and granted-value entry
     * is stored here.
     */
    protected SharedPreferences preferences;
    /**
     * Hex MD5 of the model string, compared with the hashed "i" lists of each promo.
     */
    protected String modelHash;
    protected String mnc;
    protected String mcc;
    /**
     * Hex MD5 of the first eight IMEI characters, compared with the hashed "c" lists; set only on
     * the IMEI route of the constructor.
     */
    protected String tacHash;
    /**
     * Boxed so a test-pref value, including null, can be told apart; a null is replaced by
     * fetchPreloadFlag in the constructor.
     */
    protected Boolean preloadFlag;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile PromoManager instance;
    private Context context;
    /**
     * Shared zero-length result for absent JSON keys, which isApplicable treats as "criterion not
     * set".
     */
    private static final String[] EMPTY_STRINGS = new String[0];
    /**
     * Every parsed promo, built once by loadPromos; clearCache does not reset it.
     */
    private List<Promo> cachedPromos;
    /**
     * Result of getVerifiedApplicablePromos, kept until clearCache sets it back to null.
     */
    private List<Promo> filteredPromos;
    private String imei;
    private String deviceId;

    /**
     * True only when the constructor could not pick any device id, so updateDeviceIdIfNeeded must
     * pick one later.
     */
    private Boolean needsDeviceIdUpdate = false;
    private String macAddress;
    private String model;
    protected static final TaggedLogger log = TaggedLogger.forClass(PromoManager.class);

    /**
     * Gathers device traits in a fixed order: test overrides first, then model hash, then SIM
     * values, then the preload flag, then the device id. Each later step fills a value only when
     * it is still empty, so test-pref values win. Every failure is caught and logged only when
     * verbose, so construction never throws, and some fields may stay null.
     */
    @SuppressLint("MissingPermission")
    private PromoManager(Context ctx) {
        context = ctx;
        preferences = PromoUtil.getPromoPrefs(context);
        if (PromoUtil.verbose) {
            log.info("PCodeManager - constructing", null);
        }

        try {
            SharedPreferences prefs = Prefs.getAppPrefs(context);

            // In CI or dev builds the test prefs seed imei, mcc, mnc, model, MAC address and
            // preload flag; later steps keep any non-empty value set here.
            if (AppLocator.features().isCiOrDevBuild()) {
                log.info("PCodeManager - pulling information from test preferences for CI/Dev build", null);

                imei = TestPrefs.testImei.value();
                mcc = TestPrefs.testMcc.value();
                mnc = TestPrefs.testMnc.value();
                model = TestPrefs.testModel.value();
                macAddress = TestPrefs.testMacAddress.value();
                preloadFlag = TestPrefs.testPreloadFlag.value();

                log.info("Overidden device params:", null);

                if (imei != null) {
                    log.info("Imei: " + imei, null);
                }

                if (mcc != null) {
                    log.info("MCC: " + mcc, null);
                }

                if (mnc != null) {
                    log.info("MNC: " + mnc, null);
                }

                if (model != null) {
                    log.info("Model: " + model, null);
                }

                if (macAddress != null) {
                    log.info("Mac Address: " + macAddress, null);
                }

                if (preloadFlag != null) {
                    log.info("Preload flag set? : " + preloadFlag, null);
                }
            }

            // The telephony service is only requested once privacy is agreed; otherwise MCC, MNC
            // and IMEI stay unset unless test prefs gave them.
            TelephonyManager telephonyManager = null;
            if(PrivacyUtil.isPrivacyAgreed()) {
                telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            }

            // If MD5 is unavailable the digest stays null, and modelHash and tacHash are simply
            // left unset.
            MessageDigest messageDigest = null;
            try {
                messageDigest = MessageDigest.getInstance("MD5");
            } catch (Exception e) {
                if (PromoUtil.verbose) {
                    log.error("Error getting model", e);
                }
            }

            try {
                if (messageDigest != null) {
                    // Falls back to Build.MODEL only when no test model was given.
                    model = TextUtils.isEmpty(model) ? Build.MODEL : model;

                    modelHash = EncryptionUtils.toHex(messageDigest.digest(model.getBytes("UTF-8")));
                }
            } catch (Exception e) {
                if (PromoUtil.verbose) {
                    log.error("Error getting model", e);
                }
            }

            String simOp = null;

            if (telephonyManager != null) {
                try {
                    // The SIM operator string is MCC followed by MNC: "310260" yields mcc "310"
                    // and mnc "260". The MNC takes every character after the third, so two- or
                    // three-digit MNCs both work.
                    simOp = PrivacyUtil.isPrivacyAgreed() ? telephonyManager.getSimOperator() : null;
                    if (!TextUtils.isEmpty(simOp)) {
                        mcc = TextUtils.isEmpty(mcc) ? simOp.substring(0, 3) : mcc;
                        mnc = TextUtils.isEmpty(mnc) ? simOp.substring(3, simOp.length()) : mnc;
                    }

                    if (TextUtils.isEmpty(mcc) || TextUtils.isEmpty(mnc)) {
                        if (PromoUtil.verbose) {
                            log.info("Couldn't get MCC, MNC", null);
                        }
                    }
                } catch (Exception e) {
                    if (PromoUtil.verbose) {
                        log.error("PCodeManager()::Couldn't get MCC or MNC", e);
                    }
                }
            } else {
                if (PromoUtil.verbose) {
                    log.info("No Telephony Manager", null);
                }
            }

            // Reads the same promo prefs as the preferences field; the stored device id and
            // preload flag live here.
            SharedPreferences promoPrefsPUBLIC = PromoUtil.getPromoPrefs(ctx);


            // A test-pref preload flag skips the package-manager check; otherwise the persisted or
            // freshly computed value is used.
            if (preloadFlag == null) {
                preloadFlag = fetchPreloadFlag(false);
            }

            // Once a device id is stored, later launches return here. The IMEI branch below then
            // does not run, so tacHash is only set on the run that first stores an id.
            if (promoPrefsPUBLIC.contains("DEVICE_ID") && ((deviceId = promoPrefsPUBLIC.getString("DEVICE_ID", null)) != null)) {
                if (PromoUtil.verbose) {
                    log.info("Using persisted device id", null);
                }

                logState();
                return;
            }

            // else build our device id. Upon permission being granted we'll be
            // able to grab imei.

            try {
                // The IMEI route needs phone permission, a non-empty IMEI and no test MAC address.
                // Its device id is the raw IMEI without the "V1" prefix used by the other routes.
                String imei = PrivacyUtil.isPrivacyAgreed() ? telephonyManager.getDeviceId() : null;
                if (telephonyManager != null
                        && PermissionHelper.getInstance().hasPermission(Permission.PHONE)
                        && !TextUtils.isEmpty(imei)
                        && TextUtils.isEmpty(macAddress)) {

                    if (PromoUtil.verbose) {
                        log.info("Went IMEI Route", null);
                    }

                    // Keeps a test-pref IMEI in preference to the one the telephony service
                    // reported; both the field and the local end up holding the chosen value.
                    this.imei = imei = TextUtils.isEmpty(this.imei) ? imei : this.imei;
                    if (messageDigest != null) {
                        // Only the first eight characters of the IMEI are hashed. A match against
                        // a promo's "c" list therefore covers every handset sharing that prefix.
                        tacHash = EncryptionUtils.toHex(messageDigest.digest((imei.substring(0, 8)).getBytes("UTF-8")));
                    } else if (PromoUtil.verbose) {
                        log.error("Message digest was null, so no TAC hash", null);
                    }

                    if (!TextUtils.isEmpty(this.imei)) {
                        migrateOldPromo2(simOp, prefs);
                    } else if (PromoUtil.verbose) {
                        log.info("Couldn't get IMEI", null);
                    }

                    // now we know we'll have a deviceId for sure.
                    deviceId = this.imei;
                    // Each branch that sets deviceId clears the deferred flag, so
                    // updateDeviceIdIfNeeded does nothing later.
                    needsDeviceIdUpdate = false;
                } else if (!TextUtils.isEmpty(this.imei)) {
                    // we got the imei from testPrefs.
                    deviceId = "V1" + this.imei;
                    needsDeviceIdUpdate = false;
                } else if(PrivacyUtil.isPrivacyAgreed()) {
                    log.debug("get ANDROID_ID", null);
                    deviceId = "V1" + DeviceHelper.getAndroidId();
                    needsDeviceIdUpdate = false;
                } else{
                    // the device id is set later by updateDeviceIdIfNeeded()
                    needsDeviceIdUpdate = true;
                }

                // When no id was chosen, deviceId is null here; a null putString removes the key
                // in SharedPreferences, so the next launch does not take the persisted-id return.
                promoPrefsPUBLIC.edit().putString("DEVICE_ID", deviceId).apply();

            } catch (Exception e) {
                if (PromoUtil.verbose) {
                    log.error("PCodeManager()::Failed trying to find device id ", e);
                }
            }
        } catch (Exception e) {
            if (PromoUtil.verbose) {
                log.error("PCodeManager()::Failed somewhere ", e);
            }
        }

        logState();
    }

    /**
     * The next getInstance builds a new manager, which re-reads test prefs and device traits;
     * Promo objects already handed out still point at the old instance.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * Per-promo "already redeemed" key; the argument is normally a Promo key (prefix plus device
     * id).
     */
    protected static String promoUsedKey(String promoKey) {
        return "PROMO_USED_" + promoKey;
    }

    /**
     * Returns EMPTY_STRINGS for a missing or JSON-null key. With doHash each entry is MD5-hashed
     * and hex-encoded so it compares directly with modelHash or tacHash. Without it, JSON nulls
     * become null entries.
     */
    private String[] readStringArray(JSONObject promo, String key, boolean doHash) throws JSONException {
        if (promo.isNull(key)) {
            return EMPTY_STRINGS;
        }

        JSONArray arr = promo.getJSONArray(key);
        String[] ret = new String[arr.length()];
        for (int i = 0; i < arr.length(); i++) {
            if (doHash) {
                String val = arr.isNull(i) ? null : arr.getString(i);
                ret[i] = EncryptionUtils.toHex(EncryptionUtils.md5(val));
            } else {
                ret[i] = arr.isNull(i) ? null : arr.getString(i);
            }
        }

        return ret;
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists. The application
     * context is stored rather than the caller's context.
     */
    public static PromoManager getInstance(Context ctx) {
        if (instance == null) {
            synchronized (PromoManager.class) {
                if (instance == null) {
                    instance = new PromoManager(ctx.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Reads the promos stored under "CACHED_PROMOS" in the cache prefs, or the bundled raw
     * resource when that key is absent. Dev builds add test promos, then each entry becomes a
     * Promo. A malformed entry is logged and skipped, so one bad promo does not drop the rest.
     */
    private synchronized List<Promo> loadPromos(Context ctx) throws Exception {
        if (cachedPromos != null) {
            return cachedPromos;
        }

        // Assigned before parsing, so concurrent and later callers see this same list object.
        cachedPromos = new ArrayList<Promo>();

        JSONArray jsonArray = null;
        SharedPreferences prefs = PromoUtil.getPromoCachePrefs(ctx);

        if (prefs.contains("CACHED_PROMOS")) {
            String promos = prefs.getString("CACHED_PROMOS", null);
            jsonArray = new JSONArray(promos);
        } else {
            jsonArray = readPromosFromStream(context.getResources().openRawResource(R.raw.status));
        }

        // In CI or dev builds, entries from test_promo.json are appended after the normal list and
        // parsed the same way.
        if (AppLocator.features().isCiOrDevBuild()) {
            JSONArray testPromos = loadTestPromos();
            if (testPromos != null) {
                for (int i = 0; i < testPromos.length(); i++) {
                    log.debug(String.format("\nAdding test promo:\n%s", testPromos.get(i)), null);
                    jsonArray.put(testPromos.get(i));
                }
            }
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject promo = jsonArray.getJSONObject(i);

                // Short JSON keys map to match criteria: "a" MCCs and "b" MNCs as plain strings,
                // "c" TACs and "i" models hashed at load time.
                String[] mccs = readStringArray(promo, "a", false);
                String[] mncs = readStringArray(promo, "b", false);
                String[] tacs = readStringArray(promo, "c", true);
                String[] models = readStringArray(promo, "i", true);
                String key = promo.isNull("k") ? null : promo.getString("k");
                String name = promo.isNull("d") ? null : promo.getString("d");
                String prefix = promo.isNull("e") ? null : promo.getString("e");
                String description = promo.isNull("f") ? null : promo.getString("f");
                // Absent or null "g" gives zero months; absent or null "h" and "j" give false.
                int months = promo.isNull("g") ? 0 : promo.getInt("g");
                boolean pinned = !promo.isNull("h") && promo.getBoolean("h");
                boolean requiresPreloadFlag = !promo.isNull("j") && promo.getBoolean("j");

                cachedPromos.add(new Promo(key, mncs, mccs, tacs, models, name,
                        prefix, description, months, pinned, requiresPreloadFlag));
            } catch (Exception e) {
                log.error("Couldn't parse promo::", e);
                continue;
            }
        }

        return cachedPromos;
    }

    /**
     * Returns null when the file is missing; readPromosFromStream also returns null when the
     * content is not a JSON array.
     */
    private JSONArray loadTestPromos() {
        JSONArray jsonArray = null;

        try {
            // The file sits directly under the app file helper's base path.
            String promoPath = AppLocator.file().getBasePath() + "/test_promo.json";
            if (PromoUtil.verbose) {
                log.debug("looking for test file in " + promoPath, null);
            }
            File promoFile = new File(promoPath);
            if (promoFile.exists()) {
                jsonArray = readPromosFromStream(new FileInputStream(promoFile));
            }
        } catch (FileNotFoundException e) {
            if (PromoUtil.verbose) {
                log.error("Couldn't load test promos due to fnfe", null);
            }
        }

        return jsonArray;
    }

    /**
     * Per-promo key whose stored boolean records the server's verdict; presence alone marks the
     * promo as checked (see isPendingActivation).
     */
    protected static String promoVerifiedKey(String promoKey) {
        return "PROMO_VERIFIED_" + promoKey;
    }

    /*
     * Returns whether this app, or the promo helper app signed with the same
     * key, is installed as a system app. The result is persisted and reused
     * unless forceFetch is set.
     */
    public static boolean fetchPreloadFlag(boolean forceFetch) {
        SharedPreferences preferences = PromoUtil.getPromoPrefs(Evernote.getAppContext());
        boolean retVal = false;

        // Recomputes only when forced or when no value is persisted yet; otherwise reads the
        // stored boolean.
        if (forceFetch || !preferences.contains("PRELOAD_FLAG_PREF")) {
            try {
                Context appContext = Evernote.getAppContext();
                PackageManager pm = appContext.getPackageManager();

                boolean isSystemApp = (pm.getApplicationInfo(appContext.getPackageName(), 0).flags
                        & ApplicationInfo.FLAG_SYSTEM) != 0;

                // True if this app carries FLAG_SYSTEM, or if the helper package is signed with
                // the same key as this app and is itself a system app. The && short-circuits, so
                // the helper's ApplicationInfo is only fetched after a signature match.
                retVal = isSystemApp || (pm.checkSignatures(Evernote.getAppContext().getPackageName(), "com.evernote.promohelper")
                        == PackageManager.SIGNATURE_MATCH && (pm.getApplicationInfo("com.evernote.promohelper", 0).flags &
                        ApplicationInfo.FLAG_SYSTEM) != 0);
                if (PromoUtil.verbose) {
                    log.info("preload flag = " + retVal, null);
                }

                preferences.edit().putBoolean("PRELOAD_FLAG_PREF", retVal).apply();
            } catch (Throwable e) {
                // On any failure, for example the helper package not being installed, false is
                // returned and nothing is persisted, so the next call tries again.
                log.error("failed to fetch preload flag", e);
            }
        } else {
            retVal = preferences.getBoolean("PRELOAD_FLAG_PREF", false);
            if (PromoUtil.verbose) {
                log.info("Using persisted preload flag", null);
            }

        }

        return retVal;
    }

    /**
     * Maps the reply's numeric responseCode to an ActivateResponse and, for success codes, writes
     * the granted months, points, service level and email flag into newPromo. Nothing is persisted
     * here; that happens through Promo.saveState. A non-numeric code or an unknown level name
     * throws, which the activate methods turn into Retry.
     */
    private ActivateResponse parseActivateResponse(String response, Promo newPromo) throws JSONException {
        ActivateResponse retVal = ActivateResponse.Invalid;

        JSONObject jsonResponse = new JSONObject(response);

        boolean dontCacheResponse = false; // read but not used

        if (jsonResponse.has(dontCacheResponseCodeKey)) {
            dontCacheResponse = jsonResponse.getBoolean(dontCacheResponseCodeKey);
        }

        // The code is read as a string and parsed, so both "205" and 205 in the JSON work.
        int pCode = Integer.parseInt(jsonResponse.getString(responseCodeKey));

        // For example, responseCode "205" with premiumMonths "12" sets isEmail true and months 12
        // and returns Eligible. "104" returns Activated without touching the promo.
        switch (pCode) {

            // success responses
            case 200:
            case 204:
            case 205:
                // Of the success codes, only 205 marks the promo as email-based.
                if (pCode == 205) {
                    newPromo.isEmail = true;
                    log.debug("promo.isEmail = true", null);
                }

                if (jsonResponse.has(premiumMonthsKey)) {
                    String premiumMonths = jsonResponse.getString(premiumMonthsKey);
                    if (!TextUtils.isEmpty(premiumMonths)) {
                        newPromo.months = Integer.parseInt(premiumMonths);
                    }
                }

                if (jsonResponse.has(pointValueKey)) {
                    String pointValue = jsonResponse.getString(pointValueKey);
                    if (!TextUtils.isEmpty(pointValue)) {
                        newPromo.points = Integer.parseInt(pointValue);
                    }
                }

                if (jsonResponse.has(serviceLevelKey)) {
                    String serviceLevel = jsonResponse.getString(serviceLevelKey);
                    if (!TextUtils.isEmpty(serviceLevel)) {
                        // valueOf needs the exact enum constant name and throws
                        // IllegalArgumentException for anything else.
                        newPromo.serviceLevel = ServiceLevel.valueOf(serviceLevel);
                    }
                }

                // DEBUG -- allow us to force a promo to email-based promo
                if (TestPrefs.forcePromoEmail.value()) {
                    log.warn("DEBUG OPTION ON -- forcing promo as email promo", null);
                    newPromo.isEmail = true;
                }

                // Every success code lands here; the test pref can force isEmail on any of them.
                retVal = ActivateResponse.Eligible;
                break;

            // activated
            case 100:
            case 104:
                retVal = ActivateResponse.Activated;
                break;

            // in use
            case -102:
                retVal = ActivateResponse.InUse;
                break;

            // ineligible
            case -103:
                retVal = ActivateResponse.Ineligible;
                break;

            // Any unlisted code, including other negatives, counts as Invalid.
            default:
                retVal = ActivateResponse.Invalid;
                break;
        }

        return retVal;
    }

    /**
     * Only emits output when verbose logging is on; otherwise this has no effect.
     */
    private void logState() {
        if (PromoUtil.verbose) {
            log.info("PCodeManager::Model Number=" + model, null);
            log.info("PCodeManager::Model Number Hash=" + modelHash, null);

            log.info("PCodeManager::MNC Number=" + mnc, null);
            log.info("PCodeManager::MCC Number=" + mcc, null);

            log.info("PCodeManager::IMEI Number=" + imei, null);
            log.info("PCodeManager::TAC Number=" + tacHash, null);
            log.info("PCodeManager::Mac Address=" + macAddress, null);
            log.info("PCodeManager::DeviceId=" + deviceId, null);
            log.info("PCodeManager::Preload Flag Set?=" + preloadFlag, null);

        }
    }

    /**
     * Sizes the buffer from available() and reads the whole stream into it before parsing it as a
     * JSON array. The stream is always closed. Any read or parse error is logged and yields null.
     */
    private JSONArray readPromosFromStream(InputStream fromStream) {
        JSONArray ret = null;

        try {
            byte[] buf = new byte[fromStream.available()];
            while (fromStream.read(buf) != -1) {
                // do nothing
            }
            JSONArray jsonArray = new JSONArray(new String(buf));
            ret = jsonArray;
        } catch (Exception e) {
            log.error("Error in readPromos", e);
        } finally {
            try {
                if (fromStream != null) {
                    fromStream.close();
                }
            } catch (Exception e2) {
                // do nothing
            }
        }

        return ret;
    }

    /**
     * Completes the device id deferred by the constructor, using the "V1" prefix with the Android
     * id. The flag is cleared first, so repeated calls write the id once.
     */
    public void updateDeviceIdIfNeeded() {
        log.info("PCodeManager::updateDeviceIdIfNeeded", null);
        if (needsDeviceIdUpdate) {
            log.info("PCodeManager::updateDeviceId", null);

            needsDeviceIdUpdate = false;
            deviceId = "V1" + DeviceHelper.getAndroidId();
            PromoUtil.getPromoPrefs(context).edit().putString("DEVICE_ID", deviceId).
                    apply();

            log.info("PCodeManager::DeviceId=" + deviceId, null);
        }

    }

    /**
     * Returns Invalid when no verified applicable promo exists, and Retry when there is no session
     * or the call or parsing fails. Otherwise the parsed server verdict is returned. The final
     * false is the only difference from activateEmail.
     */
    public ActivateResponse activate(final Promo promoToTake) {
        if (!hasApplicablePromo()) {
            if (PromoUtil.verbose) {
                log.info("activate - no applicable promotion; returning ActivateResponse.Invalid", null);
            }
            return ActivateResponse.Invalid;
        }

        try {
            // Sends the full promo key (prefix plus device id), the promo's own key field, the
            // model and the preload flag.
            AppAccountInfo sessionInfo = AppLocator.accountManager().getAccount().getSessionInfo();
            if (sessionInfo == null) {
                if (PromoUtil.verbose) {
                    log.info("activate - null AppAccountInfo; returning ActivateResponse.Retry", null);
                }
                return ActivateResponse.Retry;
            }

            String responseJson = EvernoteService.getSession2(context, sessionInfo)
                    .readPurchaseCodeAction(promoToTake.getKey(), promoToTake.key, model, preloadFlag, false);

            log.info("activate - got response: " + responseJson, null);

            // parseActivateResponse may mutate promoToTake even when the caller later discards it.
            return parseActivateResponse(responseJson, promoToTake);
        } catch (Exception e) {
            // Failures are logged and reported, and the method still returns Retry; a failure
            // while reporting is ignored.
            log.info("activate - check promotion check failed:", e);

            try {
                ErrorReporter.reportException(e);
            } catch (Exception e2) {
                // do nothing
            }

            return ActivateResponse.Retry;
        }

    }

    /**
     * Returns null in custom builds or when test options are off. The promo built here has no
     * prefix match arrays, and its prefix is "test_promotion_" plus the level name.
     */
    public Promo createTestPromo(ServiceLevel level) {
        if (Evernote.isCustomBuild()) {
            return null;
        }

        if (!AppLocator.features().isTestOptionsEnabled()) {
            return null;
        }

        Promo promo = new Promo(level);
        promo.prefix = "test_promotion_" + level.name();
        promo.months = 99;
        promo.description = "Test Options";
        promo.isTest = true;
        return promo;
    }

    /**
     * Filters the cached promos down to those matching this device and not stored as unverified.
     * The result is cached in filteredPromos, including an empty list after a load failure.
     */
    public synchronized List<Promo> getVerifiedApplicablePromos() {
        // cached until clearCache() is called
        if (filteredPromos != null) {
            return filteredPromos;
        }

        // Stays an immutable empty list when loading fails early, so callers must not add to it.
        List<Promo> ret = Collections.emptyList();
        try {
            List<Promo> promos = loadPromos(context);
            if (promos == null) {
                return ret;
            }

            ret = new ArrayList<Promo>();

            for (Promo promo : promos) {
                if (promo.isVerifiedAndApplicable()) {
                    ret.add(promo);
                }
            }
        } catch (Exception e) {
            log.error("Couldn't load promos", e);
        }

        filteredPromos = ret;
        return ret;
    }

    String getModel() {
        return model;
    }

    protected String getDeviceId() {
        return deviceId;
    }

    /**
     * Builds a semicolon-separated trait string such as "b/260; a/310; i/<modelHash>; c/<tacHash>;
     * device_id/V1...; preload/true". Unset fields appear as the text "null".
     */
    public String getOemUserAgent() {
        StringBuilder userAgentBuilder = new StringBuilder();

        userAgentBuilder.append("b/");
        userAgentBuilder.append(mnc).append("; ").append("a/");
        userAgentBuilder.append(mcc).append("; ").append("i/");
        userAgentBuilder.append(modelHash).append("; ").append("c/");
        userAgentBuilder.append(tacHash).append("; ").append("device_id/");
        userAgentBuilder.append(deviceId).append("; ").append("preload/");
        userAgentBuilder.append(preloadFlag);

        if (PromoUtil.verbose) {
            log.info("getOEMUserAgent - returning: " + userAgentBuilder.toString(), null);
        }

        return userAgentBuilder.toString();
    }

    /**
     * Returns the promos that match this device, whether or not they were verified.
     */
    public synchronized List<Promo> getApplicablePromos2() {
        // Unlike getVerifiedApplicablePromos, this ignores stored verification results and
        // rebuilds the list on every call.
        List<Promo> ret = Collections.emptyList();

        try {
            List<Promo> promos = loadPromos(context);
            if (promos == null) {
                return ret;
            }

            ret = new ArrayList<Promo>();

            for (Promo promo : promos) {
                if (promo.isApplicable()) {
                    ret.add(promo);
                }
            }
        } catch (Exception e) {
            log.error("error getting promos", e);
        }

        return ret;
    }

    /**
     * Matches on prefix, not on key. The matching promo has its stored state loaded before it is
     * returned; null means no match or a load failure.
     */
    public synchronized Promo findPromo(String promoKey) {
        try {
            List<Promo> promos = loadPromos(context);
            if (promos == null) {
                return null;
            }

            for (Promo promo : promos) {
                // Calls equals on each promo's prefix, so a parsed promo without an "e" entry
                // throws; the catch below logs it and returns null.
                if (promo.prefix.equals(promoKey)) {
                    promo.loadState();
                    return promo;
                }
            }

        } catch (Exception e) {
            log.error("error getting promos", e);
        }

        return null;
    }

    /**
     * Get unused promos that the given account can use. This takes into consideration,
     * for example, whether the promo code grants points or premium months.
     *
     * @return list of unused promo codes compatible with the given account
     */
    public List<Promo> getUnusedVerifiedPromos(@NonNull AbstractAccount account) {
        // Starts from promos that were checked but not yet used. Without a session the list comes
        // back unfiltered, and an account that already redeemed a promo gets an empty list.
        synchronized (this) {
            List<Promo> ret = getUnusedPromos();

            AppAccountInfo info = account.getSessionInfo();
            if (info == null) {
                log.error("Not logged in", null);
                return ret;
            }

            // no promo can be used by such an account
            if (info.hasRedeemedPromo()) {
                return new ArrayList<Promo>();
            }

            Iterator<Promo> iterator = ret.iterator();
            while (iterator.hasNext()) {
                Promo promo = iterator.next();

                // depending on the account, keep only promos granting points or only promos granting months
                if (info.usesPromoPoints()) {
                    // Points come from loadState in getUnusedPromos; a promo with no stored points
                    // has -1 and is dropped here.
                    if (!promo.hasPoints()) {
                        iterator.remove();
                    }
                } else {
                    // Months also come from loadState, and -1 means none were stored, so such
                    // promos are dropped for month-based accounts.
                    if (promo.months <= 0) {
                        iterator.remove();
                    }
                }
            }

            return ret;
        }
    }

    /**
     * Returns promos that have a stored verification entry and no used flag. Each one has its
     * granted values loaded from preferences first.
     */
    public synchronized List<Promo> getUnusedPromos() {
        List<Promo> ret = new ArrayList<Promo>();

        try {
            List<Promo> promos = loadPromos(context);
            if (promos == null) {
                return ret;
            }

            for (Promo promo : promos) {
                // A stored verification entry counts even when its value is false.
                if (promo.isPendingActivation()) {
                    promo.loadState();
                    ret.add(promo);
                }
            }

        } catch (Exception e) {
            log.error("error getting promos", e);
        }

        return ret;
    }

    /**
     * Calls getVerifiedApplicablePromos, whose result is cached, so repeated checks do not
     * re-filter until clearCache.
     */
    public boolean hasApplicablePromo() {
        try {
            if (PromoUtil.verbose) {
                log.info("hasApplicablePromo - getApplicablePromos().size() = " + getVerifiedApplicablePromos().size(), null);
            }

            return getVerifiedApplicablePromos().size() > 0;
        } catch (Exception e) {
            log.error("Couldn't check for applicable promos", e);
            return false;
        }
    }

    /**
     * @param account the account being used to check against
     * @return true if there is an associated unused promo for the given account level
     */
    public boolean hasUnusedVerifiedApplicablePromo(AbstractAccount account) {
        // Stays false when getUnusedVerifiedPromos throws, so an error reads as "nothing to
        // offer".
        boolean ret = false;
        try {
            List<Promo> unused = getUnusedVerifiedPromos(account);
            ret = unused.size() > 0;

            if (PromoUtil.verbose) {
                log.debug("hasUnusedVerifiedApplicablePromo - returning " + ret, null);
            }
        } catch (Exception e) {
            log.error("Couldn't check for unused verified applicable promos", e);
        }

        return ret;
    }

    /**
     * Moves verified and used flags stored under the SIM operator into the promo prefs, rekeyed
     * with the current deviceId field, then removes the old entries from the app prefs. Each flag
     * is moved only when its old key exists.
     */
    public void migrateOldPromo2(String simOperator, SharedPreferences prefs) {
        if (PromoUtil.verbose) {
            log.info("migrateOldPromo(): checking for old to migrate simOperator=" + simOperator, null);
        }
        if (prefs.contains(promoVerifiedKey(simOperator))) {
            if (PromoUtil.verbose) {
                log.info("migrateOldPromo(): moving verified simOperator=" + simOperator, null);
            }
            // The verified flag goes into the prefs of the global app context, while the used flag
            // below uses this manager's context.
            String newKey = PromoManager.promoVerifiedKey(deviceId);
            String oldKey = PromoManager.promoVerifiedKey(simOperator);
            Boolean value = prefs.getBoolean(oldKey, false);
            PromoUtil.getPromoPrefs(Evernote.getAppContext()).edit().putBoolean(newKey, value).apply();

            // Removal targets the app prefs; the constructor passes those same prefs as the
            // argument.
            Prefs.getAppPrefs(Evernote.getAppContext()).edit().remove(oldKey).apply();
        }

        if (prefs.contains(PromoManager.promoUsedKey(simOperator))) {
            if (PromoUtil.verbose) {
                log.info("migrateOldPromo(): moving used simOperator=" + simOperator, null);
            }
            String newKey = PromoManager.promoUsedKey(deviceId);
            String oldKey = PromoManager.promoUsedKey(simOperator);
            Boolean value = prefs.getBoolean(oldKey, false);
            PromoUtil.getPromoPrefs(context).edit().putBoolean(newKey, value).apply();

            Prefs.getAppPrefs(context).edit().remove(oldKey).apply();
        }
    }

    /**
     * Forces the next getVerifiedApplicablePromos to re-filter, for example after verification
     * results change; cachedPromos itself is kept.
     */
    public synchronized void clearCache() {
        filteredPromos = null;
    }

    /**
     * Outcomes of an activation attempt; Retry covers missing sessions and any failure before or
     * during parsing.
     */
    public static enum ActivateResponse {
        Activated, Invalid, Retry, InUse, Ineligible, Eligible,
    }

    /**
     * One promotion and its match criteria, with the granted values filled in by the server reply
     * or by loadState. Its identity and storage key is prefix plus this manager's device id.
     */
    public class Promo {
        public String name;
        public boolean isTest;
        public String description;
        /**
         * Months and points start from the promo JSON (points -1) and are overwritten by
         * parseActivateResponse or loadState.
         */
        protected int months;
        protected int points;
        protected ServiceLevel serviceLevel;
        protected boolean isEmail;

        /**
         * Prefix shared by all devices; getKey appends the device id to make the per-device key.
         */
        String prefix;
        String key;

        private String[] mncs;
        private String[] mccs;
        private String[] tacs; // the hash of the TACs
        private String[] models; // the hash of the models
        private boolean requiresPreload;
        private boolean pinned;

        /**
         * Builds a promo with only a service level; its match arrays stay null. This is the
         * constructor createTestPromo uses.
         */
        public Promo(ServiceLevel level) {
            this.serviceLevel = level;
        }

        public int getMonths() {
            return months;
        }

        public int getPoints() {
            return points;
        }

        /**
         * For example, prefix "spring" and device id "V1abc" give "springV1abc", and every PROMO_*
         * preference for this promo is keyed from that string.
         */
        @NonNull
        public String getKey() {
            return prefix + getDeviceId();
        }

        public boolean hasPoints() {
            return points > 0;
        }

        /**
         * Sets a PROMO_HIDDEN_ flag keyed by this promo's key in the promo prefs.
         */
        public void hide() {
            PromoManager.this.preferences.edit().putBoolean("PROMO_HIDDEN_" + getKey(), true).apply();
        }

        /**
         * Equality and hashCode both use getKey, so two promos with the same prefix on one device
         * are equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Promo) {
                return ((Promo) obj).getKey().equals(getKey());
            }

            return false;
        }

        /**
         * A stored verified value of false rejects the promo. When no value is stored, the
         * getBoolean default of true keeps it, so promos not yet checked still count.
         */
        boolean isVerifiedAndApplicable() {
            if (!isApplicable()) {
                return false;
            }

            boolean ret = PromoManager.this.preferences.getBoolean(promoVerifiedKey(getKey()), true);
            if (PromoUtil.verbose && !ret) {
                log.info("Promo: " + prefix + " not applicable", null);
            }
            return ret;
        }

        public boolean isEmail() {
            return isEmail;
        }

        public boolean isPlus(){
            if(serviceLevel== ServiceLevel.PLUS){
                return true;
            }else{
                return false;
            }
        }

        @Override
        public int hashCode() {
            return getKey().hashCode();
        }

        /**
         * Each of MCC and MNC must match when its list is non-empty. TAC and model act as
         * alternatives: if either list is set, at least one must match. The preload flag is needed
         * only when required. Empty lists are wildcards.
         */
        boolean isApplicable() {
            final boolean isSetMnc = mncs.length > 0;
            final boolean isSetMcc = mccs.length > 0;
            final boolean isSetTac = tacs.length > 0;
            final boolean isSetModel = models.length > 0;
            final boolean isSetCheckPreloadFlag = requiresPreload;

            // A null device value matches only a list that contains a null entry.
            final boolean containsMNC = isSetMnc && Arrays.asList(mncs).contains(mnc);
            final boolean containsMCC = isSetMcc && Arrays.asList(mccs).contains(mcc);
            final boolean containsTAC = isSetTac && Arrays.asList(tacs).contains(tacHash);
            final boolean containsModel = isSetModel && Arrays.asList(models).contains(modelHash);

            // A null preloadFlag counts as false.
            final boolean containsPreloadFlag =
                    isSetCheckPreloadFlag && (preloadFlag != null && preloadFlag.booleanValue());

            if (PromoUtil.verbose) {
                log.info("isPromoApplicable -" +
                        " prefix=" + prefix +
                        " containsMCC=" + (containsMCC ?
                        "YES" :
                        "NO") +
                        " containsMNC=" +
                        (containsMNC ? "YES" : "NO") +
                        " containsTAC=" +
                        (containsTAC ? "YES" : "NO") +
                        " containsModel=" +
                        (containsModel ? "YES" : "NO") +
                        " containsPreloadFlag=" +
                        (containsPreloadFlag ?
                                "YES" :
                                "NO") +
                        " isSetMCC=" +
                        (isSetMcc ? "YES" : "NO") +
                        " isSetMNC=" +
                        (isSetMnc ? "YES" : "NO") +
                        " isSetTAC=" +
                        (isSetTac ? "YES" : "NO") +
                        " isSetModel=" +
                        (isSetModel ? "YES" : "NO") +
                        " isSetCheckPreloadFlag=" +
                        (isSetCheckPreloadFlag ? "YES" : "NO"), null);
            }

            // For example, with mccs ["310"], an empty MNC list, a TAC list holding the device's
            // tacHash and an empty model list, a device with mcc "310" matches. Change the tacHash
            // and it no longer matches.
            boolean ret = ((isSetMcc && containsMCC || !isSetMcc) &&
                    (isSetMnc && containsMNC || !isSetMnc) &&
                    ((isSetTac || isSetModel) && (containsTAC ||
                            containsModel) || !(isSetTac || isSetModel)) &&
                    (containsPreloadFlag || !isSetCheckPreloadFlag));

            if (PromoUtil.verbose && ret) {
                log.info("isPromoApplicable - **************** MATCH ****************", null);
            }

            return ret;
        }

        /**
         * True once saveState has run for this key and markUsed has not.
         */
        boolean isPendingActivation() {
            boolean verified = PromoManager.this.preferences.contains(promoVerifiedKey(getKey()));
            boolean used = PromoManager.this.preferences.getBoolean(promoUsedKey(getKey()), false);
            return verified && !used;
        }

        boolean isPinned() {
            return pinned;
        }

        protected Promo(
                String promoKey,
                String[] promoMnc,
                String[] promoMcc,
                String[] promoTac,
                String[] promoModels,
                String promoName,
                String promoPrefix,
                String promoDesc,
                int months,
                boolean pinned,
                boolean requiresPreloadFlag) {
            this.key = promoKey;
            this.mncs = promoMnc;
            this.mccs = promoMcc;
            this.tacs = promoTac;
            this.models = promoModels;
            this.name = promoName;
            this.prefix = promoPrefix;
            this.description = promoDesc;
            this.months = months;
            this.pinned = pinned;
            this.requiresPreload = requiresPreloadFlag;
            // -1 means "no points granted"; hasPoints needs a positive value.
            this.points = -1;
        }

        /**
         * Replaces months and points with stored values, using -1 when nothing was saved. That
         * discards the months parsed from the promo JSON. Returns this so callers can chain it.
         */
        protected Promo loadState() {
            String promoKey = getKey();
            points = PromoManager.this.preferences.getInt("PROMO_POINTS_" + promoKey, -1);
            months = PromoManager.this.preferences.getInt("PROMO_MONTHS_" + promoKey, -1);

            String levelName = PromoManager.this.preferences.getString("PROMO_SERVICE_LEVEL_" + promoKey, null);
            // A stored level wins; otherwise months without points imply PREMIUM, and in any other
            // case the current level is kept.
            if (!TextUtils.isEmpty(levelName)) {
                serviceLevel = ServiceLevel.valueOf(levelName);
            } else if (points < 0 && months > 0) {
                // months without points and no stored level: premium
                serviceLevel = ServiceLevel.PREMIUM;
            }

            // Defaults to false when saveState never stored a verified result.
            isEmail = PromoManager.this.preferences.getBoolean("PROMO_IS_EMAIL_" + promoKey, false);

            return this;
        }

        /**
         * After this, isPendingActivation is false and the promo drops out of getUnusedPromos.
         */
        public void markUsed() {
            PromoManager.this.preferences.edit().putBoolean(promoUsedKey(getKey()), true).apply();
        }

        /**
         * Always writes the verified boolean; the granted values are stored only when verified is
         * true. A null service level is not written, so loadState falls back to its months rule.
         */
        void saveState(boolean verified) {
            String promoKey = getKey();

            SharedPreferences.Editor editor = PromoManager.this.preferences.edit();
            if (verified) {
                editor.putInt("PROMO_MONTHS_" + promoKey, months)
                        .putInt("PROMO_POINTS_" + promoKey, points);
                if (serviceLevel != null) {
                    editor.putString("PROMO_SERVICE_LEVEL_" + promoKey, serviceLevel.name());
                }
                editor.putBoolean("PROMO_IS_EMAIL_" + promoKey, isEmail);
            }

            // Writing false still creates the key, so isPendingActivation treats the promo as
            // checked while isVerifiedAndApplicable rejects it.
            editor.putBoolean(promoVerifiedKey(promoKey), verified).apply();
        }

        @Override
        public String toString() {
            return key + ", " + prefix + ", " + description + ", " + months + ", " + points;
        }

    }

    /**
     * Same flow as activate but passes true as the last argument of the purchase-code request.
     * Returns Invalid with no applicable promo, Retry with no session or on any failure.
     */
    public ActivateResponse activateEmail(final Promo promoToTake) {
        if (!hasApplicablePromo()) {
            return ActivateResponse.Invalid;
        }

        try {
            AppAccountInfo sessionInfo = AppLocator.accountManager().getAccount().getSessionInfo();
            if (sessionInfo == null) {
                return ActivateResponse.Retry;
            }

            String responseJson = EvernoteService.getSession2(context, sessionInfo)
                    .readPurchaseCodeAction(promoToTake.getKey(), promoToTake.key, model, preloadFlag, true);

            log.info("Got response:" + responseJson, null);

            // Any parse failure, including a non-numeric code or an unknown level, falls to the
            // catch and yields Retry.
            return parseActivateResponse(responseJson, promoToTake);
        } catch (Exception e) {
            try {
                ErrorReporter.reportException(e);
            } catch (Exception e2) {
                // do nothing
            }

            log.info("Check promotion check failed.", e);
            return ActivateResponse.Retry;
        }
    }
}
