/*
 * Runs note store calls for a business account on top of the linked notebook client. Each remote
 * call borrows a SyncConnection from getSyncConnection and releases it on both the success and the
 * failure path. refreshAuthentication trades the main session's token for a business token and
 * stores the returned token, user and service URLs in inherited fields used by later calls.
 * Creating and unlinking notebooks also updates the main EvernoteSession's linked notebook
 * records, and getLinkInfo resolves a shared notebook to its notebook and share details.
 */
package com.evernote.client;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.thrift.TException;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamErrorCode;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.edam.notestore.NoteEmailRequest;
import com.evernote.sharing2.NoteStoreClient;
import com.evernote.account.ItemMeta;
import com.evernote.account.RecipientSettings;
import com.evernote.account.SharedNotebook;
import com.evernote.account.User;
import com.evernote.auth.BlobValue;
import com.evernote.logging.tagged.TaggedLogger;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class BusinessSession extends LinkedNotebookClient {
    protected static final TaggedLogger LOGGER = new TaggedLogger(BusinessSession.class.getSimpleName(), null);
    /**
     * Business id given at construction; in this class it is only logged and returned by
     * getBusinessId.
     */
    private int mBusinessId;

    public BusinessSession(Context context, int businessId, EvernoteSession evernoteSession) throws ClientVersionGate.UnsupportedVersionException, ContentDecodeException, TException, AppFeedbackInfo, EdamNotFoundException {
        super(context, null, evernoteSession);
        this.mBusinessId = businessId;
        LOGGER.debug("new BusinessSession::mBusinessId=" + this.mBusinessId, null);
    }

    /**
     * Creates a notebook in the business note store. When the created notebook comes back with at
     * least one share, it links that share into the main session under the notebook's name and its
     * original stack.
     */
    public ItemMeta createNotebookInBusiness(ItemMeta notebook) throws TException, EdamNotFoundException, AppFeedbackInfo, ContentDecodeException {
        LOGGER.debug("createNotebook()" + notebook.getName(), null);
        SyncConnection syncConnection = null;
        ItemMeta created;
        try {
            syncConnection = getSyncConnection();
            // A business notebook is never created as the default notebook.
            notebook.setDefaultNotebook(false);
            // The stack is read before its set flag is cleared so the link can still carry it
            // although the create request is sent without one.
            String stack = notebook.getStack();
            notebook.setStackIsSet(false);
            created = createNotebook(syncConnection, notebook);
            LOGGER.debug("createNotebook()::created BS NB", null);
            List<SharedNotebook> shares = created.getSharedNotebooks();
            if (shares != null && !shares.isEmpty()) {
                // Only the first share is linked; any further shares are ignored.
                SharedNotebook first = shares.get(0);
                SharedNotebook lnb = new SharedNotebook();
                lnb.setSharedNotebookGlobalId(first.getGlobalId());
                lnb.setShareName(created.getName());
                lnb.setStack(stack);
                User user = getUser();
                LOGGER.debug("createNotebook()::" + user.getUsername() + "::shardId =" + user.getShardId(), null);
                // The link carries the username and shard id that getUser returns for this
                // session.
                lnb.setUsername(user.getUsername());
                lnb.setShardId(user.getShardId());
                this.mEvernoteSession.linkSharedNotebook(lnb);
            }
        } catch (Throwable th) {
            if (syncConnection != null) {
                syncConnection.release();
            }
            throw th;
        }
        if (syncConnection != null) {
            syncConnection.release();
        }
        return created;
    }

    @Override
    public void refreshAuthentication() throws EdamNotFoundException, ContentDecodeException, TException, AppFeedbackInfo {
        LOGGER.debug("refreshAuthentication()::mBusinessId=" + this.mBusinessId, null);
        try {
            synchronized (this.mUserStoreLock) {
                BlobValue blob = this.mUserStoreClient.authenticateToBusiness(this.mEvernoteSession.getAuthenticationToken());
                // Expiry is passed as a duration between two server times, e.g. expiration
                // 1,000,000 and current time 400,000 give 600,000, so the local clock plays no
                // part.
                setAuthExpired(blob.getExpiration() - blob.getCurrentTime());
                this.mAuthToken = blob.getAuthenticationToken();
                this.mUser = blob.getUser();
                this.mNoteStoreUrl = blob.getNoteStoreUrl();
                this.mWebPrefixUrl = blob.getWebApiUrlPrefix();
                this.mAuthToken = blob.getAuthenticationToken();
                String utilityUrl = blob.getUrls().getUtilityUrl();
                // With no utility URL from the server, one is built from the web prefix, e.g. a
                // prefix ending in "/shard/s1/" gives ".../shard/s1/utility".
                if (TextUtils.isEmpty(utilityUrl)) {
                    utilityUrl = this.mWebPrefixUrl + "utility";
                }
                this.mUtilityUrl = utilityUrl;
            }
        } catch (AppFeedbackInfo e) {
            AbstractAccount accountInfo = getLoggedInAccount();
            if (!SyncService.handleAuthError(accountInfo, e)) {
                LOGGER.error("getBusinessSession", e);
            } else {
                LOGGER.error("BusinessSession::refreshAuthentication() failed, no SSO", null);
            }
            throw e;
        }
    }

    /**
     * Fetches the user's notebook in the business with this session's token; the finally block
     * releases the connection on every exit.
     */
    public ItemMeta getUserNotebook() throws TException, AppFeedbackInfo, ContentDecodeException, EdamNotFoundException {
        SyncConnection syncConnection = null;
        try {
            syncConnection = getSyncConnection();
            return syncConnection.getClient().getUserNotebook(getAuthenticationToken());
        } finally {
            if (syncConnection != null) {
                syncConnection.release();
            }
        }
    }

    @Nullable
    public ItemMeta getDefaultNotebook() throws TException, AppFeedbackInfo, ContentDecodeException, EdamNotFoundException {
        SyncConnection syncConnection = null;
        try {
            syncConnection = getSyncConnection();
            return syncConnection.getClient().getDefaultNotebook(getAuthenticationToken());
        } finally {
            if (syncConnection != null) {
                syncConnection.release();
            }
        }
    }

    @Override
    public void emailNote(String guid, List<String> toAddresses, List<String> ccAddresses, String subject, String message) throws TException, AppFeedbackInfo, EdamNotFoundException, ContentDecodeException {
        // Fields are copied from the arguments as given; no validation of the address lists
        // happens here.
        NoteEmailRequest spec = new NoteEmailRequest();
        spec.setGuid(guid);
        spec.setToAddresses(toAddresses);
        spec.setCcAddresses(ccAddresses);
        spec.setSubject(subject);
        spec.setMessage(message);
        SyncConnection conn = null;
        try {
            conn = getSyncConnection();
            conn.getClient().emailNote(getAuthenticationToken(), spec);
        } catch (Throwable th) {
            if (conn != null) {
                conn.release();
            }
            throw th;
        }
        conn.release();
    }

    /**
     * Removes the notebook from the user's list on the server, then unlinks it in the main session
     * and returns that call's result. With no logged-in account it returns 0 and makes no call.
     */
    public int unlinkLinkedNotebook(SharedNotebook nb) throws AppFeedbackInfo, ContentDecodeException, EdamNotFoundException, TException {
        LOGGER.debug("Business: unlinkLinkedNotebook()::" + nb.getShareName(), null);
        SyncConnection conn = null;
        boolean success = true;
        AbstractAccount auth = getLoggedInAccount();
        if (auth == null) {
            LOGGER.warn("null account info", null);
            return 0;
        }
        try {
            // The server step runs only when a local notebook guid is found for the link;
            // otherwise only the local unlink happens.
            String nbGuid = auth.getLinkedProvider().getNotebookGuid(nb.getGuid());
            if (!TextUtils.isEmpty(nbGuid)) {
                try {
                    conn = getSyncConnection();
                    RecipientSettings recipientSettings = new RecipientSettings();
                    recipientSettings.setInMyList(false);
                    // The main session's token is used here, not the business token, because the
                    // setting belongs to the recipient.
                    conn.getClient().setNotebookRecipientSettings(this.mEvernoteSession.getAuthenticationToken(), nbGuid, recipientSettings);
                } catch (Throwable th) {
                    if (conn != null) {
                        conn.release();
                    }
                    throw th;
                }
                conn.release();
            }
        } catch (ContentDecodeException e) {
            LOGGER.error("unlinkLinkedNotebook()error", e);
        } catch (AppFeedbackInfo e) {
            LOGGER.error("unlinkLinkedNotebook()error", e);
        } catch (EdamNotFoundException e) {
            LOGGER.error("unlinkLinkedNotebook()error", e);
        } catch (Exception e) {
            LOGGER.error("unlinkLinkedNotebook()error", e);
            success = false;
        }
        if (success) {
            return this.mEvernoteSession.unlinkLinkedNotebook(nb.getGuid());
        }
        return 0;
    }

    public int getBusinessId() {
        return this.mBusinessId;
    }

    @Override
    public boolean needReauthentication() {
        // A test preference forces one reauthentication: it is cleared as it is read, so only the
        // next call returns true because of it.
        if (AppPrefs.TestPrefs.expireBusinessAuth.value()) {
            AppPrefs.TestPrefs.expireBusinessAuth.setValue(false);
            return true;
        }
        return super.needReauthentication();
    }

    @Override
    public LinkedNotebookRecord getLinkInfo(SharedNotebook lnb) throws TException, ContentDecodeException, EdamNotFoundException, AppFeedbackInfo {
        SyncConnection conn = null;
        try {
            if (AppPrefs.TestPrefs.simulateSsoCacheDelay.value()) {
                LOGGER.debug("TEST - simulating SSO cache delay. Checking if an SSO failure should be thrown.. (DRDNOTE-24376)", null);
                // Test path: calls fail with BUSINESS_SECURITY_LOGIN_REQUIRED until 12 seconds
                // after debugSyncTimestamp, e.g. a timestamp T makes calls before T + 12000 ms
                // throw.
                if (System.currentTimeMillis() < AppPrefs.TestPrefs.debugSyncTimestamp + TimeUnit.SECONDS.toMillis(12)) {
                    LOGGER.debug("TEST - Not yet passed the simulated cache delay. Throwing SSO failure exception.", null);
                    throw new AppFeedbackInfo(EdamErrorCode.BUSINESS_SECURITY_LOGIN_REQUIRED);
                }
                LOGGER.debug("TEST - SSO cache delay is past. Proceeding.", null);
            }
            conn = getSyncConnection();
            NoteStoreClient client = conn.getClient();
            String guid;
            // A local notebook guid, when present, skips share authentication and the notebook is
            // fetched directly.
            if (getLoggedInAccount() != null) {
                guid = getLoggedInAccount().getLinkedProvider().getNotebookGuid(lnb.getGuid());
            } else {
                guid = null;
            }
            LinkedNotebookRecord linkInfo = new LinkedNotebookRecord(lnb);
            if (guid == null) {
                BlobValue blob;
                try {
                    blob = client.authenticateToSharedNotebook(lnb.getSharedNotebookGlobalId(), this.mEvernoteSession.getAuthenticationToken());
                } catch (ContentDecodeException e) {
                    // Only SHARD_UNAVAILABLE is examined further, and only when the link's shard
                    // id appears in this session's note store URL; every other error is rethrown.
                    if (e.getErrorCode() != EdamErrorCode.SHARD_UNAVAILABLE || this.mNoteStoreUrl == null || !this.mNoteStoreUrl.contains(lnb.getShardId())) {
                        throw e;
                    }
                    // Probe the user's own shard to tell a real outage from a broken linked notebook
                    boolean actuallyDown = false;
                    try {
                        client.getSyncState(getAuthenticationToken());
                    } catch (Throwable th) {
                        // Only a second SHARD_UNAVAILABLE counts as an outage; any other probe
                        // failure is swallowed and the shard is treated as up.
                        if ((th instanceof ContentDecodeException) && ((ContentDecodeException) th).getErrorCode() == EdamErrorCode.SHARD_UNAVAILABLE) {
                            actuallyDown = true;
                        }
                    }
                    if (actuallyDown) {
                        LOGGER.error("Shard is actually down, throwing exception", null);
                        throw e;
                    }
                    LOGGER.error("Shard is not actually down, but got SHARD_UNAVAILABLE. This is a LinkedNotebook corruption issue (DRDNOTE-25831). Consuming exception. LinkedNotebook will stay in REVOKED state.", e);
                    // Returns null so the caller gets no record instead of the error.
                    return null;
                }
                SharedNotebook shareNb = client.getSharedNotebookByAuth(blob.getAuthenticationToken());
                if (shareNb == null) {
                    LOGGER.debug("getLinkInfo()::shareNB == null", null);
                    return null;
                }
                linkInfo.sharedNotebook = shareNb;
                // The shared notebook's guid stands in for the missing local one in the final
                // fetch.
                guid = shareNb.getNotebookGuid();
            }
            // Both branches fetch the notebook with this session's own token.
            linkInfo.notebook = client.getNotebook(getAuthenticationToken(), guid);
            return linkInfo;
        } finally {
            if (conn != null) {
                conn.release();
            }
        }
    }
}
