/*
 * Gives one signed-in account access to the note store and utility services. It holds the auth
 * token and its expiry, the shard URLs and a user store client. Most remote calls first read
 * authenticationToken, which refreshes an expired token under userStoreLock. Note-store calls
 * either borrow a SyncConnection that the caller owns and leave it open, or open one through
 * getSyncConnection and release it in a finally block; utility calls build a new utility client
 * from utilityUrl each time. Note content, resources and thumbnails are fetched over HTTP by
 * readResource from URLs built on webPrefixUrl, which storeUrls fills together with the other URLs
 * these calls depend on.
 */
package com.evernote.client

import android.os.SystemClock
import com.evernote.AppPrefs
import com.evernote.edam.error.AppFeedbackInfo
import com.evernote.edam.error.ContentDecodeException
import com.evernote.edam.error.EdamNotFoundException
import com.evernote.thrift.TException
import com.evernote.sharing2.ContactsQuery
import com.evernote.edam.notestore.NoteCounts
import com.evernote.edam.notestore.NoteEmailRequest
import com.evernote.edam.notestore.NoteFilter
import com.evernote.edam.notestore.NoteList
import com.evernote.sharing2.NoteStoreClient
import com.evernote.edam.notestore.NotesMetadataList
import com.evernote.edam.notestore.NotesMetadataSpec
import com.evernote.edam.notestore.RelatedQuery
import com.evernote.sharing2.RelatedResult
import com.evernote.edam.notestore.RelatedResultSpec
import com.evernote.edam.notestore.SearchSuggestionQuery
import com.evernote.edam.notestore.SearchSuggestionResult
import com.evernote.sharing2.SearchSuggestionResultSpec
import com.evernote.sharing2.SyncConfig
import com.evernote.edam.notestore.SyncMetricsOptions
import com.evernote.edam.notestore.UpdateNoteIfUsnResult
import com.evernote.workspace2.Workspace
import com.evernote.account.Contact
import com.evernote.account.ItemMeta
import com.evernote.account.Note
import com.evernote.account.NoteResource
import com.evernote.account.OpenIdCredential
import com.evernote.account.SharedNotebook
import com.evernote.account.Tag
import com.evernote.account.User
import com.evernote.auth.UserUrls
import com.evernote.auth.UserStoreClient
import com.evernote.messages2.AppFeedback
import com.evernote.messages2.ConfigValuesRequest
import com.evernote.messages2.FeatureAvailability
import com.evernote.messages2.FeatureKey
import com.evernote.messages2.MarketingEmailParameters
import com.evernote.messages2.MarketingEmailType
import com.evernote.messages2.OAuthCredential
import com.evernote.messages2.PromotionStatusEntry
import com.evernote.messages2.RelatedContentSourcePreference
import com.evernote.messages2.ResourcesCreateRequest
import com.evernote.messages2.ResourcesUpdateRequest
import com.evernote.messages2.SupportTicket
import com.evernote.eninkcontrol.EInkGlHelper
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.render.EvernoteStoreUtils
import com.evernote.thrift.transport.TTransportException
import com.evernote.util.AppLocator
import com.evernote.util.TimeUtils
import com.evernote.util.callback.ThrowingBiFunction
import com.evernote.util.condition.HttpClients
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.io.Serializable
import java.util.Collections
import java.util.Date
import okhttp3.ResponseBody
import okhttp3.internal.Util
import okio.Okio
import org.json.JSONObject

/**
 * Subclasses supply refreshAuthentication, which runs whenever needReauthentication reports the
 * token as expired, and getLoggedInAccount. Because the class is Serializable, every non-transient
 * field below is part of its serialized form.
 */
abstract class BaseSession : Serializable {
    /**
     * The session's state is kept in fields under the names that the Java sessions use; the
     * properties below read and write the same fields.
     */
    @JvmField protected var mAuthExpiry: Long = 0
    /**
     * The public API reads this only through authenticationToken, which checks mAuthExpiry first.
     * Expiry is in milliseconds since the epoch, and 0, both the start value and what
     * expireAuthToken writes, always counts as expired.
     */
    @JvmField protected var mAuthToken: String? = null
    /**
     * Cached user: null until getUser or refreshUser loads it, and getUser reloads it only while
     * it is null.
     */
    @JvmField protected var mUser: User? = null
    /**
     * Set by setUserStoreClient in both constructors; the userStoreClient property throws while
     * this is still null.
     */
    @JvmField protected var mUserStoreClient: UserStoreClient? = null
    @JvmField protected var mWorkspaceDashboardUrl: String? = null
    @JvmField protected val mUserStoreLock = Any()
    /**
     * Note store address that getSyncConnection builds each new store client on; storeUrls fills
     * it from the server's UserUrls.
     */
    @JvmField protected var mNoteStoreUrl: String? = null
    @JvmField protected var mUserStoreUrl: String? = null
    /**
     * Base address of every utility client built here. storeUrls sets it, and updateUtilityUrl
     * derives it from webPrefixUrl when it is missing or points elsewhere.
     */
    @JvmField protected var mUtilityUrl: String? = null
    /**
     * Prefix of every web URL built here (note content, resources, thumbnails), and the value
     * behind shardBase and getPrefixUrl.
     */
    @JvmField protected var mWebPrefixUrl: String? = null
    @JvmField protected var mShardId: String? = null
    /**
     * Service address given to the constructor; it is also the user store address when no separate
     * one is passed.
     */
    @JvmField protected var mServiceUrl: String

    protected var authExpiry: Long
        get() = mAuthExpiry
        set(value) { mAuthExpiry = value }

    protected var authToken: String?
        get() = mAuthToken
        set(value) { mAuthToken = value }

    protected var currentUser: User?
        get() = mUser
        set(value) { mUser = value }

