package com.evernote.client

import android.content.SharedPreferences
import android.database.sqlite.SQLiteOpenHelper
import android.text.TextUtils
import com.evernote.android.account.Account
import com.evernote.android.account.AccountPlan
import com.evernote.android.account.AccountDetails
import com.evernote.billing.BillingUtil
import com.evernote.client.NoteShareClient
import com.evernote.messaging.MessageThreadInfoSource
import com.evernote.messaging.MessageUtil
import com.evernote.messaging.recipient.RecipientCacheHelper
import com.evernote.provider.DeleteHelper
import com.evernote.client.download.BitmapDownloadService
import com.evernote.help.TutorialManager
import com.evernote.provider.FileHelper
import com.evernote.provider.NoteQueryHelper
import com.evernote.provider.NotebookUtil
import com.evernote.provider.SearchHelper
import com.evernote.provider.SharingUtil
import com.evernote.provider.TagUtil
import com.evernote.provider.WriteHelper
import com.evernote.notelock.NoteLockManager
import com.evernote.ui.avatar.AvatarImageFetcher
import com.evernote.ui.helper.NoteHelper
import com.evernote.util.AppLocator
import com.evernote.util.SessionPrefs
import com.evernote.util.SessionTracker
import com.evernote.util.ShortcutCache
import com.evernote.util.ShortcutUtil
import com.evernote.weburl.WebUrls
import com.evernote.workspace.UsnStateOperations
import com.evernote.workspace.UsnStateStore
import com.evernote.workspace.WorkspaceRepositoryImpl
import com.evernote.workspace.WorkspaceService
import java.io.IOException

/**
 * Base for a per-user account; equality and hash depend only on the user id and the legacy
 * business flag, so two instances for the same user and flag compare equal.
 */
