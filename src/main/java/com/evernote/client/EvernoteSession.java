package com.evernote.client;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.room.notebook.NotebookPrivilege;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.message.MessageStoreClient;
import com.evernote.sharing2.NoteStoreClient;
import com.evernote.api.types.Accounting;
import com.evernote.api.types.BusinessUserInfo;
import com.evernote.account.ItemMeta;
import com.evernote.account.OpenIdCredential;
import com.evernote.account.SharedNotebook;
import com.evernote.account.User;
import com.evernote.api.userstore.AuthenticationRequest;
import com.evernote.auth.BlobValue;
import com.evernote.api.userstore.PublicUserInfo;
import com.evernote.auth.UserUrls;
import com.evernote.auth.UserStoreClient;
import com.evernote.messages2.TierSelectionDisplayEligibilityRequest;
import com.evernote.messages2.TierSelectionEligibilityResult;
import com.evernote.messages2.UtilityStoreClient;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.render.EvernoteStoreUtils;
import com.evernote.publicinterface.NoteLinkUtils;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.thrift.TException;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.AppLocator;
import com.evernote.util.CommonUtils;
import com.evernote.util.Features;
import com.evernote.util.GoogleSignInHelper;
import com.evernote.util.LogConfig;
import com.evernote.util.SessionTracker;
import com.evernote.util.condition.HttpClients;
import com.obnevio.cmicsso.CmPassportVerifier;
import app.text.TextHelpers;
import app.util.BroadcastUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;

/**
 * This defines a Session
 *         The life span is tied to that of a note store/evernote store and the
 *         user info (Authentication)
 *
 */
public class EvernoteSession extends BaseSession {

    /**
     * Linked-notebook clients keyed by shared notebook guid. The map is read and written only
     * while holding mLinkedNBSessionLock, so each notebook gets one client per session, and later
     * calls reuse that client and reauthenticate it instead of building another.
     */
    private Hashtable<String, LinkedNotebookClient> mLinkedNbSessions = new Hashtable();
    /**
     * Note-sharing sessions keyed either by a note store URL (getOrCreateSession) or by a full
     * public-note URI (getSingleSessionForPublicNote). Both kinds of key share this one map and
     * mLinkedSingleSessionLock.
     */
    private Hashtable<String, BaseSession> mLinkedSingleSessions = new Hashtable();
    private final Object mLinkedNBSessionLock = new Object();
    private final Object mLinkedSingleSessionLock = new Object();
    /**
     * Created lazily by getBusinessSession and dropped when the user has no business id or the
     * business id changes; guarded by mBusinessSessionLock.
     */
    private BusinessSession mBusinessSession = null;
    private final Object mBusinessSessionLock = new Object();
    /**
     * Set by the constructor when the sign-in result requires a second factor, and cleared by
     * completeTwoFactor. While it is set, mUser, mUserId and the URLs from a full sign-in are
     * still unset.
     */
    private boolean mIsTwoFactorInProgress = false;
    /**
     * Set when opening the business session fails with an error that
     * SyncService.requiresBusinessSso matches. Reset on each successful open or when the user has
     * no business; read through needsBusinessSSO.
     */
    private boolean mbNeedsBusinessSSO = false;
    private String mTwoFactorHint = null;

    /**
     * Looked up from the account manager by mUserId and may be null; it stays null after a
     * two-factor sign-in, because neither that branch nor completeTwoFactor looks it up.
     * getLoggedInAccount returns this field, so the null checks in the session getters below
     * depend on it.
     */
    private AbstractAccount mAccount;

    /**
     * Zero until a sign-in completes or an account is loaded; used to build the cache path and the
     * temp directory paths.
     */
    protected int mUserId = 0;

    /**
     * Null until storeUrls or the stored-account constructor sets it;
     * getMessageStoreSyncConnection refreshes the URLs once when it is still null.
     */
    protected String mMessageStoreUrl = null;
    protected String mUserWebSocketUrl;
    protected String mCommunicationEngineUrl;

    /**
     * The full cache path is the user directory, then CACHE_DIRECTORY, then this name, as built by
     * getCacheDirectory and getUserObjectFile.
     */
    public static final String CACHE_FILE = "user.dat";

    protected static final TaggedLogger LOGGER;

    static {
        String simpleName = EvernoteSession.class.getSimpleName();
        // The logger's tag is the class's simple name.
        LOGGER = TextHelpers.newLogger(simpleName, "tag", simpleName, null);
    }

    public static final String CACHE_DIRECTORY = ".usercache";

    public EvernoteSession(AuthExtras authExtras,
                           String inEvernoteHost,
                           String consumerKey,
                           String consumerSecret)
            throws AppFeedbackInfo,
            ContentDecodeException,
            TException,
            EdamNotFoundException,
            ClientVersionGate.UnsupportedVersionException {
        // Same as the five-argument constructor with expungeAuth false, so the sign-in is carried
        // through.
        this(authExtras, inEvernoteHost, consumerKey, consumerSecret, false);
    }