    /**
     * Non-null view of mUserStoreClient; the !! makes a read before setUserStoreClient has run
     * throw a NullPointerException.
     */
    var userStoreClient: UserStoreClient
        get() = mUserStoreClient!!
        protected set(value) { mUserStoreClient = value }
    /**
     * lateinit; each constructor sets it before the version check, which needs it, and every
     * utility client built later reuses it.
     */
    lateinit var userAgent: String
        protected set
    protected var workspaceDashboardUrl: String?
        get() = mWorkspaceDashboardUrl
        set(value) { mWorkspaceDashboardUrl = value }
    protected val userStoreLock: Any
        get() = mUserStoreLock
    var noteStoreUrl: String?
        get() = mNoteStoreUrl
        protected set(value) { mNoteStoreUrl = value }
    var userStoreUrl: String?
        get() = mUserStoreUrl
        protected set(value) { mUserStoreUrl = value }
    protected var utilityUrl: String?
        get() = mUtilityUrl
        set(value) { mUtilityUrl = value }
    protected var webPrefixUrl: String?
        get() = mWebPrefixUrl
        set(value) { mWebPrefixUrl = value }
    protected var shardId: String?
        get() = mShardId
        set(value) { mShardId = value }
    /**
     * Running total in ms of readResourceData calls; nothing in this class resets it.
     */
    protected var totalResTime: Long = 0
    /**
     * Running total in ms added by getResourceByHash, getResourceRecognition and
     * getResourceSearchText; nothing in this class resets it.
     */
    protected var totalRecoTime: Long = 0
    val serviceUrl: String
        get() = mServiceUrl

    protected abstract fun getLoggedInAccount(): AbstractAccount?

    constructor(serviceUrl: String) {
        this.mServiceUrl = serviceUrl
        userAgent = HttpClients.getUserAgent()
        // Must run before the version gate, because the gate reads userStoreClient, whose getter
        // throws while the client is null.
        setUserStoreClient(serviceUrl)

        // Check if this client is not supported
        ClientVersionGate.checkForUnsupportedVersion(userStoreClient, userAgent)
    }

    /**
     * Same as the one-argument constructor, except that the user store client targets userStoreUrl
     * and falls back to serviceUrl when it is null; mServiceUrl keeps serviceUrl in both cases.
     */
    constructor(serviceUrl: String, userStoreUrl: String?) {
        this.mServiceUrl = serviceUrl
        userAgent = HttpClients.getUserAgent()
        setUserStoreClient(userStoreUrl ?: serviceUrl)

        // Check if this client is not supported
        ClientVersionGate.checkForUnsupportedVersion(userStoreClient, userAgent)
    }

    @Synchronized
    fun addResourceToNote(resource: NoteResource?): Note? {
        return EvernoteStoreUtils.createUtilityClient(utilityUrl, userAgent)
                .addResourceToNote(authenticationToken, resource)
    }

    /**
     * The token is read before the client is built, so an expired token is refreshed first.
     * isFeatureEnabled indexes into the returned list.
     */
    fun areFeaturesEnabled(featureKeys: List<FeatureKey>?): List<FeatureAvailability>? {
        val token = authenticationToken
        return EvernoteStoreUtils.createUtilityClient(utilityUrl, userAgent)
                .checkEnabledFeatures(token, featureKeys)
    }

    @Synchronized
    fun associateOpenIdWithUser(openId: OpenIdCredential?) {
        EvernoteStoreUtils.createUtilityClient(utilityUrl, userAgent)
                .associateOpenIDWithUser(authenticationToken, openId)
    }

    /**
     * authenticationToken is evaluated before the overload runs, so any token refresh happens
     * before a connection is opened.
     */
    fun <T> callNoteStore(call: ThrowingBiFunction<NoteStoreClient, String, T>): T {
        return callNoteStore(call, authenticationToken)
    }

    /**
     * Opens a connection for this one call and releases it in finally, even when the call throws;
     * if getSyncConnection itself throws, connection stays null and nothing is released. The token
     * is passed on as given and is not checked for expiry here.
     */
    fun <T> callNoteStore(call: ThrowingBiFunction<NoteStoreClient, String, T>, token: String?): T {
        var connection: SyncConnection? = null
        return try {
            connection = getSyncConnection()
            call.invoke(connection.noteStore(), token)
        } finally {
            if (connection != null) {
                connection.release()
            }
        }
    }

    fun <T> callUtility(call: ThrowingBiFunction<Any, String, T>): T {
        return callUtility(call, authenticationToken)
    }

    /**
     * Unlike callNoteStore, nothing needs releasing: a new utility client is built for each call
     * and handed over typed as Any.
     */
    fun <T> callUtility(call: ThrowingBiFunction<Any, String, T>, token: String?): T {
        return call.invoke(EvernoteStoreUtils.createUtilityClient(utilityUrl, userAgent), token)
    }

    fun confirmEmail() {
        val utility = EvernoteStoreUtils.createUtilityClient(utilityUrl, userAgent)
        utility.confirmEmailAddress(authenticationToken)
    }

    /**
     * Borrows the caller's connection and leaves it open for the caller to release. Every other
     * method here that takes a non-null SyncConnection does the same.
     */
    fun copyNote(syncConnection: SyncConnection, noteGuid: String?, notebookGuid: String?): Note? {
        return syncConnection.noteStore().copyNote(authenticationToken, noteGuid, notebookGuid)
    }

    /**
     * When the test preference delayUploadMs is above 0, the calling thread sleeps that long
     * first; for example, 3000 delays the create by 3 s. SystemClock.sleep keeps sleeping through
     * interrupts. updateNote and updateNoteIfUsnMatches apply the same delay.
     */
    fun createNote(syncConnection: SyncConnection, note: Note?): Note? {
        val noteStore = syncConnection.noteStore()
        val delayMs = AppPrefs.TestPrefs.delayUploadMs.value()
        if (delayMs > 0) {
            LOGGER.warn("Upload delayed through test options by $delayMs", null)
            SystemClock.sleep(delayMs)
            LOGGER.warn("... delay finished. ", null)
        }
        // The token is read after the delay, so a token that expired during the sleep is refreshed
        // before the call.
        return noteStore.createNote(authenticationToken, note)
    }

