package com.evernote.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.evernote.Evernote
import com.evernote.Prefs
import com.evernote.android.component.ComponentResolver
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralsProvider
import com.evernote.buildprops.ReleaseProperties
import com.evernote.client.AbstractAccount
import com.evernote.client.AppAccountInfo
import com.evernote.client.SyncService
import com.evernote.client.analytics.EventTracker2
import com.evernote.engine.oem.OEMEngine
import com.evernote.help.PromoPrefs
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.messages.MessageManager
import com.evernote.notifications.ENNotificationsBuilder
import com.evernote.ui.helper.DeviceHelper
import com.evernote.ui.landing.PromoEducationActivity
import com.obnevio.voicenote.R
import okhttp3.Request
import okhttp3.ResponseBody
import okhttp3.internal.Util
import org.json.JSONArray

/**
 * Holds the current activity, promo store and dialog text shared between activation threads and
 * the UI thread.
 */
open class PromoUtil {

    /**
     * Activates a given promo on a background thread.
     *
     * @param promo     promo to activate
     * @param status    optional status, if this is null the promo is activated through the promo store
     * @param formatter formatter for the success message
     */
    inner class ActivatePromoTask(
        private val promo: PromoManager.Promo?,
        private val status: PromoManager.ActivateResponse?,
        private val formatter: PluralFormatter
    ) : Runnable {

        /**
         * Runs on the UI thread after activation finishes; it closes the progress dialog, records
         * the outcome and may show the result dialog.
         */
        inner class ActivationResultTask(
            private val status: PromoManager.ActivateResponse?,
            private val appContext: Context
        ) :
            Runnable {

            override fun run() {
                val context = Evernote.getAppContext()
                try {
                    // The activity may have gone away while the background call ran, so the dialog
                    // is only removed from a live activity.
                    if (activity != null && !activity!!.isExited() && !activity!!.isFinishing) {
                        activity!!.removeDialog(828)
                    }
                } catch (e: Exception) {
                    // do nothing
                }

                // Email promos are never activated here, so they are only marked used and hidden;
                // activity is asserted non-null.
                if (promo?.isEmail == true) {
                    LOG.debug("email flow, no need to activate, just hide dialogs", null)
                    promo.markUsed()
                    promoStore!!.clearCache()
                    PromoPrefs.markShown(Evernote.getAppContext(), PromoPrefs.promoKey(promo.key))
                    activity!!.onActivationDone(
                        AppLocator.accountManager().account.info()
                    )
                    return
                }

                // A null status with a non-email promo ends here without changing any state.
                if (status == null) return

                // For point promos the title and message are set before the status switch, so the
                // Activated notification and the result dialog both use them.
                if (promo!!.hasPoints()) {
                    message = run {
                        formatter.format(
                            R.string.plural_promo_success_points,
                            "N",
                            Integer.toString(promo.points),
                        )
                    }
                    title = context.getString(R.string.redeemed_points)
                }

                // Every terminal status except Retry marks the promo shown and used and clears the
                // store cache; Retry leaves it so it can be tried again.
                when (status!!) {
                    PromoManager.ActivateResponse.Activated -> {
                        EventTracker2.trackEvent(
                            "promotion",
                            "partnership_offer",
                            "activate_success",
                            0L
                        )
                        // Records the upgrade action as taken; the experiment name depends on
                        // whether the promo is Plus.
                        sendUpgradeEvent(promo,
                            "started_promotion", true)
                        promo.markUsed()

                        // Refresh our promo Store
                        promoStore!!.clearCache()

                        // Post Notification
                        if (promo.hasPoints()) {
                            NotificationHelper.showNotification(
                                context,
                                activity!!.account,
                                1,
                                ENNotificationsBuilder(context)
                                    .setContentTitle(title)
                                    .setContentText(message)
                                    .build()
                            )
                        } else {
                            // Flags the silent activation so later message-download callbacks do
                            // not track the event a second time.
                            activatedWithoutDialog = true
                        }

                        // hide promo
                        PromoPrefs.markShown(appContext, PromoPrefs.promoKey(promo.key))

                        // Starts a sync so account state from the server reflects the new promo.
                        SyncService.startSyncService(
                            ActivationResultTask::class.java,
                            "promo activated,",
                            Evernote.getAppContext(),
                            SyncService.SyncOptions(
                                true,
                                SyncService.SyncType.BY_APP_IMP
                            )
                        )
                        activity!!.onActivationDone(
                            AppLocator.accountManager().account.info()
                        )
                    }
                    PromoManager.ActivateResponse.Invalid -> {
                        EventTracker2.trackEvent(
                            "promotion",
                            "partnership_offer",
                            "Ineligible",
                            1L
                        )
                        message = context.getString(
                            if (promo.isPlus)
                                R.string.promo_failed_ineligible_plus
                            else
                                R.string.promo_failed_ineligible_premium
                        )

                        PromoPrefs.markShown(appContext, PromoPrefs.promoKey(promo.key))
                        promo.markUsed()
                        promoStore!!.clearCache()
                    }
                    PromoManager.ActivateResponse.InUse -> {
                        EventTracker2.trackEvent(
                            "promotion",
                            "partnership_offer",
                            "InUse",
                            1L
                        )
                        message = context.getString(
                            if (promo.isPlus)
                                R.string.promo_fail_inuse_plus
                            else
                                R.string.promo_fail_inuse_premium)

                        PromoPrefs.markShown(appContext, PromoPrefs.promoKey(promo.key))
                        promo.markUsed()
                        promoStore!!.clearCache()
                    }
                    PromoManager.ActivateResponse.Ineligible -> {
                        EventTracker2.trackEvent(
                            "promotion",
                            "partnership_offer",
                            "Error",
                            1L
                        )
                        message = context.getString(
                            if (promo.isPlus)
                                R.string.promo_error_plus
                            else
                                R.string.promo_error_premium
                        )

                        PromoPrefs.markShown(appContext, PromoPrefs.promoKey(promo.key))
                        promo.markUsed()
                        promoStore!!.clearCache()
                    }
                    PromoManager.ActivateResponse.Retry -> {
                        EventTracker2.trackEvent(
                            "promotion",
                            "partnership_offer",
                            "Retry",
                            1L
                        )
                        // Retry only sets a network message and keeps the promo available.
                        message = context.getString(R.string.network_is_unreachable)
                    }
                    else -> {
                        PromoPrefs.markShown(appContext, PromoPrefs.promoKey(promo.key))
                        promo.markUsed()
                        promoStore!!.clearCache()
                    }
                }

                // Success shows no result dialog; success feedback is the notification or nothing.
                if (status != PromoManager.ActivateResponse.Activated
                    && activity != null
                    && !activity!!.isExited()
                    && !activity!!.isFinishing
                ) {
                    // show the result dialog
                    activity?.showDialog(827)
                }
            }
        }

        /**
         * Runs on a background thread because the store activation may make a network call.
         */
        override fun run() {
            val applicationContext = activity!!.applicationContext

            // Get Promo Status
            val promoStatus = if (promo!!.isEmail) null else status ?: promoStore!!.activate(promo)

            // Show Dialog and Other UI elements on the UI thread
            activity!!.runOnUiThread(ActivationResultTask(promoStatus, applicationContext))
        }
    }