    /**
     * Chooses one credential route from which AuthExtras fields are non-null, checked in this
     * order: username with password or bobAuthToken, wechatAuthToken, yxAuthToken, cmicAuthToken,
     * and finally an OpenID credential from tokenPayload. Each route produces a BlobValue result
     * or throws, and the code after the routes decides what to do with that result.
     */
    public EvernoteSession(AuthExtras authExtras,
                           String inEvernoteHost,
                           String consumerKey,
                           String consumerSecret,
                           boolean expungeAuth)
            throws AppFeedbackInfo,
            ContentDecodeException,
            TException,
            EdamNotFoundException,
            ClientVersionGate.UnsupportedVersionException {
        super(inEvernoteHost);
        BlobValue authenticationResults = null;
        // initialize the user store client
        final String deviceId = DeviceHelper.getDeviceId();
        LOGGER.d("EvernoteSession::creation with userid and password", null);
        // Example: if username, password and bobAuthToken are all set, the SSO token is sent and
        // the password is not, because the bobAuthToken test comes first.
        if (authExtras.username != null && authExtras.password != null || authExtras.bobAuthToken != null) {
            AuthenticationRequest ar = new AuthenticationRequest();
            if (authExtras.username != null && authExtras.bobAuthToken != null) {
                ar.setUsernameOrEmail(authExtras.username);
                ar.setSsoLoginToken(authExtras.bobAuthToken);
            } else if (authExtras.username != null && authExtras.password != null) {
                ar.setUsernameOrEmail(authExtras.username);
                ar.setPassword(authExtras.password);
            }
            // Here the caller supplies the consumer key and secret; the OpenID route below uses
            // getConsumerKey and getConsumerSecret instead.
            ar.setConsumerKey(consumerKey);
            ar.setConsumerSecret(consumerSecret);
            ar.setDeviceIdentifier(deviceId);
            ar.setDeviceDescription(DeviceHelper.getDeviceDescription());
            // With two-factor support declared, the result can ask for a second factor, which the
            // branch after the routes handles.
            ar.setSupportsTwoFactor(true);
            ar.setSupportsBusinessOnlyAccounts(true);

            // Call the authenticate method from the UserStore
            authenticationResults = mUserStoreClient.authenticateLongSessionV2(ar);
        } else if (authExtras.wechatAuthToken != null) {
            // The token routes build the result from the token through the session's user store
            // client, without sending an AuthenticationRequest.
            authenticationResults = mUserStoreClient.buildAuthenticationResultByAuthToken(authExtras.wechatAuthToken);
        } else if (authExtras.yxAuthToken != null) {
            authenticationResults = mUserStoreClient.buildAuthenticationResultByAuthToken(authExtras.yxAuthToken);
        } else if (authExtras.cmicAuthToken != null) {
            // The cmic token is checked by CmPassportVerifier first, and the token it returns
            // builds the result. The verifier's two-factor flag and hint are then copied onto the
            // result, so the same two-factor branch below applies.
            CmPassportVerifier verifier = new CmPassportVerifier();
            verifier.verifyToken(authExtras.cmicAuthToken);
            authenticationResults = mUserStoreClient.buildAuthenticationResultByAuthToken(verifier.getAuthToken());
            authenticationResults.setSecondFactorRequired(verifier.isTwoFactorEnabled());
            authenticationResults.setSecondFactorDeliveryHint(verifier.getTwoFactorHint());
        } else {
            // Fallback route, taken when no other credential field is set: an OpenID credential is
            // built from tokenPayload, which may itself be null.
            final OpenIdCredential openIdCredential = GoogleSignInHelper.getInstance().createCredential(authExtras.tokenPayload);

            // Holds the CommonUtils class lock for the whole request, so OpenID sign-ins in this
            // process run one at a time.
            synchronized (CommonUtils.class) {
                AuthenticationRequest ar = new AuthenticationRequest();
                // Prepare authentication request
                ar.setOpenIdCredential(openIdCredential);

                // Specify your client credential
                ar.setConsumerKey(getConsumerKey());
                ar.setConsumerSecret(getConsumerSecret());

                // Specify device information and properties
                ar.setDeviceIdentifier(DeviceHelper.getDeviceId());
                ar.setDeviceDescription(DeviceHelper.getDeviceDescription());

                // Specify whether you want to receive supplemental fields
                ar.setSupportsTwoFactor(true);
                ar.setSupportsBusinessOnlyAccounts(true);

                // Authenticate with Evernote
                UserStoreClient userStoreClient = null;

                // This route authenticates through a separate user store client built for the
                // bootstrap service host, not the session's mUserStoreClient. Its temp directory
                // is the one for user id 0, because no user is known yet.
                String userStoreUrl = BootstrapProfileManager.getInstance().getServiceHost();
                try {
                    userStoreClient = EvernoteStoreUtils.createUserStoreClient(
                            userStoreUrl, 0, HttpClients.getUserAgent(), null,
                            new File(AppLocator.file().getTempDirectory(0)));
                } catch (FileNotFoundException e) {
                    // A missing temp directory aborts construction with an unchecked exception
                    // instead of one of the declared ones.
                    throw new RuntimeException(e);
                }

                authenticationResults = userStoreClient.authenticateLongSessionV2(ar);
            }
        }

        // With expungeAuth set, the sign-in is not completed. The constructor only broadcasts the
        // EXPUNGE_USER_AUTH action with the user id, or -1 when no user came back, and returns
        // with no token, user or URLs stored.
        if (expungeAuth) {
            int uid;
            if (authenticationResults == null || authenticationResults.getUser() == null) {
                uid = -1;
            } else {
                uid = authenticationResults.getUser().getId();
            }

            final Intent intent = new Intent("com.obnevio.voicenote.action.EXPUNGE_USER_AUTH");
            intent.putExtra("expunge_user_auth_user_id_extra", uid);
            BroadcastUtils.sendEvernoteBroadcast(Evernote.getAppContext(), intent);
            return;
        } else if (authenticationResults.isSecondFactorRequired()) {
            // Handle Two Factor authentication results
            long authenticationLife = authenticationResults.getExpiration()
                    - authenticationResults.getCurrentTime();
            mAuthExpiry = System.currentTimeMillis() + authenticationLife;
            mIsTwoFactorInProgress = true;
            mTwoFactorHint = authenticationResults.getSecondFactorDeliveryHint();

            // Only the interim token is kept here; completeTwoFactor sends it along with the
            // one-time code.
            mAuthToken = authenticationResults.getAuthenticationToken();
        } else {
            // Handle full authentication results
            long authenticationLife = authenticationResults.getExpiration()
                    - authenticationResults.getCurrentTime();
            // setAuthExpired receives the remaining lifetime, whereas the two-factor branch writes
            // an absolute time straight into mAuthExpiry.
            setAuthExpired(authenticationLife);

            this.mUser = authenticationResults.getUser();
            //Store Urls
            storeUrls(authenticationResults.getUrls());
            mAuthToken = authenticationResults.getAuthenticationToken();
            mUserId = mUser.getId();
            // mAccount is looked up only once mUserId is known; it may still be null, which the
            // check below allows for.
            mAccount = AppLocator.accountManager().getAccount(mUserId);
            // The user store client is switched to the result's URL only when there is no account
            // or the account has no stored user store URL; otherwise the URL already in use is
            // kept.
            if (authenticationResults.getUrls() != null && authenticationResults.getUrls().getUserStoreUrl() != null) {
                String userStoreUrl = authenticationResults.getUrls().getUserStoreUrl();
                AbstractAccount account = getLoggedInAccount();
                if (account == null || TextUtils.isEmpty(account.getSessionInfo().getUserStoreUrl())) {
                    //set the url for user store
                    setUserStoreClient(userStoreUrl);
                }
            }

            //update the info of the user
            userInfoUpdated();

            //cache when this user logs in
            if (this.mUser != null) {
                LOGGER.d("first login storing object in cache", null);
                // Writes the User to disk so that a later start through the stored-account
                // constructor can read it back with getCachedUser.
                storeUserInCache();
            }

            //intialize the businessStession (if there is any)
            try {
                // Errors are swallowed so that a business-session failure does not fail the
                // sign-in; getBusinessSession still records an SSO need in mbNeedsBusinessSSO
                // before it throws.
                getBusinessSession(Evernote.getAppContext());
            } catch (Exception e) {
                // the business session is optional here
            }
        }
    }

    /**
     * Rebuilds a session for an account that is already signed in, without authenticating. The
     * token and most URLs come from the account's session info, and the note store, web prefix,
     * web socket and message store URLs come from the arguments.
     */
    public EvernoteSession(String inEvernoteHost,
                           AbstractAccount account,
                           String noteStoreUrl,
                           String webPrefixUrl,
                           String userWebSocketUrl,
                           String messageStoreUrl)
            throws TException,
            ClientVersionGate.UnsupportedVersionException,
            AppFeedbackInfo,
            ContentDecodeException,
            EdamNotFoundException {
        super(inEvernoteHost, account.getSessionInfo().getUserStoreUrl());
        LOGGER.d("EvernoteSession::accInfo::from authToken", null);
        mAccount = account;
        mAuthToken = account.getSessionInfo().getAuthToken();
        mNoteStoreUrl = noteStoreUrl;
        mUserStoreUrl = account.getSessionInfo().getUserStoreUrl();
        mUtilityUrl = account.getSessionInfo().getUtilityUrl();
        mWebPrefixUrl = webPrefixUrl;
        mUserWebSocketUrl = userWebSocketUrl;
        mMessageStoreUrl = messageStoreUrl;
        mCommunicationEngineUrl = account.getSessionInfo().getCommunicationEngineUrl();
        mUserId = account.getUserId();
        String workspaceDashboardUrl = mWorkspaceDashboardUrl = account.getSessionInfo().getWorkspaceDashboardUrl();
        // Refreshes the URLs when the user store, utility or communication engine URL is missing,
        // or when the workspace dashboard URL is missing and the WORKSPACES feature is on. Because
        // && binds tighter than ||, the feature check applies only to the dashboard URL.
        if (mUserStoreUrl == null || mUtilityUrl == null || mCommunicationEngineUrl == null
                || workspaceDashboardUrl == null
                && AppLocator.features().isFeatureEnabled(Features.Feature.WORKSPACES)) {
            refreshUrls();
        }
        // Uses the cached User when the cache file exists and reads cleanly; otherwise falls back
        // to getUser.
        if ((mUser = getCachedUser(mUserId)) == null) {
            mUser = getUser();
        }
    }