    /**
     * Opens and releases its own connection. getSyncConnection is called outside the try, so a
     * failure there leaves nothing to release.
     */
    @Synchronized
    fun createNoteForCOS(note: Note?): Note? {
        val syncConnection = getSyncConnection()
        try {
            return syncConnection.noteStore().createNoteForCOS(authenticationToken, note)
        } finally {
            syncConnection.release()
        }
    }

    fun createNotebook(syncConnection: SyncConnection, notebook: ItemMeta?): ItemMeta? {
        return syncConnection.noteStore().createNotebook(authenticationToken, notebook)
    }

    fun createTag(syncConnection: SyncConnection, tag: Tag?): Tag? {
        return syncConnection.noteStore().createTag(authenticationToken, tag)
    }

    fun createWorkspace(workspace: Workspace?): Workspace? {
        return EvernoteStoreUtils.createUtilityClient(utilityUrl, userAgent)
                .createWorkspace(authenticationToken, workspace)
    }

    /**
     * Soft delete: fetches the note without content or resource data, marks it inactive with the
     * current time as its deletion time, and sends it through updateNote, so the test upload delay
     * applies too. Returns the update sequence number from the server's reply; the !! throws if
     * updateNote returns null.
     */
    @Deprecated("")
    fun deleteNote(syncConnection: SyncConnection, guid: String?): Int {
        val note = syncConnection.noteStore().getNote(authenticationToken, guid, false, false, false, false)
        note.setActive(false)
        note.setDeleted(Date().time)
        return updateNote(syncConnection, note)!!.updateSequenceNum
    }

    fun deleteOAuthCredential(serviceId: Short) {
        EvernoteStoreUtils.createUtilityClient(utilityUrl, userAgent)
                .deleteOAuthCredential(authenticationToken, serviceId)
    }

    @Synchronized
    fun dissociateOpenIdFromUser(openId: OpenIdCredential?) {
        EvernoteStoreUtils.createUtilityClient(utilityUrl, userAgent)
                .dissociateOpenIDFromUser(authenticationToken, openId)
    }

    /**
     * Copies the arguments into a NoteEmailRequest, then sends it on a connection of its own that
     * is released in finally, even on failure.
     */
    @Throws(AppFeedbackInfo::class, ContentDecodeException::class, TException::class, EdamNotFoundException::class)
    open fun emailNote(guid: String?, toAddresses: List<String>?, ccAddresses: List<String>?, subject: String?, message: String?) {
        val request = NoteEmailRequest()
        request.guid = guid
        request.toAddresses = toAddresses
        request.ccAddresses = ccAddresses
        request.subject = subject
        request.message = message
        var connection: SyncConnection? = null
        try {
            connection = getSyncConnection()
            connection.noteStore().emailNote(authenticationToken, request)
        } finally {
            connection?.release()
        }
    }

    /**
     * Any current time is greater than 0, so needReauthentication turns true and the next token
     * read refreshes before any call goes out.
     */
    fun expireAuthToken() {
        authExpiry = 0
    }

    fun expungeInactiveNotes(syncConnection: SyncConnection): Int {
        return syncConnection.noteStore().expungeInactiveNotes(authenticationToken)
    }

    fun expungeNote(syncConnection: SyncConnection, guid: String?): Int {
        return syncConnection.noteStore().expungeNote(authenticationToken, guid)
    }

    fun expungeNotes(syncConnection: SyncConnection, guids: List<String>?): Int {
        return syncConnection.noteStore().expungeNotes(authenticationToken, guids)
    }

    fun expungeTag(syncConnection: SyncConnection, guid: String?): Int {
        return syncConnection.noteStore().expungeTag(authenticationToken, guid)
    }

    fun fileSupportTicket(ticket: SupportTicket?) {
        EvernoteStoreUtils.createUtilityClient(utilityUrl, userAgent)
                .fileSupportTicket(authenticationToken, ticket)
    }

    /**
     * Only the prefix of the query is set; every other query field keeps its default.
     */
    fun findContacts(syncConnection: SyncConnection, prefix: String?): List<Contact>? {
        val noteStore = syncConnection.noteStore()
        val query = ContactsQuery()
        query.prefix = prefix
        return noteStore.findContacts(authenticationToken, query)
    }

    fun findNoteCounts(syncConnection: SyncConnection, filter: NoteFilter?, withTrash: Boolean): NoteCounts? {
        return syncConnection.noteStore().findNoteCounts(authenticationToken, filter, withTrash)
    }

    fun findNotes(syncConnection: SyncConnection, filter: NoteFilter?, offset: Int, pageSize: Int): NoteList? {
        return syncConnection.noteStore().findNotes(authenticationToken, filter, offset, pageSize)
    }

    /**
     * Sends a NotesMetadataSpec with no fields set here; offset and maxCount pass through
     * unchanged.
     */
    fun findNotesMetaData(syncConnection: SyncConnection, filter: NoteFilter?, offset: Int, maxCount: Int): NotesMetadataList? {
        val noteStore = syncConnection.noteStore()
        val resultSpec = NotesMetadataSpec()
        return noteStore.findNotesMetadata(authenticationToken, filter, offset, maxCount, resultSpec)
    }

    /**
     * Unlike the methods around it, this takes the token from the caller and never reads
     * authenticationToken, so no refresh happens on this path.
     */
    fun findRelated(syncConnection: SyncConnection, authToken: String?, queryBatch: RelatedQuery?, resultSpecBatch: RelatedResultSpec?): RelatedResult? {
        return syncConnection.noteStore().findRelated(authToken, queryBatch, resultSpecBatch)
    }

