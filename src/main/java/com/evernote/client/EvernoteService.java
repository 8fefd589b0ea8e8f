package com.evernote.client;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.eninkcontrol.EInkGlHelper;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.notebook.NotebookManager;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.search.SearchIndexer;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.util.AppLocator;
import com.evernote.util.FileUtils2;
import com.evernote.util.RequestUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

import io.reactivex.Single;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import app.util.BroadcastUtils;

/**
 * The app's account service: keeps the signed-in session of each account, and runs in the
 * background what the app asks of an account (sign-up, two-step sign-in, user setup, signing out, the search
 * index, notebooks and stacks, tags and places of notes, exports), one intent at a time.
 */
public class EvernoteService extends EvernoteJobIntentService {
    private static final TaggedLogger LOGGER = TaggedLogger.forClass(EvernoteService.class);

    public static final String ACTION_LOG_OUT = "com.obnevio.voicenote.action.LOG_OUT";
    public static final String ACTION_LOGOUT_DONE = "com.obnevio.voicenote.action.LOGOUT_DONE.V2";
    public static final String ACTION_GET_BOOTSTRAP_INFO = "com.obnevio.voicenote.action.ACTION_GET_BOOTSTRAP_INFO";
    public static final String ACTION_SAVE_STACK = "com.obnevio.voicenote.action.SAVE_STACK";
    public static final String ACTION_SAVE_NOTEBOOK = "com.obnevio.voicenote.action.SAVE_NOTEBOOK";
    public static final String ACTION_START_SEARCH_INDEXING = "com.obnevio.voicenote.action.START_SEARCH_INDEXING";
    public static final String ACTION_STOP_SEARCH_INDEXING = "com.obnevio.voicenote.action.STOP_SEARCH_INDEXING";
    public static final String ACTION_PAUSE_SEARCH_INDEXING = "com.obnevio.voicenote.action.PAUSE_SEARCH_INDEXING";
    public static final String ACTION_RESUME_SEARCH_INDEXING = "com.obnevio.voicenote.action.RESUME_SEARCH_INDEXING";
    public static final String ACTION_CLEAR_SEARCH_CACHE = "com.obnevio.voicenote.action.ACTION_CLEAR_SEARCH_CACHE";
    public static final String ACTION_EXPORT_RESOURCES = "com.obnevio.voicenote.action.EXPORT_RESOURCES";
    public static final String ACTION_UPDATE_NOTE_TAGS = "com.obnevio.voicenote.action.UPDATE_NOTE_TAGS";
    public static final String ACTION_UPDATE_NOTE_LOCATION = "com.obnevio.voicenote.action.UPDATE_NOTE_LOCATION";
    /** Sign-up and its captcha, two-step sign-in and user setup; their results are broadcast under the same actions (two-step: LOGIN_RESULT). */
    public static final String ACTION_REGISTER = "com.obnevio.voicenote.action.REGISTER";
    public static final String ACTION_GET_CAPTCHA = "com.obnevio.voicenote.action.GET_CAPTCHA";
    public static final String ACTION_COMPLETE_TWO_FACTOR = "com.obnevio.voicenote.action.COMPLETE_TWO_FACTOR";
    public static final String ACTION_SETUP_USER = "com.obnevio.voicenote.action.SETUP_USER";

    /**
     * The session of each signed-in account, by user id.
     */
    private static final Map<Integer, EvernoteSession> SESSIONS = new ConcurrentHashMap<>();
    /** The password sign-in that waits for its second factor (COMPLETE_TWO_FACTOR finishes it). */
    @Nullable
    private static volatile EvernoteSession twoFactorSession;

    // ----- sessions

    /**
     * The session of the account that the info belongs to: the one kept for it, or a new one
     * made from the account's stored token and addresses.
     */
    @NonNull
    public static EvernoteSession getSession(@Nullable Context context, @NonNull AppAccountInfo info) throws Exception {
        return getSessionForAccount(info.getAccount());
    }

    @NonNull
    public static EvernoteSession getSession2(@Nullable Context context, @NonNull AppAccountInfo info) throws Exception {
        return getSession(context, info);
    }

