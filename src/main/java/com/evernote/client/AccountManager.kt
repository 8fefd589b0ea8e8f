/*
 * Keeps the app's signed-in accounts in a sparse map keyed by user id, tracks which one is active,
 * and on construction rebuilds the map from a comma-separated id list in preferences, or migrates
 * a single account from older preferences. A legacy business account also gets a wrapper entry
 * under its negated id. Callers choose whether to see those wrapper entries: through the forWrite
 * iterable or through the cached AccountState lists. Switching the active account goes through the
 * private setActiveAccount, which saves the id, prepares storage and pushes an event that
 * activeAccountChanges delivers on the main thread. Adding or removing an account also updates the
 * account provider and notification channels, and drops the cached state. The long run of public
 * one-line methods forwards to a few core lookups and to the intent and bundle helpers.
 */
package com.evernote.client

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.annotation.VisibleForTesting
import com.evernote.AppPrefs
import com.evernote.Prefs
import com.evernote.android.account.AccountManager as AccountProvider
import com.evernote.android.account.getAccount
import com.evernote.android.account.putAccount
import com.evernote.android.account.wrapper.AccountScopedComponent as AccountAuth
import com.evernote.android.job.util.support.PersistableBundleCompat
import com.evernote.messages.MessageManager
import com.evernote.notifications.NotificationChannelSetup
import com.evernote.android.component.ComponentResolver
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.storage.StorageManager
import com.evernote.ui.helper.SyncStatus
import com.evernote.util.AuthCookieManager
import com.evernote.util.ClipboardUtils
import com.evernote.util.FileUtils2
import com.evernote.util.IterableSparseArray
import com.evernote.util.StoragePaths
import com.evernote.util.media.Bootstrap
import com.evernote.util.media.ExternalStorageHelper
import app.market.PushTags
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.util.Collections

/**
 * The constructor itself reads preferences and may move files and register accounts with the
 * provider, because init calls loadAccounts.
 */