    /**
     * Serializes mUser with Java serialization into user.dat under the user's cache directory,
     * creating the directory first if needed. On any failure the stream is closed and the partly
     * written file is deleted, so it is not left half written for getCachedUser.
     */
    private void storeUserInCache() {
        LOGGER.d("storeUserObjectInCache:caching user object to disk", null);

        String userdatFileName = null;
        FileOutputStream fileOutputStream = null;
        try {
            //get the file
            String filePath = getCacheDirectory(mUserId);
            File fullPath = new File(filePath);
            if (!fullPath.exists()) {
                fullPath.mkdirs();
            }

            userdatFileName = filePath + File.separator + CACHE_FILE;
            LOGGER.d("storeUserObjectInCache:user cache file path = " + userdatFileName, null);
            long timeA = System.nanoTime();

            fileOutputStream = new FileOutputStream(userdatFileName);
            // A 16 KB buffer sits between the object stream and the file.
            BufferedOutputStream stream = new BufferedOutputStream(fileOutputStream, 16384);
            ObjectOutputStream output = new ObjectOutputStream(stream);
            output.writeObject(mUser);
            output.flush();
            stream.flush();
            // Syncing the file descriptor forces the written bytes to storage before the file is
            // closed.
            fileOutputStream.getFD().sync();
            fileOutputStream.close();

            long timeB = System.nanoTime();
            // The nanoTime difference divided by 1,000,000 gives milliseconds; for example,
            // 2,500,000 ns logs as 2.
            LOGGER.d("storeUserObjectInCache:time to serialize user obj = " + ((timeB - timeA) / 1000000), null);

        } catch (Throwable t) {
            LOGGER.e("storeUserObjectInCache:", t);
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (userdatFileName != null) {
                    File file = new File(userdatFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } catch (Throwable t1) {
                LOGGER.e("writeToCache", t1);
            }
        }
    }

    /**
     * Reads back the User that storeUserInCache wrote for the given id. Returns null when the file
     * is missing or when any error occurs, including a stored object that is not a User. In the
     * error case the file is also deleted, so the next call does not read the same bad data again.
     */
    @Nullable
    public static User getCachedUser(int uid) {
        User    ret_user = null;

        File file = null;
        FileInputStream fis = null;

        try {
            file = getUserObjectFile(uid);
            if (file != null && file.exists()) {

                LOGGER.d("getCachedUser:loading from cached file...", null);
                long timeA = System.nanoTime();
                fis = new FileInputStream(file);

                ObjectInputStream stream = new ObjectInputStream(fis);
                ret_user = (User) stream.readObject();

                long timeB = System.nanoTime();
                LOGGER.d("getCachedUser:time to de-serialize user obj  = " + ((timeB - timeA) / 1000000), null);
            } else {
                LOGGER.d("getCachedUser:user obj file does not exist", null);
                fis = null;
            }
        } catch (Throwable t) {
            LOGGER.e("getCachedUser:could not read user object from cache", t);
            ret_user = null;
            try {
                if (fis != null) {
                    fis.close();
                    fis = null;
                }
                //delete from cache
                if (file != null && file.exists()) {
                    file.delete();
                }
            } catch (Throwable inow) {
                // ignored
            }
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Throwable inow) {
                // ignored
            }
        }

        return ret_user;
    }

    /**
     * Picks the OBNEVIO pair when TextHelpers.isObnevioBuild() is true and the EVERNOTE pair
     * otherwise. getConsumerSecret makes the same test, so the key and the secret always come from
     * the same pair.
     */
    public static String getConsumerKey() {
        if (TextHelpers.isObnevioBuild()) {
            return ConsumerApp.OBNEVIO.consumerKey;
        }
        return ConsumerApp.EVERNOTE.consumerKey;
    }

    public static String getConsumerSecret() {
        if (TextHelpers.isObnevioBuild()) {
            return ConsumerApp.OBNEVIO.consumerSecret;
        }
        return ConsumerApp.EVERNOTE.consumerSecret;
    }

    /**
     * Consumer key and secret pairs per app, read in this class only through getConsumerKey and
     * getConsumerSecret.
     */
    private enum ConsumerApp {
        EVERNOTE("<evernote-consumer-key>", "<evernote-consumer-secret>"),
        OBNEVIO("<obnevio-consumer-key>", "<obnevio-consumer-secret>"),
        SKITCH("<skitch-consumer-key>", "<skitch-consumer-secret>");

        private final String consumerKey;
        private final String consumerSecret;

        ConsumerApp(String consumerKey, String consumerSecret) {
            this.consumerKey = consumerKey;
            this.consumerSecret = consumerSecret;
        }
    }

    /**
     * Gives the base class the account cached in mAccount rather than a fresh lookup;
     * refreshAccount rereads it.
     */
    @Override
    @Nullable
    protected AbstractAccount getLoggedInAccount() {
        return mAccount;
    }

    /** The account this session signs in, as last looked up (see refreshAccount). */
    @Nullable
    public AbstractAccount getAccount() {
        return mAccount;
    }

    /**
     * Rereads the account for mUserId from the account manager, replacing mAccount even with null.
     */
    public void refreshAccount() {
        mAccount = AppLocator.accountManager().getAccount(mUserId);
    }

    /**
     * Takes the shard id from the current User, then copies the session's URLs and user fields
     * into the account info of mUserId. When no account exists, the two-argument overload receives
     * null and returns without writing.
     */
    @Override
    protected void userInfoUpdated() throws AppFeedbackInfo, ContentDecodeException, TException, EdamNotFoundException {
        User user = getUser();

        mShardId = user.getShardId();

        LOGGER.d("userInfoUpdated() noteStoreUrl=" + mNoteStoreUrl
                + " webPrefixUrl=" + mWebPrefixUrl, null);
        AbstractAccount account = AppLocator.accountManager().getAccount(mUserId);
        userInfoUpdated(user, account != null ? account.getSessionInfo() : null);
    }


    /**
     * gets a session for the given linked notebook; business notebooks of the user's
     * own business are served by the business session
     */
    public LinkedNotebookClient getLinkedNotebookSession(Context context, SharedNotebook sharedNotebook)
            throws AppFeedbackInfo,
            TException,
            ContentDecodeException,
            EdamNotFoundException,
            ClientVersionGate.UnsupportedVersionException {
        LinkedNotebookClient ret = null;
        synchronized (mLinkedNBSessionLock) {
            User user = getUser();
            Accounting accounting = user.getAccounting();
            // A notebook from the user's own business is served by the business session instead of
            // a linked-notebook client. That call runs inside mLinkedNBSessionLock, so the
            // linked-notebook lock is always taken before the business lock on this path.
            if (accounting.isSetBusinessId() &&
                    accounting.getBusinessId() == sharedNotebook.getBusinessId()) {
                return getBusinessSession(context);
            }


            // A newly created client is returned at once, without the reauthentication check; only
            // cached clients go on to that check.
            ret = mLinkedNbSessions.get(sharedNotebook.getGuid());
            //does not exist, create a new linked notebook guy
            if (ret == null) {
                ret = new LinkedNotebookClient(context, sharedNotebook, this);
                mLinkedNbSessions.put(sharedNotebook.getGuid(), ret);
                //obviously no need to check auth here, as it was just created
                return ret;
            }
        }

        // The check runs after the map lock is released and under the client's own monitor. A slow
        // refresh of one notebook therefore does not block lookups of other notebooks, and two
        // callers cannot refresh the same client at once.
        synchronized (ret) {
            if (ret.needReauthentication()) {
                LOGGER.i("EvernoteSession()::linkedSession Needs Reauthentication" +
                        sharedNotebook.getShareName(), null);
                ret.refreshAuthentication();
            }
        }
        return ret;
    }