    @NonNull
    public static EvernoteSession getSessionClient(@Nullable Context context, @NonNull AppAccountInfo info) throws Exception {
        return getSession(context, info);
    }

    @NonNull
    public static EvernoteSession getSession(@NonNull AbstractAccount account) throws Exception {
        return getSessionForAccount(account);
    }

    @NonNull
    public static EvernoteSession getSession() throws Exception {
        return getSessionForAccount(AppLocator.accountManager().getAccount());
    }

    @NonNull
    public static EvernoteSession getClientSession(@NonNull AbstractAccount account) throws Exception {
        return getSessionForAccount(account);
    }

    @NonNull
    public static EvernoteSession getSessionForAccount(@NonNull AbstractAccount account) throws Exception {
        if (!account.isLoggedIn()) {
            throw new IllegalStateException("Account " + account.getUserId() + " is not signed in");
        }
        final int userId = account.getUserId();
        EvernoteSession session = SESSIONS.get(userId);
        if (session == null) {
            synchronized (SESSIONS) {
                session = SESSIONS.get(userId);
                if (session == null) {
                    final AppAccountInfo info = account.getSessionInfo();
                    session = new EvernoteSession(info.getServiceUrl(), account, info.getNoteStoreUrl(),
                            info.getWebPrefixUrl(), info.getWebSocketUrl(), info.getMessageStoreUrl());
                    SESSIONS.put(userId, session);
                }
            }
        }
        return session;
    }

    /**
     * Keeps the session that a sign-in made for its account.
     */
    public static void putSession(@NonNull AbstractAccount account, @NonNull EvernoteSession session) {
        SESSIONS.put(account.getUserId(), session);
    }

    /**
     * Signs in the user of a full session: the account (registered when new) takes the selected
     * service profile, the token and the addresses that getSessionForAccount reads back after a
     * restart, becomes the active one and keeps the session.
     */
    @NonNull
    public static AbstractAccount signInAccount(@NonNull EvernoteSession session) throws Exception {
        AccountManager accountManager = AppLocator.accountManager();
        final int userId = session.getUser().getId();
        final AbstractAccount known = accountManager.getAccountForId(userId);
        final AbstractAccount account = known != null ? known : accountManager.createAccount(userId);
        final AppAccountInfo info = account.getSessionInfo();
        final String host = session.getServiceUrl();
        session.userInfoUpdated(session.getUser(), info);
        // the account keeps the service profile it signed in on (the China one makes it a personal edition)
        final BootstrapProfileManager profiles = BootstrapProfileManager.getInstance();
        if (profiles.getSelectedProfile() != null) {
            BootstrapManager.setAccountBootstrapProfile(Evernote.getAppContext(), info, profiles.getSelectedProfile(),
                    profiles.getBootstrapWrapper().getServerUrl());
        }
        info.setServiceHost(host, false);
        info.setServiceUrl(schemeOf(host) + host, false);
        info.applyPrefs();
        info.setAuthToken(session.getAuthenticationToken());
        if (known == null) {
            accountManager.registerAccount(account, accountManager.buildAccountAuth(account));
        } else {
            accountManager.setActiveAccount(account);
        }
        putSession(account, session);
        return account;
    }

    /** Keeps a password sign-in that the service asked a second factor of. */
    public static void putTwoFactorSession(@NonNull EvernoteSession session) {
        twoFactorSession = session;
    }

    public static void removeSession(@NonNull AbstractAccount account) {
        SESSIONS.remove(account.getUserId());
    }

    /**
     * The scheme of the selected service's pages: a host with its own port (a service on this
     * machine) is reached over http, as the app's store clients reach it, any other over https.
     */
    @NonNull
    public static String getServiceScheme() {
        return schemeOf(BootstrapProfileManager.getInstance().getServiceHost());
    }

    @NonNull
    private static String schemeOf(@Nullable String host) {
        return host != null && host.contains(":") ? "http://" : "https://";
    }