    /**
     * State here is process-wide and shared by every PromoUtil instance.
     */
    companion object {

        /*
	 ** Logger
	 */
        protected val LOG = TaggedLogger.forClass(PromoUtil::class.java)

        /*
	 * If this is a test build or an internal build our verbose logging is on
	 */
        @JvmField
        val verbose =
            AppLocator.features().isInternalBuild() ||
                    !TextUtils.isEmpty(
                        ReleaseProperties.getInstance(Evernote.getAppContext()).getPropertyByKey("testBuild"))

        /*
	 * Indicates whether a promo was automatically activated without a dialog,
	 * so that callbacks from downloading the message can tell tracking not to fire events twice
	 */
        @JvmField
        var activatedWithoutDialog = false

        /*
         ** Record which promos have been activated during this execution instance
         */
        private val activatedPromos = HashSet<PromoManager.Promo>()

        /**
         * Old app-preference keys starting with these prefixes are moved into the promo
         * preferences file.
         */
        @JvmField
        val PROMO_PREFIXES = arrayOf<String>(
                "PROMO_USED_",
                "PROMO_VERIFIED_",
                "PROMO_HIDDEN_",
                "PROMO_POINTS_",
                "PROMO_MONTHS_",
                "PROMO_SERVICE_LEVEL_",
                "PROMO_IS_EMAIL_")

        /**
         * Return SharedPreferences used to store promo activation state.
         */
        @JvmStatic
        fun getPromoPrefs(context: Context): SharedPreferences {

            // migrate old to new prefs if needed
            migratePreferences(context)

            // Every read of the promo prefs first runs the migration, so old entries are moved
            // before use.
            return context.getSharedPreferences("PromoUtil.pref", Context.MODE_PRIVATE)
        }

        @JvmStatic
        fun getPromoCachePrefs(context: Context): SharedPreferences {
            migratePreferences(context)
            return context.getSharedPreferences("PromoUtilCache.pref", Context.MODE_PRIVATE)
        }

        /**
         * Moves promo related preferences out of the app preferences into the promo
         * preference files. It then deletes the old preferences.
         *
         * Prefs have been split out across two files. The content has not changed,
         * but some users may still have entries in our old prefs file.
         */
        private fun migratePreferences(context: Context) {
            val usualPrefs = Prefs.getAppPrefs(context.applicationContext)
            val targetPrefs = context.getSharedPreferences("PromoUtil.pref", Context.MODE_PRIVATE)

            // Nothing to migrate unless the old check timestamp exists or the cache sits in the
            // wrong file; then it returns at once.
            if (!usualPrefs.contains("PROMO_CODE_LAST_SERVER_CHECKED") && !targetPrefs.contains(
                    "CACHED_PROMOS")) {
                return
            }

            val targetCachePrefs = context.getSharedPreferences("PromoUtilCache.pref", Context.MODE_PRIVATE)
            val targetEditor = targetPrefs.edit()
            if (usualPrefs.contains("PROMO_CODE_LAST_SERVER_CHECKED")) {
                targetEditor.putLong("PROMO_CODE_LAST_SERVER_CHECKED",
                    usualPrefs.getLong("PROMO_CODE_LAST_SERVER_CHECKED", 0))
            }
            // JSON Payload
            if (usualPrefs.contains("CACHED_PROMOS")) {
                // The cached JSON belongs in the cache file, not in PromoUtil.pref.
                targetCachePrefs.edit().putString("CACHED_PROMOS",
                    usualPrefs.getString("CACHED_PROMOS", null)).apply()
            } else if (targetPrefs.contains("CACHED_PROMOS")) {
                // restore this in the right place and remove it from the wrong one
                targetCachePrefs.edit().putString("CACHED_PROMOS",
                    targetPrefs.getString("CACHED_PROMOS", null)).apply()
                targetEditor.remove("CACHED_PROMOS")
            }

            val allPrefs = usualPrefs.getAll()
            val keysToDelete = ArrayList<String>()
            for (k in allPrefs.keys) {
                for (prefix in PROMO_PREFIXES) {
                    if (k.startsWith(prefix)) {
                        // Points and months are ints; every other prefix is stored as a boolean.
                        if ((prefix === "PROMO_POINTS_" || prefix === "PROMO_MONTHS_")) {
                            targetEditor.putInt(k, usualPrefs.getInt(k, 0))
                        } else {
                            targetEditor.putBoolean(k, usualPrefs.getBoolean(k, false))
                        }
                        // delete it later when editors aren't open on the old prefs
                        keysToDelete.add(k)
                    }
                }
            }

            // New values are written first; the old keys are removed afterwards with a separate
            // editor.
            targetEditor.apply()

            // clean up old prefs
            val cleanupEditor = usualPrefs.edit()
            for (k in keysToDelete) {
                cleanupEditor.remove(k)
            }
            // The timestamp and cache keys are removed from the app prefs as well, so the next
            // call returns early.
            cleanupEditor.remove("PROMO_CODE_LAST_SERVER_CHECKED").remove("CACHED_PROMOS").apply()
        }

        @JvmStatic
        fun getStatusUrl(account: AbstractAccount): String {
            val strings = AppLocator.features().isStagingEnabled(account)
            // Staging accounts read status_stage.json; all others read status.json.
            return "https://update.example/public/android/" + (if (strings) "status_stage.json" else "status.json")
        }

        /**
         * Indicate that a promo has been activated in this execution instance of
         * the app.
         */
        @JvmStatic
        fun markActivated(promo: PromoManager.Promo?) {
            // A null promo is ignored and leaves the set unchanged.
            if (promo == null) {
                if (verbose) {
                    LOG.warn("promoActivated - trying to add a null Promo to activated set; aborting", null)
                }
                return
            }

            if (verbose) {
                LOG.debug("promoActivated - adding promo to activated set: $promo", null)
            }

            // Kept in memory only, so the set is empty after each process start.
            activatedPromos.add(promo)
        }

        /**
         * Check if a given promo has been activated during this execution
         * instance of the app
         */
        @JvmStatic
        fun hasBeenActivated(promo: PromoManager.Promo?): Boolean {
            if (promo == null) {
                if (verbose) {
                    LOG.warn("hasPromoBeenActivated - trying to check for null in activated set; returning false", null)
                }
                return false
            }

            val alreadyActivated = activatedPromos.contains(promo)

            if (verbose) {
                LOG.debug("hasPromoBeenActivated - alreadyActivated = $alreadyActivated", null)
            }

            return alreadyActivated
        }

        /**
         * Convenience method for launching promo intent
         */
        @JvmStatic
        fun launchPromoIntent(context: Context, promo: PromoManager.Promo?) {
            if (verbose) {
                LOG.debug("launchPromoIntent - called", null)
            }

            // The OEM engine can block native promos, and then nothing is launched.
            if (OEMEngine.getInstance().isNativePromoBlocked) {
                if (verbose) {
                    LOG.warn("launchPromoIntent - blockNativePromoActivation returned true; aborting", null)
                }
                return
            }

            val launch = Runnable {
                val intent = Intent()
                intent.setClass(context, PromoEducationActivity::class.java)
                // A non-activity context has no task, so a new task flag is needed to start the
                // activity.
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                try {
                    // With a null promo no activity is started.
                    if (promo != null) {
                        intent.putExtra("promo_prefix", promo.prefix)
                        context.startActivity(intent)
                    }
                } catch (e: Exception) {
                    // ignore the exception
                }
            }

            // The launch always runs on the main thread: through the activity, directly, or posted
            // to the main looper.
            if (context is Activity) {
                context.runOnUiThread(launch)
            } else if (Looper.getMainLooper() === Looper.myLooper()) {
                launch.run()
            } else {
                Handler(Looper.getMainLooper()).post(launch)
            }
        }

        /**
         * Whether or not our promoStore has at least one activated Promo
         */
        // TODO: We could cache this in memory
        @JvmStatic
        fun hasActivatedPromo(context: Context): Boolean {
            val promoStore = PromoManager.getInstance(context)

            for (promo in promoStore.applicablePromos2) {
                // A pinned applicable promo counts as activated.
                if (promo.isPinned) return true
            }

            return false
        }

        /*
	 * @param upgradeAbt A short string representing the experiment being measured
	 * @param didTakeAction a boolean indicating if a user clicked up or dismissed
	 */
        @JvmStatic
        fun sendUpgradeEvent(promo: PromoManager.Promo?, upgradeAbt: String, didTakeAction: Boolean) {
            if (promo == null) return

            val userIsPremium = promo.isPlus
            // The experiment label follows the Plus flag of the promo, not the user's current
            // level.
            val ABT = if (userIsPremium) "rglr_promotion_carousel_plus" else "rglr_promotion_carousel_premium"
            if (didTakeAction) {
                EventTracker2.trackUpgradeAction("upgrade_basic", upgradeAbt, ABT)
            } else {
                EventTracker2.trackUpgradeDismissed("upgrade_basic", upgradeAbt, ABT, null)
            }
        }
    }