    /**
     * Authenticates to a shared notebook and collects the information needed to link it.
     *
     * @param shardId of the linked notebook
     * @param sharedNotebookAuth key used to authenticate to the shared notebook
     */
    public LinkedNotebookRecord getLinkedNotebookInfo(String shardId, String sharedNotebookAuth)
            throws AppFeedbackInfo,
            ContentDecodeException,
            EdamNotFoundException,
            TException {
        ClientHolder<NoteStoreClient> connection = null;
        File tempDir;
        // If the temp directory cannot be found, the error is logged and the store client is built
        // with a null directory instead of failing.
        try {
            tempDir = new File(AppLocator.file().getTempDirectory(mUserId));
        } catch (Exception e) {
            LOGGER.e("getLinkedNotebookInfo", null);
            tempDir = null;
        }
        LinkedNotebookRecord info;
        try {
            // Connects to the note store on the notebook's shard, not the user's own shard, and
            // authenticates there with the share key plus the user's token. The token that comes
            // back is used for the shared-notebook and notebook reads that follow.
            connection = new SyncConnection(EvernoteStoreUtils.createNoteStoreClient(mServiceUrl, shardId, tempDir));
            NoteStoreClient nsClient = connection.getClient();
            BlobValue authResult = nsClient.authenticateToSharedNotebook(sharedNotebookAuth, getAuthenticationToken());
            String authenticationToken = authResult.getAuthenticationToken();
            PublicUserInfo publicUserInfo = authResult.getPublicUserInfo();
            SharedNotebook linkedNotebook = new SharedNotebook();
            linkedNotebook.setShardId(shardId);
            linkedNotebook.setUsername(publicUserInfo.getUsername());
            info = new LinkedNotebookRecord(linkedNotebook);
            SharedNotebook sharedNotebook = nsClient.getSharedNotebookByAuth(authenticationToken);
            info.sharedNotebook = sharedNotebook;
            info.userId = publicUserInfo.getUserId();
            info.userName = publicUserInfo.getUsername();
            LOGGER.d("getLinkedNotebookInfo()::sharedNotebook: " + sharedNotebook, null);
            // The guid comes from the shared notebook's notebook guid, and the share name comes
            // from the fetched notebook, which is also kept in info.notebook.
            linkedNotebook.setGuid(sharedNotebook.getNotebookGuid());
            linkedNotebook.setSharedNotebookGlobalId(sharedNotebook.getGlobalId());
            linkedNotebook.setShareName((info.notebook = nsClient.getNotebook(authResult.getAuthenticationToken(),
                    sharedNotebook.getNotebookGuid())).getName());
            LOGGER.d("getLinkedNotebookInfo(): " + linkedNotebook, null);
        } finally {
            if (connection != null) {
                // Released in finally, so the connection is given back on errors as well.
                connection.release();
            }
        }
        return info;
    }

    public ClientHolder<MessageStoreClient> getMessageStoreSyncConnection()
            throws AppFeedbackInfo,
            ContentDecodeException,
            TException,
            EdamNotFoundException {
        File tempDir;
        try {
            tempDir = new File(AppLocator.file().getTempDirectory(mUserId));
        } catch (Exception e) {
            LOGGER.e("getSyncConnection", e);
            tempDir = null;
        }
        // One URL refresh is tried when the message store URL is missing; if it is still missing,
        // null is returned, so callers must handle a null holder.
        if (mMessageStoreUrl == null) {
            refreshUrls();
            if (mMessageStoreUrl == null) {
                return null;
            }
        }
        return new ClientHolder<>(EvernoteStoreUtils.createMessageStoreClient(mMessageStoreUrl, null, null, tempDir));
    }

    public ItemMeta getPublicNotebook(String publicUserName, String publicNotebookUri)
            throws AppFeedbackInfo,
            TException,
            ContentDecodeException,
            EdamNotFoundException {
        LOGGER.d("getPublicNotebook()::publicNBUserName=" + publicUserName + "::publicNBUri=" + publicNotebookUri,
                null);
        ClientHolder<NoteStoreClient> connection = null;
        File tempDir;
        try {
            tempDir = new File(AppLocator.file().getTempDirectory(mUserId));
        } catch (Exception e) {
            LOGGER.e("getLinkedNotebookInfo", null);
            tempDir = null;
        }
        try {
            // The public user's shard decides which note store to contact, and the lookup by user
            // name goes through the session's own user store client.
            PublicUserInfo publicUserInfo = mUserStoreClient.getPublicUserInfo(publicUserName);
            String shardId = publicUserInfo.getShardId();
            connection = new SyncConnection(EvernoteStoreUtils.createNoteStoreClient(mServiceUrl, shardId, tempDir));
            return connection.getClient().getPublicNotebook(publicUserInfo.getUserId(), publicNotebookUri);
        } finally {
            if (connection != null) {
                connection.release();
            }
        }
    }

    public PublicUserInfo getPublicUserInfo(String username)
            throws AppFeedbackInfo,
            TException,
            ContentDecodeException,
            EdamNotFoundException {
        return mUserStoreClient.getPublicUserInfo(username);
    }

    public boolean isNotebookLinked(SharedNotebook sharedNotebook)
            throws AppFeedbackInfo,
            ContentDecodeException,
            EdamNotFoundException,
            TException {
        SyncConnection connection = null;
        try {
            connection = getSyncConnection();
            NoteStoreClient nsClient = connection.getClient();
            LOGGER.d("isNotebookLinked: " + sharedNotebook, null);
            boolean success = false;
            if (nsClient != null && sharedNotebook != null) {
                // Matches on the shared notebook global id, not the notebook guid, across all of
                // the user's linked notebooks; null entries and entries without a global id are
                // skipped. Returns false when the client or the argument is null, or when the
                // incoming global id is null, since equals(null) is false.
                String incomingGuid = sharedNotebook.getSharedNotebookGlobalId();
                List<SharedNotebook> lnotebooks = nsClient.listLinkedNotebooks(getAuthenticationToken());
                for (SharedNotebook s : lnotebooks) {
                    if (s == null) {
                        continue;
                    }
                    String guid = s.getSharedNotebookGlobalId();
                    if (guid != null) {
                        if (guid.equals(incomingGuid)) {
                            success = true;
                            break;
                        }
                    }
                }
            }
            return success;
        } finally {
            if (connection != null) {
                connection.release();
            }
        }
    }

    /**
     * this links a SharedNotebook with the client accounts
     *
     * @param sharedNotebook the {@link SharedNotebook} object
     *                       that you want to link in
     *
     * @return {@link SharedNotebook} a reply SharedNotebook
     *
     * @throws AppFeedbackInfo
     * @throws ContentDecodeException
     * @throws EdamNotFoundException
     * @throws TException
     */
    public SharedNotebook linkSharedNotebook(SharedNotebook sharedNotebook)
            throws AppFeedbackInfo,
            ContentDecodeException,
            EdamNotFoundException,
            TException {
        LOGGER.d("linkSharedNotebook()::" + sharedNotebook.getShareName(), null);

        // Only a notebook the server has not yet stored, with an update sequence number of 0 or
        // less, may be linked; a positive number throws before any connection is opened.
        if (sharedNotebook.getUpdateSequenceNum() > 0) {
            LOGGER.w("linkSharedNotebook():: USN is higher than 0, can't create linked notebook", null);
            throw new AppFeedbackInfo();
        }
        SyncConnection connection = null;
        try {
            connection = getSyncConnection();
            NoteStoreClient nsClient = connection.getClient();
            LOGGER.d("Linking shared notebook: " + sharedNotebook, null);
            // A null client gives a null result instead of an exception.
            if (nsClient != null) {
                sharedNotebook = nsClient.createLinkedNotebook(getAuthenticationToken(), sharedNotebook);
            } else {
                sharedNotebook = null;
            }
            return sharedNotebook;
        } finally {
            if (connection != null) {
                connection.release();
            }
        }
    }