    /**
     * The bootstrap info: which service profiles there are and where they live.
     */
    @NonNull
    public static Single<BootstrapSession.BootstrapInfo> getBootstrapInfo(@Nullable Context context, @Nullable String url,
                                                                        @Nullable AppAccountInfo info) {
        return Single.fromCallable(() -> new BootstrapSession(url, 0).getBootstrapInfo());
    }

    // ----- guids

    /**
     * The guid that a note has now: a note created here gets a new guid from the service when it
     * is first uploaded, and the old one is kept in guid_updates.
     */
    @Nullable
    public static String findUpdatedGuid(@NonNull AbstractAccount account, @Nullable String guid, int depth) {
        if (guid == null || depth > 8) {
            return guid;
        }
        try (Cursor c = account.getDatabase().getReadableDatabase().query("guid_updates", new String[]{"new_guid"},
                "old_guid=?", new String[]{guid}, null, null, "usn DESC", "1")) {
            if (c != null && c.moveToFirst()) {
                return findUpdatedGuid(account, c.getString(0), depth + 1);
            }
        } catch (Exception e) {
            LOGGER.error("findUpdatedGuid", e);
        }
        return guid;
    }

    @Nullable
    public static String resolveNoteGuid(@NonNull AbstractAccount account, @Nullable String guid, int depth) {
        return findUpdatedGuid(account, guid, depth);
    }

    @Nullable
    public static String getResourceGuid(@NonNull AbstractAccount account, @Nullable String guid, int depth) {
        return findUpdatedGuid(account, guid, depth);
    }

    // ----- new notebooks

    /**
     * The row of a new personal notebook, with a new guid: dirty, so that the next sync creates
     * it on the service. A new notebook is not published; the caller makes it offline itself when
     * asked (realtimeShare).
     */
    @NonNull
    public static ContentValues createNotebookValues(@NonNull String name, @Nullable String stack, boolean realtimeShare) {
        ContentValues values = new ContentValues();
        values.put("guid", UUID.randomUUID().toString());
        values.put("name", name);
        values.put("stack", stack);
        values.put("usn", 0);
        values.put("dirty", true);
        values.put("published", false);
        values.put("service_created", System.currentTimeMillis());
        values.put("service_updated", System.currentTimeMillis());
        return values;
    }

    /**
     * The row of a new notebook of the account's business, with a new guid, to be created on the
     * service by the next sync.
     */
    @NonNull
    public static ContentValues createBusinessNotebookValues(@NonNull String name, @Nullable String stack,
                                                             @NonNull AbstractAccount account, boolean fullSync) {
        ContentValues values = new ContentValues();
        final String guid = UUID.randomUUID().toString();
        values.put("guid", guid);
        values.put("notebook_guid", guid);
        values.put("share_name", name);
        values.put("stack", stack);
        values.put("usn", 0);
        values.put("dirty", true);
        values.put("business_id", account.getSessionInfo().getBusinessId());
        values.put("user_id", account.getUserId());
        values.put("needs_catch_up", fullSync);
        // the maker of the notebook owns it: no restrictions, as a sync stores an owner's notebook
        values.put("permissions", 0);
        return values;
    }

    // ----- intents

    /**
     * The intent that exports resources of the account to files: the resource guids, the output
     * file or directory, and whether the user is asked about a file that already exists.
     */
    @NonNull
    public static Intent buildExportIntent(@NonNull AbstractAccount account, @NonNull String[] resGuids, @Nullable String output,
                                           boolean interact, @Nullable Object resourceIds) {
        Intent intent = new Intent(ACTION_EXPORT_RESOURCES);
        AppLocator.accountManager().putAccountToIntent(intent, account);
        intent.putExtra("resource_guids", resGuids);
        intent.putExtra("output", output);
        intent.putExtra("interact", interact);
        return intent;
    }

    public static void enqueueIntent(@NonNull Intent intent) {
        enqueue(EvernoteService.class, intent);
    }

    public static void enqueueNonNullIntent(@Nullable Intent intent) {
        if (intent != null) {
            enqueueIntent(intent);
        }
    }

    /**
     * Stops syncing: the running sync ends and no new one starts until syncs are resumed.
     */
    public static void disableAndStopSync() {
        SyncService.setPaused(true);
        SyncService.cancelCurrentSync();
    }