abstract class AbstractAccount internal constructor(
    private val mUserId: Int,
    private val mLegacyBusinessContext: Boolean,
    loggedIn: Boolean
) : AccountDetails, Account {

    /**
     * Written under databaseLock or the instance monitor; volatile so the unlocked first check in
     * getDatabase sees a published value.
     */
    @Volatile
    private var mDatabase: SQLiteOpenHelper? = null
    /**
     * Guards database creation and the logged-in flag together, so no database can be opened after
     * invalidate returns.
     */
    private val databaseLock = Any()

    /**
     * Each provider below is built once on first access through its overridable factory method,
     * letting subclasses substitute their own.
     */
    open val sessionInfo: AppAccountInfo by lazy { createSessionInfo() }
    val recipientStore: RecipientCacheHelper by lazy { createRecipientStore() }
    val noteProvider: DeleteHelper by lazy { createNoteProvider() }
    val notebookProvider: NoteQueryHelper by lazy { createNotebookProvider() }
    val searchHelper: SearchHelper by lazy { createTagProvider() }
    val syncStateProvider: WriteHelper by lazy { createSyncStateProvider() }
    val linkedNoteProvider: FileHelper by lazy { createLinkedNoteProvider() }
    val noteLockManager: NoteLockManager by lazy { createNoteLockManager() }
    val helperStore: NoteHelper by lazy { createHelperStore() }
    val notebookUtil: NotebookUtil by lazy { NotebookUtil.forAccount(this) }
    val sharedNotebookProvider: SharingUtil by lazy { SharingUtil.forAccount(this) }
    val tagUtil: TagUtil by lazy { createTagUtil() }
    val messageUtil: MessageUtil by lazy { MessageUtil.forAccount(this) }
    val accountSettings: AccountSettings by lazy { createAccountSettings() }
    val shortcutUtil: ShortcutUtil by lazy { createShortcutUtil() }
    val appServiceInfo: AppServiceInfo by lazy { createAppServiceInfo() }
    val messagingProvider: MessageThreadInfoSource by lazy { createMessagingProvider() }
    @get:JvmName("billingUtilValue")
    val billingUtil: BillingUtil by lazy { createBillingUtil() }
    val avatarStore: SessionTracker by lazy { createAvatarStore() }
    val syncHelper: NoteShareClient by lazy { createSyncHelper() }
    val avatarImageFetcher: AvatarImageFetcher by lazy { createAvatarImageFetcher() }
    val spaceStore: WorkspaceService by lazy { createSpaceStore() }
    val workspaceStore: UsnStateOperations by lazy { createWorkspaceStore() }
    val bitmapService: BitmapDownloadService by lazy { BitmapDownloadService(this) }
    /**
     * Reads sessionInfo on first use, so the host and prefix are fixed at that point.
     */
    val connectionInfo: ConnectionInfo by lazy { ConnectionInfo(sessionInfo.serviceHost, sessionInfo.webPrefixUrl) }

    /** Whether a note list of this account still fetches further chunks of its notes. */
    class FetchState {
        @Volatile
        private var active = false

        fun isActive(): Boolean = active

        fun setActive(active: Boolean) {
            this.active = active
        }
    }

    private val fetchState = FetchState()

    fun fetchState(): FetchState = fetchState

    /**
     * Starts from the constructor value and only ever turns false, through invalidate.
     */
    @Volatile
    private var mLoggedIn: Boolean = loggedIn

    protected open fun createAccountSettings(): AccountSettings {
        return AccountSettings(this)
    }

    protected open fun createAvatarImageFetcher(): AvatarImageFetcher {
        return AvatarImageFetcher.forAccount(this)
    }

    protected open fun createBillingUtil(): BillingUtil {
        return BillingUtil.create(this)
    }

    protected open fun createNoteProvider(): DeleteHelper {
        return DeleteHelper.forAccount(this)
    }

    protected open fun createSyncHelper(): NoteShareClient {
        return NoteShareClient.forAccount(this)
    }

    protected open fun createLinkedNoteProvider(): FileHelper {
        return FileHelper.create(this)
    }

    protected open fun createMessagingProvider(): MessageThreadInfoSource {
        return MessageThreadInfoSource.create(this)
    }

    protected open fun createNoteLockManager(): NoteLockManager {
        return NoteLockManager.forAccount(this)
    }

    protected open fun createHelperStore(): NoteHelper {
        return NoteHelper.Factory.create(this)
    }

    protected open fun createNotebookProvider(): NoteQueryHelper {
        return NoteQueryHelper.forAccount(this)
    }

    protected open fun createRecipientStore(): RecipientCacheHelper {
        return RecipientCacheHelper.getInstance()
    }

    protected open fun createTagProvider(): SearchHelper {
        return SearchHelper.forAccount(this)
    }

    protected open fun createAvatarStore(): SessionTracker {
        return SessionTracker(SessionPrefs(this))
    }

    protected open fun createTagUtil(): TagUtil {
        return TagUtil.forAccount(this)
    }

    /**
     * Decided once, on first access of shortcutUtil, since the lazy keeps whichever result came
     * first.
     */
    protected open fun createShortcutUtil(): ShortcutUtil {
        // Accounts that are no longer open get the no-op implementation
        return if (isOpen()) ShortcutCache(this) else ShortcutUtil.getNoOp()
    }

    protected open fun createAppServiceInfo(): AppServiceInfo {
        return AppServiceInfo.forAccount(this)
    }

    protected open fun createWorkspaceStore(): UsnStateOperations {
        return UsnStateStore(this)
    }

    protected open fun createSpaceStore(): WorkspaceService {
        return WorkspaceRepositoryImpl(this)
    }

    protected open fun createSyncStateProvider(): WriteHelper {
        return WriteHelper.create(this, AppLocator.clock())
    }

    /**
     * Other names of [sessionInfo] and [getDatabase] that callers use.
     */
    fun info(): AppAccountInfo = sessionInfo

    fun accountInfo(): AppAccountInfo = sessionInfo

    fun getInfo(): AppAccountInfo = sessionInfo

    fun getAccountInfo(): AppAccountInfo = sessionInfo

    /** The account's notebook helper, under the name callers use. */
    fun notebooks(): NotebookUtil = notebookUtil

    /** The account's settings, under the name callers use. */
    fun settings(): AccountSettings = accountSettings

    /** The Java getter's name, for Kotlin callers. */
    @JvmName("sessionInfoFun")
    fun getSessionInfo(): AppAccountInfo = sessionInfo

    /** The account info's auth token, under the names callers use. */
    val authToken: String?
        get() = sessionInfo.authToken

    fun authToken(): String? = sessionInfo.authToken

    /** A personal account is one that is not a business one. */
    fun isPersonal(): Boolean = !isBusiness()

    /** An account is valid for the screens while it is open. */
    fun isValid(): Boolean = isOpen()

    /** The account's notebook helper, under the name most callers use. */
    val linkedProvider: NotebookUtil
        get() = notebookUtil

    /** The account's key, under the name trackers use. */
    fun accountId(): Int = getUserId()

    /** Other names of [isLoggedIn], [isLocalOnly], [isPersonal] and [info] that Kotlin callers read as properties. */
    val isAuthenticated: Boolean
        get() = isLoggedIn()

    val isLoggedIn: Boolean
        @JvmName("loggedIn") get() = isLoggedIn()

    val isLocalOnly: Boolean
        @JvmName("localOnly") get() = isLocalOnly()

    val isPersonal: Boolean
        @JvmName("personal") get() = isPersonal()

    val info: AppAccountInfo
        @JvmName("infoValue") get() = sessionInfo

    /** Other names of the account's helpers that callers use. */
    fun getSettings(): AccountSettings = accountSettings

    fun billing(): BillingUtil = billingUtil

    fun getBillingUtil(): BillingUtil = billingUtil

    fun isBusinessAccount(): Boolean = isBusiness()

    fun getAccountId(): Int = getUserId()

    /** The note-level helper. */
    fun getNoteHelper(): NoteHelper = helperStore

    fun noteHelper(): NoteHelper = helperStore

    fun notes(): NoteHelper = helperStore

    /** The notebook helper. */
    fun getNotebookHelper(): NotebookUtil = notebookUtil

    fun notebookHelper(): NotebookUtil = notebookUtil

    fun linkedNotebooks(): NotebookUtil = notebookUtil

    fun getTagHelper(): TagUtil = tagUtil

    fun getTagProvider2(): SearchHelper = searchHelper

    /** The tag store (TagUtil), as the tag screens and shortcut tasks call it. */
    fun getTagProvider(): TagUtil = tagUtil

    fun getMessageStore(): MessageUtil = messageUtil

    /** The reader of the account's provider rows (query). */
    fun getProvider(): NoteQueryHelper = notebookProvider

    fun provider(): NoteQueryHelper = notebookProvider

    fun getProviderHelper(): NoteQueryHelper = notebookProvider

    fun getNoteStoreProvider(): NoteQueryHelper = notebookProvider

    fun getDataProvider(): NoteQueryHelper = notebookProvider

    fun queryHelper(): NoteQueryHelper = notebookProvider

    fun contentProvider(): NoteQueryHelper = notebookProvider

    fun providerReader(): NoteQueryHelper = notebookProvider

    /** The writer of the account's provider rows (insert, update). */
    val providerClient: WriteHelper
        get() = syncStateProvider

    fun providerWriter(): WriteHelper = syncStateProvider

    fun getHelperStoreSecond(): BitmapDownloadService = bitmapService

    /** The account's profile pictures: dropping one there makes its next load fetch it again. */
    fun getPhotoCache(): AvatarImageFetcher = avatarImageFetcher

    /** The tutorials, whose state the app keeps once for every account. */
    fun tutorial(): TutorialManager = TutorialManager.INSTANCE

    /** Whether this session's service host is one that the app trusts with the account's sign-in. */
    fun isTrustedUrlSession(): Boolean = isLoggedIn() && WebUrls.isTrustedHost(sessionInfo.serviceHost)

    fun getNoteInfoProvider(): NoteHelper = helperStore

    fun workspaces(): WorkspaceService = spaceStore

    val database: SQLiteOpenHelper
        @JvmName("database") @Throws(IOException::class) get() = getDatabase()

    val databaseHelper: SQLiteOpenHelper
        @Throws(IOException::class) get() = getDatabase()

    /**
     * Holds the instance monitor, not databaseLock, so it does not block on a concurrent
     * getDatabase.
     */
    @Synchronized
    fun clearDatabase() {
        mDatabase = null
    }

    override fun getUserId(): Int {
        return mUserId
    }

    override fun isBusiness(): Boolean {
        return sessionInfo.isBusinessUser
    }

    override fun isRemote(): Boolean {
        return !isLocalOnly()
    }

    override fun getAccountPlan(): AccountPlan {
        // Maps the service level to an account plan by its ordinal
        return when (sessionInfo.serviceLevel.ordinal) {
            0, 5 -> AccountPlan.BASIC
            1 -> AccountPlan.PLUS
            2 -> AccountPlan.PREMIUM
            3 -> AccountPlan.BUSINESS
            4 -> AccountPlan.PRO
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /** The key under which the account is kept (negated for the legacy business view). */
    override fun getId(): Int {
        return AccountUtils.getUserId(this)
    }

    /** Whether this is the account that the app shows now. */
    override fun isActive(): Boolean {
        return this == AppLocator.accountManager().getActiveAccount()
    }

    override fun getUser(): AccountPlan? {
        return getAccountPlan()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Requires the exact same runtime class, so instances of different subclasses are never
        // equal.
        if (other != null && javaClass == other.javaClass) {
            val account = other as AbstractAccount
            if (mLegacyBusinessContext != account.mLegacyBusinessContext) {
                return false
            }
            return mUserId == account.mUserId
        }
        return false
    }

    open fun getAuthTokenOrThrow(): String {
        // The token is read twice; the second read can still fail if it became null in between.
        if (sessionInfo.authToken == null) {
            throw IllegalStateException("Authentication token is not available")
        }
        return sessionInfo.authToken!!
    }

    override fun hashCode(): Int {
        // For example user 7 with the legacy flag set gives 7 * 31 + 1 = 218.
        return mUserId * 31 + if (mLegacyBusinessContext) 1 else 0
    }

    // Opens the database on first use; refuses once the account has been invalidated
    @Throws(IOException::class)
    fun getDatabase(): SQLiteOpenHelper {
        // Double-checked locking: the fast path skips the lock once a database exists, and the
        // second check stops two threads from both creating one.
        var db = mDatabase
        if (db == null) {
            synchronized(databaseLock) {
                db = mDatabase
                if (db == null) {
                    // An existing database is still returned after invalidation; only opening a
                    // new one is refused.
                    if (!mLoggedIn) {
                        throw IOException("Cannot open a new database after an account has been invalidated.")
                    }
                    db = createDatabase()
                    mDatabase = db
                }
            }
        }
        return db!!
    }

    /**
     * Exposes the same lock used for the database so callers can coordinate with creation and
     * invalidation.
     */
    fun getLock(): Any {
        return databaseLock
    }

    /**
     * Taking the lock orders this against any database creation already in progress.
     */
    open fun invalidate() {
        synchronized(databaseLock) {
            mLoggedIn = false
        }
    }

    override fun toString(): String {
        return "Account{mUserId=" + mUserId + ", username=" + sessionInfo.username + ", class=" +
            javaClass.simpleName + ", mLegacyBusinessContext=" + mLegacyBusinessContext + "}"
    }

    open fun isLocalOnly(): Boolean {
        val info = sessionInfo
        // The no-op account, and a legacy business context over a business account, count as local only.
        return info.isNoOp || mLegacyBusinessContext && info.isBusinessUser
    }

    /**
     * Needs the open flag, a username, and an auth token.
     */
    override fun isLoggedIn(): Boolean {
        val info = sessionInfo
        return mLoggedIn && !TextUtils.isEmpty(info.username) &&
            !TextUtils.isEmpty(info.authToken)
    }

    open fun isOpen(): Boolean {
        return mLoggedIn
    }

    /** An account that is not signed in (the local default account) gets none of the service's features. */
    fun isRestricted(): Boolean = !isLoggedIn()

    protected abstract fun createSessionInfo(): AppAccountInfo

    @Throws(IOException::class)
    protected abstract fun createDatabase(): SQLiteOpenHelper

    protected abstract fun getPreferences(): SharedPreferences
}