    public int unlinkLinkedNotebook(String guid)
            throws EdamNotFoundException,
            AppFeedbackInfo,
            ContentDecodeException,
            TException {
        TextHelpers.logConcatError("unlinkLinkedNotebook()::", guid, LOGGER, null);

        SyncConnection connection = null;
        try {
            connection = getSyncConnection();
            NoteStoreClient nsClient = connection.getClient();
            // Returns -1 when there is no client; otherwise returns the value from
            // expungeLinkedNotebook.
            int ret = -1;
            if (nsClient != null) {
                LOGGER.d("Unlinking shared notebook: " + guid, null);
                ret = nsClient.expungeLinkedNotebook(getAuthenticationToken(), guid);
            }
            return ret;
        } finally {
            if (connection != null) {
                connection.release();
            }
        }
    }

    @Nullable
    public BusinessSession getBusinessSession() throws TException,
            AppFeedbackInfo,
            ContentDecodeException,
            EdamNotFoundException,
            ClientVersionGate.UnsupportedVersionException {
        // Same as the Context overload, using the application context.
        return getBusinessSession(Evernote.getAppContext());
    }

    /**
     * Returns a {@link com.evernote.client.BusinessSession} for the current session if the current user is
     * part of a Business account, returns null otherwise
     *
     * @return an instance of {@link BusinessSession} or null if not a part of a business
     *
     * @throws AppFeedbackInfo
     * @throws ContentDecodeException
     * @throws EdamNotFoundException
     * @throws TException
     */
    @Nullable
    public BusinessSession getBusinessSession(Context context) throws TException,
            AppFeedbackInfo,
            ContentDecodeException,
            EdamNotFoundException,
            ClientVersionGate.UnsupportedVersionException {
        // The User is read before the lock is taken, so the business check uses the User as it
        // stood when the method was called.
        User user = getUser();

        BusinessUserInfo info = user.getBusinessUserInfo();

        synchronized (mBusinessSessionLock) {

            // A user without a business id clears both the cached session and the SSO flag, then
            // gets null.
            if (info == null || !info.isSetBusinessId()) {
                //we are not part of the business;
                mBusinessSession = null;
                mbNeedsBusinessSSO = false;
                return null;
            }

            int businessId = info.getBusinessId();
            // A cached session for a different business id is dropped here and rebuilt below.
            if (mBusinessSession != null && mBusinessSession.getBusinessId() != businessId) {
                mBusinessSession = null;
            }

            // Either builds a new session or refreshes a stale one; success clears the SSO flag.
            try {
                if (mBusinessSession == null) {
                    mBusinessSession = new BusinessSession(context, businessId, this);
                } else if (mBusinessSession.needReauthentication()) {
                    mBusinessSession.refreshAuthentication();
                }
                mbNeedsBusinessSSO = false;
            } catch (AppFeedbackInfo exception) {
                // The SSO flag is set before the error is rethrown, so callers that catch the
                // error can still read needsBusinessSSO.
                if (SyncService.requiresBusinessSso(getLoggedInAccount(), exception)) {
                    mbNeedsBusinessSSO = true;
                    LOGGER.e("EvernoteSession::getBusinessSession() failed, no SSO", null);
                } else {
                    LOGGER.e("getBusinessSession", exception);
                }
                throw exception;
            }

            return mBusinessSession;
        }
    }

    public boolean needsBusinessSSO() {
        return mbNeedsBusinessSSO;
    }

    /**
     * Returns a URL to the site's business library. This is accessible by business users.
     *
     * @throws EdamNotFoundException
     * @throws TException
     * @throws ContentDecodeException
     * @throws AppFeedbackInfo
     */
    public String getBusinessLibraryUrl(String layout) throws AppFeedbackInfo,
            TException,
            ContentDecodeException,
            EdamNotFoundException {
        StringBuilder ret = new StringBuilder();
        // Builds the service URL plus "/setAuthToken?auth=<token>&redirect=<path>",
        // percent-encoding both the token and the whole redirect path including its own query.
        // Example: layout "tablet" gives a redirect to BusinessHome.action with embed=true and
        // layout=android_tablet, encoded as one value.
        ret.append(getServiceUrl()).append("/")
                .append("setAuthToken?").append("auth=")
                .append(Uri.encode(getAuthenticationToken())).append("&")
                .append("redirect=")
                .append(Uri.encode("/business/BusinessHome.action?embed=true&layout=android_" + layout));
        return ret.toString();
    }


    /**
     * returns a session for the shared note
     *
     * @param sessionUrl for the linked notebook
     * @param noteGuid for the note that needs to be authenticated against
     *
     * @return the {@link BaseSession} object that was created, for the notestore url
     *
     * @throws Exception
     */
    public BaseSession getSingleSession(String sessionUrl, String noteGuid) throws Exception {
        // Runs the reachability check (bIgnoreAuth false), so for a business user this can return
        // the business session instead of a note-sharing session.
        return  getOrCreateSession(sessionUrl, noteGuid, false);
    }

    /**
     * This gets a session for a note which may be either:
     * - individually shared by the public
     * - contained within a publically-shared notebook
     */
    public BaseSession getSingleSessionForPublicNote(@Nullable PublicNoteUrl shareNoteUrl) throws Exception {
        // Uses two cache levels: first the full public-note URI, whose session carries the note's
        // shared token. On a miss, a session for the note store URL is taken from the cache or
        // created, with no reachability check, and is used only to authenticate the share.
        if (shareNoteUrl == null) {
            return null;
        }

        final String sessionKey = shareNoteUrl.getUri().toString();
        synchronized (mLinkedSingleSessionLock) {
            if (mLinkedSingleSessions.containsKey(sessionKey)) {
                return mLinkedSingleSessions.get(sessionKey);
            }
        }

        final String notestoreUrl = shareNoteUrl.getNotestoreUri().toString();
        String noteGuid = shareNoteUrl.getGuid();
        // getOrCreateSession also caches this tmp session in the same map, under the note store
        // URL.
        final BaseSession tmp = getOrCreateSession(notestoreUrl, noteGuid, true);
        if (tmp == null) {
            return null;
        }

        final Context context = Evernote.getAppContext();
        BaseSession noteSession;
        SyncConnection connection = null;
        try {
            synchronized (mLinkedSingleSessionLock) {
                // Looked up again under the lock because another thread may have filled the entry
                // since the first check. The remote authenticate call also runs while holding the
                // lock, so a concurrent caller waits and then finds the entry.
                noteSession = mLinkedSingleSessions.get(sessionKey);

                if (noteSession == null) {
                    connection = tmp.getSyncConnection();

                    BlobValue userInfo = connection.getClient().authenticateToSharedNote(
                            shareNoteUrl.getGuid(),
                            shareNoteUrl.getToken(),
                            getAuthenticationToken());

                    // The new session is built with the token from authenticateToSharedNote, not
                    // the user's own token.
                    noteSession = new NoteSharingSession(context, notestoreUrl, this, userInfo.getAuthenticationToken());
                    mLinkedSingleSessions.put(sessionKey, noteSession);
                }
            }
        } finally {
            if (connection != null) {
                connection.release();
            }
        }
        return noteSession;
    }