    /**
     * Syncs the notes that an import (or expunge) changed, and resumes syncing.
     */
    public static void runImportSync(@Nullable String reason) {
        SyncService.setPaused(false);
        SyncService.requestSync(null, null, reason);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        final AbstractAccount account = AppLocator.accountManager().getAccountOrDefault(intent);
        LOGGER.debug("onHandleWork - " + action + " for " + account.getUserId(), null);
        switch (action) {
            case ACTION_LOG_OUT:
                logOut(account);
                break;
            case ACTION_GET_BOOTSTRAP_INFO:
                getBootstrapInfo(this, null, account.getSessionInfo()).blockingGet();
                break;
            case ACTION_SAVE_STACK:
                saveStack(account, intent.getStringExtra("old_stack"), intent.getStringExtra("new_stack"));
                break;
            case ACTION_SAVE_NOTEBOOK:
                saveNotebook(account, intent);
                break;
            case ACTION_START_SEARCH_INDEXING:
                SearchIndexer.INSTANCE.startSearchIndex(intent.getBooleanExtra("EXTRA_DELAY", false),
                        intent.getBooleanExtra("EXTRA_FORCED_RUN", false));
                break;
            case ACTION_STOP_SEARCH_INDEXING:
                SearchIndexer.INSTANCE.stopSearchIndex();
                break;
            case ACTION_PAUSE_SEARCH_INDEXING:
                SearchIndexer.INSTANCE.pauseSearchIndexThread();
                break;
            case ACTION_RESUME_SEARCH_INDEXING:
                SearchIndexer.INSTANCE.resumeSearchIndexThread(this);
                break;
            case ACTION_CLEAR_SEARCH_CACHE:
                SearchIndexer.INSTANCE.clearSearchIndex(account);
                break;
            case ACTION_UPDATE_NOTE_TAGS:
                updateNoteTags(account, intent.getStringExtra("guid"), intent.getStringArrayListExtra("old_tag_list"),
                        intent.getStringArrayListExtra("new_tag_list"), intent.getStringExtra("linked_notebook_guid"));
                break;
            case ACTION_UPDATE_NOTE_LOCATION:
                updateNoteLocation(account, intent);
                break;
            case "com.obnevio.voicenote.action.REAUTHENTICATE_FOR_EXPUNGE_USER":
                reauthenticateForExpunge(intent);
                break;
            case ACTION_REGISTER:
                BroadcastUtils.sendEvernoteBroadcast(this, register(this, intent));
                break;
            case ACTION_GET_CAPTCHA:
                BroadcastUtils.sendEvernoteBroadcast(this, getCaptcha(intent.getStringExtra("captcha_url")));
                break;
            case ACTION_COMPLETE_TWO_FACTOR:
                BroadcastUtils.sendEvernoteBroadcast(this, completeTwoFactor(this, intent.getStringExtra("two_factor_code")));
                break;
            case ACTION_SETUP_USER:
                BroadcastUtils.sendEvernoteBroadcast(this, setupUser(account, intent.getStringExtra("password")));
                break;
            case ACTION_EXPORT_RESOURCES:
                exportResources(account, intent.getStringArrayExtra("resource_guids"), intent.getStringExtra("output"));
                break;
            default:
                LOGGER.info("onHandleWork - not handled here: " + action, null);
                break;
        }
    }

    /**
     * Checks the password of the account to delete at the sign-in service: the session tells the
     * signed-in user (EXPUNGE_USER_AUTH); a sign-in that fails tells its error the same way.
     */
    private static void reauthenticateForExpunge(@NonNull Intent intent) {
        try {
            new EvernoteSession(new EvernoteSession.AuthExtras(intent), BootstrapProfileManager.getInstance().getServiceHost(),
                    EvernoteSession.getConsumerKey(), EvernoteSession.getConsumerSecret(), true);
        } catch (Exception e) {
            Intent failed = new Intent("com.obnevio.voicenote.action.EXPUNGE_USER_AUTH");
            failed.putExtra("error", e.getMessage());
            BroadcastUtils.sendEvernoteBroadcast(Evernote.getAppContext(), failed);
        }
    }