    /*
	 * The basic promo activation activity, where the user can enter text,
	 * hit activate, and be told if it was successful
	 */
    @Volatile
    @JvmField
    protected var activity: PromoEducationActivity? = null

    // Reference to our per-activity persisted store of Promos
    @JvmField
    protected var promoStore: PromoManager? = null

    /*
	 * Simple info messages for dialogs
	 */
    @JvmField
    var message: String? = null
    @JvmField
    var title: String? = null

    /**
     * Run whenever the user asks PromoUtil to activate a promo. An optional
     * status can be passed in to skip the actual web call, but if that's not
     * there then a call will be made in the secondary thread.
     *
     * @param promo    the promo to activate
     * @param status   an optional status
     */
    fun activatePromo(
            activity: PromoEducationActivity,
            promo: PromoManager.Promo?, status: PromoManager.ActivateResponse?
        ) {
            // The formatter is taken from the activity on the caller thread before the background
            // task starts.
            val formatter: PluralFormatter = ComponentResolver.instance.find(activity, PluralsProvider::class.java).formatter

            // Test promos are never activated.
            if (promo?.isTest == true) return

            this.activity = activity

            if (promoStore == null) {
                promoStore = PromoManager.getInstance(this.activity!!.applicationContext)
            }

            if (this.activity != null && !this.activity!!.isFinishing
                && !this.activity!!.isExited()) {
                // Dialog 828 is the progress dialog; ActivationResultTask removes it.
                this.activity?.showDialog(828)
            }

            // Activation runs off the UI thread on a plain new thread.
            Thread(ActivatePromoTask(promo, status, formatter)).start()
        }