    /**
     * obtains a velvitra share session for the provided spaceguid
     *
     * @param spaceGuid guid fo the share space
     *
     * @return local cached session or need to create
     *
     * @throws Exception if there is an error while getting or creating the session
     */
    public BaseSession getVelviTraShareNoteSession(String spaceGuid) throws Exception {
        AbstractAccount account = getLoggedInAccount();
        if (account == null) {
            return null;
        }
        // The note store URL for the space guid comes from the account's sync helper, and an empty
        // or null result returns null. The guid is passed through, but with bIgnoreAuth true no
        // reachability check uses it.
        String notesStoreUrl = account.getSyncHelper().lookupSharedShardUrl(spaceGuid);
        if (!TextUtils.isEmpty(notesStoreUrl)) {
            return getOrCreateSession(notesStoreUrl, spaceGuid, true);
        }
        return null;
    }

    public BaseSession getVelviTraShareNoteSessionBySpaceId(String spaceId) throws Exception {
        AbstractAccount account = getLoggedInAccount();
        if (account == null) {
            return null;
        }
        String notesStoreUrl = account.getSyncHelper().getVelviTraNoteStoreUrlBySpaceId(spaceId);
        if (!TextUtils.isEmpty(notesStoreUrl)) {
            // No guid is passed and the check is skipped, so this returns the cached or new
            // session for the URL as it is.
            return getOrCreateSession(notesStoreUrl, null, true);
        }
        return null;
    }

    /**
     * Returns the cached NoteSharingSession for sessionUrl, or creates and caches one. When
     * bIgnoreAuth is false, a note guid is given and the account is a business user, the note is
     * fetched through that session. If that fetch fails with AppFeedbackInfo, the note is fetched
     * through the business session instead, and that session is returned while the map keeps the
     * note-sharing one. Errors on the business path propagate. All of this, remote calls included,
     * runs under mLinkedSingleSessionLock.
     */
    private BaseSession getOrCreateSession(String sessionUrl, String noteGuid, boolean bIgnoreAuth) throws Exception {
        //no linked session; nothing to return
        if (TextUtils.isEmpty(sessionUrl)) {
            return null;
        }
        AbstractAccount account = getLoggedInAccount();
        if (account == null) {
            return null;
        }
        BaseSession session;

        synchronized (mLinkedSingleSessionLock) {
            session = mLinkedSingleSessions.get(sessionUrl);
            if (session == null) {
                session = new NoteSharingSession(Evernote.getAppContext(), sessionUrl, this);
                mLinkedSingleSessions.put(sessionUrl, session);
            }

            // check that the note is reachable through this session,
            // otherwise fall back to the business session
            if (!bIgnoreAuth) {
                if (noteGuid != null) {
                    if (account.getSessionInfo().isBusinessUser()) {
                        SyncConnection connection = null;
                        try {
                            connection = session.getSyncConnection();
                            session.getNote(connection, noteGuid, false, false, false, false);
                        } catch (AppFeedbackInfo exception) {
                            //try the business session
                            session = getBusinessSession(Evernote.getAppContext());
                            SyncConnection businessConnection = null;
                            try {
                                businessConnection = session.getSyncConnection();
                                session.getNote(businessConnection, noteGuid, false, false, false, false);
                            } finally {
                                if (businessConnection != null) {
                                    businessConnection.release();
                                }
                            }
                        } finally {
                            if (connection != null) {
                                connection.release();
                            }
                        }
                    }
                }
            }
        }
        return session;
    }

    /**
     * obtains a singlesession for the provided noteguid that is shared individually
     *
     * @return the cached or created NoteSharingSession
     * @throws Exception if there is an error while getting or creating the session
     */
    public BaseSession getSingleSessionWithNote(String noteGuid) throws Exception {
        AbstractAccount account = getLoggedInAccount();
        if (account == null) {
            return null;
        }
        // The note store URL stored for the note picks the session; when none is stored, the
        // result is null.
        String notesStoreUrl = account.getSyncHelper().getStoredNoteStoreUrl(noteGuid);
        if (!TextUtils.isEmpty(notesStoreUrl)) {
            return getOrCreateSession(notesStoreUrl, noteGuid, false);
        }
        return null;
    }

    public BaseSession getSingleSessionWithNoteIfSingleNoteShare(String noteGuid) throws Exception {
        AbstractAccount account = getLoggedInAccount();
        if (account == null) {
            return null;
        }
        // Only a note recorded as a single-note share has link info, and the URL and note guid
        // from that info, not the argument, feed the session lookup.
        NoteLinkUtils.NoteLinkTarget noteLinkTarget = account.getSyncHelper().getSharedNoteInfo(noteGuid);
        if (noteLinkTarget != null) {
            return getOrCreateSession(noteLinkTarget.url, noteLinkTarget.noteGuid, false);
        }
        return null;
    }

    public LinkedNotebookClient getLinkedNotebookSession(String notebookGuid) throws Exception {
        // An empty or null guid throws in debug builds only; other builds return null.
        if (TextUtils.isEmpty(notebookGuid)) {
            if (AppLocator.features().isDebug()) {
                throw new IllegalArgumentException("Cannot use null to create LinkedNotebookSession. Did you intend to call getSingleSessionWithNoteIfSingleNoteShare() instead? ");
            }
            return null;
        }
        LinkedNotebookClient ret;
        synchronized (mLinkedNBSessionLock) {
            // On a cache hit the client is returned without the reauthentication check that the
            // two-argument overload makes.
            ret = mLinkedNbSessions.get(notebookGuid);
        }

        if (ret != null) {
            return ret;
        }

        final Context context = Evernote.getAppContext();
        AbstractAccount account = getLoggedInAccount();
        if (account == null) {
            LOGGER.w("getLinkedNotebookSession - mAccount is null", null);
            return null;
        }
        Cursor c = null;
        try {
            // look up the linked notebook by its guid, skipping revoked ones
            c = account.getNotebookProvider().query(NoteProviderUris.LinkedNotebooks.linkedNotebooks,
                    SyncService.LINKED_NOTEBOOK_PROJECTION,
                    "sync_mode!=? AND guid =?",
                    new String[]{String.valueOf(NotebookPrivilege.REVOKED.getValue()), notebookGuid},
                    null);
            // Only the first matching row is used. It is turned into a SharedNotebook and passed
            // to the two-argument overload, which does the caching and any reauthentication; when
            // no row matches, null is returned.
            if (c != null && c.moveToFirst()) {
                SharedNotebook nb = SyncService.toLinkedNotebook(c);
                ret = getLinkedNotebookSession(context, nb);
            }
        } finally {
            try {
                if (c != null) {
                    // A failure while closing is only logged, so it does not replace the method's
                    // result or exception.
                    c.close();
                }
            } catch (Throwable t) {
                LOGGER.e(t, null);
            }
        }
        return ret;
    }

    public LinkedNotebookClient getLinkedNotebookSessionWithNote(Context context, String noteGuid)
            throws ClientVersionGate.UnsupportedVersionException, AppFeedbackInfo, TException,
            ContentDecodeException, EdamNotFoundException {
        AbstractAccount account = getLoggedInAccount();
        if (account == null) {
            LOGGER.w("getLinkedNotebookSessionWithNote - mAccount is null", null);
            return null;
        }

        // The note's notebook guid is found first, then that notebook's linked-notebook record is
        // loaded from the account.
        String notebookGuid = account.notes().getNotebookGuid(noteGuid, true);
        SharedNotebook nb = account.getNotebookUtil().getLinkedNotebook(notebookGuid);
        return getLinkedNotebookSession(context, nb);
    }