    fun findSearchSuggestions(syncConnection: SyncConnection, query: SearchSuggestionQuery?, resultSpec: SearchSuggestionResultSpec?): SearchSuggestionResult? {
        return syncConnection.noteStore().findSearchSuggestions(authenticationToken, query, resultSpec)
    }

    /**
     * Check and refresh both run under userStoreLock, so concurrent readers wait for a refresh in
     * progress to finish and then re-check needReauthentication. The result is whatever
     * refreshAuthentication left in authToken, which may be null.
     */
    open val authenticationToken: String?
        @Throws(AppFeedbackInfo::class, ContentDecodeException::class, TException::class, EdamNotFoundException::class)
        get() {
            synchronized(userStoreLock) {
                if (needReauthentication()) {
                    refreshAuthentication()
                }
                return authToken
            }
        }

    fun getDefaultNotebook(syncConnection: SyncConnection): ItemMeta? {
        return syncConnection.noteStore().getDefaultNotebook(authenticationToken)
    }

    /**
     * Returns an empty string, not null, when the store returns no notebook.
     */
    fun getDefaultNotebookGuid(syncConnection: SyncConnection): String? {
        val notebook = getDefaultNotebook(syncConnection)
        return if (notebook != null) notebook.guid else ""
    }

    @Throws(AppFeedbackInfo::class)
    fun getNote(syncConnection: SyncConnection, guid: String?, withContent: Boolean, withResourcesData: Boolean, withResourcesRecognition: Boolean, withResourcesAlternateData: Boolean): Note? {
        return syncConnection.noteStore().getNote(authenticationToken, guid, withContent, withResourcesData, withResourcesRecognition, withResourcesAlternateData)
    }

    /**
     * Plain concatenation with no separator added and no URL encoding, so webPrefixUrl has to end
     * in a slash. Prefix P/ and guid G give P/note/G?render=enml.
     */
    fun getNoteContentUrl(guid: String?): String? {
        val sb = StringBuilder()
        return sb.append(webPrefixUrl).append("note/").append(guid).append("?render=enml")
                .toString()
    }

    /**
     * Prefix P/ and resource guid R give P/res/R?alt=1; readResourceAltData fetches this URL.
     */
    fun getNoteResourceAltURL(resGuid: String?): String? {
        val sb = StringBuilder()
        return sb.append(webPrefixUrl).append("res/").append(resGuid).append("?alt=1")
                .toString()
    }

    /**
     * Same path without the query, P/res/R; readResourceData fetches this URL.
     */
    fun getNoteResourceURL(resGuid: String?): String? {
        val sb = StringBuilder()
        return sb.append(webPrefixUrl).append("res/").append(resGuid).toString()
    }

    /**
     * Hook with an empty default. refreshUrls calls it after storing new URLs, and refreshUser
     * calls it after loading a user that the account manager knows.
     */
    @Throws(AppFeedbackInfo::class, ContentDecodeException::class, TException::class, EdamNotFoundException::class)
    protected open fun userInfoUpdated() {}

    fun getNotebook(syncConnection: SyncConnection, notebookGuid: String?): ItemMeta? {
        return syncConnection.noteStore().getNotebook(authenticationToken, notebookGuid)
    }

    @Throws(AppFeedbackInfo::class, ContentDecodeException::class, TException::class, EdamNotFoundException::class)
    fun getOAuthCredential(serviceId: Short): OAuthCredential? {
        return EvernoteStoreUtils.createUtilityClient(utilityUrl, userAgent)
                .getOAuthCredential(authenticationToken, serviceId)
    }

    /**
     * Open, so a subclass can return another prefix; shardBase reads the field directly and is not
     * affected by an override.
     */
    open fun getPrefixUrl(): String? {
        return webPrefixUrl
    }

    fun getPromotionStatus(settingsUpdatedArray: List<String>?): List<PromotionStatusEntry>? {
        return EvernoteStoreUtils.createUtilityClient(utilityUrl, userAgent)
                .getPromotionStatus(authenticationToken, settingsUpdatedArray)
    }

    fun getRelatedContentSourcePreferences(): List<RelatedContentSourcePreference>? {
        return EvernoteStoreUtils.createUtilityClient(utilityUrl, userAgent)
                .getRelatedContentSourcePreferences(authenticationToken)
    }

    /**
     * The hash arrives as a hex string and is converted to bytes before the call. Only the data
     * flag is true, so recognition and alternate data are not requested. The call's duration is
     * added to totalRecoTime, and the raw body bytes of the resource are returned.
     */
    fun getResourceByHash(syncConnection: SyncConnection, noteGuid: String?, contentHash: String?): ByteArray? {
        val noteStore = syncConnection.noteStore()
        val start = System.currentTimeMillis()
        val outResource = noteStore.getResourceByHash(authenticationToken, noteGuid, EvernoteStoreUtils.hexToBytes(contentHash),
                true, false, false)
        val end = System.currentTimeMillis()
        totalRecoTime += end - start
        LOGGER.debug("#### getResourceByHash guid : " + outResource.guid + ",,,,,mime = " + outResource.mime + ",,,, noteGuid = " + outResource.noteGuid, null)
        return outResource.data.body
    }

    /**
     * Times only the remote call and adds that duration to totalRecoTime before returning the
     * recognition bytes unchanged.
     */
    fun getResourceRecognition(syncConnection: SyncConnection, guid: String?): ByteArray {
        val noteStore = syncConnection.noteStore()
        val start = System.currentTimeMillis()
        val reco = noteStore.getResourceRecognition(authenticationToken, guid)
        val end = System.currentTimeMillis()
        totalRecoTime += end - start
        LOGGER.debug("getResourceRecognition(): " + (end - start) + "ms length=" + reco.size
                + " cumulativeTotal=" + totalResTime + "ms", null)
        return reco
    }