    fun setActivity(activity: PromoEducationActivity) {
        this.activity = activity
    }

    fun checkPromos(context: Context, accountInfo: AppAccountInfo?, bypassFrequencyLimits: Boolean) {
        if (accountInfo == null) return
        if (accountInfo.isPromoExcluded()) return

        // migRate old to new prefs if needed
        migratePreferences(context)

        // Persisted preferences that keep a record of the activated promos
        // as well as the last time we synced
        val promoPrefs = getPromoPrefs(context)

        // Not perfect, but if we've checked our promo server for new promo
        // codes today we probably don't need to again
        val now = System.currentTimeMillis()
        val lastChecked = promoPrefs.getLong("PROMO_CODE_LAST_SERVER_CHECKED", 0)
        // At most one server check per day: with lastChecked at 0 the first call always passes,
        // and a check at time T allows the next at T plus 86,400,000 ms. Offline devices skip it.
        val canCheck = (lastChecked + TimeUtils.daysToMillis(1) <= now
                && !DeviceHelper.isOffline(context))
        if (!canCheck) return

        // Update last synced time
        promoPrefs.edit().putLong("PROMO_CODE_LAST_SERVER_CHECKED", now).apply()

        // Sync JSON payload
        downloadNewPromos2(accountInfo.account, context, false)

        // Attempt Server Side Activations
        // Create Promo Store
        if (promoStore == null) {
            promoStore = PromoManager.getInstance(context)
        }

        // Check all applicable promos' status
        for (promo in promoStore!!.verifiedApplicablePromos) {
            // have we already done this?
            if (promoStore!!.preferences.contains(PromoManager.promoVerifiedKey(promo.key))) {
                if (verbose) {
                    LOG.debug("Promo already checked", null)
                }
                continue
            }

            // Bypassing the limits also makes the checks run in order on the caller thread;
            // otherwise each promo gets its own thread.
            if (bypassFrequencyLimits) {
                // Synchronous
                checkApplicablePromo(context, promoPrefs, promo)
            } else {
                // Asynchronous
                Thread(Runnable {
                    checkApplicablePromo(context, promoPrefs, promo)
                }).start()
            }
        }
    }

