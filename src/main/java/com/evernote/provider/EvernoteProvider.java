package com.evernote.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.util.AppLocator;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The content provider of the app's notes, notebooks, tags, resources and their other tables
 * (authority com.obnevio.voicenote.yinxiangprovider). Each call goes to the helpers of the current
 * account: queries to its query helper, inserts and updates to its write helper, deletes to its
 * delete helper and files to its file helper.
 */
public class EvernoteProvider extends ContentProvider {
    public static final TaggedLogger LOG = TaggedLogger.forClass(EvernoteProvider.class);

    /**
     * Remote notebooks that are joined to a notebook here.
     */
    public static final String BASE_SELECTION = "remote_notebooks.notebook_guid IS NOT NULL";

    /**
     * Remote notebooks that belong to a business.
     */
    public static final String BUSINESS_NOTEBOOK_SELECTION = "remote_notebooks.business_id IS NOT NULL";

    /**
     * URIs that this app hands to other apps (to view an attachment, or to open a note from a
     * notification); other apps may read only these.
     */
    private static final Set<String> GRANTED_URIS = Collections.synchronizedSet(new HashSet<String>());

    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    private static AbstractAccount account() {
        AbstractAccount account = AppLocator.accountManager().getAccount();
        if (account == null || !account.isOpen()) {
            LOG.warn("no open account", null);
            return null;
        }
        return account;
    }

    /**
     * The account that a URI names (content://authority/user/&lt;id&gt;/..., as
     * NoteProviderUris.userUriBuilder makes it), else the current one.
     */
    @Nullable
    private static AbstractAccount account(@NonNull Uri uri) {
        int userId = NoteProviderUris.parseUserId(uri);
        return userId == -1 ? account() : AppLocator.accountManager().getAccountForId(userId);
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        checkAccess(getContext(), uri, "r");
        AbstractAccount account = account(uri);
        uri = NoteProviderUris.stripUserId(uri);
        return account == null ? null : account.getNotebookProvider().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // a note's resource (.../notes/<guid>/resources/<hash>, as the editor's page asks for it): its row's mime type
        if (uri.getPath() == null || !uri.getPath().matches(".*notes/[^/]+/resources/[^/]+")) {
            return null;
        }
        try (Cursor row = query(uri, new String[]{"mime"}, null, null, null)) {
            return row != null && row.moveToFirst() ? row.getString(0) : null;
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        checkAccess(getContext(), uri, "w");
        AbstractAccount account = account(uri);
        uri = NoteProviderUris.stripUserId(uri);
        return account == null ? null : account.getSyncStateProvider().insert(uri, values);
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        checkAccess(getContext(), uri, "w");
        AbstractAccount account = account(uri);
        uri = NoteProviderUris.stripUserId(uri);
        return account == null ? 0 : account.getSyncStateProvider().bulkInsert(uri, values);
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        checkAccess(getContext(), uri, "w");
        AbstractAccount account = account(uri);
        uri = NoteProviderUris.stripUserId(uri);
        return account == null ? 0 : account.getSyncStateProvider().update(uri, values, selection, selectionArgs);
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        checkAccess(getContext(), uri, "w");
        AbstractAccount account = account(uri);
        uri = NoteProviderUris.stripUserId(uri);
        return account == null ? 0 : account.getNoteProvider().delete(uri, selection, selectionArgs);
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        checkAccess(getContext(), uri, mode);
        AbstractAccount account = account(uri);
        uri = NoteProviderUris.stripUserId(uri);
        if (account == null) {
            throw new FileNotFoundException("No account for " + uri);
        }
        String path = account.getLinkedNoteProvider().getFileForUri(uri, mode);
        if (path == null) {
            throw new FileNotFoundException("No file for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * The value of the preference that the URI names (preference/&lt;key&gt;) for the current
     * account, as a one-row cursor.
     */
    @Nullable
    public static Cursor queryPreference(@NonNull Uri uri) {
        AbstractAccount account = account();
        return account == null ? null : account.getNotebookProvider().query(uri, null, null, null, null);
    }

    /**
     * Lets other apps read the URI, as when it is handed to a viewer.
     */
    public static void grantUriAccess(@NonNull Uri uri) {
        GRANTED_URIS.add(uri.toString());
    }

    /**
     * Readies a URI that another app will open: it may be read from then on.
     */
    public static void prepareUri(@NonNull Uri uri) {
        grantUriAccess(uri);
    }

    /**
     * Calls from this app may do anything; other apps may only read the URIs granted to them.
     *
     * @throws SecurityException for any other call
     */
    public static void checkAccess(@Nullable Context context, @NonNull Uri uri, @NonNull String mode) {
        final int uid = Binder.getCallingUid();
        if (uid == Process.myUid()) {
            return;
        }
        if ("r".equals(mode) && GRANTED_URIS.contains(uri.toString())) {
            return;
        }
        throw new SecurityException("Uid " + uid + " may not access " + uri);
    }

    /**
     * The caller of a widget's list factory: this app, the system, or an app widget host.
     *
     * @throws SecurityException for any other caller
     */
    public static void checkCallerUid(int uid) {
        if (uid == Process.myUid() || uid == Process.SYSTEM_UID) {
            return;
        }
        Context context = com.evernote.Evernote.getAppContext();
        PackageManager pm = context.getPackageManager();
        String[] packages = pm.getPackagesForUid(uid);
        if (packages != null) {
            for (String pkg : packages) {
                if (pm.checkPermission(android.Manifest.permission.BIND_APPWIDGET, pkg) == PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
        }
        throw new SecurityException("Uid " + uid + " may not read the widget's notes");
    }
}