    /**
     * Turns a resource's search text into UTF-8 bytes. An AppFeedbackInfo from the server or an
     * OutOfMemoryError leaves text empty, so the result is then an empty array rather than an
     * error; null comes back only if the encoding step itself throws.
     */
    fun getResourceSearchText(syncConnection: SyncConnection, guid: String?): ByteArray? {
        var text = ""
        val start = System.currentTimeMillis()
        val noteStore = syncConnection.noteStore()
        val authToken = authenticationToken
        try {
            var searchText = noteStore.getResourceSearchText(authToken, guid)
            val length = searchText.length
            // The limit is compared with a string length in chars. A 12,000,000-char text is cut
            // to 10,485,760 chars and logged as reducing from 11 MB (integer division), and the
            // UTF-8 array can still be longer than the limit when chars encode to several bytes.
            if (length > MAX_RESOURCE_SEARCH_BYTES) {
                searchText = searchText.substring(0, MAX_RESOURCE_SEARCH_BYTES)
                LOGGER.warn("Search text is too big, reducing from " + length / 1024 / 1024 + " MB to about 10 MB", null)
            }
            text = searchText
        } catch (e: AppFeedbackInfo) {
            LOGGER.debug("got EDAMUserException, assuming empty string.", null)
        } catch (e: OutOfMemoryError) {
            LOGGER.error("Couldn't read search text", e)
        }
        // Always called, even in the case of exception
        try {
            val data = text.toByteArray(charset("UTF8"))
            val end = System.currentTimeMillis()
            totalRecoTime += end - start
            LOGGER.debug("getResourceSearchText(): " + (end - start) + "ms length=" + data.size
                    + " cumulativeTotal=" + totalResTime + "ms", null)
            return data
        } catch (e: Exception) {
            LOGGER.error("getResourceSearchText()::error=", e)
        }
        return null
    }

    fun getScopedGoogleOAuthCredential(userEmail: String?): OAuthCredential? {
        return EvernoteStoreUtils.createUtilityClient(utilityUrl, userAgent)
                .getScopedGoogleOAuthCredential(authenticationToken, userEmail)
    }

    val shardBase: String?
        get() = webPrefixUrl

    /**
     * Returns null for any input; only an override produces a record.
     */
    @Throws(AppFeedbackInfo::class, ContentDecodeException::class, TException::class, EdamNotFoundException::class)
    open fun getLinkInfo(ln: SharedNotebook?): LinkedNotebookRecord? {
        return null
    }

    /**
     * Same as getSyncConnection, but aimed at the given shard URL instead of noteStoreUrl. A
     * failed cache directory lookup is logged, and the client then gets a null cache directory.
     */
    fun getSingleNoteSyncConnection(parentShardUrl: String?): SyncConnection {
        var cacheDir: File? = null
        try {
            cacheDir = File(AppLocator.file().getCacheDir(true))
        } catch (e: Exception) {
            LOGGER.error("getSyncConnection", e)
        }
        return SyncConnection(EvernoteStoreUtils.createDefaultStoreClient(parentShardUrl, cacheDir))
    }

    /**
     * Buffers the whole thumbnail in memory through readResource, so the retry and error rules
     * there apply.
     */
    @Throws(IOException::class)
    fun getSnippetResourceThumbnail(resGuid: String?, size: Int, isAlpha: Boolean): ByteArray {
        val bos = ByteArrayOutputStream()
        readResource(getSnippetResourceThumbnailURL(resGuid, size, isAlpha), bos)
        return bos.toByteArray()
    }

    /**
     * isAlpha only appends &alpha=true. Prefix P/, guid R and size 150 give P/thm/res/R?size=150,
     * or P/thm/res/R?size=150&alpha=true.
     */
    fun getSnippetResourceThumbnailURL(resGuid: String?, size: Int, isAlpha: Boolean): String {
        return if (isAlpha) {
            StringBuilder().append(webPrefixUrl).append("thm/res/").append(resGuid).append("?size=")
                    .append(size).append("&alpha=true").toString()
        } else {
            StringBuilder().append(webPrefixUrl).append("thm/res/").append(resGuid).append("?size=")
                    .append(size).toString()
        }
    }

    @Throws(IOException::class)
    fun getSnippetThumbnail(guid: String?, size: Int): ByteArray {
        val bos = ByteArrayOutputStream()
        readResource(getSnippetThumbnailJpgURL(guid, size), bos)
        return bos.toByteArray()
    }

    /**
     * Prefix P/, guid N and size 300 give P/thm/note/N.jpg?size=300.
     */
    fun getSnippetThumbnailJpgURL(guid: String?, size: Int): String? {
        return StringBuilder().append(webPrefixUrl).append("thm/note/").append(guid)
                .append(".jpg?size=").append(size).toString()
    }

    /**
     * Each call builds a new store client on the current noteStoreUrl, so a URL changed by
     * storeUrls takes effect from the next connection on. Callers here release what they get.
     */
    fun getSyncConnection(): SyncConnection {
        var cacheDir: File? = null
        try {
            cacheDir = File(AppLocator.file().getCacheDir(true))
        } catch (e: Exception) {
            LOGGER.error("getSyncConnection", e)
        }
        return SyncConnection(EvernoteStoreUtils.createDefaultStoreClient(noteStoreUrl, cacheDir))
    }

    fun getSyncState(syncConnection: SyncConnection): SyncConfig? {
        return syncConnection.noteStore().getSyncState(authenticationToken)
    }

    fun getSyncStateWithMetrics(syncConnection: SyncConnection, metricsOptions: SyncMetricsOptions?): SyncConfig? {
        return syncConnection.noteStore().getSyncStateWithMetrics(authenticationToken, metricsOptions)
    }

    fun getTag(syncConnection: SyncConnection, guid: String?): Tag? {
        return syncConnection.noteStore().getTag(authenticationToken, guid)
    }