    /**
     * Checks the status of a given promo and broadcasts whether it is enabled.
     */
    protected fun checkApplicablePromo(
        context: Context,
        promoPrefs: SharedPreferences,
        promo: PromoManager.Promo
    ) {
        // This is vanilla broadcast manager
        val broadcastManager = LocalBroadcastManager.getInstance(context)

        // run this promo
        val promoStatus = if (!TextUtils.isEmpty(promo.name)) {
            // A named promo counts as eligible with no server call; only unnamed ones go through
            // email activation.
            PromoManager.ActivateResponse.Eligible
        } else {
            // run the email activation server request
            promoStore!!.activateEmail(promo)
        }

        // Log status and model
        if (verbose) {
            LOG.debug(StringBuilder("checkApplicablePromos()::prefix+id=")
                        .append(promo.key).append(" + Model=").append(promoStore!!.model).toString(), null)
        }

        when (promoStatus) {
            PromoManager.ActivateResponse.Eligible -> {
                EventTracker2.trackEvent(
                    "internal_android_promotion",
                    "checkApplicablePromos",
                    "Eligible",
                    1L
                )
                promo.saveState(true)
                // Resets feature discovery so the newly eligible promo can be shown again.
                Prefs.getAppPrefs(context).edit()
                    .putBoolean("feature_discovery_viewed", false).apply()
                promoStore!!.clearCache()

                // Send Intent
                broadcastManager.sendBroadcast(Intent("com.obnevio.voicenote.action.ACTION_PROMO_ENABLED"))

                MessageManager.getInstance2().refreshAsync(false, false)
            }

            PromoManager.ActivateResponse.Ineligible, PromoManager.ActivateResponse.InUse, PromoManager.ActivateResponse.Invalid -> {
                EventTracker2.trackEvent(
                    "internal_android_promotion",
                    "checkApplicablePromos",
                    "Invalid",
                    1L
                )
                promo.saveState(false)
                // Send Intent
                broadcastManager.sendBroadcast(Intent("com.obnevio.voicenote.action.ACTION_PROMO_DISABLED"))
            }
            PromoManager.ActivateResponse.Retry -> {
                EventTracker2.trackEvent(
                    "internal_android_promotion",
                    "checkApplicablePromos",
                    "Retry",
                    1L
                )
                // Also reset cache so that we try again in the future
                promoPrefs.edit().remove("PROMO_CODE_LAST_SERVER_CHECKED").apply()
            }
            else -> {
            }
        }
    }

