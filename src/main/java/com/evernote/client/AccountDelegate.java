package com.evernote.client;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.evernote.billing.BillingUtil;
import com.evernote.client.download.SyncSettings;
import com.evernote.notelock.NoteLockManager;
import com.evernote.messaging.MessageThreadInfoSource;
import com.evernote.messaging.recipient.RecipientCacheHelper;
import com.evernote.provider.DeleteHelper;
import com.evernote.provider.FileHelper;
import com.evernote.provider.NoteQueryHelper;
import com.evernote.provider.SearchHelper;
import com.evernote.provider.SharingUtil;
import com.evernote.provider.WriteHelper;
import com.evernote.ui.avatar.AvatarImageFetcher;
import com.evernote.ui.helper.NoteHelper;
import com.evernote.util.AvatarStore;
import com.evernote.util.ShortcutUtil;
import com.evernote.workspace.WorkspaceService;
import com.evernote.workspace.store.WorkspaceStore;

import java.io.IOException;

/**
 * A delegate implementation of {@link AbstractAccount} that forwards everything to a wrapped account.
 */
final class AccountDelegate extends BaseAccount {
    /**
     * Every create method returns the wrapped account's existing object, so both accounts share
     * the same database, preferences and helpers rather than each getting its own copy.
     */
    private final AbstractAccount account;
    /**
     * Create a new instance
     *
     * @param account       the account being wrapped by this class
     * @param logoutPending whether this account has been marked for logout
     */
    AccountDelegate(@NonNull AbstractAccount account, boolean logoutPending) {
        // The session info is taken from the wrapped account, which means the user id passed to
        // the base class is that account's own id.
        super(account.getSessionInfo(), logoutPending);
        this.account = account;
    }

    @Override
    @NonNull
    protected AppAccountInfo createSessionInfo() {
        return account.getSessionInfo();
    }

    @Override
    protected AccountSettings createSession() {
        return account.getSession();
    }

    @Override
    protected AvatarImageFetcher createAvatarImageFetcher() {
        return account.getAvatarImageFetcher();
    }

    @Override
    protected BillingUtil createBillingUtil() {
        return account.getBillingUtil();
    }

    @Override
    @NonNull
    protected SQLiteOpenHelper createDatabase() throws IOException {
        // This returns the wrapped account's open database instead of opening a second helper for
        // the same user.
        return account.getDatabase();
    }

    @Override
    protected SyncSettings createSyncSettings() {
        return account.getSyncSettings();
    }

    @Override
    protected MessageThreadInfoSource createMessagingProvider() {
        return account.getMessagingProvider();
    }

    @Override
    protected AvatarStore createAvatarStore() {
        return account.getAvatarStore();
    }

    @Override
    protected NoteShareClient createNoteShareClient() {
        return account.getNoteShareClient();
    }

    @Override
    protected WorkspaceStore createWorkspaceStore() {
        return account.getWorkspaceStore();
    }

    @Override
    protected WorkspaceService createWorkspaceService() {
        return account.getWorkspaceService();
    }

    @Override
    @NonNull
    protected DeleteHelper createDeleteHelper() {
        return account.getDeleteHelper();
    }

    @Override
    @NonNull
    protected FileHelper createFileHelper() {
        return account.getFileHelper();
    }

    @Override
    @NonNull
    protected NoteLockManager createNoteLockManager() {
        return account.getNoteLockManager();
    }

    @Override
    @NonNull
    protected NoteHelper createNoteHelper() {
        return account.getNoteHelper();
    }

    @Override
    @NonNull
    protected NoteQueryHelper createNoteQueryHelper() {
        return account.getNoteQueryHelper();
    }

    @Override
    @NonNull
    protected RecipientCacheHelper createRecipientCacheHelper() {
        return account.getRecipientCacheHelper();
    }

    @Override
    @NonNull
    protected SearchHelper createSearchHelper() {
        return account.getSearchHelper();
    }

    @Override
    @NonNull
    protected SharingUtil createSharingUtil() {
        return account.getSharingUtil();
    }

    @Override
    protected ShortcutUtil createShortcutUtil() {
        return account.getShortcutUtil();
    }

    @Override
    @NonNull
    protected WriteHelper createWriteHelper() {
        return account.getWriteHelper();
    }

    @Override
    @NonNull
    protected SharedPreferences getPreferences() {
        // Preferences resolve to the wrapped account's store, so any write made through the
        // delegate is visible to the wrapped account as well.
        return account.getPreferences();
    }

    @Override
    public void invalidate() {
        // Invalidation is forwarded, so invalidating the delegate also invalidates the account it
        // wraps.
        account.invalidate();
    }
}