    /**
     * Under userStoreLock, refreshes an expired token first and then loads the user only when none
     * is cached, so a valid token and a cached user mean no network call. If refreshUser leaves
     * the user null, null is returned and the next call tries again.
     */
    fun getUser(): User? {
        synchronized(userStoreLock) {
            if (needReauthentication()) {
                refreshAuthentication()
            }
            if (currentUser == null) {
                refreshUser()
            }
            return currentUser
        }
    }

    fun getUserCardScanningEndDate(): Long {
        return EvernoteStoreUtils.createUtilityClient(utilityUrl, userAgent)
                .getUserCardScanningEndDate(authenticationToken)
    }

    fun importNotesFromEnex(enexData: String?, notebookGuid: String?, currentUsnAware: Boolean, currentUsnAheadOfLastSync: Boolean, containsUncleanNotes: Boolean) {
        EvernoteStoreUtils.createUtilityClient(utilityUrl, userAgent).importNotesFromEnex(authenticationToken, enexData, notebookGuid, currentUsnAware, currentUsnAheadOfLastSync, containsUncleanNotes)
    }

    /**
     * authenticationToken and getUser call this with userStoreLock held, so other token readers
     * wait until it returns.
     */
    @Throws(AppFeedbackInfo::class, ContentDecodeException::class, TException::class, EdamNotFoundException::class)
    abstract fun refreshAuthentication()

    /**
     * Asks for a one-element list and reads element 0, so a null or empty reply throws instead of
     * returning false.
     */
    fun isFeatureEnabled(featureKey: FeatureKey): Boolean {
        return areFeaturesEnabled(Collections.singletonList(featureKey))!![0].isIsAvailable
    }

    /**
     * Uses true as the default when the server's config lacks the key.
     */
    val isWriteEventsToGoogleAnalyticsEnabled: Boolean
        get() = isWriteEventsToGoogleAnalyticsEnabled(true)

    /**
     * Requests a single config key and reads it from the JSON reply. optBoolean returns defaultVal
     * when the key is absent or not readable as a boolean; for example, a reply of {} with
     * defaultVal false gives false.
     */
    fun isWriteEventsToGoogleAnalyticsEnabled(defaultVal: Boolean): Boolean {
        val utilityClient = EvernoteStoreUtils.createUtilityClient(utilityUrl, userAgent)
        val request = ConfigValuesRequest()
        request.addToKeys(WRITE_GA_EVENTS)
        val json = utilityClient.getConfigValuesAsJSON(authenticationToken, request)
        return JSONObject(json).optBoolean(WRITE_GA_EVENTS, defaultVal)
    }

    fun leaveWorkspace(workspaceGuid: String?) {
        EvernoteStoreUtils.createUtilityClient(utilityUrl, userAgent)
                .leaveWorkspace(authenticationToken, workspaceGuid)
    }

    fun listNotebooks(syncConnection: SyncConnection): List<ItemMeta>? {
        return syncConnection.noteStore().listNotebooks(authenticationToken)
    }

    fun moveNotebookToAccount(notebookGuid: String?) {
        val authToken = authenticationToken
        val utility = EvernoteStoreUtils.createUtilityClient(utilityUrl, userAgent)
        utility.moveNotebookToAccount(authToken, notebookGuid)
    }

    /**
     * Open, so subclasses can add conditions. With an expiry of 1,000, a current time of 999 gives
     * false and 1,001 gives true.
     */
    protected open fun needReauthentication(): Boolean {
        synchronized(userStoreLock) { return authExpiry < System.currentTimeMillis() }
    }

    @Synchronized
    fun promotionsShown(promotionsToHide: List<String>?): List<PromotionStatusEntry>? {
        return EvernoteStoreUtils.createUtilityClient(utilityUrl, userAgent)
                .promotionsShown(authenticationToken, promotionsToHide)
    }

    /**
     * Streams the content into outStream through readResource, which flushes the stream but does
     * not close it.
     */
    @Throws(IOException::class)
    fun readNoteContent(guid: String?, outStream: OutputStream?) {
        readResource(getNoteContentUrl(guid), outStream)
    }

    @Throws(IOException::class)
    fun readResource(urlStr: String?, outStream: OutputStream?): Long {
        // Retries only when the connection was closed mid-transfer, at most three attempts in
        // total; any other failure is rethrown at once, with an IOException mapped to
        // TTransportException(3) and anything else wrapped.
        var body: ResponseBody? = null
        try {
            var connectionEndedAbruptlyCount = 0
            while (true) {
                val start = System.nanoTime()
                // Rebuilt on every attempt, so each retry reads authenticationToken again and can
                // pick up a refreshed token.
                val requestBuilder = EInkGlHelper.buildAuthRequest(urlStr, authenticationToken)
                // no-cache and no-store, together with validators that match nothing, ask any
                // cache on the way for a fresh full response.
                requestBuilder.header("Cache-Control", "no-cache, no-store, max-age=0")
                requestBuilder.header("If-None-Match", "x")
                requestBuilder.header("If-Modified-Since", "x")
                var totalLen = 0L
                // Reset on each attempt, so the close before a retry and the finally block only
                // ever see the current attempt's body.
                body = null
                var e: Exception? = null
                try {
                    // A non-2xx code and a missing body both become a TTransportException that is
                    // caught below, so they go through the same closed-connection test as network
                    // errors.
                    val okResponse = AppLocator.httpClient()!!.newCall(requestBuilder.build()).execute()
                    body = okResponse.body()
                    try {
                        if (!okResponse.isSuccessful) {
                            throw TTransportException("HTTP Response code: " + okResponse.code())
                        }
                        if (body != null) {
                            // outStream must be non-null. The body is copied through a buffered
                            // sink without holding it all in memory, and the byte count is
                            // returned.
                            val sink = Okio.buffer(Okio.sink(outStream!!))
                            totalLen = sink.writeAll(body.source())
                            sink.flush()
                            val end = System.nanoTime()
                            LOGGER.info("HTTP Response in " + (end - start) / 1000000 + "ms, totallen=" + totalLen, null)
                            return totalLen
                        }
                        throw TTransportException("Empty response body responseCode=" + okResponse.code())
                    } catch (ex: Exception) {
                        e = ex
                    }
                } catch (ex: Exception) {
                    e = ex
                }
                LOGGER.error("Exception getting entity for " + urlStr + "::" + (System.nanoTime() - start) / 1000000 + "ms, total Read: " + totalLen + "::error=", e)
                if (!HttpClients.isConnectionClosed(e)) {
                    if (e is IOException) throw TTransportException(3, e)
                    throw TTransportException(e)
                }
                // Tracing closed connections: after the first and second the count is 1 and then
                // 2, so the loop retries; the third raises it to 3, which is above 2, so the last
                // error is thrown.
                connectionEndedAbruptlyCount++
                if (connectionEndedAbruptlyCount > 2) {
                    LOGGER.error("connection ended abruptly, but max retries", null)
                    throw TTransportException(e)
                }
                LOGGER.error("connection ended abruptly, retry", null)
                // Closes the failed attempt's body before looping; the finally block still closes
                // the body of the last attempt.
                Util.closeQuietly(body)
            }
        } finally {
            Util.closeQuietly(body)
        }
    }