    /**
     * Given a JSON String from down-loading the status_url, verify that the
     * fields are not null, the expected fields are present
     *
     * @return whether or not all the promo fields were valid
     */
    fun verifyStatusJson(jsonStr: String): Boolean {
        // Any missing or mistyped field throws, and the whole payload is rejected; an empty array
        // passes.
        try {
            // Parse JSON
            val jsonArr = JSONArray(jsonStr)

            // Each getter below throws if its field is missing or of the wrong type
            // For each status
            for (i in 0 until jsonArr.length()) {
                val jsonObj = jsonArr.getJSONObject(i)
                val deviceModels = jsonObj.getJSONArray("a")

                for (j in 0 until deviceModels.length()) {
                    deviceModels.getString(j)
                }

                val country = jsonObj.getJSONArray("b")
                for (j in 0 until country.length()) {
                    country.getString(j)
                }

                val locale = jsonObj.getJSONArray("c")
                for (j in 0 until locale.length()) {
                    locale.getString(j)
                }
                jsonObj.getString("d")
                jsonObj.getString("e")
                jsonObj.getString("f")
                jsonObj.getInt("g")

                // Field h is optional, but it must be a boolean when present.
                if (jsonObj.has("h")) {
                    jsonObj.getBoolean("h")
                }
            }
        } catch (e: Exception) {
            if (verbose) {
                LOG.error("promo verification failed", e)
            }
            LOG.error("verifyStatusJSON failed", null)
            return false
        }

        return true
    }