    @Override
    public String getAuthenticationToken()
        throws AppFeedbackInfo,
            ContentDecodeException,
            TException,
            EdamNotFoundException {

        // Reads the token under mUserStoreLock, the same lock refreshAuthentication holds while it
        // swaps the token. This method does not refresh the token itself.
        synchronized (mUserStoreLock) {
            return mAuthToken;
        }
    }

    /**
     * Returns the path even when the file does not exist. The result is null only when building
     * the path fails, for example when the user directory lookup throws.
     */
    public static File getUserObjectFile(int uid) {
        File fd = null;
        try {
            String filePath = getCacheDirectory(uid) + File.separator + CACHE_FILE;
            fd = new File(filePath);
        } catch (Throwable t) {
            LOGGER.e("getUserObjectFile", t);
        }

        return fd;
    }

    /**
     * Example: for user id 42 the result is that user's directory followed by a separator and
     * ".usercache".
     */
    private static String getCacheDirectory(int userId) throws FileNotFoundException {
        return AppLocator.file().getUserDirectory(userId, true) + File.separator + CACHE_DIRECTORY;
    }

    public String getTwoFactorHint() {
        return mTwoFactorHint;
    }

    public boolean isTwoFactorInProgress() {
        return mIsTwoFactorInProgress;
    }

    /**
     * Finishes a sign-in that the constructor left pending by sending the interim mAuthToken with
     * the one-time code and the same device id and description. The full result is then stored as
     * in the constructor's full branch, except that mAccount is not looked up and the User is not
     * written to the disk cache here.
     */
    public void completeTwoFactor(String oneTimeCode) throws TException,
            AppFeedbackInfo,
            ContentDecodeException,
            EdamNotFoundException {
        LOGGER.d("EvernoteSession::completingTwoFactorAuth", null);
        String deviceId = DeviceHelper.getDeviceId();
        BlobValue results = mUserStoreClient.completeTwoFactorAuthentication(mAuthToken, oneTimeCode, deviceId,
                DeviceHelper.getDeviceDescription());
        // Cleared only after the server call returns, so a rejected code leaves the session in the
        // two-factor state for another try.
        mIsTwoFactorInProgress = false;
        long authenticationLife = results.getExpiration()
                - results.getCurrentTime();
        setAuthExpired(authenticationLife);
        mUser = results.getUser();
        // The note store and web prefix URLs are taken from the result's own fields before
        // storeUrls runs on the URL bundle.
        mNoteStoreUrl = results.getNoteStoreUrl();
        mWebPrefixUrl = results.getWebApiUrlPrefix();
        // the full sign-in's other addresses (user store, utility), as a one-step sign-in keeps them
        storeUrls(results.getUrls());
        mAuthToken = results.getAuthenticationToken();
        mUserId = mUser.getId();
        userInfoUpdated();
        //now, get the business
        try {
            getBusinessSession(Evernote.getAppContext());
        } catch (Exception e) {
            // the business session is optional here
        }
    }

    public boolean isTwoFactorAuthTokenExpired() {
        // Runs the base class expiry test, which the override below hides; for example, it tells
        // whether the interim two-factor token has run out.
        return super.needReauthentication();
    }

    @Override
    protected boolean needReauthentication() {
        //Always return false.  Note that this overrides the base class method
        return false;
    }

    @Override
    public void refreshAuthentication()
            throws AppFeedbackInfo,
            ContentDecodeException,
            TException,
            EdamNotFoundException {
        synchronized (mUserStoreLock) {
            // Under mUserStoreLock, exchanges the current token for a new one and resets the
            // expiry from the returned lifetime. It then calls refreshUser, which in this class
            // also rewrites the disk cache and saves the user info.
            String authToken = getAuthenticationToken();

            BlobValue tmp = mUserStoreClient.refreshAuthentication(authToken);
            long authenticationLife = tmp.getExpiration()
                    - tmp.getCurrentTime();
            setAuthExpired(authenticationLife);
            mAuthToken = tmp.getAuthenticationToken();

            //refresh the user after getting the new authentication token
            refreshUser();
        }
    }

    //query the for the tier selection display eligibility
    public synchronized TierSelectionEligibilityResult getTsdEligibility()
            throws TException,
            EdamNotFoundException,
            ContentDecodeException,
            AppFeedbackInfo {
        // Builds a new utility client from mUtilityUrl on each call. The method is synchronized on
        // the session object itself, which is separate from the named lock objects.
        UtilityStoreClient utilityClient = EvernoteStoreUtils.
                createUtilityClient(mUtilityUrl, getUserAgent());
        TierSelectionDisplayEligibilityRequest req = new TierSelectionDisplayEligibilityRequest();
        // Session and active-day counts for 7 and 30 days come from the account's tracker, so
        // mAccount must be set.
        SessionTracker st = mAccount.createAvatarStore();

        //set the session stats
        req.setNumSessionsLast7Days(st.countSessionsInDays(7));
        req.setNumSessionsLast30Days(st.countSessionsInDays(30));

        //set the days active
        req.setNumDaysActiveLast7Days(st.countActiveDays(7));
        req.setNumDaysActiveLast30Days(st.countActiveDays(30));

        // The request is sent with the session's current token.
        return utilityClient.getTsdEligibility(getAuthenticationToken(), req);
    }