    /**
     * Sends the sign-up form (the fields that the page put in the intent) to the registration URL.
     * The result has "status" 1 once the account exists, else 0 and the "error" to show: a
     * refused captcha shows as the invalid captcha text, which the captcha page looks for.
     */
    @NonNull
    private static Intent register(@NonNull Context context, @NonNull Intent intent) {
        final Intent result = new Intent(ACTION_REGISTER);
        final FormBody.Builder form = new FormBody.Builder();
        for (String field : new String[]{"email", "username", "password", "captcha", "mobile", "otp"}) {
            final String value = intent.getStringExtra(field);
            // an email sign-up signs in with its email; the service makes the username itself
            final boolean emailAsUsername = "username".equals(field) && TextUtils.equals(value, intent.getStringExtra("email"));
            if (!TextUtils.isEmpty(value) && !emailAsUsername) {
                form.add(field, value);
            }
        }
        try {
            final JSONObject reply = RequestUtil.requestJson(EInkGlHelper.buildRequest(intent.getStringExtra("register_url"))
                    .post(form.build()).build());
            if (reply.optBoolean("success")) {
                result.putExtra("status", 1);
                return result;
            }
            final String field = reply.optString("parameter");
            result.putExtra("error", context.getString("captcha".equals(field) ? R.string.invalid_captcha
                    : "email".equals(field) ? R.string.invalid_email
                    : "password".equals(field) ? R.string.invalid_password
                    : "username".equals(field) ? R.string.invalid_username : R.string.unknown_error));
        } catch (Exception e) {
            LOGGER.error("register", e);
            result.putExtra("error", context.getString(R.string.network_is_unreachable));
        }
        result.putExtra("status", 0);
        return result;
    }