    /**
     * Queries the promo status URL for updates to promo data
     *
     * Two endpoints are used, a staging one and a production one,
     * chosen per account.
     *
     * @param account the account to fetch new promos for. Required for the endpoint.
     * @param context the Context to download promos with.
     * @param forceRefresh whether or not to reload data from the server even if
     *                     it was downloaded within the last day
     */
    fun downloadNewPromos2(
            account: AbstractAccount,
            context: Context,
            forceRefresh: Boolean
        ) {
            // migRate old to new prefs if needed
            val promoPrefs = getPromoPrefs(context)

            // Not perfect, but if we've downloaded promos today we probably don't need to again
            val now = System.currentTimeMillis()
            val lastChecked = promoPrefs.getLong("PROMOS_LAST_DOWNLOADED", 0)
            val tooSoon = lastChecked + TimeUtils.daysToMillis(1) > now

            // Offline always skips; a forced refresh only overrides the one-day limit.
            if (!forceRefresh && tooSoon || DeviceHelper.isOffline(context)) {
                if (verbose) {
                    LOG.debug(
                        StringBuilder("downloadNewPromos(): ")
                            .append(if (tooSoon) "too soon" else "no network").toString(), null)
                }
                return
            }

            // The download time is saved before the request, so a failed download is not retried
            // for a day.
            promoPrefs.edit().putLong("PROMOS_LAST_DOWNLOADED", now).apply()

            var response: ResponseBody? = null
            try {
                val url = getStatusUrl(account)

                if (verbose) {
                    LOG.info("downloadNewPromos(): trying to download with URL: $url", null)
                }

                // Build the request
                val client = AppLocator.httpClient()!!
                val request = Request.Builder().url(url).build()
                val call = client.newCall(request).execute()
                response = call.body()
                if (!call.isSuccessful) {
                    throw Exception(
                        "Failed to retrieve status JSON url, HTTP Response code: "
                                + call.code()
                    )
                }

                if (response == null) {
                    throw Exception(
                        "Failed to retrieve status JSON url, response body was null"
                    )
                }

                val downloadedPromos = response.string()
                if (verbose) {
                    LOG.info("downloadNewPromos(), downloaded promos" + downloadedPromos, null)
                }

                // The cache is replaced only when the whole payload validates; otherwise the old
                // cache stays.
                if (verifyStatusJson(downloadedPromos)) {
                    if (verbose) {
                        LOG.info("downloadNewPromos(), verified downloaded promos", null)
                    }
                    migratePreferences(context)
                    context.getSharedPreferences("PromoUtilCache.pref", Context.MODE_PRIVATE)
                        .edit()
                        .putString("CACHED_PROMOS", downloadedPromos)
                        .apply()

                    // The manager singleton and the local store are dropped so the next use
                    // reloads the new cache.
                    PromoManager.resetInstance()
                    promoStore = null
                }
            } catch (ex: Exception) {
                // Bad / corrupt json file OR error downloading file
                LOG.error("Couldn't Download new JSON Status", null)
                if (verbose) {
                    LOG.error(" ", ex)
                }
            } finally {
                // Runs on every path and tolerates a null body.
                Util.closeQuietly(response)
            }
        }
}
