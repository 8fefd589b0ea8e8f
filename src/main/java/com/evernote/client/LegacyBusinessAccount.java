/*
 * Wraps an existing account and answers each create hook by returning the object from the wrapped
 * account's matching getter. The wrapper and the wrapped account therefore share one database, one
 * set of preferences, one session info and one set of helpers. The logout-pending flag given to
 * the constructor is the only value chosen per wrapper. Invalidation is forwarded to the wrapped
 * account instead of being handled here.
 */
package com.evernote.client;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.evernote.billing.BillingUtil;
import com.evernote.notelock.NoteLockManager;
import com.evernote.messaging.MessageThreadInfoSource;
import com.evernote.messaging.recipient.RecipientCacheHelper;
import com.evernote.provider.DeleteHelper;
import com.evernote.provider.FileHelper;
import com.evernote.provider.NoteQueryHelper;
import com.evernote.provider.SearchHelper;
import com.evernote.provider.WriteHelper;
import com.evernote.ui.avatar.AvatarImageFetcher;
import com.evernote.ui.helper.NoteHelper;
import com.evernote.util.SessionTracker;
import com.evernote.util.ShortcutUtil;
import com.evernote.workspace.UsnStateOperations;
import com.evernote.workspace.WorkspaceService;

import java.io.IOException;

/**
 * A delegate implementation of {@link AbstractAccount} that forwards everything to a wrapped account.
 * The account manager keeps one for a legacy business member, under the negated user id.
 */
final class LegacyBusinessAccount extends BaseAccount {
    private final AbstractAccount account;
    /**
     * Create a new instance
     *
     * @param account       the account being wrapped by this class
     * @param logoutPending whether this account has been marked for logout
     */
    LegacyBusinessAccount(@NonNull AbstractAccount account, boolean logoutPending) {
        // The wrapped account's session info goes to BaseAccount, which takes its account id from
        // it. The last super argument stays true.
        super(account.getSessionInfo(), logoutPending);
        this.account = account;
    }

    @Override
    @NonNull
    protected AppAccountInfo createSessionInfo() {
        // Reads getSessionInfo on each call instead of returning the object BaseAccount stored at
        // construction.
        return account.getSessionInfo();
    }

    @Override
    protected AccountSettings createAccountSettings() {
        // This hook and the ones below call the wrapped account's getter instead of constructing a
        // new instance.
        return account.getAccountSettings();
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
        // Returns the wrapped account's own database helper, so reads and writes through either
        // object use the same store.
        return account.getDatabase();
    }

    @Override
    protected MessageThreadInfoSource createMessagingProvider() {
        return account.getMessagingProvider();
    }

    @Override
    protected SessionTracker createAvatarStore() {
        return account.getAvatarStore();
    }

    @Override
    protected NoteShareClient createSyncHelper() {
        return account.getSyncHelper();
    }

    @Override
    protected UsnStateOperations createWorkspaceStore() {
        return account.getWorkspaceStore();
    }

    @Override
    protected WorkspaceService createSpaceStore() {
        return account.getSpaceStore();
    }

    @Override
    @NonNull
    protected DeleteHelper createNoteProvider() {
        return account.getNoteProvider();
    }

    @Override
    @NonNull
    protected FileHelper createLinkedNoteProvider() {
        return account.getLinkedNoteProvider();
    }

    @Override
    @NonNull
    protected NoteLockManager createNoteLockManager() {
        return account.getNoteLockManager();
    }

    @Override
    @NonNull
    protected NoteHelper createHelperStore() {
        // The helper-store hook is answered by getNoteHelper, the getter whose type matches the
        // declared NoteHelper.
        return account.getNoteHelper();
    }

    @Override
    @NonNull
    protected NoteQueryHelper createNotebookProvider() {
        return account.getNotebookProvider();
    }

    @Override
    @NonNull
    protected RecipientCacheHelper createRecipientStore() {
        return account.getRecipientStore();
    }

    @Override
    @NonNull
    protected SearchHelper createTagProvider() {
        // The tag-provider hook is answered by the wrapped account's search helper, matching the
        // declared SearchHelper type.
        return account.getSearchHelper();
    }

    @Override
    protected ShortcutUtil createShortcutUtil() {
        return account.getShortcutUtil();
    }

    @Override
    @NonNull
    protected WriteHelper createSyncStateProvider() {
        return account.getSyncStateProvider();
    }

    @Override
    @NonNull
    protected SharedPreferences getPreferences() {
        // Returns the wrapped account's preferences, not the per-user-id file that
        // BaseAccount.getPreferences would open.
        return account.getPreferences();
    }

    @Override
    public void invalidate() {
        // Only the wrapped account is invalidated. The superclass invalidate is not called, so
        // state held by the wrapper alone is left as it is.
        account.invalidate();
    }
}