public open class AccountManager(
    private val context: Context,
    messageManager: MessageManager,
    accountStorage: StorageManager,
    accountProvider: AccountProvider,
    notificationService: NotificationChannelSetup,
    storagePaths: StoragePaths,
    eventLogger: AuthCookieManager,
) {
    /**
     * Used only in setActiveAccount, where setAuthCookieAsync is started for the newly active
     * account.
     */
    private val eventLogger: AuthCookieManager

    // key == userId; read by the module's screens and helpers that walk every account
    internal val accounts: IterableSparseArray<AbstractAccount> = IterableSparseArray()

    /**
     * Serialized so that events from any thread are delivered one at a time. A PublishRelay keeps
     * no history, so a subscriber sees only switches made after it subscribes, and switches made
     * during construction reach nobody.
     */
    private val accountChangeSubject: Relay<AppAccountChangedEvent> = PublishRelay.create<AppAccountChangedEvent>().toSerialized()

    /**
     * Only emitAccount pushes to this relay. Switching the active account does not.
     */
    private val activeAccountSubject: Relay<AbstractAccount> = PublishRelay.create<AbstractAccount>().toSerialized()

    /**
     * Asked to prepare storage each time a real account becomes active.
     */
    private val accountStorage: StorageManager

    /**
     * Mirrors the map: addAccount registers every entry, legacy wrappers included. It is also the
     * source for the intent and bundle lookups and for getCurrentAccount.
     */
    private val accountProvider: AccountProvider

    /**
     * Enabled or disabled by resetAccountState, depending on whether any account is listed.
     */
    private val messageManager: MessageManager

    /**
     * Read only during the one-time migration of old preferences, to find the base directory and
     * the per-account directory.
     */
    private val storagePaths: StoragePaths

    /**
     * Channels are created for each added entry and deleted for each removed one, legacy wrappers
     * included.
     */
    private val notificationManager: NotificationChannelSetup

    /**
     * Key of the active entry in accounts. While no entry has this key, getActiveAccount returns
     * null.
     */
    private var activeUserId: Int = 0

    // the account that was active before the last switch, for restorePreviousAccount
    private var previousUserId: Int = 0

    /**
     * Lazily built cache. getState fills it and resetAccountState sets it back to null whenever
     * the map changes.
     */
    private var state: AccountState? = null

    /**
     * Kotlin runs initializers in declaration order, so the map and the relays above already exist
     * when loadAccounts adds and activates accounts here.
     */
    init {
        this.messageManager = messageManager
        this.storagePaths = storagePaths
        this.accountStorage = accountStorage
        this.accountProvider = accountProvider
        this.notificationManager = notificationService
        this.eventLogger = eventLogger
        loadAccounts()
    }

    /**
     * With no stored id list, this tries the old single-account preferences and registers that
     * account. Otherwise it adds every listed id without activating any, and then picks the active
     * one.
     */
    private fun loadAccounts() {
        val userIds = AppPrefs.prefUseridList.get()
        LOG.debug("AccountManager()::userIds=" + userIds, null)

        if (TextUtils.isEmpty(userIds)) {
            //no prefs.  check for old login account info
            try {
                // When migration finds an account, registerAccount adds it, stores its id in the
                // list and activates it. The return then skips the active-account choice and the
                // storage migration below.
                upgradeToAccountManager()?.also { onlyAccount ->
                    val accountAuth = buildAccountAuth(onlyAccount)
                    registerAccount(onlyAccount, accountAuth)
                    return
                }
            } catch (error: Exception) {
                // Any exception from migration or registration is only logged. Construction goes
                // on to the active-account step below with whatever the map holds.
                LOG.error("AppAccountManager()::upgradeToAccountManager()::error=", error)
            }
        } else {
            // Example: "12,,34," splits into 12, "" and 34, and the trailing empty piece is
            // dropped. The empty middle piece is skipped below. Doubled commas arise because
            // removeAccount writes a trailing comma and registerAccount adds another before
            // appending.
            val acctIds = userIds.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (acctIds.isNotEmpty()) {
                //first build everything without setting anything to active
                for (acctId in acctIds) {
                    if (!TextUtils.isEmpty(acctId)) {
                        // A piece that is not a number throws NumberFormatException out of the
                        // constructor.
                        val intId = acctId.toInt()
                        val account = createAccount(intId)
                        val accountAuth = buildAccountAuth(account)
                        addAccount(account, accountAuth)
                    }
                }
            }
        }
        LOG.debug("AccountManager()::count=" + accounts.size(), null)
        // now that all accounts have been initialized, set the active one
        if (accounts.size() > 0) {
            var inActive: AbstractAccount? = null
            // A stored id of 0, or an id not found in the map, leaves inActive null, so the entry
            // at index 0 becomes active.
            val activeAccountId = AppPrefs.prefActiveUserid.get()
            if (activeAccountId != 0) {
                inActive = getAccountForId(activeAccountId)
            }
            //default to first account
            if (inActive == null) {
                setActiveAccount(accounts.valueAt(0))
            } else {
                setActiveAccount(inActive)
            }

            val bootstrapManager = Bootstrap.getInstance() ?: throw NullPointerException()
            if (ClipboardUtils.checkPermissions()) {
                val bootstrapServerUrl = Bootstrap.getInstance() ?: throw NullPointerException()

                val accountInfos = AccountUtils.getAccountInfos(accounts) as ArrayList<AppAccountInfo>
                for (info in accountInfos) {
                    if (!TextUtils.isEmpty(info.username)) {
                        info.username
                    } else if (!TextUtils.isEmpty(info.displayUsername)) {
                        info.displayUsername
                    } else if (!TextUtils.isEmpty(info.email)) {
                        info.email
                    } else if (!TextUtils.isEmpty(info.bindedMobile)) {
                        info.bindedMobile
                    }
                }
            }

            // Run migration process
            ExternalStorageHelper.getInstance().migrateToExternalStorage(context, accounts)
        }
    }

    /**
     * Counts map entries, so a legacy business user contributes two.
     */
    public val accountCount: Int
        get() = accounts.size()

    /**
     * Subscribers run on the main thread even when the switch happened on another thread. hide()
     * keeps callers from casting back to the relay and pushing events.
     */
    public fun activeAccountChanges(): Observable<AppAccountChangedEvent> {
        return accountChangeSubject.observeOn(AndroidSchedulers.mainThread()).hide()
    }

    /**
     * No scheduler is applied here, unlike activeAccountChanges, so subscribers run on the thread
     * that called emitAccount.
     */
    public fun accountChanges(): Observable<AbstractAccount> {
        return activeAccountSubject.hide()
    }

    /**
     * Adds the account id to the passed intent, or removes it when no account is given.
     */
    public fun putAccountToIntent(intent: Intent?, account: AbstractAccount?): Intent? {
        if (intent == null) {
            return null
        }
        if (account != null) {
            // isIntentForDifferentAccount reads this extra back and treats a missing extra as 0.
            intent.putExtra("EXTRA_ACCOUNT_ID", account.getUserId())
        } else {
            intent.removeExtra("EXTRA_ACCOUNT_ID")
        }
        return intent
    }

    /**
     * Adds the account info to the passed bundle.
     */
    public fun putAccountToBundle(bundle: Bundle?, account: AbstractAccount?): Bundle? {
        if (bundle == null) {
            return null
        }
        bundle.putAccount(account)
        return bundle
    }

    /**
     * Same contract as putAccountToIntent, but for job extras. getAccountFromJobExtras reads them
     * back through getAccountForId.
     */
    public fun putAccountToJobExtras(bundle: PersistableBundleCompat?, account: AbstractAccount?): PersistableBundleCompat? {
        if (bundle == null) {
            return null
        }
        if (account != null) {
            bundle.putInt("EXTRA_ACCOUNT_ID", AccountUtils.getUserId(account))
        } else {
            bundle.remove("EXTRA_ACCOUNT_ID")
        }
        return bundle
    }

    /**
     * activeUserId is cleared together with the map. During the reload, the old active account is
     * therefore not found, and the account that loadAccounts picks is compared against
     * NoOpAccount.
     */
    public fun reset() {
        activeUserId = 0
        accounts.clear()
        loadAccounts()
        // A list that loads no account adds none, so the cached state is dropped here as well.
        resetAccountState()
    }

    /**
     * Removes a user together with its legacy wrapper, switching the active account first if it is
     * this user. It then rewrites the stored id list from the remaining non-legacy entries. An
     * unknown id is only logged.
     */
    @Synchronized
    public fun removeAccount(userId: Int, clean: Boolean) {
        var userId = userId
        LOG.debug("removeAccount()::userId=" + userId + ", wipeData = " + clean, null)
        // A wrapper's negative id is mapped back to its owner, so passing -12 removes both entries
        // of user 12.
        if (userId < 0) {
            userId = Math.abs(userId)
        }
        val selectedAccount = accounts.get(userId)
        if (selectedAccount == null) {
            LOG.debug("removeAccount():: Account doesn't exist.", null)
            return
        }
        // removing the selected account
        // and choose another one
        if (getActiveAccount() != null && getActiveAccount()!!.userId == selectedAccount.userId) {
            // The switch happens before invalidation, while the account is still in the map, so
            // the fallback search can skip it by id.
            selectFallbackAccount()
        }
        selectedAccount.invalidate()

        // A legacy business account for this user sits under the negated id (see addAccount), so
        // it is invalidated and removed together with the personal one.
        val tmp = accounts.get(-userId)
        if (tmp != null) {
            tmp.invalidate()
            notificationManager.deleteChannels(context, tmp)
            accountProvider.removeAccount(tmp)
        }
        notificationManager.deleteChannels(context, selectedAccount)
        if (clean) {
            LOG.debug("removeAccount():: !!!! cleaning userId=" + userId + " !!!! ", null)
            // Only the personal entry is wiped. The legacy wrapper is invalidated and unregistered
            // but not cleaned.
            selectedAccount.sessionInfo.clean(context)
        }
        accountProvider.removeAccount(selectedAccount)
        accounts.remove(userId)
        accounts.remove(-userId)
        // Later getAccountList calls then see the smaller map, and the message manager is disabled
        // if nothing is left.
        resetAccountState()
        //now save new account list
        val acctList = StringBuilder("")
        for (account in getAccountsIterable(true)) {
            acctList.append(account.userId).append(",")
        }
        AppPrefs.prefUseridList.set(acctList.toString())
        LOG.debug("removeAccount()::new active account=" + getActiveAccount(), null)
    }

    /**
     * Takes the account's sign-in off the account registry (its token is gone, so it can no longer
     * sync); the app keeps the account on its list, signed out, with its data, so that the lost-login
     * warning finds it and the user can sign in again.
     */
    public fun deregisterAccount(account: AbstractAccount) {
        accountProvider.removeAccount(account)
    }

    /** The account stops opening its database and counts as signed out. */
    public fun invalidateAccount(account: AbstractAccount) {
        account.invalidate()
    }

    /**
     * Runs after every change to the map. It discards the cached AccountState and rebuilds it at
     * once through getAccountList(false), to decide whether the message manager stays enabled.
     */
    @Synchronized
    private fun resetAccountState() {
        state = null
        if (getAccountList(false).isEmpty()) {
            messageManager.disable()
        } else {
            messageManager.enable()
        }
    }

    @Synchronized
    public fun hasActiveAccount(): Boolean {
        return getActiveAccount() != null
    }

    /**
     * Pushes to accountChanges only. The active account does not change.
     */
    @Synchronized
    public fun emitAccount(account: AbstractAccount) {
        activeAccountSubject.accept(account)
    }

    /**
     * A null account switches to NoOpAccount, which also clears the stored active id. Returns the
     * account that was actually made active.
     */
    @Synchronized
    public fun setActiveAccount(account: AbstractAccount?): AbstractAccount {
        return setActiveAccount(account, true)
    }

    /**
     * Switches away only when this is the active account and hasMixedAccounts holds. With just one
     * user and its legacy wrapper, the active account is kept.
     */
    @Synchronized
    public fun handleAccountRemoval(account: AbstractAccount) {
        val activeAccount = getActiveAccount()
        if (activeAccount != null && activeAccount.userId == account.userId && hasMixedAccounts()) {
            selectFallbackAccount()
        }
    }

    /**
     * True when the session info reports a personal business user. addAccount also stores these
     * accounts under the negated id.
     */
    private fun isLegacyBusinessAccount(account: AbstractAccount?): Boolean {
        val accountInfo = account?.sessionInfo
        return accountInfo != null && accountInfo.isPersonalBusinessUser
    }

    /**
     * Compares user ids, not instances, so an id that is already active saves and emits nothing.
     * On a change it records the previous id, saves or clears the active-id preference and
     * prepares storage for real accounts. It then starts the auth cookie update, emits an
     * AppAccountChangedEvent carrying save, and updates the business push tag.
     */
    @Synchronized
    private fun setActiveAccount(account: AbstractAccount?, save: Boolean): AbstractAccount {
        val a = account ?: NoOpAccount.INSTANCE
        val userId = AccountUtils.getUserId(a)
        val oldUserId = AccountUtils.getUserId(getActiveOrDefaultAccount())
        if (oldUserId != userId) {
            previousUserId = oldUserId
            activeUserId = userId
            if (a === NoOpAccount.INSTANCE) {
                AppPrefs.prefActiveUserid.clear()
            } else {
                AppPrefs.prefActiveUserid.set(userId)
                accountStorage.prepareStorage(a, accounts)
            }
            // subscribe() starts the update without waiting for it. No result or error handler is
            // attached.
            eventLogger.setAuthCookieAsync("setActiveUser()", null, a).subscribe()

            LOG.debug("setActiveUser() - oldUserId " + oldUserId, null)
            accountChangeSubject.accept(AppAccountChangedEvent(a, save))

            // update the push tag for business users
            if (a.sessionInfo.isBusinessUser) {
                PushTags.updateBusinessTag(a)
            }
        } else {
            LOG.info("setActiveUser() - nothing has changed", null)
        }
        return a
    }

    /**
     * Activates the first non-legacy entry whose id differs from the active one. When there is
     * none, NoOpAccount becomes active and the stored active id is cleared. Example: users 12 and
     * 34 with 12 active give 34. Only 12 present gives NoOpAccount.
     */
    @Synchronized
    private fun selectFallbackAccount() {
        var fallback: AbstractAccount = NoOpAccount.INSTANCE

        // pick the first account that is not the active one
        val active: AbstractAccount? = getActiveAccount()
        for (account in getAccountsIterable(true)) {
            if (active == null || active.getUserId() != account.userId) {
                fallback = account
                break
            }
        }

        setActiveAccount(fallback)
    }

    // migrates the single account stored in the old preferences
    @Synchronized
    private fun upgradeToAccountManager(): AbstractAccount? {
        LOG.debug("upgradeToAccountManager()::start", null)
        val preferences = Prefs.getAppPrefs(context)
        val userId = preferences.getInt("userid", 0)
        val username = preferences.getString("username", null)
        if (userId > 0 && !TextUtils.isEmpty(username)) {
            LOG.debug("upgradeToAccountManager()::found=" + userId + "::username" + username, null)
            val sessionInfo = createAccount(userId).sessionInfo
            if (preferences.getString("PIN_SECRET", null) == null) {
                preferences.edit().putString("PIN_SECRET", preferences.getString("username", null)).apply()
            }
            // Missing old preferences fall back to the defaults passed to each getter. Examples
            // are 0 for the counts and -1 for the premium start, stop and upgrade times.
            sessionInfo.setEncryptedPassword(preferences.getString("encrypted_password", null))
            sessionInfo.setBootstrapProfileUpdateVersion(preferences.getInt("BootstrapProfileUpdateVersion", 0), false)
            sessionInfo.setBootstrapProfileName(preferences.getString("BootstrapProfileName", ""), false)
            sessionInfo.setBootstrapServer(preferences.getString("BootstrapServerUrl", ""), preferences.getInt("BootstrapServerPort", 0), false)
            sessionInfo.setDefaultNotebookOpt(preferences.getString("default_notebook", ""), false)
            sessionInfo.setDisplayUsernameOpt(preferences.getString("displayusername", ""), false)
            sessionInfo.setEmailGateway(preferences.getString("BootstrapEmailGateway", ""), false)
            sessionInfo.setNoteCounts(preferences.getInt("NUMBER_OF_NOTES", 0), preferences.getInt("NUMBER_OF_BUSINESS_NOTES", 0),
                preferences.getInt("NUMBER_OF_PLACES", 0), preferences.getInt("NUMBER_OF_TAGS", 0),
                preferences.getInt("NUMBER_OF_LINKED_TAGS", 0), preferences.getInt("NUMBER_OF_NOTEBOOKS", 0),
                preferences.getInt("NUMBER_OF_LINKED_NOTEBOOKS", 0), preferences.getInt("NUMBER_OF_SKITCHES", 0),
                preferences.getInt("NUMBER_OF_SNOTES", 0), preferences.getInt("NUMBER_OF_SHORTCUTS", 0),
                preferences.getInt("NUMBER_OF_QMEMO_NOTES", 0))
            sessionInfo.setBootstrapFacebookEnabled(preferences.getBoolean("BootstrapFacebookEnabled", false), false)
            sessionInfo.setGiftSubscriptionsEnabled(preferences.getBoolean("BootstrapGiftSubscriptionsEnabled", false), false)
            sessionInfo.setPremiumAmazonRecurring(preferences.getBoolean("premium_amazon_recurring", false), false)
            sessionInfo.setDbCreatedOpt(preferences.getBoolean("DB_CREATED", false), false)
            sessionInfo.setPremiumGroupMember(preferences.getBoolean("premium_group_member", false), false)
            sessionInfo.setPremiumGroupOwner(preferences.getBoolean("premium_group_owner", false), false)
            sessionInfo.setPremiumPaypalRecurring(preferences.getBoolean("premium_paypal_recurring", false), false)
            sessionInfo.setPremiumRecurring(preferences.getBoolean("premium_recurring", false), false)
            sessionInfo.setPremiumStatus(preferences.getString("premium_status", null))
            sessionInfo.setLastAccountState(preferences.getInt("last_account_state", 0), false)
            sessionInfo.setLastDbFilePathWithApply(preferences.getString("LAST_DB_FILEPATH", null), false)
            sessionInfo.setLastPurchaseCompletedOpt(preferences.getLong("last_purchase_completed", 0L), false)
            sessionInfo.setLastServerAccInfoTimestamp(preferences.getLong("Last_server_acc_info_timestamp", 0L), false)
            sessionInfo.setLastUserRefreshTime(preferences.getLong("last_user_refresh_time", 0L), false)
            sessionInfo.setMarketingUrl(preferences.getString("BootstrapMarketingUrl", null), false)
            sessionInfo.setPremiumExpiration(preferences.getLong("premium_expiration", 0L), false)
            sessionInfo.setBootstrapNotebookSharingEnabled(preferences.getBoolean("BootstrapNotebookSharingEnabled", false), false)
            sessionInfo.setBootstrapNoteSharingEnabled(preferences.getBoolean("BootstrapNoteSharingEnabled", false), false)
            sessionInfo.setNoteStoreUrl(preferences.getString("AcctInfoNoteStoreUrl", null))
            sessionInfo.setUserStoreUrlValue(preferences.getString("AcctInfoUserStoreUrl", null))
            sessionInfo.setUtilityApiUrlAndApply(preferences.getString("AcctInfoUtilityApiUrl", null))
            sessionInfo.setPremiumStartAndStopTimeOpt(preferences.getLong("premium_start", -1L), preferences.getLong("premium_stop", -1L), false)
            sessionInfo.setPremiumUpgradeTime(preferences.getLong("PREMIUM_UPGRADE_MS", -1L), false)
            sessionInfo.setServiceHost(preferences.getString("BootstrapServiceHost", null), false)
            sessionInfo.setBootstrapWebUiUrl(preferences.getString("BootstrapWebUiUrl", null), false)
            sessionInfo.setServiceUrl(preferences.getString("BootstrapServiceUrl", null), false)
            sessionInfo.setShardId(preferences.getString("shardid", ""), false)
            sessionInfo.setBootstrapSponsoredAccountsEnabled(preferences.getBoolean("BootstrapSponsoredAccountsEnabled", false), false)
            sessionInfo.setSupportUrl(preferences.getString("BootstrapSupportUrl", null), false)
            // Only the lowest bit of the old flags is kept: flags 3 or 1 give true, and 2 gives
            // false.
            val syncStatus = SyncStatus(sessionInfo.account, preferences.getInt("SYNC_STATUS_PROGRESS", 0),
                preferences.getInt("SYNC_STATUSE", 0), (preferences.getInt("SYNC_STATUS_FLAGS", 0) and 1) == 1,
                preferences.getString("SYNC_STATUS_MSG", null), null)
            sessionInfo.setSyncState(syncStatus)
            sessionInfo.setBootstrapTwitterEnabled(preferences.getBoolean("BootstrapTwitterEnabled", false), false)
            sessionInfo.setUploadLimitEnd(preferences.getLong("upload_limit_end", 0L), false)
            sessionInfo.setUploadLimit(preferences.getLong("upload_limit", 0L), false)
            sessionInfo.setEmail(preferences.getString("email", null), false)
            sessionInfo.setEvernoteEmail(preferences.getString("evernote_email", null), false)
            // The user id comes from the new session info's accountId, not from the old
            // preferences.
            sessionInfo.setUserId(sessionInfo.accountId, false)
            sessionInfo.setUsername(preferences.getString("username", null), false)
            sessionInfo.setPrivilege(preferences.getInt("privalege", 0), false)
            sessionInfo.setWebPrefixUrl(preferences.getString("AcctInfoWebPrefixUrl", null), false)
            sessionInfo.setSearchIndexed(preferences.getBoolean("SEARCH_INDEXED", false))
            sessionInfo.setUploadedBytes(preferences.getLong("uploaded", 0L))
            sessionInfo.setCollapsedStacks(preferences.getString("collapsed_stacks", ""))
            sessionInfo.applyPrefs()
            // A failure here is logged and the account is still returned. The later moves and the
            // removal of the old userid preference are then skipped.
            try {
                val basePath = storagePaths.getBaseDir()
                val userDirPath = storagePaths.getDirForAccount(userId)
                val userDir = File(userDirPath)
                if (!userDir.exists() && !userDir.mkdirs()) {
                    LOG.error("Couldn't create user data dir", null)
                }
                val dbFilePath = preferences.getString("LAST_DB_FILEPATH", null)
                // Keeps the part of the old path after basePath and its separator. Example:
                // basePath /a/b and old path /a/b/db/x.db give 0 + 1 + 4 = 5, so db/x.db is
                // appended to the user directory. A missing old path throws here and is handled by
                // the catch.
                val newDbPath = userDirPath + "/" + dbFilePath!!.substring(dbFilePath.indexOf(basePath) + 1 + basePath.length)
                LOG.debug("upgradeToAccountManager()::dbFilePath=" + dbFilePath + "::newDbPath=" + newDbPath, null)
                FileUtils2.moveFile(File(preferences.getString("LAST_DB_FILEPATH", null)!!), File(newDbPath))
                sessionInfo.setLastDbFilePathAndCommit(newDbPath)
                // Each shared folder is moved only if it exists, and a missing one is skipped.
                val notesDir = File(basePath + "/notes")
                if (notesDir.exists()) {
                    FileUtils2.moveFile(notesDir, File(userDirPath + "/notes"))
                }
                val linkedDir = File(basePath + "/linked")
                if (linkedDir.exists()) {
                    FileUtils2.moveFile(linkedDir, File(userDirPath + "/linked"))
                }
                val unsavedNotesDir = File(basePath + "/unsaved_notes")
                if (unsavedNotesDir.exists()) {
                    FileUtils2.moveFile(unsavedNotesDir, File(userDirPath + "/unsaved_notes"))
                }
                val mapThumbDbDir = File(basePath + "/mapthumbdb")
                if (mapThumbDbDir.exists()) {
                    FileUtils2.moveFile(mapThumbDbDir, File(userDirPath + "/mapthumbdb"))
                }
                // Cleared only after every move has finished, so the old id stays on record when a
                // move fails.
                preferences.edit().remove("userid").apply()
            } catch (error: Exception) {
                LOG.error("upgradeToAccountManager()::error=", error)
            }
            return sessionInfo.account
        }
        return null
    }

    /**
     * Puts the account in the map, registers it with the provider and creates its channels. A
     * legacy business account also gets a LegacyBusinessAccount wrapper under the negated id,
     * registered with the same auth. It neither activates the account nor writes the id list.
     */
    @Synchronized
    private fun addAccount(account: AbstractAccount, accountAuth: AccountAuth) {
        val userId = account.userId
        LOG.debug("addAccount():mUserId=" + userId, null)
        // Negative keys are taken by legacy wrappers, and 0 is what the active-id preference and
        // the intent extra hold when there is no account.
        if (userId <= 0) {
            throw IllegalArgumentException()
        }
        // A duplicate id is only logged. put below replaces the earlier entry, and the provider
        // and channels are set up again.
        if (accounts.indexOfKey(userId) >= 0) {
            LOG.error("addAccount()::user id already present -- shouldn't happen??", null)
        }
        accounts.put(userId, account)
        accountProvider.addAccount(account, accountAuth)
        notificationManager.createChannels(context, account)
        if (isLegacyBusinessAccount(account)) {
            // legacy business accounts are stored under the negative user id
            val legacyAccount = LegacyBusinessAccount(account, false)
            val legacyUserId = -userId
            accounts.put(legacyUserId, legacyAccount)
            accountProvider.addAccount(legacyAccount, accountAuth)
            notificationManager.createChannels(context, legacyAccount)
            LOG.debug("addAccount(): added legacy business account=" + legacyUserId, null)
        }
        resetAccountState()
    }

    /**
     * Built once after each reset, and later calls return the same object until resetAccountState
     * clears it. hasBusiness is set by any entry whose isLocalOnly() is true, and hasPersonal by
     * any other entry, both over the full map.
     */
    @Synchronized
    private fun getState(): AccountState {
        var current = state
        if (current == null) {
            current = AccountState()
            state = current
            for (account in getAccountsIterable(false)) {
                if (account.isLocalOnly()) {
                    current.hasBusiness = true
                    continue
                }
                current.hasPersonal = true
            }
            val personalAccounts = ArrayList<AbstractAccount>()
            // With forWrite false the plain map is iterated, legacy entries included; allAccounts
            // below skips them.
            for (account in getAccountsIterable(false)) {
                personalAccounts.add(account)
            }
            // Wrapped as unmodifiable, so callers of getAccountList cannot change the cached
            // lists.
            current.personalAccounts = Collections.unmodifiableList(personalAccounts)
            val allAccounts = ArrayList<AbstractAccount>()
            for (account in getAccountsIterable(true)) {
                allAccounts.add(account)
            }
            current.allAccounts = Collections.unmodifiableList(allAccounts)
        }
        return current
    }

    /**
     * Switches the active account to the next account with a different context.<br></br>
     * Does nothing if all other accounts have the same context as the active one.
     */
    @Deprecated("switchUserContext is deprecated")
    public fun switchUserContext() {
        val activeAccount = getActiveAccount()
        if (activeAccount == null) {
            LOG.error("switchUserContext - no active account", null)
            return
        }
        val activeUserId = AccountUtils.getUserId(activeAccount)
        // Position of the active entry in the map's index order, where the walk below starts.
        val activeIdIndex = accounts.indexOfKey(activeUserId)
        if (activeIdIndex < 0) {
            LOG.error("switchUserContext - userId " + activeUserId + " not found", null)
            return
        }
        val isActiveLocalOnly = activeAccount.isLocalOnly()
        val accountCount = accounts.size()
        var inactiveAccount: AbstractAccount? = null
        // start after the active one
        for (inputIndex in activeIdIndex + 1 until activeIdIndex + accountCount) {
            inactiveAccount = accounts.valueAt(inputIndex % accountCount)
            if (inactiveAccount != null && inactiveAccount.isLocalOnly() != isActiveLocalOnly) {
                // found an account with a different context
                break
            }
            // Reset so that a loop finishing without a match leaves null.
            inactiveAccount = null
        }

        if (inactiveAccount == null) {
            LOG.error("switchUserContext - account with different context not found", null)
            return
        }
        setActiveAccount(inactiveAccount)
    }

    /**
     * Register a new logged in account. It checks if there are any restrictions that it can't be added.<br></br>
     * An account is restricted if one of the constraints are violated:<br></br>
     * 1. More than one account was added already, or the new account is a legacy business account.<br></br>
     * 2. An account was added and its context is the same as the other account.
     *
     * @param account The newly added account.
     */
    @Synchronized
    public fun registerAccount(account: AbstractAccount, accountAuth: AccountAuth) {
        // On refusal nothing is added, saved or activated.
        if (!canAddAccount(account)) {
            throw IllegalArgumentException("Accounts = " + accounts.size() +
                    ", legacy business account = " + isLegacyBusinessAccount(account) +
                    ", business context = " + account.isLocalOnly())
        }

        addAccount(account, accountAuth)

        //there needs to be a pref list of all the ids to restore the data
        val existingUserIds = AppPrefs.prefUseridList.get()
        // Example: a stored "12" becomes "12,34", and an empty list becomes "34".
        val newUserIds =
            (if (!TextUtils.isEmpty(existingUserIds)) "$existingUserIds,"
            else existingUserIds) + account.userId
        AppPrefs.prefUseridList.set(newUserIds)

        // for a legacy business account, activate the account stored under the negative user id
        val possiblyNewAccount: AbstractAccount? =
            if (isLegacyBusinessAccount(account)) getAccountForId(-account.userId)
            else account
        if (possiblyNewAccount != null) {
            setActiveAccount(possiblyNewAccount)
        } else {
            LOG.error("Account shouldn't be null at this stage", null)
        }
    }

    /**
     * Counts map entries, so a legacy business user already takes two and blocks any further
     * account. Example: with one non-legacy account whose isLocalOnly() is false, a new account is
     * allowed only if its isLocalOnly() is true and it is not legacy.
     */
    public fun canAddAccount(newAccount: AbstractAccount): Boolean {
        // The test override bypasses every rule below.
        val override: Boolean = AppPrefs.TestPrefs.overrideLoginMultiAccountRestrictions.get()
        if (override) {
            return true
        }
        val accountCount = accounts.size()
        // Early exit, no account has been added yet.
        if (accountCount == 0) {
            return true
        }
        // A second account can only be added if it isn't a legacy business account.
        if (accountCount <= 1 && !isLegacyBusinessAccount(newAccount)) {
            // either personal or business account are allowed. just not a duplicate context
            return newAccount.isLocalOnly() != accounts.valueAt(0).isLocalOnly()
        }
        return false
    }

    @Synchronized
    public fun clearInvalidAccountState(userId: Int) {
        if (accounts.get(userId) != null) {
            LOG.debug("clearInvalidAccountState():: Account exists in manager, meaning it's persisted data is valid. Not clearing.", null)
            // only clear the account if it's not in the map, meaning it's persisted state is invalid.
            return
        }
        // This account is built only to reach its session info. It is never added to the map or to
        // the provider.
        val account = createAccount(userId)
        account.sessionInfo.clean(context)
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public fun createAccount(userId: Int): AbstractAccount {
        val sessionInfo = AccountInfo(context, userId)
        val account: AbstractAccount = BaseAccount(sessionInfo)
        sessionInfo.setAccount(account)
        return account
    }

    /**
     * Resolves the AccountComponentProvider from the context and builds a component scoped to this
     * account. addAccount hands it to the provider.
     */
    public fun buildAccountAuth(account: AbstractAccount): AccountAuth {
        val accComponent = ComponentResolver.provides(context, AccountComponentProvider::class.java)
        val builder = accComponent.accountComponentFactory()
        builder.account(account)
        return builder.build();
    }

    /**
     * Returns null, not NoOpAccount, when activeUserId has no entry, for example after reset and
     * before any account is loaded.
     */
    @Synchronized
    public fun getActiveAccount(): AbstractAccount? {
        // does not return a NoOpAccount when there are no accounts set
        // map will return null if the key was not found
        return accounts.get(activeUserId)
    }

    /**
     * Other names that callers use for the active (or default) account and for putting an
     * account into an intent or bundle.
     */
    public val account: AbstractAccount
        @JvmName("getAccount") get() = getActiveOrDefaultAccount()

    /**
     * Renamed on the JVM because the account property's getter above already takes the name
     * getAccount.
     */
    @JvmName("accountFun")
    public fun getAccount(): AbstractAccount = getActiveOrDefaultAccount()

    public fun getAccount(userId: Int): AbstractAccount? = getAccountForId(userId)

    public fun getAccountById(userId: Int): AbstractAccount? = getAccountForId(userId)

    public val activeOrDefaultAccount: AbstractAccount
        /**
         * Renamed because the default getter name would clash with getActiveOrDefaultAccount().
         */
        @JvmName("activeOrDefaultAccount") get() = getActiveOrDefaultAccount()

    public val defaultAccount: AbstractAccount
        /**
         * Renamed because the default getter name would clash with getDefaultAccount() below.
         */
        @JvmName("defaultAccount") get() = getActiveOrDefaultAccount()

    public fun getDefaultAccount(): AbstractAccount = getActiveOrDefaultAccount()

    public val currentAccount: AbstractAccount
        /**
         * Renamed because the default getter name would clash with getCurrentAccount().
         */
        @JvmName("currentAccountProperty") get() = getCurrentAccount()

    public fun currentAccount(): AbstractAccount = getCurrentAccount()

    public val activeAccount: AbstractAccount
        /**
         * Renamed because the default getter name would clash with getActiveAccount(). That
         * function can return null, but this property falls back to NoOpAccount.
         */
        @JvmName("activeAccountProperty") get() = getActiveOrDefaultAccount()

    public fun activeAccount(): AbstractAccount = getActiveOrDefaultAccount()

    public fun getAccountFor(extras: PersistableBundleCompat?): AbstractAccount? = getAccountFromJobExtras(extras)

    public fun hasAccount(): Boolean = hasAccounts()

    /**
     * With nothing active, the info is read from NoOpAccount.
     */
    public fun getActiveAccountInfo(): AppAccountInfo = getActiveOrDefaultAccount().info()

    public fun isLoggedIn(): Boolean = getActiveOrDefaultAccount().isLoggedIn()

    public fun putAccountExtra(intent: Intent?, account: AbstractAccount?): Intent? = putAccountToIntent(intent, account)

    public fun putAccountInIntent(intent: Intent?, account: AbstractAccount?): Intent? = putAccountToIntent(intent, account)

    public fun putAccount(intent: Intent?, account: AbstractAccount?): Intent? = putAccountToIntent(intent, account)

    public fun addAccountExtra(intent: Intent?, account: AbstractAccount?): Intent? = putAccountToIntent(intent, account)

    public fun addAccountExtras(intent: Intent?, account: AbstractAccount?): Intent? = putAccountToIntent(intent, account)

    public fun needsAccountSwitch(intent: Intent?, account: AbstractAccount?): Boolean = isIntentForDifferentAccount(intent, account)

    public fun hasLoggedInAccount(): Boolean = isLoggedIn()

    /** Whether the active account is signed in, which the web socket needs before it connects. */
    public fun hasPrimaryAccount(): Boolean = isLoggedIn()

    public fun getNextAccount2(account: AbstractAccount): AbstractAccount = getNextAccount(account)

    public fun getAccountOrDefault(): AbstractAccount = getActiveOrDefaultAccount()

    /** Other names of [putAccountToIntent] that callers use before they send or start the intent. */
    public fun putAccountInfo(intent: Intent?, account: AbstractAccount?): Intent? = putAccountToIntent(intent, account)

    public fun putAccountInto(intent: Intent?, account: AbstractAccount?): Intent? = putAccountToIntent(intent, account)

    public fun setAccountToIntent(intent: Intent?, account: AbstractAccount?): Intent? = putAccountToIntent(intent, account)

    public fun setAccountInIntent(intent: Intent?, account: AbstractAccount?): Intent? = putAccountToIntent(intent, account)

    public fun addAccountToIntent(intent: Intent?, account: AbstractAccount?): Intent? = putAccountToIntent(intent, account)

    public fun attachAccountExtras(intent: Intent?, account: AbstractAccount?): Intent? = putAccountToIntent(intent, account)

    public fun broadcastForAccount(intent: Intent?, account: AbstractAccount?): Intent? = putAccountToIntent(intent, account)

    public fun dispatch(intent: Intent?, account: AbstractAccount?): Intent? = putAccountToIntent(intent, account)

    public fun putAccountExtras(bundle: PersistableBundleCompat?, account: AbstractAccount?): PersistableBundleCompat? =
        putAccountToJobExtras(bundle, account)

    public fun putAccountInBundle(bundle: Bundle?, account: AbstractAccount?): Bundle? = putAccountToBundle(bundle, account)

    public fun isIntentAccountDifferent(intent: Intent?, account: AbstractAccount?): Boolean = isIntentForDifferentAccount(intent, account)

    public fun accountFromIntent(intent: Intent?): AbstractAccount? = getAccountFromIntent(intent)

    public fun getAccountForIntent(intent: Intent?): AbstractAccount? = getAccountFromIntent(intent)

    /** Other names of [getAccountForId]. */
    public fun accountById(userId: Int): AbstractAccount? = getAccountForId(userId)

    public fun findAccount(userId: Int): AbstractAccount? = getAccountForId(userId)

    public fun findAccountById(userId: Int): AbstractAccount? = getAccountForId(userId)

    public fun getAccountByUserId(userId: Int): AbstractAccount? = getAccountForId(userId)

    public fun getAccountForUserId(userId: Int): AbstractAccount? = getAccountForId(userId)

    /**
     * Same as setActiveAccount: null switches to NoOpAccount.
     */
    public fun switchAccount(account: AbstractAccount?): AbstractAccount = setActiveAccount(account)

    /** Whether any account on the device, not only the active one, is signed in. */
    public fun isAnyAccountLoggedIn(): Boolean = getAccounts().any { it.isLoggedIn() }

    /** Makes the account that was active before the last switch active again, if it is still here. */
    @Synchronized
    public fun restorePreviousAccount() {
        // previousUserId starts at 0, which is never a key, so nothing happens before the first
        // switch. A previous account that has since been removed is ignored as well.
        getAccountForId(previousUserId)?.let { setActiveAccount(it) }
    }

    public fun putAccount(bundle: Bundle?, account: AbstractAccount?): Bundle? = putAccountToBundle(bundle, account)

    public fun getAccounts(forWrite: Boolean): Iterable<AbstractAccount> = getAccountsIterable(forWrite)

    /**
     * Includes legacy wrappers, unlike getAccounts().
     */
    public fun getAllAccounts(): Iterable<AbstractAccount> = getAccountsIterable(false)

    @Synchronized
    public fun getActiveOrDefaultAccount(): AbstractAccount {
        return getActiveAccount() ?: NoOpAccount.INSTANCE
    }

    @Synchronized
    public fun getAccountForId(userId: Int): AbstractAccount? {
        // Returns null at once on an empty map. Otherwise any id, negative legacy keys included,
        // is looked up as given.
        return if (accounts.size() > 0) {
            accounts.get(userId)
        } else null
    }

    public fun getAccountFromIntent(intent: Intent?): AbstractAccount? {
        // The id is resolved through the account provider, not through this map.
        return if (intent == null) null else intent.getAccount(accountProvider) as AbstractAccount?
    }

    public fun getAccountFromBundle(bundle: Bundle?): AbstractAccount? {
        // Without the extra, and also for a null bundle, AccountUtils is asked to find the account
        // instead.
        return if (bundle == null || !bundle.containsKey("EXTRA_ACCOUNT_ID")) {
            AccountUtils.getAccountFromBundle(bundle)
        } else {
            bundle.getAccount(accountProvider) as AbstractAccount?
        }
    }

    public fun getAccountFromJobExtras(bundle: PersistableBundleCompat?): AbstractAccount? {
        // A missing key gives null instead of reading the default 0. A stored id that is no longer
        // in the map also gives null.
        return bundle?.takeIf { it.containsKey("EXTRA_ACCOUNT_ID") }?.let {
            getAccountForId(it.getInt("EXTRA_ACCOUNT_ID", 0))
        }
    }

    public fun getAccountOrDefault(intent: Intent?): AbstractAccount {
        // Falls back to the active account, or NoOpAccount, when getAccountFromIntent returns
        // null.
        return getAccountFromIntent(intent) ?: getActiveOrDefaultAccount()
    }

    @Synchronized
    public fun getAccounts(): Iterable<AbstractAccount> {
        return getAccountsIterable(true)
    }

    @Synchronized
    public fun getAccountsIterable(forWrite: Boolean): Iterable<AbstractAccount> {
        if (forWrite) {
            return object : Iterable<AbstractAccount> {
                override fun iterator(): Iterator<AbstractAccount> {
                    return AccountIterator()
                }
            }
        }
        return accounts
    }

    @Synchronized
    public fun getAccountList(includeLegacy: Boolean): List<AbstractAccount> {
        return getState().let {
            if (includeLegacy) it.allAccounts
            else it.personalAccounts
        }
    }

    @Synchronized
    public fun getCurrentAccount(): AbstractAccount {
        // fall back to the active account when the provider has none
        return accountProvider.getCurrentAccount() as AbstractAccount?
            ?: getActiveOrDefaultAccount()
    }

    /**
     * Works on a sorted copy, so the map order does not matter. An account missing from the list
     * gives index -1, so the first account is returned. Example: 3 accounts with the input at
     * index 2 give (2 + 1) % 3 = 0, which wraps to the first. An empty list gives NoOpAccount.
     */
    public fun getNextAccount(account: AbstractAccount): AbstractAccount {
        val accounts = ArrayList(getAccountList(false))
        accounts.sortWith(AccountUtils.ACCOUNT_COMPARATOR)
        var inputIndex = Collections.binarySearch(accounts, account, AccountUtils.ACCOUNT_COMPARATOR)
        if (inputIndex < 0) {
            LOG.debug("getNextAccount(): inputIndex=" + inputIndex, null)
            inputIndex = -1
        }
        return if (accounts.isEmpty()) NoOpAccount.INSTANCE else accounts[(inputIndex + 1) % accounts.size]
    }

    @Synchronized
    public fun hasAccounts(): Boolean {
        return accounts.size() > 0
    }

    public fun isIntentForDifferentAccount(intent: Intent?, account: AbstractAccount?): Boolean {
        if (intent != null && account != null) {
            // A missing extra reads as 0 and counts as the same account. Example: extra 7 with
            // account 9 gives true, and extra 0 gives false.
            val intentAccountId = intent.getIntExtra("EXTRA_ACCOUNT_ID", 0)
            return intentAccountId != 0 && intentAccountId != AccountUtils.getUserId(account)
        }
        return false
    }

    @Synchronized
    public fun hasMultipleAccounts(): Boolean {
        // Counts legacy wrappers too, so one legacy business user on its own already returns true.
        return accounts.size() > 1
    }

    public fun hasMixedAccounts(): Boolean {
        // Two entries count as mixed only when they are not one user and its wrapper. Example:
        // keys -5 and 5 give keyAt(0) = -keyAt(1), so false; keys 5 and 7 give true. Three or more
        // entries always give true.
        return accounts.size().let { it > 2 || it == 2 && accounts.keyAt(0) != -accounts.keyAt(1) }
    }

    @Synchronized
    public fun hasBothContexts(): Boolean {
        // Uses the flags that getState computes over the whole map.
        return getState().let { it.hasPersonal && it.hasBusiness }
    }

    /**
     * Counts logged-in entries over the whole map, legacy wrappers included. None logged in
     * returns true, two or more return false, and exactly one returns true unless it is a legacy
     * business account.
     */
    public fun hasSingleUsableAccount(): Boolean {
        val override = AppPrefs.TestPrefs.overrideLoginMultiAccountRestrictions.get()
        if (override) {
            return true
        }
        val allUsableAccounts = ArrayList<AbstractAccount>()
        for (account in accounts) {
            if (account.isLoggedIn()) {
                allUsableAccounts.add(account)
            }
        }
        val count = allUsableAccounts.size
        return if (count == 0) {
            // other requirements are ignored, because all accounts are out
            true
        } else if (count > 1) {
            // more than one usable account
            false
        } else {
            // there can only be one account left now
            !isLegacyBusinessAccount(allUsableAccounts[0])
        }
    }

    /**
     * Snapshot built by getState. Both flags come from each entry's isLocalOnly().
     */
    private class AccountState {
        var hasPersonal: Boolean = false
        var hasBusiness: Boolean = false
        lateinit var personalAccounts: List<AbstractAccount>
        lateinit var allAccounts: List<AbstractAccount>
    }

    // not thread safe
    private inner class AccountIterator() : Iterator<AbstractAccount> {
        var position: Int = 0

        override fun hasNext(): Boolean {
            return position < accounts.size()
        }

        override fun next(): AbstractAccount {
            val account = accounts.valueAt(position)
            position++
            return account
        }

        /**
         * Runs once per iterator, so only the entries before the first non-negative key are
         * skipped. Skipping every wrapper relies on negative keys coming first in index order.
         */
        init {
            // skip all legacy accounts
            while (position < accounts.size() && 0 > accounts.keyAt(position)) {
                position++
            }
        }
    }

    companion object {
        protected val LOG: TaggedLogger = TaggedLogger.forClass(AccountManager::class.java)
    }
}