    /** The captcha image at the URL: "status" 1 with its bytes in "captcha", else 0 and an "error". */
    @NonNull
    private static Intent getCaptcha(@Nullable String url) {
        final Intent result = new Intent(ACTION_GET_CAPTCHA);
        try (Response response = AppLocator.httpClient().newCall(EInkGlHelper.buildRequest(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP Response code: " + response.code());
            }
            result.putExtra("captcha", response.body().bytes());
            result.putExtra("status", 1);
        } catch (Exception e) {
            LOGGER.error("getCaptcha", e);
            result.putExtra("status", 0);
            result.putExtra("error", Evernote.getAppContext().getString(R.string.network_is_unreachable));
        }
        return result;
    }

    /**
     * Finishes the waiting password sign-in with the code that the user was sent; the result is
     * the sign-in's: "status" 1 with the signed-in account, else 0 and the "error" to show.
     */
    @NonNull
    private static Intent completeTwoFactor(@NonNull Context context, @Nullable String code) {
        final Intent result = new Intent("com.obnevio.voicenote.action.LOGIN_RESULT");
        final EvernoteSession session = twoFactorSession;
        try {
            if (session == null || session.isTwoFactorAuthTokenExpired()) {
                throw new IllegalStateException(context.getString(R.string.two_factor_time_out_text));
            }
            session.completeTwoFactor(code);
            twoFactorSession = null;
            result.putExtra("status", 1);
            AppLocator.accountManager().putAccountToIntent(result, signInAccount(session));
        } catch (Exception e) {
            LOGGER.error("completeTwoFactor", e);
            result.putExtra("status", 0);
            String message = e.getMessage();
            if (e instanceof com.evernote.edam.error.AppFeedbackInfo
                    && ((com.evernote.edam.error.AppFeedbackInfo) e).getErrorCode() == com.evernote.edam.error.EdamErrorCode.INVALID_AUTH) {
                // the service refused the code, as the password sign-in words a refused credential
                message = context.getString(R.string.two_factor_invalid_code);
            }
            result.putExtra("error", TextUtils.isEmpty(message) ? context.getString(R.string.sign_in_issue) : message);
        }
        return result;
    }

    /**
     * Sets the password of an account that has none at its set-password page; while it runs the
     * account is marked as in setup. The result has "status" 1 once set, else 0 and the service's
     * "errorCodes".
     */
    @NonNull
    private static Intent setupUser(@NonNull AbstractAccount account, @Nullable String password) {
        final Intent result = new Intent(ACTION_SETUP_USER);
        final AppAccountInfo info = account.getSessionInfo();
        info.setUserSetupInProgress(true);
        try {
            final JSONObject reply = RequestUtil.requestJson(EInkGlHelper.buildAuthRequest(info.getOneClickPasswordUrl(), info.getAuthToken())
                    .post(new FormBody.Builder().add("password", password == null ? "" : password).build()).build());
            final boolean set = reply.optBoolean("success");
            info.setSetupResult(set);
            result.putExtra("status", set ? 1 : 0);
            if (!set) {
                result.putExtra("errorCodes", new String[]{reply.optString("errorCode")});
            }
        } catch (Exception e) {
            LOGGER.error("setupUser", e);
            result.putExtra("status", 0);
        }
        info.setUserSetupInProgress(false);
        AppLocator.accountManager().putAccountToIntent(result, account);
        return result;
    }

    /** Gives a note the place (position and address) of the intent, for the next sync. */
    private static void updateNoteLocation(@NonNull AbstractAccount account, @NonNull Intent intent) {
        final Position position = intent.getParcelableExtra("position");
        final Address address = intent.getParcelableExtra("address");
        final boolean linked = intent.getBooleanExtra("is_linked", false);
        final ContentValues values = new ContentValues();
        (position != null ? position : Position.UNSET).writeToValues(values, true);
        (address != null ? address : Address.EMPTY).writeToValues(values, true);
        values.put("dirty", true);
        account.getSyncStateProvider().update(linked ? NoteProviderUris.LinkedNotes.linkedNotes : NoteProviderUris.Notes.notes,
                values, "guid=?", new String[]{intent.getStringExtra("guid")});
    }

    /** Saves the resources' files to the output directory (the device's downloads when none is given) and says how it went. */
    private void exportResources(@NonNull AbstractAccount account, @Nullable String[] resGuids, @Nullable String output) {
        final String directory = output != null ? output
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        boolean exported = resGuids != null && resGuids.length > 0;
        for (String guid : resGuids == null ? new String[0] : resGuids) {
            final Uri data = NoteProviderUris.Resources.resources.buildUpon().appendPath(guid).appendPath("data").build();
            exported &= FileUtils2.exportAttachment(account, this, data.toString(), false, directory) != null;
        }
        ToastUtils.showToast(exported ? R.string.export_success : R.string.export_failed, 0);
    }

    /**
     * Signs the account out: its session is dropped, the account and its data are removed, and
     * listeners are told.
     */
    private void logOut(@NonNull AbstractAccount account) {
        if (account.getUserId() <= 0) {
            return;
        }
        final int userId = account.getUserId();
        removeSession(account);
        AppLocator.accountManager().removeAccount(userId, true);
        Intent done = new Intent(ACTION_LOGOUT_DONE);
        done.putExtra("userid", userId);
        BroadcastUtils.sendEvernoteBroadcast(Evernote.getAppContext(), done);
    }

    /**
     * Renames a stack: every notebook in the old stack moves to the new one, and is synced.
     */
    private void saveStack(@NonNull AbstractAccount account, @Nullable String oldStack, @Nullable String newStack) {
        if (TextUtils.isEmpty(oldStack)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("stack", newStack);
        values.put("dirty", true);
        account.getSyncStateProvider().update(NoteProviderUris.Notebooks.notebooks, values, "stack=?", new String[]{oldStack});
        values.remove("dirty");
        values.put("stack_dirty", true);
        account.getSyncStateProvider().update(NoteProviderUris.LinkedNotebooks.linkedNotebooks, values, "stack=?", new String[]{oldStack});
        SyncService.requestSync(account);
    }

    /**
     * Saves a notebook from the notebook dialogs: with no guid a new notebook of that name (a
     * business one in the workspace, if asked) is created, else the notebook is renamed or moved to
     * the stack; either is marked for the next sync.
     */
    private void saveNotebook(@NonNull AbstractAccount account, @NonNull Intent intent) {
        final String guid = intent.getStringExtra("guid");
        final String name = intent.getStringExtra("name");
        final String stack = intent.getStringExtra("stack");
        final String workspace = intent.getStringExtra("workspace");
        final boolean offline = intent.getBooleanExtra("offline", false);
        final NotebookManager notebooks = new NotebookManager(account);
        try {
            if (guid != null) {
                notebooks.updateNotebook(guid, name, stack, intent.getBooleanExtra("is_linked", false), workspace).blockingGet();
            } else if (intent.getBooleanExtra("is_business", false)) {
                notebooks.createBusinessNotebook(name, stack, offline, workspace, false).blockingGet();
            } else {
                notebooks.createNotebook(name, stack, offline).blockingGet();
            }
        } catch (RuntimeException e) {
            LOGGER.error("saveNotebook - could not save " + name, e);
        }
    }

    /**
     * Gives a note the tags of the new list, by name, in place of the old list's: a name that no tag
     * has yet becomes a new tag, and the note is marked for the next sync.
     */
    private void updateNoteTags(@NonNull AbstractAccount account, @Nullable String noteGuid, @Nullable List<String> oldTags,
                                @Nullable List<String> newTags, @Nullable String linkedNotebookGuid) {
        if (noteGuid == null) {
            return;
        }
        final boolean linked = linkedNotebookGuid != null;
        final List<String> before = oldTags == null ? Collections.<String>emptyList() : oldTags;
        final List<String> after = newTags == null ? Collections.<String>emptyList() : newTags;
        final Uri noteTags = linked ? NoteProviderUris.LinkedNoteTags.linkedNoteTags : NoteProviderUris.NoteTags.noteTags;
        for (String name : after) {
            if (!before.contains(name)) {
                ContentValues row = new ContentValues();
                row.put("note_guid", noteGuid);
                row.put("tag_guid", findOrAddTag(account, name, linkedNotebookGuid, true));
                if (linked) {
                    row.put("linked_notebook_guid", linkedNotebookGuid);
                }
                account.getSyncStateProvider().insert(noteTags, row);
            }
        }
        for (String name : before) {
            String tagGuid = after.contains(name) ? null : findOrAddTag(account, name, linkedNotebookGuid, false);
            if (tagGuid != null) {
                account.getNoteProvider().delete(noteTags, "note_guid=? AND tag_guid=?", new String[]{noteGuid, tagGuid});
            }
        }
        ContentValues dirty = new ContentValues();
        dirty.put("dirty", true);
        account.getSyncStateProvider().update(linked ? NoteProviderUris.LinkedNotes.linkedNotes : NoteProviderUris.Notes.notes,
                dirty, "guid=?", new String[]{noteGuid});
    }

    /** The guid of the tag with this name (in the linked notebook, if one is given), or of a new one when add is set. */
    @Nullable
    private static String findOrAddTag(@NonNull AbstractAccount account, @NonNull String name, @Nullable String linkedNotebookGuid,
                                       boolean add) {
        final Uri tags = linkedNotebookGuid == null ? NoteProviderUris.Tags.tags : NoteProviderUris.LinkedTags.linkedTags;
        final String selection = linkedNotebookGuid == null ? "name=? COLLATE NOCASE" : "name=? COLLATE NOCASE AND linked_notebook_guid=?";
        final String[] args = linkedNotebookGuid == null ? new String[]{name} : new String[]{name, linkedNotebookGuid};
        try (Cursor c = account.getNotebookProvider().query(tags, new String[]{"guid"}, selection, args, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        }
        if (!add) {
            return null;
        }
        ContentValues tag = new ContentValues();
        tag.put("guid", UUID.randomUUID().toString());
        tag.put("name", name);
        tag.put("usn", 0);
        tag.put("dirty", true);
        if (linkedNotebookGuid != null) {
            tag.put("linked_notebook_guid", linkedNotebookGuid);
        }
        account.getSyncStateProvider().insert(tags, tag);
        return tag.getAsString("guid");
    }
}