    /**
     * Builds a signed activation URL for a purchase code, fetches it with readResource and returns
     * the response body.
     */
    public String readPurchaseCodeAction(String preInstallCode,
                                         String androidId,
                                         String model,
                                         boolean preloadInstall,
                                         boolean append)
            throws IOException,
            AppFeedbackInfo,
            ContentDecodeException,
            TException,
            EdamNotFoundException {
        if (preInstallCode == null) {
            throw new IllegalArgumentException("null purchase code");
        }

        // Codes longer than 32 characters are cut to their first 32, so both the signature and the
        // i parameter use the shortened code.
        if (preInstallCode.length() > 32) {
            preInstallCode = preInstallCode.substring(0, 32);
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        String checkTag = "qwertyuiopa";
        // The signature input is the lowercased code plus username, then a fixed string, then one
        // checkTag character chosen by the user id's last digit, then the model if given, then
        // "preinstall" when preloadInstall is set. Example: user id 1234 gives 1234 % 10 = 4, so
        // checkTag.charAt(4) is appended.
        String md5Src = (preInstallCode + getUser().getUsername()).toLowerCase() + "<purchase-signature-salt>" +
                checkTag.charAt(getUser().getId() % 10) + (TextUtils.isEmpty(model) ? "" : model)
                + (preloadInstall ? "preinstall" : "");
        // MD5 is taken over the input bytes in the platform default charset, and the digest is
        // turned into hex for the s parameter.
        byte[] md5Bytes = EvernoteStoreUtils.md5OfBytes(md5Src.getBytes());
        String sig = EvernoteStoreUtils.toHexString(md5Bytes);

        if (LogConfig.verbose) {
            TextHelpers.logConcatError("readPurchaseCodeAction - sig = ", sig, LOGGER, null);
        }
        StringBuilder urlSb = new StringBuilder();
        // The code goes into the i parameter unencoded, while sig, androidId and model are
        // URL-encoded as UTF-8. mWebPrefixUrl is prepended as it is, so it must already end where
        // MActivation.action should follow.
        urlSb.append(mWebPrefixUrl).append("MActivation.action?v=5&i=")
                .append(preInstallCode)
                .append("&s=").append(URLEncoder.encode(sig, "UTF-8"));
        if (!TextUtils.isEmpty(androidId)) {
            urlSb.append("&key=").append(URLEncoder.encode(androidId, "UTF-8"));
        }

        if (!TextUtils.isEmpty(model)) {
            if (LogConfig.verbose) {
                LOGGER.d("readPurchaseCodeAction - model = " + model + "; model encoded = "
                        + URLEncoder.encode(model, "UTF-8"), null);
            }
            urlSb.append("&m=").append(URLEncoder.encode(model, "UTF-8"));
        }

        if (append) {
            if (LogConfig.verbose) {
                LOGGER.d("readPurchaseCodeAction - added test (&t) query param set to 1", null);
            }
            // The append flag adds t=1, which the log calls a test parameter.
            urlSb.append("&t=1");
        }

        if (preloadInstall) {
            if (LogConfig.verbose) {
                LOGGER.d("readPurchaseCodeAction - added preload flag set (&pi) query param set to true", null);
            }
            urlSb.append("&pi=true");
        } else {
            if (LogConfig.verbose) {
                LOGGER.d("readPurchaseCodeAction - NOT adding preload flag set (&pi) query param", null);
            }
        }
        if (LogConfig.verbose) {
            TextHelpers.logConcatError("readPurchaseCodeAction - final URL to call = ",
                    urlSb.toString(), LOGGER, null);
        }

        String fullUrl = urlSb.toString();

        readResource(fullUrl, output);

        // The bytes are decoded with the platform default charset.
        final String responseStr = new String(output.toByteArray());
        return responseStr;
    }

    /**
     * gets and sets a users
     *
     * @throws EdamNotFoundException
     * @throws TException
     * @throws ContentDecodeException
     * @throws AppFeedbackInfo
     */
    @Override
    public User refreshUser() throws AppFeedbackInfo,
            ContentDecodeException,
            TException,
            EdamNotFoundException {
        // After the base refresh, a non-null User is written to the disk cache and passed to
        // SyncService.saveUserInfo. Returns mUser, which may be null.
        super.refreshUser();

        if (mUser != null) {
            LOGGER.d("storing object in cache", null);
            storeUserInCache();

            LOGGER.d("saving user and premium info", null);
            SyncService.saveUserInfo(this, Evernote.getAppContext(), mUser, null);

        }

        return mUser;
    }

    /**
     * @param inUrls - can be null
     */
    @Override
    protected void storeUrls(UserUrls inUrls) {
        // The base class stores its URLs first. The three extra URLs here change only when they
        // are set in inUrls, so an unset field keeps its earlier value instead of becoming null.
        super.storeUrls(inUrls);
        if (inUrls == null) {
            LOGGER.w("storeUrls - urls is null; returning now", null);
            return;
        }
        if (inUrls.isSetMessageStoreUrl()) {
            mMessageStoreUrl = inUrls.getMessageStoreUrl();
        }
        if (inUrls.isSetUserWebSocketUrl()) {
            mUserWebSocketUrl = inUrls.getUserWebSocketUrl();
        }
        if (inUrls.isSetCommunicationEngineUrl()) {
            mCommunicationEngineUrl = inUrls.getCommunicationEngineUrl();
        }
    }

    /**
     * Updates Account with user info
     */
    public void userInfoUpdated(@Nullable User user,
                                @Nullable AppAccountInfo accInfo) {
        // Returns early on a null argument or when the ids differ, so account info is written only
        // for the matching user.
        if (user == null || accInfo == null) {
            LOGGER.w("userInfoUpdated - either/both User or AccountInfo are null; aborting", null);
            return;
        }

        if (user.getId() != accInfo.getAccountId()) {
            LOGGER.w("userInfoUpdated - user id on User and AccountInfo object do not match; aborting", null);
            return;
        }

        // The photo timestamp is compared before it is overwritten below; only a change sends the
        // USER_SYNC broadcast.
        boolean photoUpdated = accInfo.getPhotoLastUpdated() != user.getPhotoLastUpdated();

        // Each setter here gets false as its second argument, and applyPrefs is called once after
        // all of them.
        accInfo.setNoteStoreUrlOpt(mNoteStoreUrl, false);
        accInfo.setWebPrefixUrl(mWebPrefixUrl, false);
        accInfo.setUserStoreUrl(mUserStoreUrl, false);
        accInfo.setUtilityApiUrl(mUtilityUrl, false);
        accInfo.setWebSocketUrl(mUserWebSocketUrl, false);
        accInfo.setMessageStoreUrl(mMessageStoreUrl, false);
        accInfo.setCommEngineUrl(mCommunicationEngineUrl, false);
        accInfo.setShardId(mShardId, false);

        accInfo.setDisplayUsernameOpt(user.getName(), false);
        accInfo.setUsername(user.getUsername(), false);

        accInfo.setPhotoUrl(user.getPhotoUrl(), false);
        accInfo.setPhotoLastUpdated(
                user.getPhotoLastUpdated(),
                false);
        accInfo.setEmail(user.getEmail(), false);
        accInfo.setAccountCreatedDate(user.getCreated(), false);
        accInfo.setWorkspaceDashboardUrl(mWorkspaceDashboardUrl, false);
        accInfo.setBindedMobile(user.getLoginChannels());
        // Upload limits are copied only when accounting is set; otherwise the stored values are
        // left as they were.
        if (user.isSetAccounting()) {
            accInfo.setUploadLimit(user.getAccounting().getUploadLimit(), false);
            accInfo.setUploadLimitEnd(user.getAccounting().getUploadLimitEnd(), false);
        }
        accInfo.applyPrefs();

        if (photoUpdated) {
            final Context context = Evernote.getAppContext();

            //start the intent only if the photo is updated
            final Intent intent = new Intent("com.obnevio.voicenote.action.USER_SYNC");
            // Sent through the application context; the intent carries no extras.
            BroadcastUtils.sendEvernoteBroadcast(context, intent);
        }
    }

    /**
     * Credential fields read by the sign-in constructor, where the non-null ones pick the route.
     * putExtrasInto and the Bundle constructor use the same seven keys, so the credentials can
     * pass through an Intent and be rebuilt on the other side.
     */
    public static class AuthExtras {
        @Nullable
        public String username;
        @Nullable
        public String password;
        @Nullable
        public String tokenPayload;
        @Nullable
        public String bobAuthToken;
        @Nullable
        public String wechatAuthToken;
        @Nullable
        public String cmicAuthToken;
        @Nullable
        public String yxAuthToken;

        public AuthExtras() {
            //empty ctor
        }

        public void putExtrasInto(Intent intent) {
            intent.putExtra("username", username);
            intent.putExtra("password", password);
            intent.putExtra("token_payload", tokenPayload);
            intent.putExtra("bob_auth_token", bobAuthToken);
            intent.putExtra("wechat_auth_token", wechatAuthToken);
            intent.putExtra("cmic_auth_token", cmicAuthToken);
            intent.putExtra("yx_auth_token", yxAuthToken);
        }

        public AuthExtras(Intent intent) {
            // getExtras may return null, which the Bundle constructor accepts, leaving every field
            // null.
            this(intent.getExtras());
        }

        public AuthExtras(Bundle args) {
            // With a null bundle every field stays null, so the sign-in constructor falls through
            // to the OpenID route.
            if (args == null) {
                return;
            }
            username = args.getString("username");
            password = args.getString("password");
            tokenPayload = args.getString("token_payload");
            bobAuthToken = args.getString("bob_auth_token");
            wechatAuthToken = args.getString("wechat_auth_token");
            cmicAuthToken = args.getString("cmic_auth_token");
            yxAuthToken = args.getString("yx_auth_token");
        }
    }

}
