/*
 * Keeps one account's settings and cached state in six per-account SharedPreferences files and
 * exposes them as typed getters and setters for the AppAccountInfo contract. The main file is
 * wrapped in PrefsWithPendingEdits, and many setters write to its single shared editor. Setters
 * that take an applyChanges flag only stage their value unless the flag is true, so callers can
 * batch several writes and flush them with applyPrefs. The constructor first moves keys out of an
 * older single-file layout, then registers this object as a listener on all six files.
 * onSharedPreferenceChanged relays every change to listeners added through addChangeListener.
 * Username, sync status and login info are cached in memory and reset by setUsername, clearCache
 * and the service-host setters, while clean wipes the files, database and listeners of a removed
 * account.
 */
package com.evernote.client

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Pair
import androidx.annotation.WorkerThread
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.evernote.Evernote
import com.evernote.Prefs
import com.evernote.android.account.AccountPlan
import android.util.Base64
import com.evernote.billing.InternalSKUs
import com.evernote.client.analytics.EventTracker2
import com.evernote.client.login.LoginInfo
import com.evernote.breadcrumbs.BreadcrumbLog
import com.evernote.account.BusinessRole
import com.evernote.account.ServiceLevel
import com.evernote.account.User
import com.evernote.account.UserPhone
import com.evernote.eninkcontrol.EInkGlHelper
import com.evernote.messages.EvernoteGCM
import com.evernote.provider.ProviderUtils
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.sync.query.CursorConverter
import com.evernote.sync.query.Query
import com.evernote.ui.helper.BootstrapProfileManager
import com.evernote.ui.helper.DeviceHelper
import com.evernote.ui.helper.SyncStatus
import com.evernote.util.AppLocator
import com.evernote.util.ClipboardUtils as ArrayUtil
import com.evernote.util.AuthCookieManager
import com.evernote.util.ErrorReporter
import com.evernote.util.FileUtils2
import com.evernote.util.TimeUtils
import com.obnevio.voicenote.R
import java.io.UnsupportedEncodingException
import java.util.Date

/**
 * Implements the SharedPreferences change listener itself so the same instance can be registered
 * on each of its own preference files and fan changes out to its own listener set.
 */