    @Throws(IOException::class)
    fun readResourceAltData(resGuid: String?, outStream: OutputStream?) {
        readResource(getNoteResourceAltURL(resGuid), outStream)
    }

    /**
     * The measured time covers the whole fetch, retries included, and is added to totalResTime.
     */
    @Throws(IOException::class)
    fun readResourceData(resGuid: String?, outStream: OutputStream?) {
        val start = System.currentTimeMillis()
        readResource(getNoteResourceURL(resGuid), outStream)
        val end = System.currentTimeMillis()
        totalResTime += end - start
        LOGGER.debug("getResourceData(): " + (end - start) + "ms total=" + totalResTime + "ms", null)
    }

    /**
     * Fetches this user's URLs with a current token, stores the ones the reply marks as set, then
     * runs the userInfoUpdated hook, all under userStoreLock. The token read inside re-enters the
     * same lock, which JVM monitors allow.
     */
    fun refreshUrls() {
        synchronized(userStoreLock) {
            storeUrls(userStoreClient.getUserUrls(authenticationToken))
            userInfoUpdated()
        }
    }

    @Throws(AppFeedbackInfo::class, ContentDecodeException::class, TException::class, EdamNotFoundException::class)
    open fun refreshUser(): User? {
        synchronized(userStoreLock) {
            currentUser = userStoreClient.getUser(authenticationToken)
            // Only when a user came back and its account is still known to the account manager
            if (currentUser != null && AppLocator.accountManager().getAccountForId(currentUser!!.id) != null) {
                val subscriptionInfo = userStoreClient.getSubscriptionInfo(authenticationToken)

                // Set the subscription info, if we got it
                if (subscriptionInfo != null) {
                    currentUser!!.setSubscriptionInfo(subscriptionInfo)
                }
                userInfoUpdated()
            }
            return currentUser
        }
    }

    fun sendAppFeedback(feedback: AppFeedback?) {
        EvernoteStoreUtils.createUtilityClient(utilityUrl, userAgent)
                .sendAppFeedback(authenticationToken, feedback)
    }

    fun sendUpsellEmail() {
        val params = MarketingEmailParameters()
        params.marketingEmailType = MarketingEmailType.DESKTOP_UPSELL
        EvernoteStoreUtils.createUtilityClient(utilityUrl, userAgent).sendMarketingEmail(authenticationToken, params)
    }

    fun sendVerificationEmail() {
        val utility = EvernoteStoreUtils.createUtilityClient(utilityUrl, userAgent)
        utility.sendVerificationEmail(authenticationToken)
    }

    /**
     * duration is the token lifetime in ms from now. The grace period moves the expiry five
     * minutes earlier; for example, 3,600,000 gives an expiry 55 minutes from now. A duration
     * under five minutes gives an expiry that has already passed, so the next token read refreshes
     * at once.
     */
    protected fun setAuthExpired(duration: Long) {
        LOGGER.debug("setAuthExpired()::duration=$duration", null)
        synchronized(userStoreLock) { authExpiry = System.currentTimeMillis() + duration - REFRESH_AUTH_GRACE_PERIOD }
    }

    fun setOAuthCredential(oAuthCredential: OAuthCredential?): OAuthCredential? {
        return EvernoteStoreUtils.createUtilityClient(utilityUrl, userAgent)
                .setOAuthCredential(authenticationToken, oAuthCredential)
    }

    fun setRelatedContentSourceActivated(contentSource: String?, activated: Boolean) {
        EvernoteStoreUtils.createUtilityClient(utilityUrl, userAgent).setRelatedContentSourceActivated(authenticationToken, contentSource, activated)
    }

    fun setUserFullName(userRealName: String?) {
        EvernoteStoreUtils.createUtilityClient(utilityUrl, userAgent).setUserFullName(authenticationToken, userRealName)
    }

    fun setUserProfilePhoto(imageData: ByteArray?) {
        EvernoteStoreUtils.createUtilityClient(utilityUrl, userAgent).setUserProfilePhoto(authenticationToken, imageData)
    }

    /**
     * Each call builds a new client for the given URL and replaces the one the property held.
     */
    protected fun setUserStoreClient(serviceUrl: String?) {
        // Cache directory handed to the user store client; stays null when it can't be resolved
        var cacheDir: File? = null
        try {
            cacheDir = File(AppLocator.file().getCacheDir(true))
        } catch (e: Exception) {
            LOGGER.error("BaseSession::error$e", null)
        }
        userStoreClient = EvernoteStoreUtils.createDefaultUserStoreClient(serviceUrl, cacheDir)
    }

    /**
     * Uses the caller's connection when one is given and leaves it open. With null, it opens one
     * and releases it in finally; the created flag ensures a borrowed connection is never released
     * here.
     */
    fun shareNote(syncConnection: SyncConnection?, noteGuid: String?): String? {
        var connection = syncConnection
        var created = false
        return try {
            if (connection == null) {
                connection = getSyncConnection()
                created = true
            }
            connection.noteStore().shareNote(authenticationToken, noteGuid)
        } finally {
            if (created && connection != null) {
                connection.release()
            }
        }
    }

    fun stopSharingNote(syncConnection: SyncConnection, noteGuid: String?) {
        syncConnection.noteStore().stopSharingNote(authenticationToken, noteGuid)
    }

    /**
     * Merges rather than replaces: only fields the reply marks as set are overwritten, so an
     * absent field keeps its old value. A null reply changes nothing, and shardId is not touched.
     */
    protected open fun storeUrls(shardInfo: UserUrls?) {
        if (shardInfo == null) {
            return
        }
        if (shardInfo.isSetNoteStoreUrl) {
            noteStoreUrl = shardInfo.noteStoreUrl
        }
        if (shardInfo.isSetUserStoreUrl) {
            userStoreUrl = shardInfo.userStoreUrl
        }
        if (shardInfo.isSetUtilityUrl) {
            utilityUrl = shardInfo.utilityUrl
        }
        if (shardInfo.isSetWebApiUrlPrefix) {
            webPrefixUrl = shardInfo.webApiUrlPrefix
        }
        if (shardInfo.isSetWorkspaceDashboardUrl) {
            workspaceDashboardUrl = shardInfo.workspaceDashboardUrl
        }
    }

    /**
     * Same test delay as createNote, with the token read after it.
     */
    fun updateNote(syncConnection: SyncConnection, note: Note?): Note? {
        val delayMs = AppPrefs.TestPrefs.delayUploadMs.value()
        if (delayMs > 0) {
            LOGGER.warn("Upload delayed through test options by $delayMs", null)
            SystemClock.sleep(delayMs)
            LOGGER.warn("... delay finished. ", null)
        }
        return syncConnection.noteStore().updateNote(authenticationToken, note)
    }

    /**
     * Same test delay as createNote, with the token read after it, then a single note-store call
     * on the borrowed connection.
     */
    fun updateNoteIfUsnMatches(syncConnection: SyncConnection, note: Note?): UpdateNoteIfUsnResult? {
        val delayMs = AppPrefs.TestPrefs.delayUploadMs.value()
        if (delayMs > 0) {
            LOGGER.warn("Upload delayed through test options by $delayMs", null)
            SystemClock.sleep(delayMs)
            LOGGER.warn("... delay finished. ", null)
        }
        return syncConnection.noteStore().updateNoteIfUsnMatches(authenticationToken, note)
    }

    /**
     * Goes through the utility service rather than a note-store connection and sends a resources
     * request with the note; it is synchronized on the session like the other utility writes.
     */
    @Synchronized
    fun updateRteNoteIfUsnMatches(note: Note?, updateRequest: ResourcesUpdateRequest?): UpdateNoteIfUsnResult? {
        return EvernoteStoreUtils.createUtilityClient(utilityUrl, userAgent)
                .updateNoteIfUsnMatches(authenticationToken, note, updateRequest)
    }

    fun updateTag(syncConnection: SyncConnection, tag: Tag?): Int {
        return syncConnection.noteStore().updateTag(authenticationToken, tag)
    }

    /**
     * Keeps utilityUrl when it already starts with webPrefixUrl, and otherwise rebuilds it as
     * prefix, a slash if missing, then utility; both P and P/ give P/utility. webPrefixUrl must be
     * set, or the !! throws.
     */
    protected fun updateUtilityUrl() {
        if (utilityUrl == null || !utilityUrl!!.startsWith(webPrefixUrl!!)) {
            utilityUrl = webPrefixUrl
            if (!webPrefixUrl!!.endsWith("/")) {
                utilityUrl = StringBuilder().append(utilityUrl).append("/").toString()
            }
            utilityUrl = StringBuilder().append(utilityUrl).append("utility").toString()
        }
    }

    fun updateWorkspace(workspace: Workspace?): Workspace? {
        return EvernoteStoreUtils.createUtilityClient(utilityUrl, userAgent)
                .updateWorkspace(authenticationToken, workspace)
    }

    /**
     * Unlike createNote(syncConnection, note), this goes through the utility service with a
     * resources request and applies no test upload delay.
     */
    @Synchronized
    fun createNote(note: Note?, createRequest: ResourcesCreateRequest?): Note? {
        return EvernoteStoreUtils.createUtilityClient(utilityUrl, userAgent)
                .createNote(authenticationToken, note, createRequest)
    }

    companion object {
        protected val LOGGER = TaggedLogger(BaseSession::class.java.simpleName, null)
        /**
         * Config key that isWriteEventsToGoogleAnalyticsEnabled requests and reads from the JSON
         * reply.
         */
        const val WRITE_GA_EVENTS = "en.clients.writeEventsToGoogleAnalytics"
        const val KOCHAVA_ENABLED = "en.integration.kochava.enabled"
        /**
         * Five minutes in ms, subtracted in setAuthExpired.
         */
        protected val REFRESH_AUTH_GRACE_PERIOD = TimeUtils.minutesToMillis(5).toLong()
        protected var nextCheckVersionTime: Long = 0
        /**
         * 10 * 1024 * 1024, compared in getResourceSearchText with a string length counted in
         * chars.
         */
        private const val MAX_RESOURCE_SEARCH_BYTES = 10485760
    }
}