internal class AccountInfo internal constructor(context: Context, userId: Int) : AppAccountInfo(userId),
        SharedPreferences.OnSharedPreferenceChangeListener {

    // cached username, loaded lazily from prefs
    private var cachedUsername: String? = null
    /**
     * Held in memory only and never written to a file, so every new instance starts with false.
     * Changes are announced through onSharedPreferenceChanged under the key
     * SEARCH_INDEXING_IN_PROGRESS.
     */
    private var searchIndexingInProgress: Boolean = false
    /**
     * Filled lazily by getSyncState, replaced by setSyncState and dropped by clearCache. Null
     * means the next read rebuilds it from the sync state file.
     */
    private var cachedSyncStatus: SyncStatus? = null
    /**
     * Extra name/value pairs that getPropertyList appends after its fixed bootstrap entries, and
     * which therefore also appear in toString.
     */
    private val extraProperties = HashMap<String, String>()
    /**
     * Listeners registered with addChangeListener. All access synchronizes on the set itself.
     * onSharedPreferenceChanged iterates the set while holding that lock, so a callback that adds
     * or removes a listener changes the set during the iteration.
     */
    private val changeListeners = HashSet<SharedPreferences.OnSharedPreferenceChangeListener>()

    // shared preferences file prefs
    private val prefs: SharedPreferences

    // handle for writing prefs file
    private val prefsEditor: SharedPreferences.Editor

    // sync state prefs file
    private val syncStatePrefs: SharedPreferences

    // sync state prefs write handle
    private val syncStateEditor: SharedPreferences.Editor

    // common sync prefs file
    private val commonSyncPrefs: SharedPreferences

    // upsell prefs file
    private val upsellPrefs: SharedPreferences

    // counts prefs file
    private val countsPrefs: SharedPreferences

    // ui/ux settings pref
    private val uiSettingsPrefs: SharedPreferences

    init {
        logger.debug("creating new AccountInfo()::userId:$userId", null)

        // Ids of zero or below are refused before any preference file is opened.
        if (userId <= 0) {
            throw IllegalArgumentException("user id cannot be 0")
        }

        // The main file is named after the account id alone, for example 42.pref. The split files
        // below go through getPrefFileName, which gives names such as 42_sync_state.pref.
        val prefFileName = "$accountId.pref"
        // prefs is this wrapper around the raw main file, created with the RxJava io scheduler,
        // not the file object itself.
        this.prefs = PrefsWithPendingEdits(this, context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE), io.reactivex.schedulers.Schedulers.io())
        // This single editor is shared by most setters in the class. Values put on it stay pending
        // until one of those setters, or applyPrefs, calls apply or commit on it.
        this.prefsEditor = (prefs as PrefsWithPendingEdits).PendingEditor()

        // The sync state file keeps its own editor, which setSyncState uses to rewrite all five
        // sync keys on each call.
        syncStatePrefs = context.getSharedPreferences(getPrefFileName("sync_state"), Context.MODE_PRIVATE)
        syncStateEditor = syncStatePrefs.edit()

        commonSyncPrefs = context.getSharedPreferences(getPrefFileName("common_sync"), Context.MODE_PRIVATE)
        upsellPrefs = context.getSharedPreferences(getPrefFileName("upsell"), Context.MODE_PRIVATE)
        countsPrefs = context.getSharedPreferences(getPrefFileName("counts"), Context.MODE_PRIVATE)
        uiSettingsPrefs = context.getSharedPreferences(getPrefFileName("ui_settings"), Context.MODE_PRIVATE)

        // check if it's necessary to migrate from a single preference file to multiple
        if (prefs.getInt("PrefVersion", 0) != 1) {
            // Migration runs whenever PrefVersion holds anything other than 1, including a
            // brand-new file where the key reads as the default 0.
            val main = prefs.edit()
            // Snapshot of every entry in the main file. An empty snapshot means there is nothing
            // to move, so the else branch only stamps version 1.
            val old = prefs.all
            if (old != null && old.size != 0) {
                // Each group of keys is copied into its own file and removed from the main file
                // only when copyPreference reports that the key existed. Keys absent from the main
                // file are left alone.
                val syncStatus = syncStatePrefs.edit()
                for (key in AppAccountInfo.syncStatusPrefKeys) {
                    if (copyPreference(prefs, syncStatus, key)) {
                        main.remove(key.key)
                    }
                }
                syncStatus.apply()

                val upsell = upsellPrefs.edit()
                for (key in AppAccountInfo.upsellPrefKeys) {
                    if (copyPreference(prefs, upsell, key)) {
                        main.remove(key.key)
                    }
                }
                upsell.apply()

                val counts = countsPrefs.edit()
                for (key in AppAccountInfo.statsPrefKeys) {
                    if (copyPreference(prefs, counts, key)) {
                        main.remove(key.key)
                    }
                }
                counts.apply()

                val common = commonSyncPrefs.edit()
                for (key in AppAccountInfo.searchPrefKeys) {
                    if (copyPreference(prefs, common, key)) {
                        main.remove(key.key)
                    }
                }
                common.apply()

                val settings = uiSettingsPrefs.edit()
                for (key in AppAccountInfo.homePrefKeys) {
                    if (copyPreference(prefs, settings, key)) {
                        main.remove(key.key)
                    }
                }
                settings.apply()

                // The login date is stamped in the same batch as the version, so a migrated
                // account that never had one gets the migration time.
                if (prefs.getLong("loginDate", 0L) == 0L) {
                    main.putLong("loginDate", System.currentTimeMillis())
                }
                // PrefVersion is written last in this batch, and once it is stored as 1 the whole
                // migration is skipped on later constructions.
                main.putInt("PrefVersion", 1)
                main.apply()
            } else {
                main.putInt("PrefVersion", 1).apply()
            }
        }

        // default login date to now!
        if (prefs.getLong("loginDate", 0L) == 0L) {
            // Runs on every construction and also covers the empty-file branch above, which writes
            // only the version. A non-zero date that is already stored is never overwritten.
            prefsEditor.putLong("loginDate", System.currentTimeMillis())
            prefsEditor.apply()
        }
        // The same listener is registered on all six files, so a change reaches
        // onSharedPreferenceChanged whichever file holds the key. clean unregisters all six.
        prefs.registerOnSharedPreferenceChangeListener(this)
        syncStatePrefs.registerOnSharedPreferenceChangeListener(this)
        commonSyncPrefs.registerOnSharedPreferenceChangeListener(this)
        upsellPrefs.registerOnSharedPreferenceChangeListener(this)
        countsPrefs.registerOnSharedPreferenceChangeListener(this)
        uiSettingsPrefs.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Copies one key into the target editor using the getter that matches the key's declared type.
     * It returns whether the key existed, which tells the caller to remove it from the source
     * file.
     */
    private fun copyPreference(preferences: SharedPreferences, editor: SharedPreferences.Editor, prefKey: Prefs.PrefKey): Boolean {
        if (!preferences.contains(prefKey.key)) {
            return false
        }
        // the ordinal of the key's type selects the value accessor
        when (prefKey.type.ordinal) {
            // Type ordinal 0 is copied as a boolean, 1 as an int, 2 as a long, 3 as a float and 4
            // as a string. Any other ordinal copies nothing but still returns true.
            0 -> editor.putBoolean(prefKey.key, preferences.getBoolean(prefKey.key, false))
            1 -> editor.putInt(prefKey.key, preferences.getInt(prefKey.key, 0))
            2 -> editor.putLong(prefKey.key, preferences.getLong(prefKey.key, 0L))
            3 -> editor.putFloat(prefKey.key, preferences.getFloat(prefKey.key, 0f))
            4 -> editor.putString(prefKey.key, preferences.getString(prefKey.key, null))
        }
        return true
    }

    /**
     * Builds a split file name from the account id, for example key counts for account 42 gives
     * 42_counts.pref.
     */
    private fun getPrefFileName(key: String): String {
        return accountId.toString() + "_" + key + ".pref"
    }

    /**
     * Reads an int and maps it to a ServiceLevel, returning BASIC in three cases. The first is an
     * empty key. The second is a missing key, because the default read is BASIC's own value. The
     * third is a stored int that findByValue does not recognize, which is also reported to
     * ErrorReporter.
     */
    private fun getServiceLevelPref(key: String?): ServiceLevel {
        if (TextUtils.isEmpty(key)) {
            logger.warn("getServiceLevelPref - key is empty; returning ServiceLevel.BASIC", null)
            return ServiceLevel.BASIC
        }
        val sl = ServiceLevel.findByValue(prefs.getInt(key, ServiceLevel.BASIC.value))
        if (sl != null) {
            return sl
        }
        logger.warn("getServiceLevelPref - found a null service level; logging exception and returning ServiceLevel.BASIC", null)
        ErrorReporter.reportException(Throwable("getServiceLevelPref - for key = " + key + " found null ServiceLevel"))
        return ServiceLevel.BASIC
    }

    /**
     * Returns the raw stored int rather than a BusinessRole, defaulting to NORMAL's value.
     * setBusinessRole only stages this key on the shared editor.
     */
    override fun getBusinessRole(): Int {
        return prefs.getInt("BUSINESS_ROLE", BusinessRole.NORMAL.value)
    }

    override fun getOneClickSetPasswordUrl(): String? {
        return prefs.getString("ONE_CLICK_SET_PASSWORD_URL", null)
    }

    /**
     * Compares the bootstrap profile name without regard to case. A null name never matches, so
     * accounts with no stored profile return false. canPurchasePlus, isUpgradable,
     * isEmailAvailable and getNextServiceLevel all branch on this result.
     */
    override fun isEvernoteChina(): Boolean {
        return "Evernote-China".equals(getBootstrapProfileName(), ignoreCase = true)
    }

    /**
     * Stores the token as Base64 of Prefs.encrypt2(token, username), keyed on the username read at
     * this moment. getAuthToken later passes the stored text back through encrypt2 with whatever
     * username is current then.
     */
    override fun setAuthTokenOpt(token: String?, applyChanges: Boolean) {
        logger.debug(StringBuilder("setAuthToken()::").append(token?.length).toString(), null)
        val userName = getUsername()
        // The old token is read before the new value is put, so the comparison below sees the
        // previous token rather than the staged one.
        val oldToken = getAuthToken()
        var encrypted: ByteArray? = null
        // A null token leaves encrypted null, so null is put under encrypted_authtoken.
        if (token != null) {
            encrypted = Prefs.encrypt2(token, userName)
        }
        var encodedAuthToken: String? = null
        if (encrypted != null) {
            encodedAuthToken = Base64.encodeToString(encrypted, Base64.DEFAULT)
        }
        prefsEditor.putString("encrypted_authtoken", encodedAuthToken)
        if (applyChanges) {
            prefsEditor.apply()
        }
        // Outside the China profile, messaging registration is reset when the token is cleared or
        // actually changes. Setting the same non-empty token again only clears the auth failure
        // message.
        if (!BootstrapProfileManager.getInstance().isChinaProfile()) {
            if (TextUtils.isEmpty(token)) {
                EvernoteGCM.getInstance().resetRegistration(getAccount())
            } else {
                if (!TextUtils.equals(oldToken, token)) {
                    EvernoteGCM.getInstance().resetRegistration(getAccount())
                }
                setAuthFailureMsg(null)
            }
        }

        // Both null and empty tokens drop all stored auth cookies, including the empty string that
        // clearAuthToken passes.
        if (TextUtils.isEmpty(token)) {
            AuthCookieManager.removeAllCookies("AccountInfo/setAuthToken", false)
        }
    }

    override fun setHasWorkChats(hasChats: Boolean, applyChanges: Boolean) {
        prefsEditor.putBoolean("has_work_chats", hasChats)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setPremiumUpgradeTime(premiumUpgradeTime: Long, applyChanges: Boolean) {
        prefsEditor.putLong("PREMIUM_UPGRADE_MS", premiumUpgradeTime)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setUtilityApiUrl(utilityApiUrl: String?, applyChanges: Boolean) {
        prefsEditor.putString("AcctInfoUtilityApiUrl", utilityApiUrl)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun getBizShardId(): String? {
        return prefs.getString("BIZ_SHARD_ID", null)
    }

    /**
     * Delegates with the current username, whose value is appended to the key in
     * getSnoteUploadBlockedUntilForUser.
     */
    override fun getSnoteUploadBlockedUntil(): Long {
        return getSnoteUploadBlockedUntilForUser(getUsername())
    }

    override fun hasCommEngineUrl(): Boolean {
        val prefs = this.prefs
        // An empty stored URL counts the same as no URL.
        return prefs != null && !TextUtils.isEmpty(prefs.getString("AcctInfoCommEngineUrl", null))
    }

    override fun setAvailablePoints(availablePoints: Int, applyChanges: Boolean) {
        prefsEditor.putInt("available_points", availablePoints)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    /**
     * Null or empty names are ignored, so an existing name cannot be cleared here. The value is
     * only staged and is written by a later apply on the shared editor.
     */
    override fun setIncentiveName(incentiveName: String?) {
        if (!TextUtils.isEmpty(incentiveName)) {
            prefsEditor.putString("incentive_name", incentiveName)
        }
    }

    /**
     * A null level puts nothing, but applyChanges still flushes whatever else is pending on the
     * shared editor.
     */
    override fun setPreviousServiceLevel(previousServiceLevel: ServiceLevel?, applyChanges: Boolean) {
        if (previousServiceLevel != null) {
            prefsEditor.putInt("previous_service_level", previousServiceLevel.value)
        }
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setWebPrefixUrl(webPrefixUrl: String?, applyChanges: Boolean) {
        prefsEditor.putString("AcctInfoWebPrefixUrl", webPrefixUrl)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun getBizUploadedSize(): Long {
        return prefs.getLong("BIZ_UPLOADED_SIZE", 0L)
    }

    /**
     * The username is concatenated into the key, so each name has its own entry, and a null name
     * reads a key ending in the text null.
     */
    override fun getSnoteUploadBlockedUntilForUser(username: String?): Long {
        return prefs.getLong("snote_upload_blocked_until_" + username, 0L)
    }

    /**
     * Requires both the DB_CREATED flag and a stored database path. If either is missing the
     * result is false.
     */
    override fun hasDatabase(): Boolean {
        return prefs.getBoolean("DB_CREATED", false) && getLastDbFilePath() != null
    }

    override fun setBootstrapProfileUpdateVersion(bootstrapProfileUpdateVersion: Int, applyChanges: Boolean) {
        prefsEditor.putInt("BootstrapProfileUpdateVersion", bootstrapProfileUpdateVersion)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    /**
     * Only stages the value. Nothing in this method applies it, so it is written by the next apply
     * on the shared editor.
     */
    override fun setAutoIncentive(autoIncentive: Boolean) {
        prefsEditor.putBoolean("is_autoincentive", autoIncentive)
    }

    override fun setBootstrapWebUiUrl(webUiUrl: String?, applyChanges: Boolean) {
        // the cached login info depends on this value
        mAuthInfo = null
        prefsEditor.putString("BootstrapWebUiUrl", webUiUrl)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun getBusinessUserEmail(): String? {
        return prefs.getString("BUSINESS_USER_EMAIL", null)
    }

    /**
     * Decodes the stored Base64 as UTF-8 and passes the text through Prefs.encrypt2 with the
     * current username, the same steps getAuthToken uses. A missing value, or an encrypt2 result
     * of null, gives null.
     */
    override fun getPassword(): String? {
        val user = getUsername()
        var pass: String?
        try {
            val passwordStr = prefs.getString("encrypted_password", null)
            pass = if (passwordStr != null) {
                val encodedBytes = passwordStr.toByteArray()
                String(Base64.decode(encodedBytes, 0, encodedBytes.size, Base64.DEFAULT), Charsets.UTF_8)
            } else {
                null
            }
        } catch (e: UnsupportedEncodingException) {
            logger.error(e.toString(), e)
            pass = null
        }
        return if (pass != null) Prefs.encrypt2(pass, user)?.let { String(it) } else null
    }

    override fun isDesktopUpsellCheckDone(): Boolean {
        return upsellPrefs.getBoolean("DESKTOP_UPSELL_CHECK_DONE", false)
    }

    override fun setBootstrapProfileName(bootstrapProfileName: String?, applyChanges: Boolean) {
        prefsEditor.putString("BootstrapProfileName", bootstrapProfileName)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    /**
     * Applies the flag immediately, then sends ACTION_SSO_STATE_UPDATED through
     * LocalBroadcastManager. The broadcast goes out whether or not the value changed.
     */
    override fun setBusinessSsoNeeded(enabled: Boolean) {
        prefsEditor.putBoolean("BUSINESS_SSO_NEEDED", enabled).apply()

        val intent = Intent("com.obnevio.voicenote.action.ACTION_SSO_STATE_UPDATED")
        logger.debug("Send ACTION_SSO_STATE_UPDATED broadcast", null)
        LocalBroadcastManager.getInstance(Evernote.getAppContext()).sendBroadcast(intent)
    }

    /**
     * Uses a fresh editor from prefs instead of the shared one. This write is therefore applied on
     * its own and does not flush edits staged by other setters, and the same holds for every
     * prefs.edit() call in this class.
     */
    override fun setReferAFriendUpsellTimes(times: Int) {
        prefs.edit().putInt("REFER_A_FRIEND_UPSELL_TIMES", times).apply()
    }

    override fun setWorkspaceDashboardUrl(workspaceDashboardUrl: String?, applyChanges: Boolean) {
        prefsEditor.putString("WORKSPACE_DASHBOARD_URL", workspaceDashboardUrl)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun getBizVaultUserId(): Int {
        return prefs.getInt("BIZ_VAULT_USER_ID", 0)
    }

    /**
     * The preference key is whatever DeviceHelper.getDeviceId returns. A value of -1 means nothing
     * has been recorded under that key; setLastSyncTimeForKey writes it.
     */
    override fun getLastSyncTimeForKey(): Long {
        val key = DeviceHelper.getDeviceId()
        return prefs.getLong(key, -1L)
    }

    override fun isEmailVerified(): Boolean {
        return prefs.getBoolean("email_verified", false)
    }

    override fun setBootstrapServer(alternateStoreUrl: String?, port: Int, applyChanges: Boolean) {
        prefsEditor.putString("BootstrapServerUrl", alternateStoreUrl)
        prefsEditor.putInt("BootstrapServerPort", port)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setDbCreated(created: Boolean) {
        prefsEditor.putBoolean("DB_CREATED", created)
        prefsEditor.apply()
    }

    /**
     * Joins the given keys with commas and appends them to the stored list. For example, a stored
     * a plus keys b and c gives a,b,c. Null keys become the text null, duplicates are kept, and a
     * call with no keys joins to an empty string and changes nothing.
     */
    override fun addDismissedReminderDialogs(vararg dialogKeys: String?) {
        val dismissedReminderDialogs = dialogKeys.joinToString(",")
        if (!TextUtils.isEmpty(dismissedReminderDialogs)) {
            val oldVal = upsellPrefs.getString("DISMISSED_NB_REMINDER_DIALOGS_LIST", "")
            val newVal = if (!TextUtils.isEmpty(oldVal)) oldVal + "," + dismissedReminderDialogs else dismissedReminderDialogs
            upsellPrefs.edit().putString("DISMISSED_NB_REMINDER_DIALOGS_LIST", newVal).apply()
        }
    }

    override fun setPremiumAmazonRecurring(isPremiumAmazonRecurring: Boolean, applyChanges: Boolean) {
        prefsEditor.putBoolean("premium_amazon_recurring", isPremiumAmazonRecurring)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun getBizWebApiPrefix(): String? {
        return prefs.getString("BIZ_WEB_API_PREFIX", null)
    }

    override fun getPhotoLastUpdated(): Long {
        return prefs.getLong("photo_last_updated", 0L)
    }

    override fun isBusinessIdFourUser(): Boolean {
        return isUserBusinessId(4)
    }

    override fun setBusinessSsoDone(enabled: Boolean) {
        prefsEditor.putBoolean("BUSINESS_ENABLE_SSO_DONE", enabled).apply()
    }

    override fun setDbCreatedOpt(created: Boolean, saveImmediately: Boolean) {
        prefsEditor.putBoolean("DB_CREATED", created)
        if (saveImmediately) {
            prefsEditor.apply()
        }
    }

    override fun setResourceSizeMax(resourceSizeMax: Long, applyChanges: Boolean) {
        prefsEditor.putLong("RESOURCE_SIZE_MAX", resourceSizeMax)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setPremiumPaypalRecurring(isPremiumPaypalRecurring: Boolean, applyChanges: Boolean) {
        prefsEditor.putBoolean("premium_paypal_recurring", isPremiumPaypalRecurring)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun getCardscanUrl(): String? {
        return prefs.getString("BootstrapCardscanUrl", "https://cscan.service.example/cardagain")
    }

    override fun getPhotoUrl(): String? {
        return prefs.getString("photo_url", null)
    }

    /**
     * Counts the account as existing when the login date is at least 10 minutes after the creation
     * date. For example, created at 1,000,000 ms and logged in at 1,300,000 ms gives 300,000 ms,
     * which is under 600,000, so the result is false. With no creation date stored it reads as -1,
     * so any real login date counts as existing.
     */
    override fun isExistingUser(): Boolean {
        val loginDate = getLoginDate()
        val createdDate = getAccountCreatedDate()
        logger.debug("isExistingUser(): login:" + loginDate + " created:" + createdDate, null)
        return loginDate - createdDate >= TimeUtils.minutesToMillis(10)
    }

    override fun setBusinessId(businessId: Int) {
        prefsEditor.putInt("BUSINESS_ID", businessId)
        prefsEditor.apply()
    }

    override fun setGnomeActive(isGnomeActive: Boolean, applyChanges: Boolean) {
        prefsEditor.putBoolean("GNOME_ACTIVE", isGnomeActive)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setServiceHost(host: String?, applyChanges: Boolean) {
        // the cached login info depends on this value
        mAuthInfo = null
        prefsEditor.putString("BootstrapServiceHost", host)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    /**
     * A null listener is ignored, and any exception thrown during removal is swallowed.
     */
    override fun removeChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        if (listener == null) {
            return
        }

        try {
            synchronized(changeListeners) { changeListeners.remove(listener) }
        } catch (e: Exception) {
            // ignored
        }
    }

    override fun getCollapsedStacks(): String? {
        return uiSettingsPrefs.getString("collapsed_stacks", null)
    }

    /**
     * Maintenance flags live in the main file under each task's prefString. An absent key reads as
     * not set; setFlag writes true and clearFlag removes the key.
     */
    override fun isFlagSet(flag: AppAccountInfo.MaintenanceTask): Boolean {
        return prefs.getBoolean(flag.prefString, false)
    }

    override fun setBusinessIdOpt(businessId: Int, applyImmediately: Boolean) {
        prefsEditor.putInt("BUSINESS_ID", businessId)
        if (applyImmediately) {
            prefsEditor.apply()
        }
    }

    override fun setGnomeWarmingPeriod(isWarmingPeriod: Boolean, applyChanges: Boolean) {
        prefsEditor.putBoolean("IS_GNOME_WARMING_PERIOD", isWarmingPeriod)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setServiceLevel(level: ServiceLevel, applyChanges: Boolean) {
        prefsEditor.putInt("SERVICE_LEVEL", level.value)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun getCommEngineUrl(): String? {
        return prefs.getString("AcctInfoCommEngineUrl", null)
    }

    override fun getPreferencesUsn(): Int {
        return prefs.getInt("PREFERENCES_USN", -1)
    }

    override fun isPremiumGroupMember(): Boolean {
        return prefs.getBoolean("premium_group_member", false)
    }

    override fun setBusinessName(businessName: String?, applyChanges: Boolean) {
        prefsEditor.putString("BUSINESS_NAME", businessName)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setPremiumGroupMember(isPremiumGroupMember: Boolean, applyChanges: Boolean) {
        prefsEditor.putBoolean("premium_group_member", isPremiumGroupMember)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setServiceUrl(serviceUrl: String?, applyChanges: Boolean) {
        prefsEditor.putString("BootstrapServiceUrl", serviceUrl)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun getUserDevicesUsed(): Int {
        return prefs.getInt("USER_DEVICES_USED", 0)
    }

    /**
     * Returns the PrefsWithPendingEdits wrapper around the main file, not the raw file.
     */
    override fun getPreferences(): SharedPreferences {
        return prefs
    }

    override fun isPremiumGroupOwner(): Boolean {
        return prefs.getBoolean("premium_group_owner", false)
    }

    override fun setBizNoteStoreUrl(noteStoreUrl: String?) {
        prefsEditor.putString("BIZ_NOTE_STORE_URL", noteStoreUrl)
        prefsEditor.apply()
    }

    override fun setPremiumGroupOwner(isPremiumGroupOwner: Boolean, applyChanges: Boolean) {
        prefsEditor.putBoolean("premium_group_owner", isPremiumGroupOwner)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    /**
     * Stores the start time in milliseconds when setup begins and removes the key when it ends.
     * getSetupInProgressTime therefore returns 0 when no setup is running.
     */
    override fun setSetupInProgress(inProgress: Boolean) {
        if (inProgress) {
            prefs.edit().putLong("SETUP_IN_PROGRESS", Date().time).apply()
        } else {
            prefs.edit().remove("SETUP_IN_PROGRESS").apply()
        }
    }

    override fun getCurrentSku(): String? {
        return prefs.getString("current_sku", null)
    }

    /**
     * Unlike most string getters here, an unset value reads as the empty string rather than null.
     */
    override fun getCommerceService(): String? {
        return prefs.getString("commerce_service", "")
    }

    override fun isHomeExploreItemEnabled(): Boolean {
        return uiSettingsPrefs.getBoolean("HOME_ENABLE_EXPLORE_ITEM", true)
    }

    override fun setLastUpdatedBusinessNotesTime(time: Long) {
        countsPrefs.edit().putLong("LAST_UPDATED_BUSINESS_NOTES_TIME", time).apply()
    }

    override fun setSearchIndexed(searchIndexed: Boolean) {
        commonSyncPrefs.edit().putBoolean("SEARCH_INDEXED", searchIndexed).apply()
    }

    override fun setSetupResult(result: Boolean) {
        if (result) {
            prefs.edit().putBoolean("SETUP_RESULT", true).apply()
        } else {
            prefs.edit().remove("SETUP_RESULT").apply()
        }
    }

    override fun getDefaultBusinessCardNb(): String? {
        return prefs.getString("DEFAULT_BUSINESS_CARD_NB", null)
    }

    override fun getAccountExpiredTime(): Long {
        return prefs.getLong("account_expired_time", -1L)
    }

    override fun hasDisplayUsername(): Boolean {
        return prefs.getString("displayusername", null) != null
    }

    /**
     * Only stages the role on the shared editor. It is written by a later apply, for example
     * applyPrefs.
     */
    override fun setBusinessRole(role: BusinessRole) {
        prefsEditor.putInt("BUSINESS_ROLE", role.value)
    }

    /**
     * The flag lives only in memory. Calling onSharedPreferenceChanged by hand reports a change
     * under SEARCH_INDEXING_IN_PROGRESS in commonSyncPrefs, so registered listeners are told even
     * though no file changes.
     */
    override fun setSearchIndexingInProgress(searchIndexingInProgress: Boolean) {
        this.searchIndexingInProgress = searchIndexingInProgress
        // notify preference listeners
        onSharedPreferenceChanged(commonSyncPrefs, "SEARCH_INDEXING_IN_PROGRESS")
    }

    override fun setShardId(shardId: String?, applyChanges: Boolean) {
        prefsEditor.putString("shardid", shardId)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    /**
     * Falls back to USER_NOTEBOOK when no business default is stored, and returns null when
     * neither key is set.
     */
    override fun getDefaultBusinessNotebook(): String? {
        val prefs = this.prefs
        return prefs.getString("DEFAULT_BUSINESS_NB", prefs.getString("USER_NOTEBOOK", null))
    }

    override fun getPremiumStopTime(): Long {
        return prefs.getLong("premium_stop", -1L)
    }

    override fun isBootstrapNoteSharingEnabled(): Boolean {
        return prefs.getBoolean("BootstrapNoteSharingEnabled", true)
    }

    override fun setBizShardId(shardId: String?) {
        prefsEditor.putString("BIZ_SHARD_ID", shardId)
        prefsEditor.apply()
    }

    override fun setShortcutsCollapsed(isCollapsed: Boolean) {
        prefsEditor.putBoolean("IS_SHORTCUTS_COLLAPSED", isCollapsed).apply()
    }

    override fun setShouldMigrateThumbnails(shouldMigrateThumbnails: Boolean) {
        if (shouldMigrateThumbnails) {
            prefs.edit().putBoolean("SHOULD_MIGRATE_THUMBNAILS", true).apply()
        } else {
            prefs.edit().remove("SHOULD_MIGRATE_THUMBNAILS").apply()
        }
    }

    /**
     * A business service level picks the business default; every other level picks the personal
     * default_notebook value.
     */
    override fun getDefaultNotebookName(): String? {
        return if (isBusinessServiceLevel()) {
            getDefaultBusinessNotebook()
        } else getDefaultNotebook()
    }

    override fun getPremiumUpgradeTime(): Long {
        return prefs.getLong("PREMIUM_UPGRADE_MS", -1L)
    }

    override fun isBootstrapNotebookSharingEnabled(): Boolean {
        return prefs.getBoolean("BootstrapNotebookSharingEnabled", true)
    }

    override fun setBizUploadedSize(bizUploadedSize: Long) {
        prefsEditor.putLong("BIZ_UPLOADED_SIZE", bizUploadedSize)
        prefsEditor.apply()
    }

    override fun setPremiumRecurring(isPremiumRecurring: Boolean, applyChanges: Boolean) {
        prefsEditor.putBoolean("premium_recurring", isPremiumRecurring)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setBootstrapSponsoredAccountsEnabled(isBootstrapSponsoredAccountsEnabled: Boolean, applyChanges: Boolean) {
        prefsEditor.putBoolean("BootstrapSponsoredAccountsEnabled", isBootstrapSponsoredAccountsEnabled)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun getDefaultNotebook(): String? {
        return prefs.getString("default_notebook", null)
    }

    override fun getPreviousServiceLevel(): ServiceLevel {
        return getServiceLevelPref("previous_service_level")
    }

    override fun isUploadOver50(): Boolean {
        return prefs.getBoolean("upload_over_50", false)
    }

    override fun setBusinessUserEmail(email: String?, applyChanges: Boolean) {
        prefsEditor.putString("BUSINESS_USER_EMAIL", email)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setLastAccountState(lastAccountState: Int, applyChanges: Boolean) {
        prefsEditor.putInt("last_account_state", lastAccountState)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setSubscriptionCancellationPending(isSubscriptionCancellationPending: Boolean, applyChanges: Boolean) {
        prefsEditor.putBoolean("SUBSCRIPTION_CANCELLATION_PENDING", isSubscriptionCancellationPending)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun getDesktopInstallEmailSent(): Long {
        return upsellPrefs.getLong("DESKTOP_INSTALL_EMAIL_SENT", -1L)
    }

    /**
     * Builds a list of bootstrap and endpoint settings in a fixed order, with ints and booleans
     * turned into text. Boolean entries read straight from prefs default to true when unset.
     * Entries from extraProperties follow in HashMap iteration order, and toString prints this
     * list.
     */
    override fun getPropertyList(): List<Pair<String, String?>> {
        val list = ArrayList<Pair<String, String?>>()
        list.add(Pair.create("BootstrapProfileName", getBootstrapProfileName()))
        list.add(Pair.create("BootstrapProfileUpdateVersion",
                Integer.toString(prefs.getInt("BootstrapProfileUpdateVersion", 0))))
        list.add(Pair.create("BootstrapServerUrl", getBootstrapServerUrl()))
        list.add(Pair.create("BootstrapServerPort", Integer.toString(prefs.getInt("BootstrapServerPort", 0))))
        list.add(Pair.create("BootstrapServiceHost", getServiceHost()))
        list.add(Pair.create("BootstrapServiceUrl", getServiceUrl()))
        list.add(Pair.create("AcctInfoNoteStoreUrl", getNoteStoreUrl()))
        list.add(Pair.create("AcctInfoUserStoreUrl", getUserStoreUrl()))
        list.add(Pair.create("AcctInfoUtilityApiUrl", prefs.getString("AcctInfoUtilityApiUrl", null)))
        list.add(Pair.create("AcctInfoWebPrefixUrl", getWebPrefixUrl()))
        list.add(Pair.create("BootstrapSupportUrl", getSupportUrl()))
        list.add(Pair.create("BootstrapMarketingUrl", getMarketingUrl()))
        list.add(Pair.create("BootstrapEmailGateway", getEmailGateway()))
        list.add(Pair.create("BootstrapFacebookEnabled",
                java.lang.Boolean.toString(prefs.getBoolean("BootstrapFacebookEnabled", true))))
        list.add(Pair.create("BootstrapTwitterEnabled",
                java.lang.Boolean.toString(prefs.getBoolean("BootstrapTwitterEnabled", true))))
        list.add(Pair.create("BootstrapNoteSharingEnabled", java.lang.Boolean.toString(isBootstrapNoteSharingEnabled())))
        list.add(Pair.create("BootstrapNotebookSharingEnabled", java.lang.Boolean.toString(isBootstrapNotebookSharingEnabled())))
        list.add(Pair.create("BootstrapGiftSubscriptionsEnabled",
                java.lang.Boolean.toString(prefs.getBoolean("BootstrapGiftSubscriptionsEnabled", true))))
        list.add(Pair.create("BootstrapSponsoredAccountsEnabled",
                java.lang.Boolean.toString(prefs.getBoolean("BootstrapSponsoredAccountsEnabled", true))))
        val keys = extraProperties.keys
        for (key in keys) {
            list.add(Pair.create(key, extraProperties[key]))
        }
        return list
    }

    override fun isUploadOver75(): Boolean {
        return prefs.getBoolean("upload_over_75", false)
    }

    override fun setBizVaultUserId(bizVaultUserId: Int) {
        prefsEditor.putInt("BIZ_VAULT_USER_ID", bizVaultUserId)
        prefsEditor.apply()
    }

    /**
     * Always applies, by delegating to setLastDbFilePathWithApply with applyChanges set to true.
     */
    override fun setLastDbFilePath(filePath: String?) {
        setLastDbFilePathWithApply(filePath, true)
    }

    override fun setSubscriptionExpirationDate(subscriptionExpirationDate: Long, applyChanges: Boolean) {
        prefsEditor.putLong("SUBSCRIPTION_EXPIRATION_DATE", subscriptionExpirationDate)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun getDesktopUpsellResellDate(): Long {
        return upsellPrefs.getLong("DESKTOP_UPSELL_RESELL_DATE", -1L)
    }

    override fun getResourceSizeMax(): Long {
        return prefs.getLong("RESOURCE_SIZE_MAX", Long.MAX_VALUE)
    }

    override fun isUploadOver95(): Boolean {
        return prefs.getBoolean("upload_over_95", false)
    }

    override fun setBizWebApiPrefix(prefix: String?) {
        prefsEditor.putString("BIZ_WEB_API_PREFIX", prefix)
        prefsEditor.apply()
    }

    /**
     * Each change of the database path is written to the debug log and to the breadcrumb log
     * together with the calling stack before the value is staged.
     */
    override fun setLastDbFilePathWithApply(filePath: String?, applyChanges: Boolean) {
        logger.debug("setLastDBFilePath " + filePath + " " + ErrorReporter.getStackTraceString(8), null)
        BreadcrumbLog.logError("setLastDBFilePath " + filePath + " " + ErrorReporter.getStackTraceString(6, true))
        prefsEditor.putString("LAST_DB_FILEPATH", filePath)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setValidUntil(validUntil: Long, applyChanges: Boolean) {
        prefsEditor.putLong("VALID_UNTIL", validUntil)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    /**
     * Falls back to the email when the display name is null or empty.
     */
    override fun getDisplayUsername(): String? {
        val displayName = prefs.getString("displayusername", null)
        return if (TextUtils.isEmpty(displayName)) getEmail() else displayName
    }

    override fun getServiceHost(): String? {
        return prefs.getString("BootstrapServiceHost", null)
    }

    override fun hasOneClickPasswordUrl(): Boolean {
        return prefs.contains("ONE_CLICK_SET_PASSWORD_URL")
    }

    override fun setCanAccessBusiness(canAccess: Boolean) {
        prefsEditor.putBoolean("CAN_ACCESS_BUSINESS", canAccess).apply()
    }

    /**
     * Same logging and key as setLastDbFilePathWithApply, but it writes with commit instead of
     * apply. That flushes the shared editor, including other staged values, before returning.
     */
    override fun setLastDbFilePathAndCommit(filePath: String?) {
        logger.debug("setLastDBFilePathAndCommit " + filePath + " " + ErrorReporter.getStackTraceString(8), null)
        BreadcrumbLog.logError("setLastDBFilePathAndCommit " + filePath + " " + ErrorReporter.getStackTraceString(6, true))
        prefsEditor.putString("LAST_DB_FILEPATH", filePath)
        prefsEditor.commit()
    }

    override fun setSupportUrl(supportUrl: String?, applyChanges: Boolean) {
        prefsEditor.putString("BootstrapSupportUrl", supportUrl)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun getLastEmailConfirm(): Long {
        return prefs.getLong("last_email_confirm", -1L)
    }

    override fun getServiceLevel(): ServiceLevel {
        return getServiceLevelPref("SERVICE_LEVEL")
    }

    @Deprecated("")
    override fun isAppPremium(): Boolean {
        // Derived from the account plan, not from the stored service level.
        val account = getAccount()
        return account.accountPlan != AccountPlan.BASIC
    }

    override fun setCanPurchasePlus(canPurchasePlus: Boolean, applyChanges: Boolean) {
        prefsEditor.putBoolean("can_purchase_plus", canPurchasePlus)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setLastPurchaseCompleted(lastPurchaseCompleted: Long) {
        prefsEditor.putLong("last_purchase_completed", lastPurchaseCompleted)
        prefsEditor.apply()
    }

    /**
     * An empty status message is replaced by the previous one, read through getSyncState before
     * the cache is overwritten. For example, a progress-only update with an empty message keeps
     * the last text.
     */
    override fun setSyncState(status: SyncStatus) {
        var syncStatus = status
        if (TextUtils.isEmpty(syncStatus.statusMsg)) {
            // don't override statusMsg with empty string
            syncStatus = SyncStatus(syncStatus.account, syncStatus.progress, syncStatus.status, syncStatus.lowMemory,
                    getSyncState().statusMsg, syncStatus.notebookName)
        }
        // The cache is set before the file write, so getSyncState returns the new status at once
        // without waiting for the apply.
        cachedSyncStatus = syncStatus
        syncStateEditor.putString("SYNC_STATUS_MSG", syncStatus.statusMsg)
        syncStateEditor.putInt("SYNC_STATUS_PROGRESS", syncStatus.progress)
        syncStateEditor.putInt("SYNC_STATUSE", syncStatus.status)
        syncStateEditor.putString("SYNC_STATUS_NOTEBOOK", syncStatus.notebookName)
        // Low memory is stored as flag value 1, and getSyncState reads it back as true only when
        // the flag equals 1.
        syncStateEditor.putInt("SYNC_STATUS_FLAGS", if (syncStatus.lowMemory) 1 else 0)
        syncStateEditor.apply()
    }

    /**
     * When no gateway is stored, one is derived from the service URL. A URL containing the staging
     * host yields the staging host, and one containing the www host yields the m host. Any other
     * URL, or none, gives null.
     */
    override fun getEmailGateway(): String? {
        // derive the gateway from the service url when none is stored
        var gw: String? = prefs.getString("BootstrapEmailGateway", null)
        if (gw == null) {
            val surl = getServiceUrl()
            if (surl != null) {
                if (surl.contains("stage.service.example")) {
                    gw = "stage.service.example"
                } else if (surl.contains("www.service.example")) {
                    gw = "m.service.example"
                }
            }
        }
        return gw
    }

    /**
     * Only BASIC, PLUS and PRO have their own colors; every other level, including PREMIUM and
     * BUSINESS, gets the final color.
     */
    override fun getTierColorRes(): Int {
        val level = getServiceLevel()
        if (level == ServiceLevel.BASIC) {
            return R.color.basic_tier_gray
        }
        if (level == ServiceLevel.PLUS) {
            return R.color.plus_tier_blue
        }
        if (level == ServiceLevel.PRO) {
            return R.color.premium_tier_green
        }
        return R.color.pro_tier_ship_gray
    }

    override fun isPremiumPaypalRecurring(): Boolean {
        return prefs.getBoolean("premium_paypal_recurring", false)
    }

    override fun setCanPurchasePremium(canPurchasePremium: Boolean, applyChanges: Boolean) {
        prefsEditor.putBoolean("can_purchase_premium", canPurchasePremium)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setLastPurchaseCompletedOpt(lastPurchaseCompleted: Long, applyChanges: Boolean) {
        prefsEditor.putLong("last_purchase_completed", lastPurchaseCompleted)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun clearTspSetup() {
        prefsEditor.remove("tsp_setup_pending")
        prefsEditor.remove("tsp_setup_started")
        prefsEditor.apply()
    }

    /**
     * Returns null when the stored app version differs from versionCode, including when no version
     * is stored and the read gives 0. setGcmRegistration stores the version and the id together.
     */
    override fun getGcmRegId(versionCode: Int): String? {
        return if (versionCode != prefs.getInt("GCM_APP_VERSION", 0)) {
            null // notify that re-registering is needed.
        } else prefs.getString("MESSAGING_GCM_ID", null)
    }

    /**
     * Chooses by the ordinal of the current ServiceLevel. Ordinals 1, 2 and 4 have their own
     * labels, and every other ordinal, including 0 and 3, gets upgrade_basic.
     */
    override fun getTierUpgradeLabel(): String {
        // ordinals of the service level enum
        return when (getServiceLevel().ordinal) {
            1 -> "upgrade_plus"
            2 -> "upgrade_premium"
            4 -> "upgrade_pro"
            else -> "upgrade_basic"
        }
    }

    /**
     * True only for a recurring premium subscription whose premium_status is neither
     * CANCELLATION_PENDING nor CANCELED. An unset status reads as empty and passes the check.
     */
    override fun isPremiumRenewable(): Boolean {
        return isPremiumRecurring() && "CANCELLATION_PENDING" != prefs.getString("premium_status", "")
                && "CANCELED" != prefs.getString("premium_status", "")
    }

    override fun setCanPurchasePro(canPurchasePro: Boolean, applyChanges: Boolean) {
        prefsEditor.putBoolean("can_purchase_pro", canPurchasePro)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setLastSeenUpdateCount(count: Int, applyChanges: Boolean) {
        prefsEditor.putInt("LAST_SEEN_UPDATE_COUNT", count)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setTspSetupStarted() {
        prefsEditor.putBoolean("tsp_setup_started", true)
        prefsEditor.apply()
    }

    override fun getGcmRegIdSentToServer(): String? {
        return prefs.getString("GCM_REG_ID_SENT_TO_SERVER", null)
    }

    override fun getServiceUrl(): String? {
        return prefs.getString("BootstrapServiceUrl", null)
    }

    /**
     * Splits the stored comma list and looks for an exact match. Trailing empty segments are
     * dropped, and a null key never matches.
     */
    override fun isNoteReminderDismissed(key: String?): Boolean {
        val oldVal = upsellPrefs.getString("DISMISSED_NB_REMINDER_DIALOGS_LIST", "")
        if (!TextUtils.isEmpty(oldVal)) {
            for (s in oldVal!!.split(",").dropLastWhile { it.isEmpty() }) {
                if (s == key) {
                    return true
                }
            }
        }
        return false
    }

    override fun setDesktopUpsellCheckActive(active: Boolean) {
        upsellPrefs.edit().putBoolean("DESKTOP_UPSELL_CHECK_ACTIVE", active).apply()
    }

    override fun setLastServerAccInfoTimestamp(serverTimestamp: Long, applyChanges: Boolean) {
        prefsEditor.putLong("Last_server_acc_info_timestamp", serverTimestamp)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setBootstrapTwitterEnabled(isBootstrapTwitterEnabled: Boolean, applyChanges: Boolean) {
        prefsEditor.putBoolean("BootstrapTwitterEnabled", isBootstrapTwitterEnabled)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    /**
     * Returns null when no secret is stored.
     */
    override fun getGcmSharedSecret(): ByteArray? {
        val str = prefs.getString("GCM_SHARED_SECRET", null) ?: return null
        val bytes = str.toByteArray()
        // NO_WRAP must match the flag setGcmSharedSecret encodes with.
        return Base64.decode(bytes, 0, bytes.size, Base64.NO_WRAP)
    }

    override fun getSetupInProgressTime(): Long {
        return prefs.getLong("SETUP_IN_PROGRESS", 0L)
    }

    override fun isSearchIndexed(): Boolean {
        return commonSyncPrefs.getBoolean("SEARCH_INDEXED", false)
    }

    override fun setCardscanUrl(cardscanEmailUrl: String?, applyChanges: Boolean) {
        prefsEditor.putString("BootstrapCardscanUrl", cardscanEmailUrl)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setLastUserObjectSyncTime(time: Long) {
        prefs.edit().putLong("LAST_USER_OBJECT_SYNC_TIME", time).apply()
    }

    override fun setUpdatedBusinessNotes(notes: Int) {
        countsPrefs.edit().putInt("UPDATED_BUSINESS_NOTES", notes).apply()
    }

    override fun getGoogleDriveAcct(): String? {
        return prefs.getString("GoogleDriveAcct", null)
    }

    override fun getShardId(): String? {
        return prefs.getString("shardid", null)
    }

    override fun isSearchIndexingInProgress(): Boolean {
        return searchIndexingInProgress
    }

    override fun setCollapsedStacks(collapsedStacks: String?) {
        uiSettingsPrefs.edit().putString("collapsed_stacks", collapsedStacks).apply()
    }

    override fun setLastUserRefreshTime(lastUserRefreshTime: Long, applyChanges: Boolean) {
        prefsEditor.putLong("last_user_refresh_time", lastUserRefreshTime)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setUploadLimitEnd(uploadLimitEnd: Long, applyChanges: Boolean) {
        prefsEditor.putLong("upload_limit_end", uploadLimitEnd)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun hasWorkChats(): Boolean {
        return prefs.getBoolean("has_work_chats", false)
    }

    override fun getSubscriptionExpirationDate(): Long {
        return prefs.getLong("SUBSCRIPTION_EXPIRATION_DATE", -1L)
    }

    override fun hasServiceLevel(): Boolean {
        return prefs.contains("SERVICE_LEVEL")
    }

    override fun setCommEngineUrl(commEngineUrl: String?, applyChanges: Boolean) {
        prefsEditor.putString("AcctInfoCommEngineUrl", commEngineUrl)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setLocalDefaultBusinessNb(nbGuid: String?) {
        prefs.edit().putString("LOCAL_DEFAULT_BUSINESS_NB", nbGuid).apply()
    }

    override fun setUploadLimit(uploadLimit: Long, applyChanges: Boolean) {
        prefsEditor.putLong("upload_limit", uploadLimit)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun getIncentiveName(): String? {
        return prefs.getString("incentive_name", "")
    }

    override fun getValidUntil(): Long {
        return prefs.getLong("VALID_UNTIL", Long.MAX_VALUE)
    }

    override fun getSetupResult(): Boolean {
        return prefs.getBoolean("SETUP_RESULT", false)
    }

    override fun setUserDevicesUsed(devicesUsed: Int, applyChanges: Boolean) {
        prefsEditor.putInt("USER_DEVICES_USED", devicesUsed)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setLocalDefaultNotebook(localDefaultNotebook: String?) {
        prefs.edit().putString("local_default_notebook", localDefaultNotebook).apply()
    }

    override fun setUploadPercent(uploadPercent: Int) {
        setUploadOverFlags(uploadPercent, true)
    }

    override fun isReminderEmailDigests(): Boolean {
        return prefs.getBoolean("reminder_email_digests", false)
    }

    override fun isAutoIncentive(): Boolean {
        return prefs.getBoolean("is_autoincentive", false)
    }

    override fun getSupportUrl(): String? {
        return prefs.getString("BootstrapSupportUrl", "https://help.service.example")
    }

    override fun isShortcutsCollapsed(): Boolean {
        return prefs.getBoolean("IS_SHORTCUTS_COLLAPSED", false)
    }

    override fun setCurrentSku(currentSku: String?, applyChanges: Boolean) {
        prefsEditor.putString("current_sku", currentSku)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setMarketingUrl(marketingUrl: String?, applyChanges: Boolean) {
        prefsEditor.putString("BootstrapMarketingUrl", marketingUrl)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setAccountEmailDomain(domain: String?, applyChanges: Boolean) {
        prefsEditor.putString("BootstrapAccountEmailDomain", domain)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun getBootstrapServerTimeout(): Int {
        return prefs.getInt("BootstrapServerTimeout", 0)
    }

    /**
     * Keeps at most one of the three upload flags set, chosen by strict thresholds. 96 and above
     * sets over_95, 76 to 95 sets over_75, 51 to 75 sets over_50, and 50 or below clears all
     * three. For example, 80 sets upload_over_75 and removes the other two. The method is
     * synchronized on this instance.
     */
    @Synchronized
    override fun setUploadOverFlags(uploadPercent: Int, applyChanges: Boolean) {
        val e = this.prefsEditor
        if (uploadPercent > 95) {
            e.putBoolean("upload_over_95", true)
            e.remove("upload_over_50").remove("upload_over_75")
        } else if (uploadPercent > 75) {
            e.putBoolean("upload_over_75", true)
            e.remove("upload_over_50").remove("upload_over_95")
        } else if (uploadPercent > 50) {
            e.putBoolean("upload_over_50", true)
            e.remove("upload_over_75").remove("upload_over_95")
        } else {
            e.remove("upload_over_95").remove("upload_over_50").remove("upload_over_75")
        }
        if (applyChanges) {
            this.prefsEditor.apply()
        }
    }

    /**
     * The stored time defaults to -1, so an unset value counts as no local update.
     */
    override fun hasShortcutsLocalUpdate(): Boolean {
        return getShortcutsLocalUpdateTime() > 0L
    }

    override fun getLastAccountState(): Int {
        return prefs.getInt("last_account_state", 0)
    }

    /**
     * Built once from the sync state file, with defaults of progress -1, status 2, no low memory,
     * an empty message and no notebook, and then served from the cache. The second null check
     * inside the lock keeps a thread that waited from building it a second time.
     */
    override fun getSyncState(): SyncStatus {
        if (cachedSyncStatus == null) {
            synchronized(this) {
                if (cachedSyncStatus == null) {
                    cachedSyncStatus = SyncStatus(getAccount(),
                            syncStatePrefs.getInt("SYNC_STATUS_PROGRESS", -1),
                            syncStatePrefs.getInt("SYNC_STATUSE", 2),
                            syncStatePrefs.getInt("SYNC_STATUS_FLAGS", 0) == 1,
                            syncStatePrefs.getString("SYNC_STATUS_MSG", ""),
                            syncStatePrefs.getString("SYNC_STATUS_NOTEBOOK", null))
                }
            }
        }
        return cachedSyncStatus!!
    }

    override fun isSubscriptionCancellationPending(): Boolean {
        return prefs.getBoolean("SUBSCRIPTION_CANCELLATION_PENDING", false)
    }

    override fun setDefaultBusinessCardNb(nbGuid: String?) {
        prefs.edit().putString("DEFAULT_BUSINESS_CARD_NB", nbGuid).apply()
    }

    override fun setMaterialSizeMax(sizeMax: Long, saveImmediately: Boolean) {
        prefsEditor.putLong("MATERIAL_SIZE_MAX", sizeMax)
        if (saveImmediately) {
            prefsEditor.apply()
        }
    }

    override fun setUploadedBytes(uploaded: Long) {
        commonSyncPrefs.edit().putLong("uploaded", uploaded).apply()
    }

    /**
     * A business service level always grants access. Otherwise a business user also needs
     * CAN_ACCESS_BUSINESS, which defaults to true when never written. Because && binds tighter
     * than ||, a non-business user gets false.
     */
    override fun canAccessBusiness(): Boolean {
        return isBusinessServiceLevel() || isBusinessUser() && prefs.getBoolean("CAN_ACCESS_BUSINESS", true)
    }

    override fun getLastDbFilePath(): String? {
        return prefs.getString("LAST_DB_FILEPATH", null)
    }

    override fun getUploadLimitEnd(): Long {
        return prefs.getLong("upload_limit_end", 0L)
    }

    override fun setPremiumPending(isPremiumPending: Boolean, applyChanges: Boolean) {
        prefsEditor.putBoolean("premium_pending", isPremiumPending)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setDefaultBusinessNb(nbGuid: String?) {
        prefs.edit().putString("DEFAULT_BUSINESS_NB", nbGuid).apply()
    }

    override fun setMessageStoreUrl(messageStoreUrl: String?, applyChanges: Boolean) {
        prefsEditor.putString("AcctInfoMessageStoreUrl", messageStoreUrl)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun markShortcutAdded() {
        prefs.edit().putBoolean("ADDED_SHORTCUT", true).apply()
    }

    /**
     * Under the China profile, any of the pro, premium or plus purchase flags is enough. Elsewhere
     * a premium-tier user needs can_purchase_premium, a plus user needs can_purchase_plus, and any
     * other tier gets false.
     */
    override fun canPurchasePlus(): Boolean {
        if (isEvernoteChina()) {
            return canPurchasePro() || canPurchasePremium() || prefs.getBoolean("can_purchase_plus", false)
        }
        return isPremiumTier() && canPurchasePremium() || isPlusUser() && prefs.getBoolean("can_purchase_plus", false)
    }

    override fun getLastPurchaseCompleted(): Long {
        return prefs.getLong("last_purchase_completed", 0L)
    }

    override fun getUploadLimit(): Long {
        return prefs.getLong("upload_limit", 0L)
    }

    override fun isPremiumPending(): Boolean {
        return prefs.getBoolean("premium_pending", false)
    }

    override fun setDefaultNotebook(defaultNotebook: String?) {
        prefsEditor.putString("default_notebook", defaultNotebook)
        prefsEditor.apply()
    }

    override fun setPremiumExpiration(premiumExpiration: Long, applyChanges: Boolean) {
        prefsEditor.putLong("premium_expiration", premiumExpiration)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setAdvertisedDeviceLimit(advertisedDeviceLimit: Int, applyChanges: Boolean) {
        prefsEditor.putInt("USER_ADVERTISED_DEVICE_LIMIT", advertisedDeviceLimit)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun canPurchasePremium(): Boolean {
        return prefs.getBoolean("can_purchase_premium", false)
    }

    override fun getLastServerAccInfoTimestamp(): Long {
        return prefs.getLong("Last_server_acc_info_timestamp", 0L)
    }

    override fun getUploaded(): Long {
        return commonSyncPrefs.getLong("uploaded", 0L)
    }

    override fun isPremiumRecurring(): Boolean {
        return prefs.getBoolean("premium_recurring", false)
    }

    override fun setDefaultNotebookOpt(defaultNotebook: String?, applyImmediately: Boolean) {
        prefsEditor.putString("default_notebook", defaultNotebook)
        if (applyImmediately) {
            prefsEditor.apply()
        }
    }

    override fun setNoteResourceCountMax(noteResourceCountMax: Int, applyChanges: Boolean) {
        prefsEditor.putInt("USER_NOTE_RESOURCE_COUNT_MAX", noteResourceCountMax)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setEmail(email: String?, applyChanges: Boolean) {
        prefsEditor.putString("email", email)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun canPurchasePro(): Boolean {
        return prefs.getBoolean("can_purchase_pro", false)
    }

    override fun getLastUserObjectSyncTime(): Long {
        return prefs.getLong("LAST_USER_OBJECT_SYNC_TIME", 0L)
    }

    override fun getAdvertisedDeviceLimit(): Int {
        return prefs.getInt("USER_ADVERTISED_DEVICE_LIMIT", Int.MAX_VALUE)
    }

    override fun isTspSetupPending(): Boolean {
        return prefs.getBoolean("tsp_setup_pending", false)
    }

    override fun setDesktopInstallEmailSent(time: Long) {
        upsellPrefs.edit().putLong("DESKTOP_INSTALL_EMAIL_SENT", time).apply()
    }

    override fun setBootstrapNoteSharingEnabled(isBootstrapNoteSharingEnabled: Boolean, applyChanges: Boolean) {
        prefsEditor.putBoolean("BootstrapNoteSharingEnabled", isBootstrapNoteSharingEnabled)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setEmailAvailable(emailAvailable: Boolean) {
        prefs.edit().putBoolean("email_available", emailAvailable).apply()
    }

    override fun isDesktopUpsellCheckActive(): Boolean {
        return upsellPrefs.getBoolean("DESKTOP_UPSELL_CHECK_ACTIVE", false)
    }

    @WorkerThread
    @Throws(Exception::class)
    override fun getCurrentStorageUsed(): Long {
        // Must run off the main thread, since it queries the account database.
        DeviceHelper.checkWorkerThread()
        val lastSeenUpdateCount = prefs.getInt("LAST_SEEN_UPDATE_COUNT", -1)
        // Returns -1 until LAST_SEEN_UPDATE_COUNT has been stored and the account's USN has
        // reached it. For example, a stored count of 120 with a USN of 118 gives -1.
        if (lastSeenUpdateCount != -1 && UsnStore.getUsn(getAccount()) >= lastSeenUpdateCount) {
            val storageUsed = Query.forTable("notebooks").setProjection("SUM(size)")
                    .execute(getAccount().getDatabase().writableDatabase)
                    .toOptional(CursorConverter.LONG_CONVERTER)
                    .orElse(-1L) as Long
            // The sum query yields -1 when it returns no value, and in that case the last stored
            // SyncState.currentStorageUsed figure is returned instead.
            return if (storageUsed == -1L) prefs.getLong("SyncState.currentStorageUsed", -1L) else storageUsed
        }
        return -1L
    }

    override fun getEmail(): String? {
        return prefs.getString("email", null)
    }

    override fun isTspSetupStarted(): Boolean {
        return prefs.getBoolean("tsp_setup_started", false)
    }

    override fun setDesktopUpsellResellDate(time: Long) {
        upsellPrefs.edit().putLong("DESKTOP_UPSELL_RESELL_DATE", time).apply()
    }

    override fun setNoteSizeMax(noteSizeMax: Long, applyChanges: Boolean) {
        prefsEditor.putLong("NOTE_SIZE_MAX", noteSizeMax)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setEvernoteEmail(evernoteEmail: String?, applyChanges: Boolean) {
        prefsEditor.putString("evernote_email", evernoteEmail)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    /**
     * Tears down a removed account in order: external directories, the database at the stored path
     * and the account database, the recipient store, all six preference files, the listener
     * registrations, and finally the account directory. The database path is read before the files
     * are cleared, because clearing removes LAST_DB_FILEPATH. Failures in the database or
     * directory steps are logged and do not stop the rest.
     */
    @Synchronized
    override fun clean(context: Context) {
        logger.debug("clean - mUserId = $accountId", null)
        ProviderUtils.clearSdcardDirectories(getAccount())

        // cleanup database from manually created locations
        try {
            if (!TextUtils.isEmpty(getLastDbFilePath())) {
                FileUtils2.deleteFileTreeByPath(getLastDbFilePath())
            }
            getAccount().clearDatabase()
        } catch (e: Throwable) {
            logger.error("clean - failed to manually delete database", e)
        }

        // wipe the user's recipient store
        getAccount().recipientStore.clear()

        // clear all preferences for this user
        prefsEditor.clear()
        prefsEditor.apply()
        syncStatePrefs.edit().clear().apply()
        upsellPrefs.edit().clear().apply()
        countsPrefs.edit().clear().apply()
        commonSyncPrefs.edit().clear().apply()
        uiSettingsPrefs.edit().clear().apply()

        // release listeners
        prefs.unregisterOnSharedPreferenceChangeListener(this)
        syncStatePrefs.unregisterOnSharedPreferenceChangeListener(this)
        upsellPrefs.unregisterOnSharedPreferenceChangeListener(this)
        countsPrefs.unregisterOnSharedPreferenceChangeListener(this)
        commonSyncPrefs.unregisterOnSharedPreferenceChangeListener(this)
        uiSettingsPrefs.unregisterOnSharedPreferenceChangeListener(this)

        // attempt to delete the user's directory
        try {
            FileUtils2.deleteFileTreeByPath(AppLocator.file().getDirForAccount(accountId))
        } catch (e: Throwable) {
            logger.error("clean - failed to delete user directory for $accountId", null)
        }
    }

    override fun getLocalDefaultBusinessNb(): String? {
        return prefs.getString("LOCAL_DEFAULT_BUSINESS_NB", null)
    }

    override fun getEvernoteEmail(): String? {
        return prefs.getString("evernote_email", null)
    }

    /**
     * Under the China profile, only business and pro accounts are not upgradable. Elsewhere any
     * paid tier, which includes business users, is not upgradable.
     */
    override fun isUpgradable(): Boolean {
        if (isEvernoteChina()) {
            return !isBusinessOrPro()
        }
        return !isPaidTier()
    }

    override fun setDesktopUpsellCheckDone(done: Boolean) {
        upsellPrefs.edit().putBoolean("DESKTOP_UPSELL_CHECK_DONE", done).apply()
    }

    override fun setBootstrapNotebookSharingEnabled(isBootstrapNotebookSharingEnabled: Boolean, applyChanges: Boolean) {
        prefsEditor.putBoolean("BootstrapNotebookSharingEnabled", isBootstrapNotebookSharingEnabled)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setUserId(id: Int, saveImmediately: Boolean) {
        prefsEditor.putInt("userid", id)
        if (saveImmediately) {
            prefsEditor.apply()
        }
    }

    /**
     * Clears the token by storing an empty string, which drops cookies in setAuthTokenOpt and,
     * outside the China profile, resets messaging registration. It then deregisters and
     * invalidates the account with the account manager.
     */
    override fun clearAuthToken() {
        logger.debug("clearAuthToken", null)
        setAuthTokenOpt("", true)
        AppLocator.accountManager().deregisterAccount(getAccount())
        AppLocator.accountManager().invalidateAccount(getAccount())
    }

    override fun getLocalDefaultNotebook(): String? {
        return prefs.getString("local_default_notebook", null)
    }

    /**
     * Either a business service level or any stored business id above 0 makes a business user.
     * isPersonalBusinessUser is the second case alone.
     */
    override fun isBusinessUser(): Boolean {
        return isBusinessServiceLevel() || getBusinessId() > 0
    }

    override fun setDisplayUsername(displayUsername: String?) {
        prefsEditor.putString("displayusername", displayUsername)
        prefsEditor.apply()
    }

    override fun setNoteStoreUrl(noteStoreUrl: String?) {
        prefsEditor.putString("AcctInfoNoteStoreUrl", noteStoreUrl)
        prefsEditor.apply()
    }

    override fun setLinkedNotebookMax(linkedNotebookMax: Int, applyChanges: Boolean) {
        prefsEditor.putInt("USER_LINKED_NOTEBOOK_MAX", linkedNotebookMax)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun clearFlag(flag: AppAccountInfo.MaintenanceTask) {
        prefs.edit().remove(flag.prefString).apply()
    }

    override fun getLoginDate(): Long {
        return prefs.getLong("loginDate", 0L)
    }

    override fun getLinkedNotebookMax(): Int {
        return prefs.getInt("USER_LINKED_NOTEBOOK_MAX", Int.MAX_VALUE)
    }

    /**
     * A stored id of 0 means no business, so this returns false even when asked about id 0.
     */
    override fun isUserBusinessId(businessId: Int): Boolean {
        val prefs = this.prefs
        val userBusinessId = prefs.getInt("BUSINESS_ID", 0)
        logger.debug("isUserBusinessId()::businessId=" + businessId + "::userBusinessId=" + userBusinessId, null)
        if (userBusinessId == 0) {
            return false
        }
        return userBusinessId == businessId
    }

    override fun setDisplayUsernameOpt(displayUsername: String?, applyChanges: Boolean) {
        prefsEditor.putString("displayusername", displayUsername)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setNoteStoreUrlOpt(noteStoreUrl: String?, needApply: Boolean) {
        prefsEditor.putString("AcctInfoNoteStoreUrl", noteStoreUrl)
        if (needApply) {
            prefsEditor.apply()
        }
    }

    override fun setMailLimitDaily(mailLimit: Int, saveImmediately: Boolean) {
        prefsEditor.putInt("USER_MAIL_LIMIT_DAILY", mailLimit)
        if (saveImmediately) {
            prefsEditor.apply()
        }
    }

    override fun clearEncryptedPassword() {
        prefs.edit().remove("encrypted_password").apply()
    }

    /**
     * Built once from the service host and username and cached in mAuthInfo. setUsername,
     * setServiceHost and setBootstrapWebUiUrl reset the cache so the next call rebuilds it. A
     * failure while building returns null and leaves nothing cached.
     */
    @Synchronized
    override fun getLoginInfo(): LoginInfo? {
        if (mAuthInfo != null) {
            return mAuthInfo
        }

        try {
            val serviceHost = getServiceHost()
            val username = getUsername()
            logger.debug("LoginInfo create: user=$username servicehost=$serviceHost", null)
            mAuthInfo = LoginInfo(false, username, null, serviceHost, null, null, null)
            return mAuthInfo
        } catch (e: Exception) {
            logger.error("exception getLoginInfo:", e)
            return null
        }
    }

    override fun getBindedMobile(): String? {
        return prefs.getString("USER_BINDED_MOBILE", null)
    }

    override fun isBusinessServiceLevel(): Boolean {
        return getServiceLevel() == ServiceLevel.BUSINESS
    }

    override fun setLastEmailConfirm(time: Long) {
        prefsEditor.putLong("last_email_confirm", time)
        prefsEditor.apply()
    }

    override fun setShortcutsCount(count: Int) {
        countsPrefs.edit().putInt("NUMBER_OF_SHORTCUTS", count).apply()
    }

    /**
     * Ignores a null phone or a phone without a number, so a bound number cannot be cleared
     * through this method.
     */
    override fun setBindedMobile(phone: UserPhone?) {
        if (phone != null && phone.phoneNumber != null) {
            prefsEditor.putString("USER_BINDED_MOBILE", phone.phoneNumber)
            prefsEditor.apply()
        }
    }

    /**
     * Drops the cached username and sync status so the next reads reload them from file. It also
     * clears the counts file, after which the count getters return -1.
     */
    @Synchronized
    override fun clearCache() {
        cachedUsername = null
        cachedSyncStatus = null
        countsPrefs.edit().clear().apply()
    }

    override fun clearSyncCounters() {
        prefsEditor.remove("PREFERENCES_USN").remove("SHORTCUTS_LAST_LOCAL_UPDATED_TIME").apply()
    }

    /**
     * Falls back to the default URL both when the value is unset and when the stored value is
     * empty.
     */
    override fun getMarketingUrl(): String? {
        val mu = prefs.getString("BootstrapMarketingUrl", "https://service.example")
        return if (!TextUtils.isEmpty(mu)) mu else "https://service.example"
    }

    /**
     * Business accounts always get 1000; others get the stored value, which is also 1000 when
     * unset.
     */
    override fun getNoteResourceCountMax(): Int {
        return if (isBusinessServiceLevel()) {
            1000
        } else prefs.getInt("USER_NOTE_RESOURCE_COUNT_MAX", 1000)
    }

    override fun isBusinessOrPro(): Boolean {
        return isBusinessUser() || isProTier()
    }

    override fun setEmailVerified(emailVerified: Boolean) {
        setEmailVerifiedAndClearConfirm(emailVerified, true)
    }

    override fun setOneClickAccountCreationDate(date: Long) {
        prefs.edit().putLong("ONE_CLICK_ACCOUNT_CREATION_DATE", date).apply()
    }

    override fun setUserNotebook(userNb: String?) {
        prefs.edit().putString("USER_NOTEBOOK", userNb).apply()
    }

    override fun isShortcutsViewed(): Boolean {
        return prefs.getBoolean("SHORTCUTS_VIEWED", false)
    }

    override fun getMessageStoreUrl(): String? {
        return prefs.getString("AcctInfoMessageStoreUrl", null)
    }

    override fun getUserNotebook(): String? {
        return prefs.getString("USER_NOTEBOOK", null)
    }

    /**
     * Outside the China profile email is always reported as available. Under it the stored flag
     * decides, defaulting to true.
     */
    override fun isEmailAvailable(): Boolean {
        return prefs.getBoolean("email_available", true) || !isEvernoteChina()
    }

    /**
     * Marking email unverified also resets last_email_confirm to 0. Marking it verified leaves the
     * timestamp alone for the caller to set, as updateFromUser does.
     */
    override fun setEmailVerifiedAndClearConfirm(emailVerified: Boolean, applyChanges: Boolean) {
        prefsEditor.putBoolean("email_verified", emailVerified)
        if (!emailVerified) {
            prefsEditor.putLong("last_email_confirm", 0L)
        }
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setOneClickPasswordUrl(oneClickPasswordUrl: String?) {
        prefs.edit().putString("ONE_CLICK_SET_PASSWORD_URL", oneClickPasswordUrl).apply()
    }

    override fun setNotebookMax(notebookMax: Int, applyChanges: Boolean) {
        prefsEditor.putInt("USER_NOTEBOOK_MAX", notebookMax)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun getUserDisplayNameOrEmail(): String? {
        return if (hasDisplayUsername()) getDisplayUsername() else getEmail()
    }

    override fun getNotebookMax(): Int {
        return prefs.getInt("USER_NOTEBOOK_MAX", 250)
    }

    override fun isPersonalBusinessUser(): Boolean {
        return !isBusinessServiceLevel() && getBusinessId() > 0
    }

    /**
     * Returns false and changes nothing when the user or its attributes are null. If a
     * last-confirmed time is set, email is marked verified and that time is stored. Otherwise
     * email is marked unverified and the time is reset to 0. With andApply the shared editor is
     * applied after each step.
     */
    override fun updateFromUser(user: User?, andApply: Boolean): Boolean {
        if (user != null) {
            val userAttributes = user.attributes
            if (userAttributes != null) {
                if (userAttributes.isSetEmailAddressLastConfirmed) {
                    setEmailVerifiedAndClearConfirm(true, andApply)
                    prefsEditor.putLong("last_email_confirm", userAttributes.emailAddressLastConfirmed)
                    if (andApply) {
                        prefsEditor.apply()
                    }
                } else {
                    setEmailVerifiedAndClearConfirm(false, andApply)
                }
                return true
            }
        }
        return false
    }

    override fun setSnoteUploadBlockedUntil(timestamp: Long) {
        setSnoteUploadBlockedUntilForUser(getUsername(), timestamp)
    }

    override fun updateOneClickPasswordState(isChanged: Boolean) {
        clearOneClickPasswordUrl(isChanged, true)
    }

    override fun getAccountCreatedDate(): Long {
        return prefs.getLong("account_created_date", -1L)
    }

    override fun getPremiumExpiration(): Long {
        return prefs.getLong("premium_expiration", 0L)
    }

    override fun getShortcutsLocalUpdateTime(): Long {
        return prefs.getLong("SHORTCUTS_LAST_LOCAL_UPDATED_TIME", -1L)
    }

    override fun isPlusUser(): Boolean {
        return getServiceLevel() == ServiceLevel.PLUS
    }

    override fun setReminderEmailDigests(reminderEmailDigest: Boolean, applyChanges: Boolean) {
        prefsEditor.putBoolean("reminder_email_digests", reminderEmailDigest)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setSnoteUploadBlockedUntilForUser(username: String?, timestamp: Long) {
        prefs.edit().putLong("snote_upload_blocked_until_" + username, timestamp).apply()
    }

    /**
     * Removes the one-click URL only when isChanged is false and a URL is stored. When isChanged
     * is true nothing is removed.
     */
    override fun clearOneClickPasswordUrl(isChanged: Boolean, saveImmediately: Boolean) {
        if (!isChanged && getOneClickSetPasswordUrl() != null) {
            prefsEditor.remove("ONE_CLICK_SET_PASSWORD_URL")
            if (saveImmediately) {
                prefsEditor.apply()
            }
        }
    }

    /**
     * Relays each change from any of the six files to every registered listener while holding the
     * listener lock. It then asks the event tracker to refresh when the key is the note or
     * notebook count, so a setNoteCounts call that writes both keys triggers the refresh once per
     * key.
     */
    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        synchronized(changeListeners) {
            for (listener in changeListeners) {
                listener.onSharedPreferenceChanged(preferences, key)
            }

            if ("NUMBER_OF_NOTES" == key || "NUMBER_OF_NOTEBOOKS" == key) {
                EventTracker2.updateNoteCounts()
            }
        }
    }

    override fun getAuthFailureMsg(): String? {
        return prefs.getString("AUTH_FAILURE_MSG", null)
    }

    override fun getNextServiceLevel(): ServiceLevel? {
        // Looks up the level whose value is one above the current value, for example value 2 leads
        // to the level with value 3. An unknown value gives null.
        val next = ServiceLevel.findByValue(getServiceLevel().value + 1)
        // skip the business level for China
        return if (isEvernoteChina() && next == ServiceLevel.BUSINESS) ServiceLevel.PRO else next
    }

    override fun getUserStoreUrl(): String? {
        return prefs.getString("AcctInfoUserStoreUrl", null)
    }

    override fun isPlusOrHigher(): Boolean {
        return isPlusUser() || isPaidTier()
    }

    override fun setEmailGateway(emailGateway: String?, applyChanges: Boolean) {
        prefsEditor.putString("BootstrapEmailGateway", emailGateway)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setLastSyncTimeForKey(time: Long) {
        val key = DeviceHelper.getDeviceId()
        prefs.edit().putLong(key, time).apply()
    }

    override fun setShortcutsLocalUpdateTimeValue(value: Long) {
        prefsEditor.putLong("SHORTCUTS_LAST_LOCAL_UPDATED_TIME", value)
        prefsEditor.apply()
    }

    /**
     * Decodes the stored Base64 as UTF-8 text and passes it through Prefs.encrypt2 with the
     * current username, the same call setAuthTokenOpt used when storing. A missing value, a decode
     * failure (which is logged) or a null or empty encrypt2 result all give null. Only lengths are
     * logged, never the token text.
     */
    override fun getAuthToken(): String? {
        val uname = getUsername()
        val logString = StringBuilder("getAuthToken()")
        var authToken: String?
        try {
            val encrypted = prefs.getString("encrypted_authtoken", null)
            logString.append("::authToken:")
            logString.append(encrypted?.length)
            authToken = if (encrypted != null) {
                val encodedBytes = encrypted.toByteArray()
                String(Base64.decode(encodedBytes, 0, encodedBytes.size, Base64.DEFAULT), Charsets.UTF_8)
            } else {
                null
            }
        } catch (e: Exception) {
            logger.error("getAuthToken()::" + e.toString(), e)
            authToken = null
        }

        logString.append("::decodedAuthtoken:")
        logString.append(authToken?.length)
        var decrypted: String? = null
        if (authToken != null) {
            val decryptedBytes = Prefs.encrypt2(authToken, uname)
            logString.append("::decryptedAuthToken:")
            logString.append(decryptedBytes?.size)
            decrypted = if (decryptedBytes != null && decryptedBytes.isNotEmpty()) String(decryptedBytes) else null
        }
        logger.debug(logString.toString(), null)
        return decrypted
    }

    override fun getNoteSizeMax(): Long {
        return prefs.getLong("NOTE_SIZE_MAX", Long.MAX_VALUE)
    }

    override fun getTimezone(): String? {
        return prefs.getString("timezone", null)
    }

    override fun isPremiumTier(): Boolean {
        return getServiceLevel() == ServiceLevel.PREMIUM
    }

    @Deprecated("")
    override fun setEncryptedPassword(encryptedPassword: String?) {
        prefs.edit().putString("encrypted_password", encryptedPassword).apply()
    }

    override fun setPhotoLastUpdated(timestamp: Long, applyChanges: Boolean) {
        prefsEditor.putLong("photo_last_updated", timestamp)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setShortcutsLocalUpdateTimeOpt(value: Long, applyChanges: Boolean) {
        prefsEditor.putLong("SHORTCUTS_LAST_LOCAL_UPDATED_TIME", value)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun getAvailablePoints(): Int {
        return prefs.getInt("available_points", 0)
    }

    override fun getNoteStoreUrl(): String? {
        return prefs.getString("AcctInfoNoteStoreUrl", null)
    }

    override fun getWebSocketUrl(): String? {
        return prefs.getString("AcctInfoWebSocketUrl", null)
    }

    /**
     * Plus is not counted as a paid tier here; isPlusOrHigher adds it.
     */
    override fun isPaidTier(): Boolean {
        return isPremiumTier() || isBusinessUser() || isProTier()
    }

    /**
     * Writes only the counts that are not -1, in one apply on the counts file. For example,
     * passing 10 for notes and -1 for everything else updates NUMBER_OF_NOTES alone and leaves the
     * other stored counts as they were.
     */
    override fun setNoteCounts(notes: Int, bizNotes: Int, places: Int, tags: Int, linkedTags: Int, notebooks: Int,
                               linkedNotebooks: Int, skitches: Int, snotes: Int, shortcuts: Int, qmemo: Int) {
        val prefs = countsPrefs.edit()
        if (notes != -1) {
            prefs.putInt("NUMBER_OF_NOTES", notes)
        }
        if (bizNotes != -1) {
            prefs.putInt("NUMBER_OF_BUSINESS_NOTES", bizNotes)
        }
        if (places != -1) {
            prefs.putInt("NUMBER_OF_PLACES", places)
        }
        if (tags != -1) {
            prefs.putInt("NUMBER_OF_TAGS", tags)
        }
        if (linkedTags != -1) {
            prefs.putInt("NUMBER_OF_LINKED_TAGS", linkedTags)
        }
        if (notebooks != -1) {
            prefs.putInt("NUMBER_OF_NOTEBOOKS", notebooks)
        }
        if (linkedNotebooks != -1) {
            prefs.putInt("NUMBER_OF_LINKED_NOTEBOOKS", linkedNotebooks)
        }
        if (skitches != -1) {
            prefs.putInt("NUMBER_OF_SKITCHES", skitches)
        }
        if (snotes != -1) {
            prefs.putInt("NUMBER_OF_SNOTES", snotes)
        }
        if (shortcuts != -1) {
            prefs.putInt("NUMBER_OF_SHORTCUTS", shortcuts)
        }
        if (qmemo != -1) {
            prefs.putInt("NUMBER_OF_QMEMO_NOTES", qmemo)
        }
        prefs.apply()
    }

    override fun setPhotoUrl(photoUrl: String?, applyChanges: Boolean) {
        prefsEditor.putString("photo_url", photoUrl)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setPrivilege(privilege: Int, saveImmediately: Boolean) {
        prefsEditor.putInt("privalege", privilege)
        if (saveImmediately) {
            prefsEditor.apply()
        }
    }

    override fun getBootstrapProfileUpdateVersion(): Int {
        return prefs.getInt("BootstrapProfileUpdateVersion", 0)
    }

    /**
     * Reads any key from the counts file. A result of -1 means the key was never stored or was
     * cleared by clearCache.
     */
    override fun getNoteCount(key: String?): Int {
        return countsPrefs.getInt(key, -1)
    }

    /**
     * Caches the first non-null read. While the stored name is null, every call reads the file
     * again; setUsername updates the cache directly.
     */
    override fun getUsername(): String? {
        if (cachedUsername == null) {
            cachedUsername = prefs.getString("username", null)
            logger.debug("getUsername()::" + cachedUsername + " / " + accountId, null)
        }
        return cachedUsername
    }

    override fun isProTier(): Boolean {
        return getServiceLevel() == ServiceLevel.PRO
    }

    override fun setBootstrapFacebookEnabled(isBootstrapFacebookEnabled: Boolean, applyChanges: Boolean) {
        prefsEditor.putBoolean("BootstrapFacebookEnabled", isBootstrapFacebookEnabled)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setPreferencesUsn(usn: Int) {
        prefsEditor.putInt("PREFERENCES_USN", usn)
        prefsEditor.apply()
    }

    override fun setCachedPreferences(preferences: String?) {
        // A null value removes the key instead of storing null, and both branches apply
        // immediately.
        if (preferences == null) prefsEditor.remove("CACHED_PREFERENCES") else prefsEditor.putString("CACHED_PREFERENCES", preferences)
        prefsEditor.apply()
    }

    override fun setCachedPreferencesTimestamp(timestamp: Long?) {
        if (timestamp == null) prefsEditor.remove("CACHED_PREFERENCES_TIMESTAMP") else prefsEditor.putLong("CACHED_PREFERENCES_TIMESTAMP", timestamp)
        prefsEditor.apply()
    }

    override fun setUserStoreUrlValue(userStoreUrl: String?) {
        prefsEditor.putString("AcctInfoUserStoreUrl", userStoreUrl)
        prefsEditor.apply()
    }

    override fun getBootstrapProfileName(): String? {
        return prefs.getString("BootstrapProfileName", null)
    }

    override fun getLinkedNotebookCount(): Int {
        return countsPrefs.getInt("NUMBER_OF_LINKED_NOTEBOOKS", -1)
    }

    override fun getUtilityApiUrl(): String? {
        return prefs.getString("AcctInfoUtilityApiUrl", null)
    }

    /**
     * Resolves the SKU to an internal SKU. It is kept as is when listed in InternalSKUs.ALL_SKUS,
     * dashes become underscores for a dashed SKU, and otherwise the billing util maps it. An
     * unresolved SKU gives false.
     */
    override fun matchesUserServiceLevel(sku: String?): Boolean {
        if (sku == null) {
            logger.debug("matchesUserServiceLevel: SKU is null! This should not happen", null)
        }
        val internalSku: String? = if (ArrayUtil.contains(sku, InternalSKUs.ALL_SKUS)) {
            sku
        } else if (EInkGlHelper.isDashedSku(sku)) {
            if (EInkGlHelper.isDashedSku(sku)) {
                sku!!.replace("-", "_")
            } else {
                null
            }
        } else {
            getAccount().billingUtil.getInternalSku(sku)
        }
        if (internalSku == null) {
            return false
        }
        logger.debug("Account already upgraded to serviceLevel:" + getServiceLevel() + " sku:" + sku, null)
        // ordinals of the service level enum
        val ordinal = getServiceLevel().ordinal
        if (ordinal != 1) {
            if (ordinal != 2) {
                return false
            }
            return "premium_1mon" == internalSku || "premium_1year" == internalSku || isBusinessUser()
        }
        return "plus_1mon" == internalSku || "plus_1year" == internalSku
    }

    override fun setFlag(flag: AppAccountInfo.MaintenanceTask) {
        prefs.edit().putBoolean(flag.prefString, true).apply()
    }

    override fun setPreferencesUsnOpt(usn: Int, applyChanges: Boolean) {
        prefsEditor.putInt("PREFERENCES_USN", usn)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setUserStoreUrl(userStoreUrl: String?, needApply: Boolean) {
        prefsEditor.putString("AcctInfoUserStoreUrl", userStoreUrl)
        if (needApply) {
            prefsEditor.apply()
        }
    }

    /**
     * Prints one name=value line per entry of getPropertyList, indented by two spaces, between
     * braces, using the platform line separator.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        val property = System.getProperty("line.separator")
        builder.append("AccountInfo {")
        builder.append(property)
        for (pair in getPropertyList()) {
            builder.append("  ")
            builder.append(pair.first)
            builder.append("=")
            builder.append(pair.second)
            builder.append(property)
        }
        return builder.append("}").toString()
    }

    override fun getBootstrapServerPort(): Int {
        return prefs.getInt("BootstrapServerPort", 0)
    }

    override fun getLinkedTagCount(): Int {
        return countsPrefs.getInt("NUMBER_OF_LINKED_TAGS", -1)
    }

    override fun getWebPrefixUrl(): String? {
        return prefs.getString("AcctInfoWebPrefixUrl", null)
    }

    /**
     * Flushes whatever the setters staged on the shared editor with applyChanges set to false.
     */
    override fun applyPrefs() {
        prefsEditor.apply()
    }

    /**
     * Stores the registration id and the app version in one apply, which getGcmRegId compares
     * against when deciding whether to return the id.
     */
    override fun setGcmRegistration(appRegistrationId: String?, versionCode: Int) {
        prefs.edit().putInt("GCM_APP_VERSION", versionCode).putString("MESSAGING_GCM_ID", appRegistrationId).apply()
    }

    override fun setCommerceService(commerceService: String?, applyChanges: Boolean) {
        prefsEditor.putString("commerce_service", commerceService)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setTimezone(timezone: String?) {
        prefsEditor.putString("timezone", timezone)
        prefsEditor.apply()
    }

    override fun getBootstrapServerUrl(): String? {
        return prefs.getString("BootstrapServerUrl", null)
    }

    override fun getNotebookCount(): Int {
        return countsPrefs.getInt("NUMBER_OF_NOTEBOOKS", -1)
    }

    override fun getWebuiUrl(): String? {
        return prefs.getString("BootstrapWebUiUrl", null)
    }

    /**
     * A null listener reaches the non-null assertion and throws. A listener that is already
     * registered is not added again.
     */
    override fun addChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        synchronized(changeListeners) {
            if (!changeListeners.contains(listener)) {
                changeListeners.add(listener!!)
            }
        }
    }

    override fun setGcmRegIdSentToServer(gcmRegIdSentToServer: String?) {
        prefs.edit().putString("GCM_REG_ID_SENT_TO_SERVER", gcmRegIdSentToServer).apply()
    }

    override fun setAccountExpiredTime(accountExpiredTime: Long) {
        prefsEditor.putLong("account_expired_time", accountExpiredTime).apply()
    }

    override fun setTimezoneOpt(timezone: String?, applyChanges: Boolean) {
        prefsEditor.putString("timezone", timezone)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun getBusinessId(): Int {
        return prefs.getInt("BUSINESS_ID", 0)
    }

    override fun getNoteCountStored(): Int {
        return countsPrefs.getInt("NUMBER_OF_NOTES", -1)
    }

    override fun getWorkspaceDashboardUrl(): String? {
        return prefs.getString("WORKSPACE_DASHBOARD_URL", null)
    }

    override fun setGcmSharedSecret(secretBytes: ByteArray?) {
        // Encoded with NO_WRAP so getGcmSharedSecret can decode with the same flag.
        prefs.edit().putString("GCM_SHARED_SECRET", if (secretBytes == null) null else Base64.encodeToString(secretBytes, Base64.NO_WRAP))
                .apply()
    }

    override fun setUserPremiumStatus(premiumStatus: Int, applyChanges: Boolean) {
        prefsEditor.putInt("user_premium_status", premiumStatus)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setWebSocketUrl(webSocketUrl: String?, applyChanges: Boolean) {
        prefsEditor.putString("AcctInfoWebSocketUrl", webSocketUrl)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun getBusinessName(): String? {
        return prefs.getString("BUSINESS_NAME", null)
    }

    override fun getPlacesCount(): Int {
        return countsPrefs.getInt("NUMBER_OF_PLACES", -1)
    }

    override fun isPremiumAmazonRecurring(): Boolean {
        return prefs.getBoolean("premium_amazon_recurring", false)
    }

    override fun setAccountCreatedDate(accountCreatedDate: Long, applyChanges: Boolean) {
        prefsEditor.putLong("account_created_date", accountCreatedDate)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setGiftSubscriptionsEnabled(isGiftSubscriptionsEnabled: Boolean, applyChanges: Boolean) {
        prefsEditor.putBoolean("BootstrapGiftSubscriptionsEnabled", isGiftSubscriptionsEnabled)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    /**
     * Empty values are ignored, and the status is only staged on the shared editor.
     * isPremiumRenewable reads it.
     */
    override fun setPremiumStatus(premiumStatus: String?) {
        if (!TextUtils.isEmpty(premiumStatus)) {
            prefsEditor.putString("premium_status", premiumStatus)
        }
    }

    /**
     * Updates the in-memory cache at once, so getUsername returns the new name even before the
     * staged write is applied. getAuthToken and getPassword pass this name to encrypt2.
     */
    override fun setUsername(username: String?, applyChanges: Boolean) {
        // the cached login info depends on the username
        mAuthInfo = null
        this.cachedUsername = username
        logger.debug("setUsername(): " + username + " / " + accountId, null)
        prefsEditor.putString("username", username)
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun getBizNoteStoreUrl(): String? {
        return prefs.getString("BIZ_NOTE_STORE_URL", null)
    }

    override fun getShortcutsCount(): Int {
        return countsPrefs.getInt("NUMBER_OF_SHORTCUTS", -1)
    }

    override fun isBusinessSsoEnabled(): Boolean {
        // Both SSO checks require a business user; for anyone else the stored flag is ignored.
        return isBusinessUser() && prefs.getBoolean("BUSINESS_ENABLE_SSO_DONE", false)
    }

    override fun setAuthFailureMsg(authFailureMsg: String?) {
        prefs.edit().putString("AUTH_FAILURE_MSG", authFailureMsg).apply()
    }

    override fun setGoogleDriveAcct(acct: String?) {
        prefsEditor.putString("GoogleDriveAcct", acct)
        prefsEditor.apply()
    }

    override fun setPremiumStartAndStopTime(startTime: Long, stopTime: Long) {
        setPremiumStartAndStopTimeOpt(startTime, stopTime, true)
    }

    override fun setLastUsnChange(time: Long) {
        prefs.edit().putLong("LAST_USN_CHANGE", time).apply()
    }

    override fun getLastUpdatedBusinessNotesTime(): Long {
        return countsPrefs.getLong("LAST_UPDATED_BUSINESS_NOTES_TIME", 0L)
    }

    override fun getTagsCount(): Int {
        return countsPrefs.getInt("NUMBER_OF_TAGS", -1)
    }

    override fun isBusinessSsoNeeded(): Boolean {
        return isBusinessUser() && prefs.getBoolean("BUSINESS_SSO_NEEDED", false)
    }

    override fun setAuthToken(token: String?) {
        setAuthTokenOpt(token, true)
    }

    override fun setHasWorkChatsAndApply(hasChats: Boolean) {
        prefsEditor.putBoolean("has_work_chats", hasChats)
        prefsEditor.apply()
    }

    /**
     * A time of -1 leaves that stored value untouched, so start and stop can be updated
     * independently.
     */
    override fun setPremiumStartAndStopTimeOpt(startTime: Long, stopTime: Long, applyChanges: Boolean) {
        if (startTime != -1L) {
            prefsEditor.putLong("premium_start", startTime)
        }
        if (stopTime != -1L) {
            prefsEditor.putLong("premium_stop", stopTime)
        }
        if (applyChanges) {
            prefsEditor.apply()
        }
    }

    override fun setUtilityApiUrlAndApply(utilityApiUrl: String?) {
        prefsEditor.putString("AcctInfoUtilityApiUrl", utilityApiUrl)
        prefsEditor.apply()
    }

    companion object {
        /**
         * One tagged logger shared by all instances, tagged with the class's simple name.
         */
        protected val logger = TaggedLogger.forTag(AccountInfo::class.java.simpleName)
    }
}
