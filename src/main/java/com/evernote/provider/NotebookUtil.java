/*
 * Handles notebook work for one account: reading and updating the notebooks, remote_notebooks
 * (linked and business notebooks), notes, shortcuts and sharing tables; building intents that open
 * a notebook's note list; and building the delete-notebook dialog. forAccount picks the
 * implementation. An open account gets a new LocalNotebookUtil bound to that account's database,
 * content providers and session, and any other account gets the shared NO_OP object, which writes
 * nothing and returns placeholder results such as null, false, 0 or empty streams. The
 * non-abstract base methods are either other names for abstract members or small defaults that
 * LocalNotebookUtil overrides. LocalNotebookUtil serialises per-guid counter writes with
 * AccountUpdateGuids locks and keeps a per-instance LRU cache of share-count Singles.
 */
package com.evernote.provider;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AlertDialog;

import com.evernote.Evernote;
import com.evernote.android.room.types.NoteType;
import com.evernote.android.room.notebook.NotebookPrivilege;
import com.evernote.android.room.notebook.NotificationMode;
import com.evernote.breadcrumbs.BreadcrumbStore;
import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.LinkedNotebookRecord;
import com.evernote.client.SyncEvent;
import com.evernote.client.SyncService;
import com.evernote.client.UserProfileCache;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.database.type.RemoteNotebook;
import com.evernote.thrift.notestore.InvitationShareRelationship;
import com.evernote.sharing2.MemberShareRelationship;
import com.evernote.sharing2.SearchHint;
import com.evernote.account.Contact;
import com.evernote.account.ContactType;
import com.evernote.account.IdentityType;
import com.evernote.account.Notebook;
import com.evernote.account.SharedNotebook;
import com.evernote.account.UserIdentity;
import com.evernote.errors.NotWritableException;
import com.evernote.model.NotebookModel;
import com.evernote.model.NotebookModelFactory;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.sync.query.CursorConverter;
import com.evernote.sync.query.Optional;
import com.evernote.sync.query.QueryResult;
import com.evernote.sync.query.filter.QueryFilter;
import com.evernote.sync.query.filter.QueryFilters;
import com.evernote.shared.rx.RxTransformers;
import com.evernote.shared.rx.function.PriorityFunction;
import com.evernote.render.DbSchedulers;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.avatar.Avatar;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.ui.helper.IntentBuilder;
import com.evernote.ui.helper.NoteListCursorAdapter;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.ui.notebook.NotebookQuery;
import com.evernote.ui.notebook.NotebookSyncSession;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.bezier.ClientUtils;
import com.evernote.util.AccountUpdateGuids;
import com.evernote.util.AppLocator;
import com.evernote.util.DialogHelper;
import com.evernote.util.StringHelper;
import com.evernote.util.StringUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.voicenote.R;

import app.util.BroadcastUtils;


import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;
import java.util.regex.Pattern;

/**
 * NotebookUtil is a centralized place for handling application-side concerns in notebook management.
 */
public abstract class NotebookUtil {

    /**
     * Shared by the base class, NO_OP and LocalNotebookUtil, so every message carries the same
     * tag, which is the class's simple name.
     */
    protected static final TaggedLogger LOGGER = new TaggedLogger(NotebookUtil.class.getSimpleName(), null);

    /**
     * Matches one character of Unicode class Cc (control), Zl (line separator) or Zp (paragraph
     * separator). resolveNotebookName replaces each match with a space when a name was rejected as
     * NAME_INVALID. The name pattern in validateAndCreateNotebook rejects the same classes inside
     * a name.
     */
    private static final Pattern CONTROL_CHARS_PATTERN = Pattern.compile("[\\p{Cc}\\p{Zl}\\p{Zp}]");

    /**
     * Produced by getNotebookSharedStatus. NONE covers a null guid, a missing row or a failed
     * query. WORLD means the published column is above 0. SHARED means shared_notebook_ids is
     * non-empty. PRIVATE means a stored notebook with neither.
     */
    public enum SharedStatus {
        NONE,
        PRIVATE,
        WORLD,
        SHARED;
    }

    /**
     * Immutable snapshot of one linked-notebook row. findNotebookRecord builds it from a cursor
     * whose projection is COLUMNS, and getNotebookRecord and getBusinessNotebook return it.
     */
    public static class NotebookRecord {
        /**
         * Projection used by findNotebookRecord. The trailing numbers are the cursor indexes that
         * method reads, so adding or reordering names here also means changing its getInt and
         * getString positions.
         */
        protected static final String[] COLUMNS = {
                "share_name", // 0
                "guid", // 1
                "user_name", // 2
                "sync_mode", // 3
                "permissions", // 4
                "linked_update_count", // 5
                "notebook_guid", // 6
                "dirty", // 7
                "business_id", // 8
                "subscription_settings", // 9
                "rowid", //10
                "contact", // 11
                "shard_id", // 12
                "share_key"}; // 13

        final public String shareName;
        final public String guid;
        /**
         * Holds the contact column when that is non-empty, otherwise user_name, as
         * findNotebookRecord chooses.
         */
        final public String userName;
        /**
         * Not null when built by findNotebookRecord, because a sync_mode integer unknown to
         * NotebookPrivilege is replaced by NotebookPrivilege.NONE.
         */
        final public @NonNull
        NotebookPrivilege syncMode;
        /**
         * Restrictions decoded from the integer permissions column by
         * DbSchedulers.fromPermissions.
         */
        final public Notebook permissions;
        final public String notebookGuid;
        /**
         * True when the stored dirty integer is non-zero.
         */
        final public boolean dirty;
        final public int businessId;
        /**
         * Like syncMode, an unknown subscription_settings integer is replaced by
         * NotificationMode.NONE.
         */
        final public @NonNull
        NotificationMode subscriptionSettings;
        /**
         * SQLite rowid of the linked-notebook row, read from the rowid column.
         */
        final public int rowId;
        final public String shardId;
        final public String shareKey;

        public NotebookRecord(String shareName, String guid, int usn, boolean active,
                              String userName, @NonNull NotebookPrivilege syncMode, Notebook permissions,
                              int linkedUpdateCount, String notebookGuid,
                              boolean dirty, int businessId, @NonNull NotificationMode subscriptionSettings,
                              int rowId, String shardId, String shareKey) {
            this.shareName = shareName;
            this.guid = guid;
            this.userName = userName;
            this.syncMode = syncMode;
            this.permissions = permissions;
            this.notebookGuid = notebookGuid;
            this.dirty = dirty;
            this.businessId = businessId;
            this.subscriptionSettings = subscriptionSettings;
            this.rowId = rowId;
            this.shardId = shardId;
            this.shareKey = shareKey;
        }
    }

    /**
     * Filled by getBusinessNotebookInfo. isBusiness is true only when the row's business_id is
     * non-zero and equals the account's business id. notebook holds the restrictions loaded
     * through NotePermissions.
     */
    public static class BusinessNotebookInfo {
        public Notebook notebook;
        public boolean isBusiness;
    }

    public enum NotebookType {
        PERSONAL,
        LINKED,
        BUSINESS;
    }

    /**
     * Outcome of validateAndCreateNotebook and createUniqueNotebook. On success error is null and
     * guid and intent are set; on rejection only error is set. name is filled only by
     * createUniqueNotebook, and only when it had to resolve a new name.
     */
    public static class NameCheckResult {
        public String guid;
        public String name;
        public NameError error;
        public Intent intent;

        /**
         * validateAndCreateNotebook tests these in order: empty, longer than 100 characters,
         * failing the name pattern, already used (personal notebooks only). resolveNotebookName
         * turns each one into a new candidate name.
         */
        public enum NameError {
            NAME_EMPTY,
            NAME_LONG,
            NAME_INVALID,
            NAME_EXISTS;
        }
    }

    /**
     * Filled by getNotebookDirtyInfo from a notebooks row: rowid, name and dirty (non-zero as
     * true), with guid copied from the argument.
     */
    public static class NotebookDirtyInfo {
        public String name;
        public String guid;
        public boolean dirty;
        public int rowId;
    }

    /**
     * Shared fallback that forAccount hands out for accounts that are not open. Its overrides
     * write nothing. Apart from observeDuplicateNotebooks they log a warning, then return a
     * placeholder, mostly null, false, 0 or an empty stream or collection. Callers reaching these
     * members through forAccount must therefore cope with null from members that can return it.
     */
    private static final NotebookUtil NO_OP = new NotebookUtil() {
        @Override
        public NotebookQuery.QueryResult queryNotebookPage(String selections, int sort) throws Exception {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public boolean checkWritable(String notebookGuid) throws NotWritableException {
            LOGGER.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public NotebookQuery.QueryResult queryNotebookPageFiltered(String selections, int sort, boolean linked) throws Exception {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public boolean isRevoked(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public String getOriginalGuid(String guid) {
            LOGGER.warn("Called on no-op notebook util", null);
            // Returns the guid unchanged, so callers that map guids forward still get a usable
            // value.
            return guid;
        }

        @Override
        public NotebookQuery.QueryResult queryNotebookPageSorted(String selection, int sort, boolean includeLinked) throws Exception {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public boolean isShareNameDirty(String linkedNotebookGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public NotebookQuery.QueryResult queryNotebookPageFlags(String selection, int sort, boolean includeBusinessNotebooks, boolean includeSharedNotebooks) throws Exception {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public boolean isStackDirty(String linkedNotebookGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public NotebookQuery.QueryResult queryNotebookByGuid(String guid, int columns) throws Exception {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public Single<Boolean> isWorkspaceAssociationDirty(String linkedNotebookGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
            // A Single of false rather than an empty or failing one, so subscribers still receive
            // a value.
            return Single.just(Boolean.FALSE);
        }

        @Override
        public String findNotebookGuid(String name, boolean isLinked) {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public boolean isLinkedNotebookAvailable(String notebookGuid, boolean setOfflineIfMissing) {
            LOGGER.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        @Nullable
        public LinkedNotebookRecord getLinkedNotebookLinkInfo(String linkedNotebookGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public boolean hasRemoteNotebook(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public Maybe<LinkedNotebookRecord> queryLinkedNotebookLinks(
                SQLiteDatabase writableDatabase, String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
            return Maybe.empty();
        }

        @Override
        public SharedNotebook getSharedNotebookRecord(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public int countNotesInNotebook(String notebookGuid, boolean isLinked, boolean activeOnly) {
            LOGGER.warn("Called on no-op notebook util", null);
            return 0;
        }

        @Override
        public boolean setNotebookDirty(String notebookGuid, boolean isLinked) {
            LOGGER.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public NotebookModel getNotebookObject(String guid, boolean isLinked) {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public String resolveNotebookName(String proposedName, NameCheckResult.NameError error, boolean isBackedByBusiness) {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public NotebookRecord getNotebookRecord(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public boolean hasNotebookEntry(String unsyncedNotebookGuid, boolean isLinkedNotebook) {
            LOGGER.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public NotebookRecord findNotebookRecord(String notebookGuid, boolean isLinked) {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public boolean hasNotebookName(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public NotebookDirtyInfo getNotebookDirtyInfo(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public Observable<Float> observeDownloadProgress(String notebookGuid, boolean isLinked) {
            LOGGER.warn("Called on no-op notebook util", null);
            return Observable.empty();
        }

        @Override
        public String getNotebookNameOrShareName(@NonNull String notebookGuid, boolean isLinked) {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public void refreshNoteCount(String notebookGuid, boolean isLinked) {
            LOGGER.warn("Called on no-op notebook util", null);
        }

        @NonNull
        @Override
        public List<Contact> getNotebookShareRecipients(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
            return Collections.emptyList();
        }

        @NonNull
        @Override
        public List<Contact> searchContacts(String query) {
            LOGGER.warn("Called on no-op notebook util", null);
            return Collections.emptyList();
        }

        @Override
        public LinkedNotebookRecord findLinkedNotebook(String query) {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public Completable saveWorkspaceAssociation(String notebookGuid, String workspaceGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
            return Completable.complete();
        }

        @Override
        public SharedStatus getNotebookSharedStatus(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public Single markNotebookDirty(String guid) {
            LOGGER.warn("Called on no-op notebook util", null);
            // A Single of 0, so subscribers still receive a value even though no row is touched.
            return Single.just(0);
        }

        @NonNull
        @Override
        public List<Integer> getNotebookSharedUserIds(String guid) {
            LOGGER.warn("Called on no-op notebook util", null);
            return Collections.emptyList();
        }

        @Override
        public void adjustNoteCount(String notebookGuid, boolean isLinked, boolean isIncrement, int amount) {
            LOGGER.warn("Called on no-op notebook util", null);

        }

        @Override
        public long getNotebookRowId(String notebookGuid, boolean isLinked) {
            LOGGER.warn("Called on no-op notebook util", null);
            return 0L;
        }

        @Override
        public void setNotebookOffline(String notebookGuid, boolean isLinked, boolean setOffline) {
            LOGGER.warn("Called on no-op notebook util", null);
        }

        @Override
        public int countNotebookRecipients(String guid, boolean isLinked) {
            LOGGER.warn("Called on no-op notebook util", null);
            return 0;
        }

        @Override
        public void setNotebookOrder(String guid, boolean isLinked, long orderedAt) {
            LOGGER.warn("Called on no-op notebook util", null);

        }

        @Override
        public int countOtherShareUsers(String linkedNotebookGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
            return 0;
        }

        @Override
        public Completable markWorkspaceAssociationDirty(String linkedNotebookGuid, boolean workspaceAssociationDirty) {
            LOGGER.warn("Called on no-op notebook util", null);
            return Completable.complete();
        }

        @Override
        public Observable<String> observeOfflineNotebookGuids(boolean linked, boolean businessOnly) {
            LOGGER.warn("Called on no-op notebook util", null);
            return Observable.empty();
        }

        @Override
        public boolean hasNotebookInStack(String stack, boolean isBusiness) {
            LOGGER.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public String getParentNotebookGuid(String linkedNotebookGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public boolean replaceNotebookGuid(String originalNotebookGuid, String newNotebookGuid) throws IOException {
            LOGGER.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public int countOwnedSharedNotebooks() {
            LOGGER.warn("Called on no-op notebook util", null);
            return 0;
        }

        @Override
        public void updateNoteCountIfChanged(String notebookGuid, boolean isLinked, boolean before, boolean after) {
            LOGGER.warn("Called on no-op notebook util", null);

        }

        @Override
        public int countActiveNotebooks() {
            LOGGER.warn("Called on no-op notebook util", null);
            return 0;
        }

        @Override
        public int addNotebookSize(String notebookGuid, long newSize) {
            LOGGER.warn("Called on no-op notebook util", null);
            return 0;
        }

        @Override
        public NotebookQuery.NotebookViewState fillNotebookFromCursor(Cursor cursor, NotebookQuery.NotebookViewState viewState, boolean subscribed) {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public Completable updateWorkspaceAssociation(String linkedNotebookGuid, String workspaceGuid, boolean updateWorkspaceAssociationDirty) {
            LOGGER.warn("Called on no-op notebook util", null);
            return Completable.complete();
        }

        @Override
        public NotebookQuery.QueryResult queryNotebookListPage(int sort, boolean includeBusiness, boolean includeLinked, boolean includeShared) throws Exception {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public int getNotebookCount(boolean leaveAsCursor) throws Exception {
            LOGGER.warn("Called on no-op notebook util", null);
            return 0;
        }

        @Override
        public Observable<RemoteNotebook> observeBusinessNotebooks() {
            LOGGER.warn("Called on no-op notebook util", null);
            return Observable.empty();
        }

        @Override
        public Map<Integer, Avatar> getNotebookAvatars(Context context, String guid, boolean isLinked) {
            LOGGER.warn("Called on no-op notebook util", null);
            return Collections.emptyMap();
        }

        @Override
        public Observable<RemoteNotebook> observeDuplicateNotebooks(String notebookGuid) {
            // Returns an empty stream without logging; it is the one override here that writes no
            // warning.
            return Observable.empty();
        }

        @Override
        public Maybe<RemoteNotebook> getRemoteNotebook(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
            return Maybe.empty();
        }

        @Override
        public boolean canShareNotebook(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public String getLinkedNotebookGuid(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public String normalizeNotebookName(String notebookName) {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public Maybe<RemoteNotebook> observeLinkedNotebooks(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
            return Maybe.empty();
        }

        @Override
        public void closeNotebookCursor(NotebookQuery.QueryResult result, String caller) {
            LOGGER.warn("Called on no-op notebook util", null);
        }

        @Override
        public BusinessNotebookInfo getBusinessNotebookInfo(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public Observable<String> observeStackName(String guid, boolean isLinked) {
            LOGGER.warn("Called on no-op notebook util", null);
            return Observable.empty();
        }

        @Override
        public Dialog createDeleteNotebookDialog(String notebookGuid, String name,
                                                 EvernoteFragment fragment, EvernoteFragmentActivity activity) {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @NonNull
        @Override
        public NotebookQuery.QueryResult queryNotebookPageByName(int jobId, String notebookGuid, String desiredName) throws Exception {
            LOGGER.warn("Called on no-op notebook util", null);
            // Returns an empty QueryResult instead of null to keep the @NonNull contract of
            // queryNotebookPageByName.
            return new NotebookQuery.QueryResult();
        }

        @NonNull
        @Override
        public NameCheckResult validateAndCreateNotebook(String name, boolean isBackedByBusiness) {
            LOGGER.warn("Called on no-op notebook util", null);
            // Returns an empty result whose error, guid and intent are all null, which reads as
            // success with nothing created.
            return new NameCheckResult();
        }

        @Override
        public int countNotebooksOutsideWorkspace() {
            LOGGER.warn("Called on no-op notebook util", null);
            return 0;
        }

        @Override
        public @NonNull
        NameCheckResult createUniqueNotebook(String name, boolean isBackedByBusiness) {
            LOGGER.warn("Called on no-op notebook util", null);
            // Delegates to the NO_OP validateAndCreateNotebook, so the result is the same empty
            // NameCheckResult and no name is resolved.
            return validateAndCreateNotebook(name, isBackedByBusiness);
        }

        @Override
        public Notebook getNotebookPermissions(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
            // An empty Notebook instead of null, because lookupNotebook calls setGuid on whatever
            // comes back.
            return DbSchedulers.createEmptyNotebook();
        }

        @Override
        public boolean isNoteInNotebook(String noteGuid, String notebookGuid, boolean unsyncedNotebook) {
            LOGGER.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public int getLinkedUpdateCount(@NonNull String linkedNotebookGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
            // -1, the same value LocalNotebookUtil returns when remote_notebooks has no
            // linked_update_count for the guid.
            return -1;
        }

        @Override
        public boolean isNotebookNameTaken(String name, boolean isBackedByBusiness, boolean isLinked) {
            LOGGER.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public int getNotebookUsn(String notebookGuid, boolean linked) {
            LOGGER.warn("Called on no-op notebook util", null);
            return 0;
        }

        @Override
        public boolean hasNotebookNamed(String name, boolean createCheck, boolean linked, boolean isBackedByBusiness) {
            LOGGER.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public Intent getBusinessNotebookIntent(String notebookGuid, String name, int permissions, boolean published) {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public Single<Integer> observeNotebookShareCount(String linkedNotebookGuid, boolean linked) {
            LOGGER.warn("Called on no-op notebook util", null);
            return Single.just(0);
        }

        @Override
        public Intent getNotebookListIntent(boolean isBusinessFragment) {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public Observable<AbstractAccount> observeAccountsWithNotebook(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
            return Observable.empty();
        }

        @Override
        public Intent getLinkedNotebookIntent(String notebookGuid, String name, int permissions) {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public Map<String, Integer> getNotebookShareCounts() {
            LOGGER.warn("Called on no-op notebook util", null);
            return Collections.emptyMap();
        }

        @Override
        public Intent getViewNotebookIntent(String notebookGuid, boolean fetchOffline) throws Exception {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public Maybe<String> observeWorkspaceGuids(String linkedNotebookGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
            return Maybe.empty();
        }

        @Override
        public Intent getPersonalNotebookIntent(String notebookGuid, String name) {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public int getBusinessId(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
            return 0;
        }

        @Override
        public Intent getBusinessStackIntent(String stack, boolean isBusiness) {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public NotebookQuery.NotebookViewState fillBusinessNotebookFromCursor(Cursor cursor, NotebookQuery.NotebookViewState viewState, boolean subscribed) {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public void showOfflineNotebookUpsell(Activity activity,
                                              EvernoteFragment fragment, int dialogId,
                                              TaggedLogger logger, @Nullable String analyticsAction) {
            // Logs through the logger the caller passed in rather than LOGGER.
            logger.warn("Called on no-op notebook util", null);
        }

        @Override
        public NotebookQuery.QueryResult queryNotebookPageDefault(int flags, boolean isSubscribed) throws Exception {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public void invalidateNotebookCache(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
        }

        @Override
        public NotebookQuery.QueryResult queryNotebookPageFull(int which, boolean filter, boolean ignoreSharedAndBusinessNotebooks, boolean ignoreLinked) throws Exception {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public boolean isBusinessNotebook(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public int countNotebooks() throws Exception {
            LOGGER.warn("Called on no-op notebook util", null);
            return 0;
        }

        @Override
        public boolean isNotebookSynced(String noteGuid, String notebookGuid, boolean linked) {
            LOGGER.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public boolean isNotebookInBusiness(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public List<RemoteNotebook> getBusinessNotebooks() {
            LOGGER.warn("Called on no-op notebook util", null);
            return Collections.emptyList();
        }

        @Override
        public boolean isNotebookPrivate(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public List<String> getStackNames() throws Exception {
            LOGGER.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        @NonNull
        public boolean isLinkedNotebookGuid(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public Observable<String> observeAllNotebookGuids() {
            LOGGER.warn("Called on no-op notebook util", null);
            return Observable.empty();
        }

        @Override
        public boolean isNotebookOffline(String notebookGuid, boolean isLinked) {
            LOGGER.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public Observable<String> observeNotebookNames() {
            LOGGER.warn("Called on no-op notebook util", null);
            return Observable.empty();
        }

        @Override
        public boolean isNotebookPublished(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util", null);
            return false;
        }
    };

    /**
     * Checks if a user can write to the given notebook (also returns false for no notebook)
     */
    @WorkerThread
    public abstract boolean checkWritable(String linkedNotebookGuid) throws NotWritableException;

    /**
     * LocalNotebookUtil counts a missing linked-notebook row as revoked; NO_OP returns false.
     */
    public abstract boolean isRevoked(String linkedNotebookGuid);

    public abstract boolean isShareNameDirty(String linkedNotebookGuid);

    public abstract boolean isStackDirty(String remoteNotebookGuid);

    public abstract Single<Boolean> isWorkspaceAssociationDirty(String linkedNotebookGuid);

    /**
     * Whether the notebook that a note list shows (under its guid after any upload) is still on
     * the device; the list reports an error when it is not.
     */
    public boolean ensureNotebook(String notebookGuid, boolean isLinked) {
        // Delegates to hasNotebookEntry. In LocalNotebookUtil a linked notebook is looked up in
        // remote_notebooks by notebook_guid, and a personal one in notebooks by guid.
        return hasNotebookEntry(notebookGuid, isLinked);
    }

    public boolean ensureLinkedNotebook(String notebookGuid) {
        // Same lookup, with the linked flag forced to true.
        return hasNotebookEntry(notebookGuid, true);
    }

    public static NotebookUtil forAccount(@NonNull AbstractAccount account) {
        // A new LocalNotebookUtil is built on each call for an open account, so its share-count
        // cache lives only as long as the returned object. A closed account shares the single
        // NO_OP instance.
        return account.isOpen() ? new LocalNotebookUtil(account) : NO_OP;
    }

    /**
     * Performs a query for a notebook guid with the given notebook name (or share name).
     *
     * @return matched notebook guid, if found. Otherwise null
     */
    public abstract String findNotebookGuid(String shareName, boolean isBackedByBusiness);

    public abstract boolean isLinkedNotebookAvailable(String linkedNotebookGuid, boolean makeAvailable);

    @Nullable
    public abstract LinkedNotebookRecord getLinkedNotebookLinkInfo(String linkedNotebookGuid);

    public abstract boolean hasRemoteNotebook(String guid);

    public abstract Maybe<LinkedNotebookRecord> queryLinkedNotebookLinks(
            SQLiteDatabase writableDb, String linkedNotebookGuid);

    public abstract SharedNotebook getSharedNotebookRecord(String notebookGuid);

    /**
     * Count the number of notes in a notebook.
     */
    public abstract int countNotesInNotebook(@Nullable String notebookGuid, boolean isLinked, boolean activeOnly);

    /**
     * Sets the dirty flag of the notebook
     */
    public abstract boolean setNotebookDirty(String notebookGuid, boolean isLinked);

    public abstract NotebookModel getNotebookObject(String guid, boolean isLinked);

    /**
     * Attempts to resolve a name conflict by renaming the notebook until it gets a unique name.
     */
    public abstract String resolveNotebookName(String title, NameCheckResult.NameError error, boolean businessVersion);

    public abstract NotebookRecord getNotebookRecord(String notebookGuid);

    /**
     * Checks to see whether a notebook entry for the given guid exists
     */
    public abstract boolean hasNotebookEntry(String guid, boolean isLinkedNotebook);

    /**
     * Returns object containing notebook info
     */
    public abstract NotebookRecord findNotebookRecord(String notebookGuid, boolean isLinkedNotebook);

    public abstract boolean hasNotebookName(String notebookGuid);

    /**
     * Returns the information about notebook dirty status.
     *
     * @return null if notebook does not exist
     */
    public abstract NotebookDirtyInfo getNotebookDirtyInfo(String notebookGuid);

    public abstract Observable<Float> observeDownloadProgress(String notebookGuid, boolean isBusinessNotebook);

    @Nullable
    public abstract String getNotebookNameOrShareName(@NonNull String notebookGuid, boolean isLinked);

    /**
     * Counts notes and sets note count in the notebook based on result
     */
    public abstract void refreshNoteCount(String notebookGuid, boolean isLinkedNotebook);

    @NonNull
    public abstract List<Contact> getNotebookShareRecipients(String notebookGuid);

    /**
     * The people this account shares notebooks with (user_info) whose name or email starts with
     * the query; never null.
     */
    @NonNull
    public abstract List<Contact> searchContacts(String query);

    /** A linked notebook whose owner's user name starts with the query; null when none does. */
    @Nullable
    public abstract LinkedNotebookRecord findLinkedNotebook(String query);

    public abstract Completable saveWorkspaceAssociation(String linkedNotebookGuid, String workspaceGuid);

    public abstract SharedStatus getNotebookSharedStatus(String notebookGuid);

    public abstract Single markNotebookDirty(String guid);

    @NonNull
    public abstract List<Integer> getNotebookSharedUserIds(String guid);

    /**
     * Update the note count of a single notebook by the given amount.
     */
    public abstract void adjustNoteCount(String notebookGuid, boolean isLinked, boolean increment, int amount);

    public abstract long getNotebookRowId(String guid, boolean isLinkedNotebook);

    public abstract void setNotebookOffline(String notebookGuid, boolean isLinkedNotebook, boolean offline);

    public abstract int countNotebookRecipients(String notebookGuid, boolean isLinkedNotebook);

    public abstract void setNotebookOrder(String notebookGuid, boolean isLinkedNotebook, long orderAt);

    /**
     * Counts all the users other than the current user for given notebook.
     */
    public abstract int countOtherShareUsers(String linkedNotebookGuid);

    public abstract Completable markWorkspaceAssociationDirty(
            String linkedNotebookGuid, boolean dirty);

    public abstract Observable<String> observeOfflineNotebookGuids(
            boolean includeLinkedNotebooks, boolean businessOnly);

    public abstract boolean hasNotebookInStack(String stackName, boolean isBusiness);

    public abstract String getParentNotebookGuid(String linkedNotebookGuid);

    /** The guid of the notebook that a linked notebook record stands for (getParentNotebookGuid). */
    public String getNotebookGuid(String linkedNotebookGuid) {
        // In LocalNotebookUtil this reads notebook_guid from the linked-notebook row whose guid
        // matches, or returns null when none does.
        return getParentNotebookGuid(linkedNotebookGuid);
    }

    /** How many notebooks, linked ones included, are kept offline. */
    public int getOfflineNotebookCount() {
        // Blocks the calling thread until the stream completes. With true the count comes only
        // from the linked-notebook branch of observeOfflineNotebookGuids: rows whose sync_mode is
        // ALL and whose business_id is NULL or differs from the account's. A query error ends that
        // stream empty, which counts as 0; NO_OP's empty stream also gives 0.
        return observeOfflineNotebookGuids(true, false).count().blockingGet().intValue();
    }

    @WorkerThread
    public abstract boolean replaceNotebookGuid(
            String originalNotebookGuid, String newNotebookGuid) throws IOException;

    /**
     * LocalNotebookUtil returns -1 when the count query fails.
     */
    public abstract int countOwnedSharedNotebooks();

    public abstract void updateNoteCountIfChanged(String notebookGuid, boolean isLinked,
                                                  boolean before, boolean after);

    /**
     * Get the number of active notebooks
     *
     * @return count of active notebooks, -1 for error
     */
    public abstract int countActiveNotebooks();

    public abstract int addNotebookSize(String notebookGuid, long noteSize);

    public abstract NotebookQuery.NotebookViewState fillNotebookFromCursor(Cursor c, NotebookQuery.NotebookViewState viewState, boolean subscribed);

    public abstract Completable updateWorkspaceAssociation(String linkedNotebookGuid,
                                                     String workspaceGuid, boolean associationDirty);

    public abstract NotebookQuery.QueryResult queryNotebookPage(String selections, int sort) throws Exception;

    public abstract NotebookQuery.QueryResult queryNotebookPageFiltered(String selection, int sort, boolean onlySharedWithMe) throws Exception;

    public abstract NotebookQuery.QueryResult queryNotebookPageSorted(String selection,
                                                                              int sort,
                                                                              boolean metayomiOnly) throws Exception;

    public abstract NotebookQuery.QueryResult queryNotebookPageFlags(String selection,
                                                                             int sort,
                                                                             boolean metayomiOnly,
                                                                             boolean linkedNotebooksVisible) throws Exception;

    public abstract NotebookQuery.QueryResult queryNotebookListPage(
            int adapterFlags, boolean metayomiEnabled,
            boolean anyLinkToMe, boolean anySharedWithMe
    ) throws Exception;

    public abstract NotebookQuery.QueryResult queryNotebookByGuid(String guid, int adapterFlags) throws Exception;

    public abstract int getNotebookCount(boolean caller) throws Exception;

    public abstract Observable<RemoteNotebook> observeBusinessNotebooks();

    public abstract Map<Integer, Avatar> getNotebookAvatars(Context context, String guid,
                                                            boolean isLinked);

    public abstract Observable<RemoteNotebook> observeDuplicateNotebooks(String notebookGuid);

    public abstract Maybe<RemoteNotebook> getRemoteNotebook(String notebookGuid);

    public abstract boolean canShareNotebook(String notebookGuid);

    public abstract String getLinkedNotebookGuid(String notebookGuid);

    public abstract String normalizeNotebookName(String rawName);

    public abstract Maybe<RemoteNotebook> observeLinkedNotebooks(String guid);

    /**
     * Closes the cursor for the given notebook query and catches any exceptions
     *
     * @param caller Used to determine who called this and who closed the Cursor in the log
     */
    public abstract void closeNotebookCursor(NotebookQuery.QueryResult notebookQuery, String caller);

    public abstract BusinessNotebookInfo getBusinessNotebookInfo(String notebookGuid);

    /**
     * Returns the stack of a notebook.
     */
    public abstract Observable<String> observeStackName(String notebookGuid, boolean isBusiness);

    public abstract Dialog createDeleteNotebookDialog(String notebookGuid, String notebookTitle, EvernoteFragment fragment, EvernoteFragmentActivity activity);

    @NonNull
    public abstract NotebookQuery.QueryResult queryNotebookPageByName(int sort, String name, String guid) throws Exception;

    @NonNull
    public abstract NameCheckResult validateAndCreateNotebook(String name, boolean isBackedByBusiness);

    public abstract int countNotebooksOutsideWorkspace();

    /**
     * Creates a notebook; if the name is not accepted, a new name is resolved and used instead.
     */
    @NonNull
    public abstract NameCheckResult createUniqueNotebook(String notebookName, boolean backedByBusiness);

    public abstract Notebook getNotebookPermissions(String notebookGuid);

    /**
     * Does the given note belong to the given notebook?
     */
    public abstract boolean isNoteInNotebook(String noteGuid, String notebookGuid,
                                             boolean isBusinessNotebook);

    /**
     * Both implementations return -1 when there is no value.
     */
    public abstract int getLinkedUpdateCount(@NonNull String notebookGuid);

    public abstract boolean isNotebookNameTaken(String name, boolean checkLocalNotebooks, boolean isBusinessNotebook);

    /**
     * Get USN of given notebook by guid
     *
     * @return usn, -1 if not found
     */
    public abstract int getNotebookUsn(String notebookGuid, boolean isLinked);

    public abstract boolean hasNotebookNamed(String name, boolean createCheck, boolean isSharingBusinessNotebook, boolean isBusiness);

    public abstract Intent getBusinessNotebookIntent(String notebookGuid, String name,
                                                     int permissions, boolean published);

    public abstract Single<Integer> observeNotebookShareCount(
            String guid, boolean isBusiness);

    public abstract Intent getNotebookListIntent(boolean businessNotebooks);

    public abstract Observable<AbstractAccount> observeAccountsWithNotebook(
            String notebookGuid);

    public abstract Intent getLinkedNotebookIntent(String notebookGuid, String name, int permissions);

    public abstract Map<String, Integer> getNotebookShareCounts();

    @WorkerThread
    public abstract Intent getViewNotebookIntent(String forGuid, boolean promptOffline) throws Exception;

    public abstract Maybe<String> observeWorkspaceGuids(String forGuid);

    public abstract Intent getPersonalNotebookIntent(String notebookGuid, String notebookName);

    public abstract int getBusinessId(String guid);

    public abstract Intent getBusinessStackIntent(String stackName, boolean isBusiness);

    public abstract NotebookQuery.NotebookViewState fillBusinessNotebookFromCursor(Cursor c, NotebookQuery.NotebookViewState viewState, boolean subscribed);

    public abstract void showOfflineNotebookUpsell(Activity activity, EvernoteFragment fragment,
                                                   int dialogId, TaggedLogger logger, @Nullable String analyticsAction);

    public abstract NotebookQuery.QueryResult queryNotebookPageDefault(int flags, boolean isSubscribed) throws Exception;

    @WorkerThread
    public abstract void invalidateNotebookCache(String notebookGuid);

    public abstract NotebookQuery.QueryResult queryNotebookPageFull(int which, boolean filter, boolean ignoreSharedAndBusinessNotebooks,
                                                                            boolean ignoreLinked) throws Exception;

    public abstract boolean isBusinessNotebook(String guid);

    public abstract int countNotebooks() throws Exception;

    /**
     * Whether the note is already stored in the notebook, so that it is already counted in the
     * notebook's note count.
     */
    public abstract boolean isNotebookSynced(String noteGuid, String notebookGuid, boolean linked);

    public abstract boolean isNotebookInBusiness(String linkedNotebookGuid);

    /**
     * Returns the list of business notebooks that need catching up, or empty list if none.
     */
    public abstract List<RemoteNotebook> getBusinessNotebooks();

    public abstract boolean isNotebookPrivate(String notebookGuid);

    public abstract List<String> getStackNames() throws Exception;

    public abstract boolean isLinkedNotebookGuid(String notebookGuid);

    public abstract Observable<String> observeAllNotebookGuids();

    public abstract boolean isNotebookOffline(String notebookGuid, boolean isLinkedNotebook);

    public abstract Observable<String> observeNotebookNames();

    public abstract boolean isNotebookPublished(String notebookGuid);

    /**
     * The guid an item goes by now: a guid that sync replaced (guid_updates) gives the new one, any
     * other guid comes back as it is.
     */
    public abstract String getOriginalGuid(String guid);
    // Other names that callers use for the members above.

    public String getNotebookName(String notebookGuid, boolean isLinked) {
        // LocalNotebookUtil gives the share name for a linked notebook and the name for a personal
        // one, and null for a null guid or a missing row.
        return getNotebookNameOrShareName(notebookGuid, isLinked);
    }

    public SharedNotebook getLinkedNotebook(String linkedNotebookGuid) {
        // In LocalNotebookUtil both a missing share and a revoked one give null.
        return getSharedNotebookRecord(linkedNotebookGuid);
    }

    public boolean isLinkedNotebook(String notebookGuid) {
        return isLinkedNotebookGuid(notebookGuid);
    }

    public LinkedNotebookRecord getLinkedNotebookRecord(String linkedNotebookGuid) {
        // Null when there is no linked-notebook row or the lookup fails.
        return getLinkedNotebookLinkInfo(linkedNotebookGuid);
    }

    public int getUsn(String notebookGuid, boolean isLinked) {
        // LocalNotebookUtil gives -1 for a missing row; NO_OP gives 0.
        return getNotebookUsn(notebookGuid, isLinked);
    }

    public int getNoteCount(@Nullable String notebookGuid, boolean isLinked, boolean activeOnly) {
        // A null guid gives 0 in LocalNotebookUtil without a query.
        return countNotesInNotebook(notebookGuid, isLinked, activeOnly);
    }

    /** Another name of updateWorkspaceAssociation (a null workspace takes the notebook out of its space). */
    public Completable refreshNotebook(String linkedNotebookGuid, String workspaceGuid, boolean associationDirty) {
        return updateWorkspaceAssociation(linkedNotebookGuid, workspaceGuid, associationDirty);
    }

    /** Whether the linked notebook (by its guid) is stored. */
    public boolean exists(String linkedNotebookGuid) {
        return hasRemoteNotebook(linkedNotebookGuid);
    }

    /** The notebook that a linked notebook stands for; null when the guid is no linked notebook. */
    public String findLinkedNotebookGuid(String linkedNotebookGuid) {
        return getParentNotebookGuid(linkedNotebookGuid);
    }

    /** Counts a note saved into (or out of) the notebook. */
    public void updateNotebookState(String notebookGuid, boolean isLinked, boolean increment, int amount) {
        adjustNoteCount(notebookGuid, isLinked, increment, amount);
    }

    /** The stored remote notebook with that (linked notebook) guid, if any. */
    public java.util.Optional<RemoteNotebook> findByGuid(String linkedNotebookGuid) {
        // blockingGet waits for the lookup and yields null when the Maybe completes empty, which
        // ofNullable turns into an empty Optional.
        return java.util.Optional.ofNullable(getRemoteNotebook(linkedNotebookGuid).blockingGet());
    }

    /** The linked notebook that a notebook is reached through: the guid itself when it is one. */
    public String getLinkedGuid(String guid) {
        // A guid that is itself a remote_notebooks guid comes back unchanged. A notebook guid
        // instead goes through getLinkedNotebookGuid, which finds the remote_notebooks row whose
        // notebook_guid matches and returns that row's guid, or null when none does.
        return exists(guid) ? guid : getLinkedNotebookGuid(guid);
    }

    /** The workspace (space) the notebook belongs to; empty when it is in none. */
    public Maybe<String> getWorkspaceGuid(String notebookGuid) {
        return observeWorkspaceGuids(notebookGuid);
    }

    /** The remote notebooks stored for a notebook: its own row first, then its duplicates. */
    public Observable<RemoteNotebook> getRemoteNotebooks(String notebookGuid) {
        return observeDuplicateNotebooks(notebookGuid);
    }

    /** A notebook shared from outside a business: the user may leave it with no restriction check. */
    public boolean canLeaveWithoutCheck(String linkedNotebookGuid) {
        // In LocalNotebookUtil isNotebookInBusiness is false for an empty guid, for no matching
        // row and for a failed query, so each of those cases yields true here.
        return !isNotebookInBusiness(linkedNotebookGuid);
    }

    /** Whether the linked notebook's row (with its restrictions) is stored on this device. */
    public boolean hasLocalRestrictions(String linkedNotebookGuid) {
        return hasRemoteNotebook(linkedNotebookGuid);
    }

    /**
     * The notebook with its restrictions for a new note: a linked notebook's as stored, none for
     * one of the user's own notebooks.
     */
    public Notebook lookupNotebook(String notebookGuid, boolean isLinked) {
        // Passing null for a personal notebook makes LocalNotebookUtil return a fresh empty
        // Notebook without a query. NO_OP also returns an empty one, so setGuid has an object to
        // work on in both.
        Notebook notebook = getNotebookPermissions(isLinked ? notebookGuid : null);
        notebook.setGuid(notebookGuid);
        return notebook;
    }

    /**
     * The name of the notebook that holds the space notes: an id, which note lists show under a
     * localized name. "" when there is none.
     */
    public Observable<String> getCooperationSpaceId() {
        // Placeholder for NO_OP; LocalNotebookUtil overrides it with a database lookup.
        return Observable.just("");
    }

    /** Opens the trash: the deleted notes (the business ones with {@code business}) in the note list. */
    public Intent createTrashIntent(boolean business) {
        // The note list reads IS_SHORTCUT, IS_BUSINESS_NB and FRAGMENT_ID, with the data URI from
        // NoteProviderUris.noteUriFor(true, business). LocalNotebookUtil adds this account's
        // extras on top of this intent.
        Intent intent = new Intent();
        intent.putExtra("IS_SHORTCUT", true);
        intent.setData(NoteProviderUris.noteUriFor(true, business));
        intent.putExtra("IS_BUSINESS_NB", business);
        intent.putExtra("FRAGMENT_ID", 2100);
        intent.setClass(Evernote.getAppContext(), DrawerNoteListActivity.class);
        return intent;
    }

    /**
     * Checks that the default notebook is one of the user's notebooks; with {@code fix} a missing
     * one is replaced by the oldest notebook. True when the default is valid afterwards.
     */
    public boolean verify(boolean fix) {
        // Base behaviour used by NO_OP: logs, changes nothing and reports the default as not
        // valid.
        LOGGER.warn("Called on no-op notebook util", null);
        return false;
    }

    /** Makes the business notebook the user's default one on the service, when executed. */
    public android.os.AsyncTask<Void, Void, Boolean> setDefaultBusinessNotebook(String linkedNotebookGuid) {
        // The task carries a null account, so executing it only makes doInBackground return false.
        return new DefaultBusinessNotebookTask(null, linkedNotebookGuid);
    }

    /** The business (linked) notebook's record, for its share name; null when it is not stored. */
    public NotebookRecord getBusinessNotebook(String linkedNotebookGuid) {
        // Passes true, so LocalNotebookUtil matches the argument against the notebook_guid column
        // of linked-notebook rows.
        return findNotebookRecord(linkedNotebookGuid, true);
    }

    /** The user's own notebook (its name), or null when it is not stored. */
    public NotebookDirtyInfo getPersonalNotebook(String notebookGuid) {
        return getNotebookDirtyInfo(notebookGuid);
    }

    public Observable<String> observeOfflineGuids(boolean linked, boolean businessOnly) {
        return observeOfflineNotebookGuids(linked, businessOnly);
    }

    /** The number of the user's own notebooks, 0 when they can't be counted. */
    public int getNotebookCount() {
        // Passes true to the abstract getNotebookCount; any exception is logged and turned into 0.
        try {
            return getNotebookCount(true);
        } catch (Exception e) {
            LOGGER.error("getNotebookCount", e);
            return 0;
        }
    }

    /**
     * Sets the business notebook that a linked notebook stands for as the user's default business
     * notebook, through the business session; does nothing without an account.
     */
    static final class DefaultBusinessNotebookTask extends android.os.AsyncTask<Void, Void, Boolean> {
        /**
         * Null when the task comes from the base setDefaultBusinessNotebook; LocalNotebookUtil
         * passes its own account.
         */
        private final AbstractAccount account;
        private final String linkedNotebookGuid;

        DefaultBusinessNotebookTask(@Nullable AbstractAccount account, String linkedNotebookGuid) {
            this.account = account;
            this.linkedNotebookGuid = linkedNotebookGuid;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Short-circuits to false on a null account. Otherwise it calls updateDefaultNotebook
            // with business set to true on the account's notebook util, which blocks on the
            // network inside this background thread.
            return account != null && account.getNotebookUtil().updateDefaultNotebook(linkedNotebookGuid, true);
        }
    }

    /**
     * Makes the notebook the user's default one on the service (a business notebook, given by its
     * linked notebook, through the business session). True when the service took it.
     */
    @WorkerThread
    public boolean updateDefaultNotebook(String notebookGuid, boolean business) {
        // NO_OP default: logs and reports that the service did not take the change.
        LOGGER.warn("Called on no-op notebook util", null);
        return false;
    }

    /**
     * Implementation for an open account. All queries go through this account's database, content
     * providers or session. Several methods call each other: for example, createUniqueNotebook
     * goes through validateAndCreateNotebook, resolveNotebookName and hasNotebookNamed. Changing
     * one lookup can therefore change the results of others.
     */
    private final static class LocalNotebookUtil extends NotebookUtil {

        private final AbstractAccount account;

        /**
         * Runs the list, page and count queries that many methods here delegate to; built once per
         * instance for the same account.
         */
        private final NotebookQuery notebookHelper;

        /**
         * Maps 'notebook_shares_' plus a guid to a cached Single of recipient counts, holding at
         * most 250 keys. observeNotebookShareCount and removeNotebookCache guard it by
         * synchronizing on the cache itself.
         */
        private final LruCache<String, Single<Integer>> sharedCountCache = new LruCache<>(250);

        LocalNotebookUtil(AbstractAccount account) {
            this.account = account;
            notebookHelper = new NotebookQuery(this.account);
        }

        @Override
        public Observable<String> getCooperationSpaceId() {
            // Deferred: the query runs when subscribed, on the subscriber's thread. It takes the
            // name of the notebook of the first note found in co_space_note, and emits an empty
            // string when there is no such note or the name is null. try-with-resources closes the
            // cursor.
            return Observable.fromCallable(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery("SELECT notebooks.name FROM notes"
                            + " JOIN co_space_note ON notes.guid=co_space_note.guid"
                            + " JOIN notebooks ON notes.notebook_guid=notebooks.guid LIMIT 1", null)) {
                        return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
                    }
                }
            });
        }

        @Override
        public Intent createTrashIntent(boolean business) {
            // Reuses the base intent and adds this account's extras, so the note list opens for
            // the right account.
            Intent intent = super.createTrashIntent(business);
            AppLocator.accountManager().addAccountExtras(intent, account);
            return intent;
        }

        @Override
        public boolean verify(boolean fix) {
            // Read before the try, so a failing session lookup is not caught by this method.
            String defaultGuid = account.getSessionInfo().getDefaultNotebookGuid();
            try {
                SQLiteDatabase db = getWritableDatabase();
                // A default that is set and points at a non-deleted notebooks row is valid as it
                // is. An empty default skips straight to the replacement step.
                if (!TextUtils.isEmpty(defaultGuid)) {
                    try (Cursor c = db.query("notebooks", new String[]{"guid"}, "guid=? AND deleted=0",
                            new String[]{defaultGuid}, null, null, null)) {
                        if (c.moveToFirst()) {
                            return true;
                        }
                    }
                }
                // With fix false, a missing or deleted default is only reported.
                if (!fix) {
                    return false;
                }
                // Picks the non-deleted, non-cooperation-space notebook with the lowest usn and
                // makes it the default. Example: rows with usn 40 and 12 give the one with 12.
                // When no such row exists, the default stays unchanged and the method returns
                // false.
                try (Cursor c = db.query("notebooks", new String[]{"guid"}, "deleted=0 AND is_cooperation_space=?",
                        new String[]{"0"}, null, null, "usn ASC")) {
                    if (c.moveToFirst()) {
                        account.getSessionInfo().setDefaultNotebookGuid(c.getString(0));
                        return true;
                    }
                }
            } catch (Exception e) {
                // Database failures, including failing to open it, are logged and reported as
                // false.
                LOGGER.error("verify", e);
            }
            return false;
        }

        @Override
        public android.os.AsyncTask<Void, Void, Boolean> setDefaultBusinessNotebook(String linkedNotebookGuid) {
            return new DefaultBusinessNotebookTask(account, linkedNotebookGuid);
        }

        @Override
        public boolean updateDefaultNotebook(String notebookGuid, boolean business) {
            // Declared outside the try so the finally block can release the connection however the
            // call ends.
            com.evernote.client.SyncConnection conn = null;
            try {
                com.evernote.client.EvernoteSession userSession = EvernoteService.getSession2(Evernote.getAppContext(), account.getSessionInfo());
                // A business notebook has to be read and updated through the business session, not
                // the user session.
                com.evernote.client.BaseSession session = business
                        ? userSession.getBusinessSession(Evernote.getAppContext()) : userSession;
                conn = session.getSyncConnection();
                // For business the argument is a linked-notebook guid, which getNotebookGuid maps
                // to the notebook guid the service knows.
                com.evernote.account.ItemMeta notebook = session.getNotebook(conn,
                        business ? getNotebookGuid(notebookGuid) : notebookGuid);
                // The notebook is fetched from the service and sent back with the default flag set
                // to true on top of its current fields.
                notebook.setDefaultNotebook(true);
                conn.noteStore().updateNotebook(session.getAuthenticationToken(), notebook);
                return true;
            } catch (Exception e) {
                // Any failure, from the session lookup to the update call, is logged and reported
                // as false.
                LOGGER.error("updateDefaultNotebook - " + notebookGuid, e);
                return false;
            } finally {
                if (conn != null) {
                    conn.release();
                }
            }
        }

        @Override
        public String getOriginalGuid(String guid) {
            // Blocks until the provider's guid_updates lookup completes.
            return account.getProvider().observeGuidUpdate(guid).blockingGet();
        }

        /**
         * Throws IOException when the database can't be opened; callers either catch it or pass it
         * on.
         */
        private SQLiteDatabase getWritableDatabase() throws IOException {
            return account.getDatabase().getWritableDatabase();
        }

        @Override
        public NotebookQuery.QueryResult queryNotebookPage(String selection, int sort) throws Exception {
            // Passes false as the third argument, the flag that queryNotebookPageFiltered exposes
            // as onlySharedWithMe.
            return notebookHelper.filterBusinessNotebooks(selection, sort, false);
        }

        @Override
        public boolean checkWritable(String linkedNotebookGuid) throws NotWritableException {
            // Stays false unless the restriction lookup succeeds and reports the notebook
            // writable.
            boolean result = false;
            try {
                // Only a missing remote_notebooks row throws NotWritableException, and the catch
                // below rethrows it. Any other exception is logged and ends as false.
                if (account.getNotebookUtil().hasRemoteNotebook(linkedNotebookGuid)) {
                    // Blocks on the restriction lookup, which is why the abstract method is marked
                    // @WorkerThread.
                    Notebook book = NotePermissions.getNotebookRestrictions(account, linkedNotebookGuid).blockingGet();
                    result = DbSchedulers.isWritable(book);
                } else {
                    throw new NotWritableException("Notebook: " + linkedNotebookGuid);
                }
            } catch (Exception e) {
                LOGGER.error("Exception while checking if notebook is writable", e);
                if (e instanceof NotWritableException) {
                    throw (NotWritableException) e;
                }
            }
            return result;
        }

        @Override
        public NotebookQuery.QueryResult queryNotebookPageFiltered(String selection, int sort, boolean onlySharedWithMe) throws Exception {
            return notebookHelper.filterBusinessNotebooks(selection, sort, onlySharedWithMe);
        }

        /**
         * First sync_mode of the linked-notebook row with this guid, empty when there is none.
         * isRevoked, isNotebookPrivate and isNotebookOffline read it, each with its own rule for
         * the empty case.
         */
        public Optional<Integer> getSyncModeCache(String linkedNotebookGuid) {
            return NoteQueries.fromUri(NoteProviderUris.LinkedNotebooks.linkedNotebooks)
                    .columns("sync_mode")
                    .whereEquals("guid", linkedNotebookGuid)
                    .execute(account)
                    .first(CursorConverter.INTEGER_CONVERTER);
        }

        @Override
        public boolean isRevoked(String linkedNotebookGuid) {
            // A missing row counts as revoked: orElse supplies the REVOKED value, so the
            // comparison is true. isNotebookPrivate and isNotebookOffline instead return false for
            // a missing row.
            return ((Integer) getSyncModeCache(linkedNotebookGuid)
                        .orElse(Integer.valueOf(NotebookPrivilege.REVOKED.getValue())))
                        .intValue() == NotebookPrivilege.REVOKED.getValue();
        }

        @Override
        public NotebookQuery.QueryResult queryNotebookPageSorted(String selection,
                                                                         int sort,
                                                                         boolean metayomiOnly) throws Exception {
            return notebookHelper.filterNotebooks(selection, sort, metayomiOnly, false);
        }

        @Override
        public boolean isShareNameDirty(String linkedNotebookGuid) {
            // False when no row matches, through orElse.
            return NoteQueries.fromUri(NoteProviderUris.LinkedNotebooks.linkedNotebooks)
                    .columns("share_name_dirty")
                    .whereEquals("guid", linkedNotebookGuid)
                    .execute(account)
                    .first(CursorConverter.BOOLEAN_CONVERTER)
                    .orElse(Boolean.FALSE);
        }

        @Override
        public NotebookQuery.QueryResult queryNotebookPageFlags(String selection,
                                                                        int sort,
                                                                        boolean metayomiOnly,
                                                                        boolean linkedNotebooksVisible) throws Exception {
            return notebookHelper.filterNotebooks(selection, sort, metayomiOnly, linkedNotebooksVisible);
        }

        @Override
        public boolean isStackDirty(String linkedNotebookGuid) {
            // Reads stack_dirty the same way as isShareNameDirty; false when no row matches.
            return NoteQueries.fromUri(NoteProviderUris.LinkedNotebooks.linkedNotebooks)
                    .columns("stack_dirty")
                    .whereEquals("guid", linkedNotebookGuid)
                    .execute(account)
                    .first(CursorConverter.BOOLEAN_CONVERTER)
                    .orElse(Boolean.FALSE);
        }

        @Override
        public NotebookQuery.QueryResult queryNotebookByGuid(String guid, int adapterFlags) throws Exception {
            // Delegates the guid and adapter flags to notebookHelper.filterPersonalNotebooks.
            return notebookHelper.filterPersonalNotebooks(guid, adapterFlags);
        }

        @Override
        public Single<Boolean> isWorkspaceAssociationDirty(String linkedNotebookGuid) {
            // Matched on notebook_guid, not guid. The Single takes the first emission and falls
            // back to false when the stream completes without one.
            return NoteQueries.fromTable("remote_notebooks")
                    .columns("workspace_association_dirty")
                    .where("notebook_guid=?")
                    .args(linkedNotebookGuid)
                    .observe(account, CursorConverter.BOOLEAN_CONVERTER)
                    .first(Boolean.FALSE);
        }

        @Override
        public String findNotebookGuid(String nbShareName, boolean checkBusiness) {
            // An empty or null name short-circuits to null without a query.
            if (TextUtils.isEmpty(nbShareName)) {
                return null;
            }
            String notebookGuid = null;
            Cursor cursor = null;
            try {
                // checkBusiness picks remote_notebooks.share_name, otherwise notebooks.name; when
                // several rows match, the first one read wins.
                cursor = account.getDatabase().getWritableDatabase().rawQuery(checkBusiness
                        ? "SELECT guid AS query FROM remote_notebooks WHERE share_name = ?"
                        : "SELECT guid AS query FROM notebooks WHERE name = ?", new String[]{nbShareName});
                if (cursor != null && cursor.moveToFirst()) {
                    notebookGuid = cursor.getString(0);
                }
            } catch (Exception e) {
                // Query errors are logged and leave the result null, the same as no match.
                LOGGER.error("exception while querying", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return notebookGuid;
        }

        @Override
        public boolean isLinkedNotebookAvailable(String linkedNotebookGuid, boolean makeAvailable) {
            // Nothing is written here. The answer can only be true when makeAvailable is set and
            // the linked notebook has a parent notebook guid. It is then true when the space store
            // yields a workspace guid for that parent, and false when that lookup errors.
            if (makeAvailable) {
                String parentGuid = getParentNotebookGuid(linkedNotebookGuid);
                if (parentGuid != null) {
                    // blockingGet waits for the space store lookup on the calling thread.
                    return (Boolean) account.getSpaceStore().getWorkspaceGuid(parentGuid)
                            .map(new Function() {
                                @Override
                                public Object apply(Object spaceGuid) throws Exception {
                                    return Boolean.TRUE;
                                }
                            })
                            .onErrorReturn(new Function() {
                                @Override
                                public Object apply(Object throwable) throws Exception {
                                    return Boolean.FALSE;
                                }
                            })
                            .blockingGet();
                }
            }
            return false;
        }

        @Override
        @Nullable
        public LinkedNotebookRecord getLinkedNotebookLinkInfo(String linkedNotebookGuid) {
            // Blocks until queryLinkedNotebookLinks emits or completes. blockingGet yields null
            // when it completes empty, and an IOException from opening the database is caught and
            // also gives null.
            try {
                return queryLinkedNotebookLinks(getWritableDatabase(), linkedNotebookGuid).blockingGet();
            } catch (Exception e) {
                LOGGER.error("getLocalLinkedNotebookLinkInfo", e);
                return null;
            }
        }

        @Override
        public boolean hasRemoteNotebook(String linkedNotebookGuid) {
            // True when at least one remote_notebooks row has this value in guid; notebook_guid is
            // not checked.
            return NoteQueries.fromTable("remote_notebooks")
                    .columns("guid")
                    .whereEquals("guid", linkedNotebookGuid)
                    .execute(account)
                    .count() > 0;
        }

        @Override
        public Maybe<LinkedNotebookRecord> queryLinkedNotebookLinks(
                SQLiteDatabase writableDb, String notebookGuid) {
            // Subscribed on the scheduler that DbSchedulers ties to the given database. Only the
            // first row is used, and any error is logged and turned into an empty Maybe, so
            // callers can't tell a failure from a missing row.
            return NoteQueries.fromUri(NoteProviderUris.LinkedNotebooks.linkedNotebooks)
                    .columns(SyncService.LINKED_NOTEBOOK_COLUMNS)
                    .whereEquals("guid", notebookGuid)
                    .observe(account, LinkedNotebookRecord.CONVERTER)
                    .subscribeOn(DbSchedulers.INSTANCE.schedulerForDatabase(writableDb))
                    .firstElement()
                    .onErrorComplete(new Predicate() {
                        @Override
                        public boolean test(Object throwable) throws Exception {
                            LOGGER.error("Exception while querying for notebook name", (Throwable) throwable);
                            return true;
                        }
                    });
        }

        @Override
        public SharedNotebook getSharedNotebookRecord(String notebookGuid) {
            // First maps the notebook guid to its linked-notebook guid through the helper store;
            // without one, the method returns null without querying.
            String linkedGuid = account.getHelperStore().findLinkedGuid(notebookGuid);
            SharedNotebook nb = null;
            Cursor c = null;
            if (linkedGuid != null) {
                try {
                    // Revoked rows are excluded, so a revoked share also gives null. Query
                    // exceptions are not caught here; the finally block only closes the cursor.
                    c = account.getNotebookProvider().query(
                            NoteProviderUris.LinkedNotebooks.linkedNotebooks, SyncService.LINKED_NOTEBOOK_COLUMNS,
                            "guid=? AND sync_mode!=?",
                            new String[]{linkedGuid, String.valueOf(NotebookPrivilege.REVOKED.getValue())}, null);
                    if (c != null && c.moveToFirst()) {
                        nb = SyncService.sharedNotebookFromCursor(c);
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
            return nb;
        }

        @Override
        public int countNotesInNotebook(@Nullable String notebookGuid, boolean isLinked, boolean activeOnly) {
            // A null guid counts as 0 without a query.
            if (notebookGuid == null) {
                return 0;
            }

            NoteQueries.SqliteQuery query = NoteQueries.newSqliteQuery();
            if (activeOnly) {
                // Linked notes are matched on linked_notebook_guid here. refreshNoteCount matches
                // linked notes on notebook_guid instead.
                if (isLinked) {
                    query.table("linked_notes").where("linked_notebook_guid=? AND is_active=?")
                            .args(notebookGuid, String.valueOf(1));

                } else {
                    query.table("notes").where("notebook_guid=? AND is_active=?")
                            .args(notebookGuid, String.valueOf(1));
                }
            } else {
                if (isLinked) {
                    query.table("linked_notes").whereEquals("linked_notebook_guid", notebookGuid);
                } else {
                    query.table("notes").whereEquals("notebook_guid", notebookGuid);
                }
            }
            // count(*) yields one row; orElse(0) covers the case where no value comes back.
            query.columns("count(*)");
            return query.execute(account)
                    .first(CursorConverter.INTEGER_CONVERTER)
                    .orElse(0);
        }

        @Override
        public boolean setNotebookDirty(String notebookGuid, boolean isLinkedNotebook) {
            // Both branches set dirty and match on guid. The result is true when at least one row
            // was updated, and false for no match or any exception.
            try {
                ContentValues cv = new ContentValues();
                if (isLinkedNotebook) {
                    cv.put("dirty", Boolean.TRUE);
                    int numUpdated = account.getSyncStateProvider().update(NoteProviderUris.LinkedNotebooks.linkedNotebooks, cv,
                            "guid=?", new String[]{notebookGuid});
                    return (numUpdated > 0);
                } else {
                    cv.put("dirty", Boolean.TRUE);
                    int numUpdated = account.getSyncStateProvider().update(NoteProviderUris.Notebooks.notebooks,
                            cv, "guid=?", new String[]{notebookGuid});
                    return (numUpdated > 0);
                }
            } catch (Exception exception) {
                LOGGER.error("Failed to mark notebook dirty guid: " + notebookGuid, exception);
            }
            return false;
        }

        @Override
        public NotebookModel getNotebookObject(String guid, final boolean isLinkedNotebook) {
            // Linked notebooks are found by notebook_guid in remote_notebooks and personal ones by
            // guid in notebooks; orNull gives null when no row matches.
            String tablePath = (isLinkedNotebook) ? "remote_notebooks" : "notebooks";
            String whereClause = (isLinkedNotebook) ? "notebook_guid" : "guid";
            return (NotebookModel) NoteQueries.fromTable(tablePath)
                    .whereEquals(whereClause, guid)
                    .execute(account)
                    .first(new CursorConverter() {
                        @NonNull
                        @Override
                        public Object convert(@NonNull Cursor cursor) {
                            // The same flag tells the factory which table layout the cursor has.
                            return NotebookModelFactory.fromCursor(cursor, isLinkedNotebook);
                        }
                    }).orNull();
        }

        @Override
        @NonNull
        public String resolveNotebookName(String title, NameCheckResult.NameError error, boolean businessVersion) {

            // The app context supplies the localized untitled-notebook string for NAME_EMPTY.
            Context context = Evernote.getAppContext();
            // Returns a candidate that isNotebookNameTaken(candidate, true, businessVersion)
            // reports as free. A null error returns the title unchanged without any lookup.
            if (error != null) {
                String newTitle;
                switch (error) {
                    case NAME_EXISTS:
                        // An existing name keeps the title and leaves the work to the numbering
                        // loop below.
                        newTitle = title;
                        break;
                    case NAME_EMPTY:
                        // An empty name starts from the localized untitled-notebook string, which
                        // the loop below then numbers if it is taken.
                        newTitle = context.getString(R.string.untitled_notebook);
                        break;
                    case NAME_LONG:
                        // A long name keeps the title, and the length budget below cuts it.
                        newTitle = title;
                        break;
                    case NAME_INVALID:
                        // remove any extra whitespace as the validator won't catch that, replace control characters
                        newTitle = CONTROL_CHARS_PATTERN
                                .matcher(title.trim())
                                .replaceAll(" ");
                        break;
                    default:
                        // Any other value returns the title without cutting or numbering.
                        LOGGER.error("invalid error or no new title created", null);
                        return title;
                }

                // Only used to size the length budget below.
                String name = account.getSessionInfo().getDisplayName();
                String append = "(" + name + ")";
                // Only the length of append is used: it shrinks the 100-character budget. Example:
                // display name 'Ann' gives '(Ann)', 5 characters, so titles are cut to 95
                // characters. append itself is not added to the name.
                int maxLength = 100 - append.length();
                if (newTitle.length() > maxLength) {
                    newTitle = newTitle.substring(0, maxLength);
                }

                // Numbering starts at 1 and each attempt appends to the cut base held in
                // finalTitle, not to the previous candidate. Example: if 'Work' and 'Work(1)' are
                // taken, the loop checks 'Work', then 'Work(1)', and returns 'Work(2)'.
                int extraId = 1;
                String finalTitle = newTitle;
                // Each check is a database query, so n taken names cost n + 1 queries.
                while (isNotebookNameTaken(newTitle, true, businessVersion)) {
                    newTitle = finalTitle + "(" + extraId + ")";
                    extraId++;
                }
                return newTitle;
            } else { //no error, just return title as is
                return title;
            }
        }

        @Override
        public NotebookRecord getNotebookRecord(String notebookGuid) {
            // Personal lookup: passes false, so findNotebookRecord matches on the guid column.
            return findNotebookRecord(notebookGuid, false);
        }

        @Override
        public boolean hasNotebookEntry(String notebookGuid, boolean isLinkedNotebook) {
            // Linked notebooks are matched on notebook_guid in remote_notebooks, personal ones on
            // guid in notebooks.
            NoteQueries.SqliteQuery query = NoteQueries.newSqliteQuery();
            if (isLinkedNotebook) {
                query.table("remote_notebooks").columns("guid").whereEquals("notebook_guid", notebookGuid);
            } else {
                query.table("notebooks").columns("guid").whereEquals("guid", notebookGuid);
            }
            try {
                return query.execute(account).count() > 0;
            } catch (SQLiteDiskIOException e) {
                LOGGER.error("Query failed", e);
                return false;
            }
        }

        @Override
        public NotebookRecord findNotebookRecord(String notebookGuid, boolean isLinkedNotebook) {
            Cursor c = null;
            try {
                // Both cases query the linked-notebooks URI; the flag only chooses between the
                // notebook_guid and guid columns.
                String column = isLinkedNotebook ? "notebook_guid" : "guid";
                c = account.getNotebookProvider().query(NoteProviderUris.LinkedNotebooks.linkedNotebooks, NotebookRecord.COLUMNS,
                        column + "=?", new String[]{notebookGuid}, null);
                // Null when nothing matches. Any exception below is also logged and ends as null,
                // and the finally block closes the cursor either way.
                if (c == null || !c.moveToFirst()) {
                    return null;
                }
                // fromValue gives null for an integer it doesn't know, and that is replaced by
                // NONE so the record's @NonNull fields stay non-null.
                NotebookPrivilege syncMode = NotebookPrivilege.Companion.fromValue(c.getInt(3));
                NotebookPrivilege resolvedSyncMode = syncMode == null ? NotebookPrivilege.NONE : syncMode;
                NotificationMode mode = NotificationMode.Companion.fromValue(c.getInt(9));
                NotificationMode resolvedMode = mode == null ? NotificationMode.NONE : mode;
                // Indexes follow COLUMNS: 0 share_name, 1 guid, 11 contact with 2 user_name as
                // fallback, 3 sync_mode, 4 permissions, 5 linked_update_count, 6 notebook_guid, 7
                // dirty, 8 business_id, 9 subscription_settings, 10 rowid, 12 shard_id, 13
                // share_key. usn and active are passed as -1 and false.
                return new NotebookRecord(c.getString(0), c.getString(1), -1, false,
                        TextUtils.isEmpty(c.getString(11)) ? c.getString(2) : c.getString(11),
                        resolvedSyncMode, DbSchedulers.fromPermissions(c.getInt(4)),
                        c.getInt(5), c.getString(6), c.getInt(7) != 0,
                        c.getInt(8), resolvedMode, c.getInt(10), c.getString(12),
                        c.getString(13));
            } catch (Exception e) {
                LOGGER.error("Exception while getting notebook dirty", e);
                return null;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        @Override
        public boolean hasNotebookName(String notebookGuid) {
            // The argument is used as the title to match, so this is true when at least one
            // notebooks row has a lower(name) equal to the lowercased argument.
            return hasNotebookMatch(notebookGuid, false, false, false);
        }

        @Override
        public NotebookDirtyInfo getNotebookDirtyInfo(String notebookGuid) {
            Cursor c = null;
            NotebookDirtyInfo info = null;
            try {
                // A null guid returns null, the same as a missing row.
                if (notebookGuid == null) {
                    return null;
                }
                c = account.getNotebookProvider().query(
                        NoteProviderUris.Notebooks.notebooks,
                        new String[]{"rowid", "name", "dirty"},
                        "guid=?", new String[]{notebookGuid},
                        null);
                if ((c != null) && c.moveToFirst()) {
                    info = new NotebookDirtyInfo();
                    info.rowId = c.getInt(0);
                    info.name = c.getString(1);
                    info.guid = notebookGuid;
                    info.dirty = (c.getInt(2) != 0);
                }
            } catch (Exception e) {
                // Errors are logged, and the method returns whatever was built so far, which is
                // null unless the row was fully read.
                LOGGER.error("Exception while getting notebook dirty", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return info;
        }

        @Override
        public Observable<Float> observeDownloadProgress(final String notebookGuid, final boolean isBusinessNotebook) {
            // An empty guid emits 1.0 at once and completes, so subscribers treat the download as
            // finished.
            if (TextUtils.isEmpty(notebookGuid)) {
                LOGGER.error("notebookGuid is empty", null);
                return Observable.just(1.0F);
            }

            // Computes the current progress first, on the io scheduler, so subscribers get a value
            // before any sync event arrives.
            Observable first = Observable.fromCallable(new Callable() {
                @Override
                public Object call() throws Exception {
                    return getOfflineProgress(notebookGuid, isBusinessNotebook);
                }
            }).subscribeOn(Schedulers.io());

            // Each content or resource completion event whose notebook guid or linked notebook
            // guid equals the argument triggers a fresh getOfflineProgress query. That query runs
            // on the thread that delivers the event.
            Observable remaining = Observable.merge(
                    SyncService.observeEvents(SyncEvent.ContentDone.class)
                            .filter(new Predicate() {
                                @Override
                                public boolean test(Object o) throws Exception {
                                    SyncEvent.ContentDone event = (SyncEvent.ContentDone) o;
                                    return notebookGuid.equals(event.getNotebookGuid())
                                            || notebookGuid.equals(event.getLinkedNotebookGuid());
                                }
                            })
                            .cast(SyncEvent.class),
                    SyncService.observeEvents(SyncEvent.ResourceDone.class)
                            .filter(new Predicate() {
                                @Override
                                public boolean test(Object o) throws Exception {
                                    SyncEvent.ResourceDone event = (SyncEvent.ResourceDone) o;
                                    return notebookGuid.equals(event.getNotebookGuid())
                                            || notebookGuid.equals(event.getLinkedNotebookGuid());
                                }
                            })
                            .cast(SyncEvent.class)
            ).map(new Function() {
                @Override
                public Object apply(Object event) throws Exception {
                    return getOfflineProgress(notebookGuid, isBusinessNotebook);
                }
            }).startWith(first);

            // Progress counts as finished at 1.0 or above. takeUntil emits that finishing value
            // before completing, so subscribers see the final 1.0.
            Predicate finished = new Predicate() {
                @Override
                public boolean test(Object progress) throws Exception {
                    return (Float) progress >= 1.0F;
                }
            };

            // emit progress until the notebook is fully downloaded
            
            return remaining.takeUntil(finished).observeOn(AndroidSchedulers.mainThread());
        }

        @Override
        public String getNotebookNameOrShareName(@Nullable String notebookGuid, boolean isLinkedNotebook) {
            // A null guid returns null without a query.
            if (notebookGuid == null) {
                return null;
            }
            NoteQueries.SqliteQuery query = NoteQueries.newSqliteQuery();
            // A linked notebook gives its share_name, looked up by remote_notebooks.guid; a
            // personal one gives its name by notebooks.guid. orNull gives null when no row
            // matches.
            if (isLinkedNotebook) {
                query.table("remote_notebooks").columns("share_name").whereEquals("guid", notebookGuid);
            } else {
                query.table("notebooks").columns("name").whereEquals("guid", notebookGuid);
            }
            return query.execute(account)
                    .first(CursorConverter.STRING_CONVERTER)
                    .orNull();
        }

        @Override
        public void refreshNoteCount(String notebookGuid, boolean isLinked) {
            int count;

            // Counts active notes only; -1 means the count query gave nothing back.
            if (!isLinked) {
                count = NoteQueries.fromTable("notes")
                        .columns("count(*)")
                        .where("notebook_guid=? AND is_active=?")
                        .args(notebookGuid, String.valueOf(1))
                        .execute(account)
                        .first(CursorConverter.INTEGER_CONVERTER)
                        .orElse(-1);
            } else {
                // Linked notes are filtered on notebook_guid here, unlike countNotesInNotebook,
                // which uses linked_notebook_guid.
                count = NoteQueries.fromTable("linked_notes")
                        .columns("count(*)")
                        .where("notebook_guid=? AND is_active=?")
                        .args(notebookGuid, String.valueOf(1))
                        .execute(account)
                        .first(CursorConverter.INTEGER_CONVERTER)
                        .orElse(-1);
            }

            // When no count came back, the stored note_count is left as it was.
            if (count < 0) {
                LOGGER.debug("refreshNoteCount() countNotesInNotebook() failed", null);
                return;
            }

            try {
                // The lock is taken after counting, so it guards the write of note_count, not the
                // read above.
                AccountUpdateGuids.getInstance().lock(notebookGuid);
                ContentValues cv = new ContentValues();
                if (!isLinked) {
                    cv.put("note_count", Integer.valueOf(count));
                    account.getSyncStateProvider().update(NoteProviderUris.Notebooks.notebooks, cv,
                            "guid=?",
                            new String[]{
                                    notebookGuid
                            });
                } else {
                    cv.put("note_count", Integer.valueOf(count));
                    // Linked notebooks are written by notebook_guid, the same key used for the
                    // count.
                    account.getSyncStateProvider().update(NoteProviderUris.LinkedNotebooks.linkedNotebooks, cv,
                            "notebook_guid=?",
                            new String[]{
                                    notebookGuid
                            });
                }
            } catch (Throwable t) {
                // Any failure, checked or not, reaches the caller as a RuntimeException once the
                // finally block has unlocked.
                throw new RuntimeException(t);
            } finally {
                try {
                    // Unlock failures are logged and swallowed so they don't replace an exception
                    // already on its way out.
                    AccountUpdateGuids.getInstance().unlock(notebookGuid);
                } catch (Exception e) {
                    LOGGER.error(e, null);
                }
            }
        }

        @NonNull
        @Override
        public List<Contact> getNotebookShareRecipients(String notebookGuid) {
            Cursor c = null;
            List<Contact> recipients = null;
            try {
                SQLiteDatabase db = account.getDatabase().getReadableDatabase();
                // Joins shared_nb to user_info on rowid to list each person the notebook is shared
                // with.
                c = db.rawQuery(
                        "SELECT user_info.user_id, user_info.name, user_info.email, shared_nb.user_row_id, shared_nb.notebook_guid FROM user_info, shared_nb WHERE user_info.rowid = shared_nb.user_row_id AND shared_nb.notebook_guid=?",
                        new String[]{
                                notebookGuid
                        });
                // With no rows, recipients stays null, and the return at the end turns that into
                // an empty list.
                if ((c != null) && c.moveToFirst()) {
                    recipients = new ArrayList<>(c.getCount());
                    do {
                        Contact recipient = new Contact();
                        int id = c.getInt(0);

                        String name = c.getString(1);
                        String email = c.getString(2);

                        // A missing display name falls back to the email.
                        if (name != null) {
                            recipient.setName(name);
                        } else {
                            recipient.setName(email);
                        }

                        // user_id -1 marks a person known only by email, and the email becomes the
                        // id. Otherwise the numeric user id becomes the id, and the photo URL
                        // comes from UserProfileCache.
                        if (id == -1) {
                            recipient.setType(ContactType.EMAIL);
                            recipient.setId(email);
                        } else {
                            recipient.setType(ContactType.EVERNOTE);
                            recipient.setId(String.valueOf(id));
                            recipient.setPhotoUrl(UserProfileCache.getInstance().getPhotoUrl(account, id));
                        }
                        recipients.add(recipient);
                    } while (c.moveToNext());
                }
            } catch (Exception exception) {
                LOGGER.error("Error retrieving shared notebook recipients", exception);
                // A failure discards any partial list, so callers get an empty list rather than
                // only some recipients.
                recipients = null;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return (recipients != null ? recipients : Collections.<Contact>emptyList());
        }

        @NonNull
        @Override
        public List<Contact> searchContacts(String query) {
            List<Contact> contacts = new ArrayList<>();
            // The query becomes a prefix pattern for LIKE, so % and _ inside it also act as
            // wildcards. Example: 'an' becomes 'an%', which matches a name 'Anna', because SQLite
            // LIKE ignores ASCII case.
            String prefix = query + "%";
            try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                    "SELECT DISTINCT user_id, name, email FROM user_info"
                            + " WHERE name LIKE ? OR email LIKE ?",
                    new String[]{prefix, prefix})) {
                // Each DISTINCT (user_id, name, email) row becomes one contact. Failures are
                // logged, and the contacts built so far are returned.
                while (c.moveToNext()) {
                    Contact contact = new Contact();
                    int id = c.getInt(0);
                    String email = c.getString(2);
                    contact.setName(c.getString(1) != null ? c.getString(1) : email);
                    // As in getNotebookShareRecipients: -1 is a person invited by email only.
                    if (id == -1) {
                        contact.setType(ContactType.EMAIL);
                        contact.setId(email);
                    } else {
                        contact.setType(ContactType.EVERNOTE);
                        contact.setId(String.valueOf(id));
                        contact.setPhotoUrl(UserProfileCache.getInstance().getPhotoUrl(account, id));
                    }
                    contacts.add(contact);
                }
            } catch (Exception e) {
                LOGGER.error("searchContacts", e);
            }
            return contacts;
        }

        @Override
        public LinkedNotebookRecord findLinkedNotebook(String query) {
            // Matches remote_notebooks.user_name by prefix, ignoring ASCII case as SQLite LIKE
            // does, and reads only the first row.
            String prefix = query + "%";
            try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                    "SELECT user_id, user_name, shard_id FROM remote_notebooks WHERE user_name LIKE ? LIMIT 1",
                    new String[]{prefix})) {
                if (c.moveToFirst()) {
                    // Only owner fields are filled: userId and ownerUserId both get user_id, along
                    // with userName and shardId.
                    LinkedNotebookRecord record = new LinkedNotebookRecord(null);
                    record.userId = c.getInt(0);
                    record.ownerUserId = record.userId;
                    record.userName = c.getString(1);
                    record.shardId = c.getString(2);
                    return record;
                }
            } catch (Exception e) {
                // Errors are logged and treated as no match.
                LOGGER.error("findLinkedNotebook", e);
            }
            return null;
        }

        @Override
        public Completable saveWorkspaceAssociation(String linkedNotebookGuid, String workspaceGuid) {
            // Rewrites the workspaces_to_notebook rows whose notebook_guid equals the first
            // argument so that their notebook_guid becomes the second argument.
            // replaceNotebookGuid calls it this way to move rows from an old notebook guid to a
            // new one. The row count is dropped, so the Completable only reports completion or
            // error.
            ContentWriter writer = ContentWriter.create(account);
            writer.table = "workspaces_to_notebook";
            writer.selection = "notebook_guid=?";
            writer.selectionArgs = new String[]{linkedNotebookGuid};
            writer.putString("notebook_guid", workspaceGuid);
            return writer.updateAsync().ignoreElement();
        }

        @Override
        public SharedStatus getNotebookSharedStatus(final String notebookGuid) {
            // A null guid is NONE without a query; NONE also remains for a missing row or a failed
            // query.
            if (notebookGuid == null) {
                return SharedStatus.NONE;
            }

            SharedStatus sharedStatus = SharedStatus.NONE;
            Cursor c = null;
            try {
                c = account.getNotebookProvider().query(
                        NoteProviderUris.Notebooks.notebooks,
                        new String[]{"published", "shared_notebook_ids"},
                        "guid=?", new String[]{notebookGuid}, null);
                if ((c != null) && c.moveToFirst()) {
                    // published is checked first, so a notebook that is both published and shared
                    // reports WORLD.
                    if (c.getInt(0) > 0) {
                        sharedStatus = SharedStatus.WORLD;
                    } else if (!TextUtils.isEmpty(c.getString(1))) {
                        sharedStatus = SharedStatus.SHARED;
                    } else {
                        sharedStatus = SharedStatus.PRIVATE;
                    }
                }

            } catch (Exception exception) {
                LOGGER.error("Exception while querying for notebook shared status", exception);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return sharedStatus;
        }

        @Override
        public Single markNotebookDirty(final String guid) {
            // The guid is recorded as dirty in session info as soon as this method is called,
            // whatever later happens to the returned Single.
            account.getSessionInfo().recordDirtyNotebook(guid);
            ContentWriter writer = ContentWriter.create(account);
            // The write sets dirty to 1 on rows whose guid matches, and the Single emits what
            // updateAsync produces.
            writer.putInt("dirty", 1);
            writer.selection = "guid=?";
            writer.selectionArgs = new String[]{guid};
            return writer.updateAsync();
        }

        @NonNull
        @Override
        public List<Integer> getNotebookSharedUserIds(String guid) {
            // A null guid returns an empty list without a query.
            if (guid == null) {
                return Collections.emptyList();
            }
            try {
                SQLiteDatabase db = getWritableDatabase();
                // Orders user ids by the upper-cased name in the LOCALIZED collation, so the ids
                // follow the display order of names. Any failure returns an empty list.
                final String query = "SELECT user_id FROM shared_nb INNER JOIN user_info ON shared_nb.user_row_id=user_info.rowid WHERE shared_nb.notebook_guid = ?  ORDER BY UPPER (name) COLLATE LOCALIZED ASC";
                return new QueryResult(db.rawQuery(query, new String[]{guid}))
                        .toList(CursorConverter.INTEGER_CONVERTER);
            } catch (Throwable t) {
                LOGGER.error("getNotebookSharedUsers()", t);
                return Collections.emptyList();
            }
        }

        @Override
        public void adjustNoteCount(String notebookGuid, boolean isLinked, boolean increment, int amount) {
            // Null or empty guids are ignored without locking.
            if (StringUtils.isNullOrEmpty(notebookGuid)) {
                return;
            }

            try {
                // The lock serialises this read-modify-write with the other per-guid counters
                // (refreshNoteCount, addNotebookSize). Without it, two concurrent adjustments
                // could both read the same old count.
                AccountUpdateGuids.getInstance().lock(notebookGuid);
                ContentValues cv = new ContentValues();
                if (!isLinked) {
                    int oldCount = 0;
                    Cursor c = null;
                    try {
                        c = account.getNotebookProvider().query(NoteProviderUris.Notebooks.notebooks,
                                new String[]{"note_count"}, "guid=?",
                                new String[]{notebookGuid}, null);
                        // A missing row reads as 0, so the value written is 0 plus or minus
                        // amount, and the update below then matches no row.
                        if ((c != null) && c.moveToFirst()) {
                            oldCount = c.getInt(0);
                        } else {
                            LOGGER.warn("setNoteCount()::Unable to find note count for PERSONAL notebook:"
                                    + notebookGuid, null);
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }

                    // Example: stored 5, increment false and amount 2 write 3. Nothing here keeps
                    // the result from going below 0.
                    cv.put("note_count", Integer.valueOf(increment ? oldCount + amount : oldCount - amount));
                    account.getSyncStateProvider().update(NoteProviderUris.Notebooks.notebooks, cv,
                            "guid=?", new String[]{notebookGuid});
                } else {
                    int oldCount = 0;
                    Cursor c = null;
                    try {
                        // Linked rows are read and written by notebook_guid, matching
                        // refreshNoteCount.
                        c = account.getNotebookProvider().query(NoteProviderUris.LinkedNotebooks.linkedNotebooks,
                                new String[]{"note_count"},
                                "notebook_guid=?", new String[]{notebookGuid}, null);
                        if ((c != null) && c.moveToFirst()) {
                            oldCount = c.getInt(0);
                        } else {
                            LOGGER.warn("setNoteCount()::Unable to find note count for LINKED notebook:"
                                    + notebookGuid, null);
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }

                    cv.put("note_count", Integer.valueOf(increment ? oldCount + amount : oldCount - amount));
                    account.getSyncStateProvider().update(NoteProviderUris.LinkedNotebooks.linkedNotebooks, cv,
                            "notebook_guid=?", new String[]{notebookGuid});
                }
            } catch (Throwable t) {
                // Failures are rethrown as RuntimeException once the finally block has released
                // the lock.
                throw new RuntimeException(t);
            } finally {
                try {
                    AccountUpdateGuids.getInstance().unlock(notebookGuid);
                } catch (Exception e) {
                    LOGGER.error(e, null);
                }
            }
        }

        @Override
        public long getNotebookRowId(String notebookGuid, boolean isLinkedNotebook) {
            // Returns what notebookHelper.notebookSize gives for the guid and flag.
            return notebookHelper.notebookSize(notebookGuid, isLinkedNotebook);
        }

        @Override
        public void setNotebookOffline(String notebookGuid, boolean isLinked, boolean setOffline) {
            // The app context is only used to start the sync at the end.
            Context context = Evernote.getAppContext();
            ContentValues cv = new ContentValues();
            if (isLinked) {
                // Linked notebooks keep offline state in sync_mode: ALL when offline, META
                // otherwise. Personal notebooks use the boolean offline column instead.
                NotebookPrivilege direction = (setOffline) ? NotebookPrivilege.ALL : NotebookPrivilege.META;
                cv.put("sync_mode", Integer.valueOf(direction.getValue()));
                // Turning offline off clears downloaded. Turning it on sets downloaded only when
                // getOfflineProgress already reports 1.0 or more; otherwise downloaded is left as
                // stored. The personal branch below follows the same rule.
                if (!setOffline) {
                    cv.put("downloaded", Boolean.FALSE);
                } else if (getOfflineProgress(notebookGuid, isLinked) >= 1.0F) {
                    cv.put("downloaded", Boolean.TRUE);
                }
                account.getSyncStateProvider().update(NoteProviderUris.LinkedNotebooks.linkedNotebooks, cv,
                        "guid=?", new String[]{notebookGuid});
            } else {
                cv.put("offline", Boolean.valueOf(setOffline));
                if (!setOffline) {
                    cv.put("downloaded", Boolean.FALSE);
                } else if (getOfflineProgress(notebookGuid, isLinked) >= 1.0F) {
                    cv.put("downloaded", Boolean.TRUE);
                }
                account.getSyncStateProvider().update(NoteProviderUris.Notebooks.notebooks, cv,
                        "guid=?", new String[]{notebookGuid});
            }

            if (setOffline) {
                // Tracked only when offline is being enabled.
                AppLocator.tracker().track("notebook-downloaded", "note-downloaded_type", "offline_notebook_set");
            }
            // In both directions a NotebookUpdated event is queued and a sync starts, with a
            // reason string telling which way the setting went.
            SyncService.enqueueSyncEvent(new SyncEvent.NotebookUpdated(account), true);
            SyncService.startSyncWithReason(context, null, setOffline ? "enable_offline_sync" : "disable_offline_sync");
        }

        @Override
        public int countNotebookRecipients(final String guid, boolean isBusinessNotebook) {
            // Three sets deduplicate recipients by kind: user ids, identity ids that could not be
            // mapped to a user id, and email addresses. The result is the sum of their sizes.
            HashSet<Integer> evernoteRecipients = new HashSet<>();
            HashSet<Long> noEmailBusinessRecipients = new HashSet<>();
            HashSet<String> emailRecipients = new HashSet<>();

            try {
                // lock the update guid
                AccountUpdateGuids.getInstance().lock(guid);
                // Maps the guid through AccountUpdateGuids, so a replaced guid is looked up under
                // its current value.
                String mappedGuid = AccountUpdateGuids.getInstance().getUpdateGuid(account, guid);

                boolean isPersonalNotebook = !isBusinessNotebook;
                // For a personal notebook, when the shared_notebook_ids lookup yields no value,
                // the network call is skipped and the count is 0. A business notebook skips this
                // check and goes to the service.
                boolean isNotSharedWithAnyone =
                        isPersonalNotebook && !NoteQueries.fromTable("notebooks")
                                .columns("shared_notebook_ids")
                                .whereEquals("guid", mappedGuid)
                                .execute(account)
                                .first(CursorConverter.STRING_CONVERTER)
                                .isPresent();


                if (isNotSharedWithAnyone) {
                    LOGGER.debug("Notebook is not shared to anyone. Not calling #getNotebookShares", null);
                } else {
                    NotebookSyncSession sess = null;
                    SearchHint hint = null;
                    try {
                        // Building the session or fetching sharing settings can fail; the error is
                        // logged and hint stays null, which gives a count of 0.
                        sess = new NotebookSyncSession(Evernote.getAppContext(), account, mappedGuid, isBusinessNotebook);

                        LOGGER.debug("Notebook is shared. Calling #getNotebookShares to get recipients info", null);

                        hint = sess.getNotebookSharingSettings();
                    } catch (Exception e) {
                        LOGGER.error("Failed to get notebook shares", e);
                    } finally {
                        if (sess != null) {
                            // cancelSync runs whether or not the fetch succeeded.
                            sess.cancelSync();
                        }
                    }

                    if (hint != null) {
                        List<InvitationShareRelationship> invites = hint.getInvitations();

                        if (invites != null) {
                            for (InvitationShareRelationship invite : invites) {
                                UserIdentity recipient = invite.getRecipientUserIdentity();
                                // Invitations are sorted by identity type. Types other than user
                                // id, email and identity id are not counted.
                                if (recipient.getType() == IdentityType.EVERNOTE_USERID) {
                                    evernoteRecipients.add((int) recipient.getLongIdentifier());
                                } else if (recipient.getType() == IdentityType.EMAIL) {
                                    emailRecipients.add(recipient.getStringIdentifier());
                                } else if (recipient.getType() == IdentityType.IDENTITYID) {
                                    long identityId = invite.getRecipientUserIdentity().getLongIdentifier();
                                    // check if we have the user record based on identityId
                                    int userId = account.getMessagingProvider().getStatusFor(identityId);
                                    if (userId > 0) {
                                        evernoteRecipients.add(userId);
                                    } else {
                                        noEmailBusinessRecipients.add(identityId);
                                    }
                                }
                            }
                        }

                        List<MemberShareRelationship> memberships = hint.getMemberships();
                        if (memberships != null) {
                            for (MemberShareRelationship membership : memberships) {
                                // Members are added by user id into the same set as the
                                // invitations. Example: invitations for user 7, one email address
                                // and an identity resolving to user 7, plus members 7 and 8, give
                                // user ids {7, 8} and one email, so 3 recipients.
                                evernoteRecipients.add(membership.getRecipientUserId());
                            }
                        }
                    }
                }

            } finally {
                try {
                    // Unlock failures are ignored, and the count is returned anyway.
                    AccountUpdateGuids.getInstance().unlock(guid);
                } catch (IOException e) {
                    // ignored, nothing to recover
                }
            }

            return evernoteRecipients.size() + noEmailBusinessRecipients.size() + emailRecipients.size();
        }

        @Override
        public void setNotebookOrder(String folderId, boolean isLinked, long orderedAt) {
            try {
                // Any failure, including opening the database, is logged, and the order is left
                // unchanged.
                SQLiteDatabase database = getWritableDatabase();

                ContentValues contentValues = new ContentValues();

                // Personal notebooks update notebooks.nb_order and linked ones
                // remote_notebooks.nb_order, both matched by guid.
                if (!isLinked) {
                    contentValues.put("nb_order", Long.valueOf(orderedAt));
                    database.update("notebooks", contentValues, "guid=?", new String[]{folderId});
                } else {
                    contentValues.put("nb_order", Long.valueOf(orderedAt));
                    database.update("remote_notebooks", contentValues, "guid=?", new String[]{folderId});
                }
            } catch (Throwable e) {
                LOGGER.error(e, null);
            }
        }

        @Override
        public int countOtherShareUsers(String guid) {
            // A null guid returns 0 without a query.
            if (guid == null) {
                return 0;
            }
            Cursor c = null;
            try {
                SQLiteDatabase db = getWritableDatabase();
                // Counts share rows for the notebook whose user is not the signed-in user,
                // comparing user_info.user_id with the session's user id.
                final String query = "SELECT  count(*) FROM user_info uit  INNER JOIN shared_nb snt  ON snt.user_row_id=uit.rowid WHERE snt.notebook_guid=? AND uit.user_id!=?";

                c = db.rawQuery(query, new String[]{guid, Integer.toString(account.getSessionInfo().getUserId())});
                if (c != null && c.moveToFirst()) {
                    return c.getInt(0);
                }
            } catch (Exception e) {
                // Failures are logged at debug level and return 0, the same as no other users.
                LOGGER.debug("Failed to get notebook share count", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return 0;
        }

        @Override
        public Completable markWorkspaceAssociationDirty(
                String linkedNotebookGuid, boolean dirty) {
            // Matched on notebook_guid in remote_notebooks; isWorkspaceAssociationDirty reads the
            // same column by the same key.
            ContentWriter writer = ContentWriter.create(account);
            writer.table = "remote_notebooks";
            writer.putBoolean("workspace_association_dirty", dirty);
            writer.selection = "notebook_guid=?";
            writer.selectionArgs = new String[]{linkedNotebookGuid};
            return writer.updateAsync().ignoreElement();
        }

        @Override
        public Observable<String> observeOfflineNotebookGuids(boolean includeLinked, boolean businessOnly) {
            Observable query;
            // With includeLinked true, only the linked-notebooks URI is queried. Personal
            // notebooks come only from the false branch, which ignores businessOnly.
            if (includeLinked) {
                NoteQueries.UriQuery uriQuery = NoteQueries.fromUri(NoteProviderUris.LinkedNotebooks.linkedNotebooks)
                        .columns("guid");

                // A linked notebook is offline when its sync_mode equals ALL, the value
                // setNotebookOffline writes.
                QueryFilter syncModeFilter = QueryFilters
                        .equalTo("sync_mode", String.valueOf(NotebookPrivilege.ALL.getValue()));

                if (businessOnly) {
                    // With businessOnly, a business account also requires business_id to equal its
                    // own; a non-business account gets only the sync_mode filter.
                    uriQuery.filter(account.getSessionInfo().isBusinessAccount()
                            ? QueryFilters.and(syncModeFilter,
                            QueryFilters.equalTo("business_id", String.valueOf(account.getSessionInfo().getBusinessId())))
                            : syncModeFilter);
                } else {
                    // Without businessOnly, notebooks of the account's own business are left out:
                    // business_id must be NULL or differ. The business id is joined into the SQL
                    // as a number from session info, while the sync_mode value stays a bound
                    // argument.
                    uriQuery.where(syncModeFilter.toSql() + " AND  (business_id IS NULL OR business_id != "
                            + String.valueOf(account.getSessionInfo().getBusinessId()) + ")")
                            .argsList(syncModeFilter.getArgs());
                }

                query = uriQuery
                        .observe(account, CursorConverter.STRING_CONVERTER);
            } else {
                // A personal notebook is offline when its offline column is 1.
                query = NoteQueries.fromUri(NoteProviderUris.Notebooks.notebooks)
                        .columns("guid")
                        .whereEquals("offline", "1")
                        .observe(account, CursorConverter.STRING_CONVERTER);
            }
            // Errors are logged and the stream then ends empty.
            query = query.doOnError(new Consumer() {
                        @Override
                        public void accept(Object e) throws Exception {
                            LOGGER.error("Failed to get offline notebook guids", (Throwable) e);
                        }
                    })
                    .onErrorResumeNext(Observable.empty());

            // Subscribed on the io scheduler, so the query runs off the caller's thread.
            return query
                    .subscribeOn(Schedulers.io());
        }

        @Override
        public boolean hasNotebookInStack(String stackName, boolean isBusiness) {
            // Business: remote_notebooks rows of the account's business in that stack. Otherwise:
            // first remote rows of another or no business in that stack (SQLite IS NOT also
            // matches NULL), then personal notebooks in that stack.
            if (isBusiness) {
                return NoteQueries.fromTable("remote_notebooks")
                        .where("business_id=? AND stack=?")
                        .args(String.valueOf(account.getSessionInfo().getBusinessId()), stackName)
                        .execute(account)
                        .count() > 0;
            } else {
                if (NoteQueries.fromTable("remote_notebooks")
                        .where("business_id IS NOT ? AND stack=?")
                        .args(String.valueOf(account.getSessionInfo().getBusinessId()), stackName)
                        .execute(account)
                        .count() > 0) {
                    return true;
                }
                return NoteQueries.fromTable("notebooks")
                        .whereEquals("stack", stackName)
                        .execute(account)
                        .count() > 0;
            }
        }

        @Override
        public String getParentNotebookGuid(String noteGuid) {
            // Looks up the linked-notebook row whose guid equals the argument and returns its
            // notebook_guid, or null when there is no row. Query exceptions reach the caller, and
            // close errors are ignored.
            Cursor cLinked = null;
            try {
                cLinked = account.getNotebookProvider().query(NoteProviderUris.LinkedNotebooks.linkedNotebooks,
                        new String[]{"notebook_guid"},
                        "guid = ?", new String[]{noteGuid}, null);
                if ((cLinked != null) && cLinked.moveToFirst()) {
                    return cLinked.getString(0);
                }
            } finally {
                if (cLinked != null) {
                    try {
                        cLinked.close();
                    } catch (Exception e) {
                        // ignored, the cursor is not used anymore
                    }
                }
            }

            return null;

        }

        @Override
        public boolean replaceNotebookGuid(String originalNotebookGuid, String newNotebookGuid)
                throws IOException {
            // Opening the database can throw IOException, which reaches the caller.
            SQLiteDatabase database = account.getDatabase().getWritableDatabase();
            ContentValues values = new ContentValues();

            // update remote notebooks
            values.put("notebook_guid", newNotebookGuid);
            // Remote notebook rows and linked notes that pointed at the old notebook guid are
            // moved to the new one.
            database.update("remote_notebooks",
                    values, "notebook_guid=?", new String[]{originalNotebookGuid});
            values.clear();

            // update linked notes
            values.put("notebook_guid", newNotebookGuid);
            database.update("linked_notes",
                    values, "notebook_guid=?", new String[]{originalNotebookGuid});
            values.clear();

            // update shortcuts
            values.put("identifier", newNotebookGuid);
            // Counted in the return value: notebook shortcuts whose identifier is the old guid,
            // plus shortcuts whose linked_notebook_guid is the old guid.
            int numRowsChanged = account.getSyncStateProvider().update(NoteProviderUris.Shortcuts.shortcuts,
                    values, "shortcut_type=? AND identifier=?",
                    new String[]{NoteType.NOTEBOOK.getValue(), originalNotebookGuid});
            values.clear();
            values.put("linked_notebook_guid", newNotebookGuid);
            numRowsChanged += account.getSyncStateProvider().update(NoteProviderUris.Shortcuts.shortcuts, values,
                    "linked_notebook_guid=?", new String[]{originalNotebookGuid});

            // Blocks until the workspace rows for the old guid point at the new one.
            account.getNotebookUtil().saveWorkspaceAssociation(
                    originalNotebookGuid,
                    newNotebookGuid
            ).blockingAwait();

            // Only shortcut changes raise the shortcuts-changed flag on the connection info.
            if (numRowsChanged > 0) {
                LOGGER.debug("shortcuts modified due to business notebook...", null);
                account.getConnectionInfo().setShortcutsChanged(true);
            }

            // update guid_updates
            values.clear();
            // Records the old-to-new pair in guid_updates with usn 0, the table that the
            // getOriginalGuid javadoc names for mapping replaced guids.
            values.put("new_guid", newNotebookGuid);
            values.put("old_guid", originalNotebookGuid);
            values.put("usn", Integer.valueOf(0));
            database.insert("guid_updates", null, values);

            // True only when at least one shortcut row changed; the other updates don't affect the
            // result.
            return numRowsChanged > 0;
        }

        @Override
        public int countOwnedSharedNotebooks() {
            long count;
            try {
                // Counts notebooks that are not deleted and have a non-NULL shared_notebook_ids;
                // any failure returns -1.
                count = DatabaseUtils.queryNumEntries(getWritableDatabase(), "notebooks",
                        "deleted = ? AND shared_notebook_ids IS NOT NULL",
                        new String[]{String.valueOf(0)});
            } catch (Exception e) {
                LOGGER.error("Failed to get owned shared notebook count via sql call", null);
                return -1;
            }
            return (int) count;
        }

        /**
         * Updates the note count of a notebook depending on the note's deleted flag.
         *
         * @param before true if deleted flag of note was previously true else false.
         * @param after  true if deleted flag of note is currently true else false.
         */
        @Override
        public void updateNoteCountIfChanged(String notebookGuid, boolean isLinked, boolean before, boolean after) {

            // A null guid is ignored.
            if (notebookGuid == null) {
                return;
            }

            // Only a change of the flag adjusts the count: false to true adds 1, true to false
            // subtracts 1, and an unchanged flag does nothing.
            if (!before && after) {
                adjustNoteCount(notebookGuid, isLinked, true, 1);
            } else if (before && !after) {
                adjustNoteCount(notebookGuid, isLinked, false, 1);
            }
        }

        @Override
        public int countActiveNotebooks() {
            // Stays -1 when the query fails or gives nothing back. Otherwise it holds the number
            // of non-deleted notebooks that are not cooperation spaces.
            int count = -1;
            try {
                count = (Integer) NoteQueries.fromTable("notebooks")
                        .columns("count(*)")
                        .filter(QueryFilters.and(
                                QueryFilters.equalTo("deleted", Integer.toString(0)),
                                QueryFilters.equalTo("is_cooperation_space", Integer.toString(0))
                                )
                        )
                        .execute(account)
                        .first(CursorConverter.INTEGER_CONVERTER)
                        .orElse(-1);
            } catch (Exception e) {
                // count stays -1 on failure
            }
            return count;
        }

        @Override
        public int addNotebookSize(String notebookGuid, long noteSize) {
            // A null or empty guid returns 0 without locking.
            if (StringUtils.isNullOrEmpty(notebookGuid)) {
                return 0;
            }

            try {
                AccountUpdateGuids.getInstance().lock(notebookGuid);

                // Both the read and the write below happen while the guid is locked. -1 stands for
                // no size value.
                long count = NoteQueries.fromUri(NoteProviderUris.Notebooks.notebooks)
                        .columns("size")
                        .whereEquals("guid", notebookGuid)
                        .execute(account)
                        .first(CursorConverter.LONG_CONVERTER)
                        .orElse(-1L);

                // With no size value the method returns 0 and writes nothing.
                if (count == -1L) {
                    LOGGER.error("Failed to fetch notebook size", null);
                    return 0;
                } else {
                    ContentValues cv = new ContentValues();
                    // Example: stored 1000 and noteSize 250 write 1250, and a negative noteSize
                    // shrinks the size. The return value is the number of rows updated.
                    cv.put("size", Long.valueOf(count + noteSize));
                    return account.getSyncStateProvider().update(NoteProviderUris.Notebooks.notebooks, cv,
                            "guid=?", new String[]{notebookGuid});
                }

            } finally {
                try {
                    AccountUpdateGuids.getInstance().unlock(notebookGuid);
                } catch (IOException e) {
                    LOGGER.error(e, null);
                }
            }
        }

        @Override
        public NotebookQuery.NotebookViewState fillNotebookFromCursor(Cursor c, NotebookQuery.NotebookViewState pvs, boolean subscribed) {
            // A null view state is created; one passed in is reused and overwritten field by
            // field.
            if (pvs == null) {
                pvs = new NotebookQuery.NotebookViewState();
            }
            pvs.subscribed = subscribed;
            pvs.guid = c.getString(1);
            // Column positions follow the projection of the cursor the caller supplies. Index 1
            // fills guid and index 10 fills linkedNotebookGuid.
            pvs.linkedNotebookGuid = c.getString(10);
            // Column 0 equal to 1 marks a personal notebook. Anything else is treated as linked.
            // Both flags are set, so a reused view state keeps no earlier flag.
            if (c.getInt(0) == 1) {
                pvs.personal = true;
                pvs.linked = false;
            } else {
                pvs.personal = false;
                pvs.linked = true;
            }
            pvs.name = c.getString(2);
            // Unknown enum integers fall back to NONE, as in findNotebookRecord.
            NotificationMode mode = NotificationMode.Companion.fromValue(c.getInt(16));
            pvs.syncModeValues = mode == null ? NotificationMode.NONE : mode;
            pvs.offlineFlag = c.getInt(11) > 0;
            NotebookPrivilege syncMode = NotebookPrivilege.Companion.fromValue(c.getInt(5));
            pvs.syncMode = syncMode == null ? NotebookPrivilege.NONE : syncMode;
            pvs.pinned = c.getInt(25) > 0;
            pvs.order = c.getInt(23);
            // Shared when column 12 is positive or, failing that, column 13 is.
            pvs.shared = c.getInt(12) > 0;
            if (!pvs.shared) {
                pvs.shared = c.getInt(13) > 0;
            }
            pvs.shareCount = c.getInt(14);
            pvs.stackName = c.getString(8);
            pvs.dirtyFlag = c.getInt(9) > 0;
            pvs.count = c.getInt(6);
            pvs.size = c.getLong(22);
            pvs.contact = c.getString(4);
            pvs.workspace = c.getString(24);
            return pvs;
        }

        @Override
        public Completable updateWorkspaceAssociation(
                final String notebookGuid,
                final String workspaceGuid,
                final boolean markDirty) {
            // Only opening the database happens now. The returned Completable does the work when
            // subscribed, on the scheduler DbSchedulers ties to this database.
            try {
                final SQLiteDatabase db = account.getDatabase().getWritableDatabase();
                return Completable.fromAction(new Action() {
                    @Override
                    public void run() throws Exception {
                        // All reads and writes below run in one transaction; an exception before
                        // setTransactionSuccessful makes endTransaction roll them back.
                        db.beginTransaction();
                        try {
                            boolean linkExists = NoteQueries.fromTable("workspaces_to_notebook")
                                    .where("notebook_guid=?")
                                    .args(notebookGuid)
                                    .execute(account)
                                    .count() > 0;

                            ContentWriter writer = ContentWriter.create(account);
                            writer.table = "workspaces_to_notebook";
                            writer.selection = "notebook_guid=?";
                            writer.selectionArgs = new String[]{notebookGuid};
                            writer.putString("notebook_guid", notebookGuid);
                            writer.putString("workspace_guid", workspaceGuid);

                            // An empty workspace removes an existing association and otherwise
                            // does nothing. A non-empty one updates the existing row or inserts a
                            // new one.
                            if (TextUtils.isEmpty(workspaceGuid)) {
                                if (linkExists) {
                                    LOGGER.debug("workspaceGuid is empty for "
                                            + notebookGuid + ", deleting association", null);
                                    writer.delete();
                                }
                            } else {
                                if (linkExists) {
                                    LOGGER.debug("updating workspace association of "
                                            + notebookGuid + " to " + workspaceGuid, null);
                                    writer.update();
                                } else {
                                    LOGGER.debug("adding workspace association of "
                                            + notebookGuid + " to " + workspaceGuid, null);
                                    try {
                                        writer.insert();
                                    } catch (Exception e) {
                                        ContentWriter.LOGGER.error("Failed to insert", e);
                                        // Rethrown after logging, so the transaction rolls back
                                        // and the Completable errors.
                                        throw e;
                                    }
                                }
                            }

                            // With markDirty, the linked notebook found for this notebook guid is
                            // marked dirty, and the association is flagged dirty, blocking inside
                            // the transaction.
                            if (markDirty) {
                                setNotebookDirty(getLinkedNotebookGuid(notebookGuid), true);
                                markWorkspaceAssociationDirty(notebookGuid, true).blockingAwait();
                            }

                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }
                }).subscribeOn(DbSchedulers.INSTANCE.schedulerForDatabase(db));
            } catch (IOException e) {
                LOGGER.error("Failed to open database in updateWorkspaceAssociation", e);
                
                // A database that can't be opened gives an erroring Completable rather than a
                // thrown exception.
                return Completable.error(e);
            }
        }

        /**
         * synchronized on this instance, so two list-page queries through the same object don't
         * run at the same time.
         */
        @Override
        public synchronized NotebookQuery.QueryResult queryNotebookListPage(int adapterFlags, boolean metayomiEnabled, boolean anyLinkToMe, boolean anySharedWithMe) throws Exception {
            return notebookHelper.queryBusinessNotebooks(adapterFlags, metayomiEnabled, anyLinkToMe, anySharedWithMe);
        }

        @Override
        public int getNotebookCount(boolean leaveAsCursor) throws Exception {
            return notebookHelper.countNotebooks(leaveAsCursor);
        }

        protected boolean confirmNotebookDelete(final EvernoteFragmentActivity activity, EvernoteEditText et,
                final String notebookGuid, final EvernoteFragment fragment) {

            // The typed text must equal the localized 'delete' word, ignoring surrounding spaces
            // and case; anything else returns false and deletes nothing.
            if (!et.getText().toString().trim().toLowerCase().equals(
                    activity.getString(R.string.delete).toLowerCase())) {
                return false;
            }

            EventTracker2.trackEvent("notebook", "delete_notebook", "confirmed_deleted_notebook", 0L);
            // The work runs on a new thread, and true is returned once it has started, before the
            // notebook count is known. With a single notebook left, the caller dismisses the
            // dialog and nothing is deleted.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Cursor c = null;
                    int count = 0;
                    try {
                        // Get the number of Notebooks
                        c = account.getNotebookProvider().query(NoteProviderUris.Notebooks.notebooks,
                                new String[]{"guid"}, "deleted=?", new String[]{String.valueOf(0)}, null);
                        if (c != null) {
                            // Counts non-deleted notebooks.
                            count = c.getCount();
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                    // The last notebook is never deleted
                    if (count > 1) {
                        // With more than one notebook left: record a breadcrumb, remove the
                        // shortcuts of every note in the notebook, mark the notebook deleted, flag
                        // shortcuts as changed and send the two broadcasts.
                        BreadcrumbStore.recordNotebook("via overflow menu", getNotebookNameOrShareName(notebookGuid, false));

                        Cursor cursor = null;
                        try {
                            // remove all shortcuts for notes belonging to the notebook.
                            cursor = account.getNotebookProvider().query(NoteProviderUris.Notes.notes,
                                    new String[]{"guid"}, "notebook_guid=?", new String[]{notebookGuid}, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                do {
                                    // Removes each note's shortcut. A failure ends the loop and is
                                    // logged, and the deletion still goes on.
                                    String noteGuid = cursor.getString(cursor.getColumnIndex("guid"));
                                    account.getHelperStore().removeShortcut(noteGuid, NoteProviderUris.Notes.notes,
                                            false, false);
                                } while (cursor.moveToNext());
                            }
                        } catch (Throwable t) {
                            LOGGER.error("Exception while deleting notebook's notes' shortcuts: " + t, null);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }

                        // markNotebookDeleted also moves the default notebook when needed and
                        // starts a sync.
                        markNotebookDeleted(notebookGuid);

                        account.getConnectionInfo().setShortcutsChanged(true);
                        // notify the Activity that shortcuts are changed
                        Intent intent = new Intent("com.obnevio.voicenote.action.SHORTCUTS_UPDATED");
                        BroadcastUtils.sendEvernoteBroadcast(activity, intent);

                        // Carries the deleted notebook's guid for receivers.
                        Intent notifyRemoval = new Intent("com.obnevio.voicenote.action.NOTEBOOK_LOCAL_DELETED");
                        notifyRemoval.putExtra("notebook_guid", notebookGuid);
                        BroadcastUtils.sendEvernoteBroadcast(activity, notifyRemoval);

                        // The fragment is checked both before posting and again on the UI thread,
                        // because it can detach in between; a detached fragment gets no toast.
                        if (fragment.isAttachedToActivity()) {
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (fragment.isAttachedToActivity()) {
                                        ToastUtils.show(R.string.delete_done, 0, 0);
                                    }
                                }
                            });
                        }
                    }
                }
            }).start();

            return true;
        }

        @Override
        public Observable<RemoteNotebook> observeBusinessNotebooks() {
            // A business id of 0 stands for no business, so the stream is empty without a query.
            if (account.getSessionInfo().getBusinessId() == 0) {
                return Observable.empty();
            }

            return NoteQueries.fromTable("remote_notebooks")
                    .where("business_id=?")
                    .args(String.valueOf(account.getSessionInfo().getBusinessId()))
                    .observe(account, RemoteNotebook.FACTORY);
        }

        @Override
        public Map<Integer, Avatar> getNotebookAvatars(Context context, String guid, boolean isBusiness) {
            return notebookHelper.recentContributors(guid, isBusiness);
        }

        /**
         * Returns the fraction (from 0-1) of the notebook's notes and resources that are downloaded.
         */
        public float getOfflineProgress(String guid, boolean isLinkedNotebook) {
            // Starts at 1/1, so an exception before any count still gives 1.0.
            float complete = 1.0F;
            float count = 1.0F;

            try {
                int cachedResources;
                if (!isLinkedNotebook) {
                    // Denominator: active notes plus the resources of those notes. Numerator:
                    // active notes that are cached or dirty, plus cached resources of active
                    // notes.
                    count = ((Integer) NoteQueries.fromTable("notes")
                            .columns("count(*)")
                            .where("notebook_guid=? AND is_active=?")
                            .args(guid, String.valueOf(1))
                            .execute(account)
                            .first(CursorConverter.INTEGER_CONVERTER)
                            .orElse(1)).intValue();

                    count += (float) ((Integer) NoteQueries.fromTable("resources JOIN notes ON resources.note_guid=notes.guid")
                            .columns("count(*)")
                            .where("notes.notebook_guid=? AND notes.is_active=?")
                            .args(guid, String.valueOf(1))
                            .execute(account)
                            .first(CursorConverter.INTEGER_CONVERTER)
                            .orElse(0)).intValue();

                    // If the notebook has no notes, stop here.
                    if (count == 0.0F) {
                        // With no active notes and no resources the notebook counts as fully
                        // downloaded, which also avoids dividing 0 by 0 below.
                        return 1.0F;
                    }

                    // Dirty notes count as downloaded, alongside cached ones.
                    complete = ((Integer) NoteQueries.fromTable("notes")
                            .columns("count(*)")
                            .where("notebook_guid=? AND (cached=? OR dirty=?) AND is_active=?")
                            .args(guid, String.valueOf(1), String.valueOf(1), String.valueOf(1))
                            .execute(account)
                            .first(CursorConverter.INTEGER_CONVERTER)
                            .orElse(1)).intValue();
                    cachedResources = NoteQueries.fromTable("resources JOIN notes ON resources.note_guid=notes.guid")
                            .columns("count(*)")
                            .where("notes.notebook_guid=? AND notes.is_active=? AND resources.cached=?")
                            .args(guid, String.valueOf(1), String.valueOf(1))
                            .execute(account)
                            .first(CursorConverter.INTEGER_CONVERTER)
                            .orElse(0);
                } else {
                    // Linked notebooks use linked_notes and linked_resources, matched on
                    // linked_notebook_guid.
                    count = ((Integer) NoteQueries.fromTable("linked_notes")
                            .columns("count(*)")
                            .where("linked_notebook_guid=? AND is_active=?")
                            .args(guid, String.valueOf(1))
                            .execute(account)
                            .first(CursorConverter.INTEGER_CONVERTER)
                            .orElse(1)).intValue();

                    count += (float) ((Integer) NoteQueries.fromTable("linked_resources JOIN linked_notes ON linked_resources.note_guid=linked_notes.guid")
                            .columns("count(*)")
                            .where("linked_notes.linked_notebook_guid=? AND linked_notes.is_active=?")
                            .args(guid, String.valueOf(1))
                            .execute(account)
                            .first(CursorConverter.INTEGER_CONVERTER)
                            .orElse(0)).intValue();

                    // If the linked notebook has no notes, stop here.
                    if (count == 0.0F) {
                        return 1.0F;
                    }

                    complete = ((Integer) NoteQueries.fromTable("linked_notes")
                            .columns("count(*)")
                            .where("linked_notebook_guid=? AND (cached=? OR dirty=?) AND is_active=?")
                            .args(guid, String.valueOf(1), String.valueOf(1), String.valueOf(1))
                            .execute(account)
                            .first(CursorConverter.INTEGER_CONVERTER)
                            .orElse(1)).intValue();

                    cachedResources = NoteQueries.fromTable("linked_resources JOIN linked_notes ON linked_resources.note_guid=linked_notes.guid")
                            .columns("count(*)")
                            .where("linked_notes.linked_notebook_guid=? AND linked_notes.is_active=? AND linked_resources.cached=?")
                            .args(guid, String.valueOf(1), String.valueOf(1))
                            .execute(account)
                            .first(CursorConverter.INTEGER_CONVERTER)
                            .orElse(0);
                }
                // Example: 4 active notes with 6 resources give a count of 10; 3 cached-or-dirty
                // notes and 2 cached resources give 5, so the progress is 0.5.
                complete += (float) cachedResources;
            } catch (Exception e) {
                // On failure the values reached so far are divided. A failure after the count but
                // before the numerator gives 1 divided by that count.
                LOGGER.error(e, null);
            }

            return complete / count;
        }

        @Override
        public Observable<RemoteNotebook> observeDuplicateNotebooks(final String guid) {
            // For each remote notebook row, the row itself is emitted first and then the duplicates
            // that share its notebook_guid but have a different guid.
            return NoteQueries.fromTable("remote_notebooks")
                    .whereEquals("notebook_guid", guid)
                    .observe(account, RemoteNotebook.FACTORY)
                    .flatMap(new Function() {
                        // Inner streams are merged without a concurrency limit and without
                        // delaying errors, so rows for different remote notebooks can interleave,
                        // and one failing query ends the whole stream.
                        @Override
                        public Object apply(Object o) throws Exception {
                            RemoteNotebook remoteNotebook = (RemoteNotebook) o;
                            return NoteQueries.fromTable("duplicate_remote_notebooks")
                                    .where("notebook_guid=? AND guid!=?")
                                    .args(guid, remoteNotebook.getGuid())
                                    .observe(account, new CursorConverter() {
                                        @NonNull
                                        @Override
                                        public Object convert(@NonNull Cursor cursor) {
                                            // Duplicate rows are read with the RemoteNotebook
                                            // cursor constructor rather than
                                            // RemoteNotebook.FACTORY.
                                            return new RemoteNotebook(cursor);
                                        }
                                    })
                                    .startWith(remoteNotebook);
                        }
                    }, false, Integer.MAX_VALUE);
        }

        @Override
        public Maybe<RemoteNotebook> getRemoteNotebook(final String guid) {
            // Deferred until subscribed. A null from the query completes the Maybe empty, as
            // RxJava's Maybe.fromCallable does for null.
            return Maybe.fromCallable(new Callable() {
                @Override
                public Object call() throws Exception {
                    return NoteQueries.fromTable("remote_notebooks")
                            .where("guid=?")
                            .args(guid)
                            .execute(account)
                            .first(RemoteNotebook.FACTORY)
                            .orNull();
                }
            });
        }

        @Override
        public boolean canShareNotebook(String notebookGuid) {
            // A personal notebook row means the user's own notebook, which can be shared;
            // otherwise the linked notebook's restrictions decide.
            NotebookDirtyInfo dirty = getNotebookDirtyInfo(notebookGuid);
            if (dirty != null) {
                return true;
            }

            // Blocks on the restriction lookup.
            Notebook book = NotePermissions.getNotebookRestrictions(account, notebookGuid).blockingGet();

            // Sharing needs both permissions: sharing notes and creating shared notebooks.
            return !book.isNoShareNotes() && !book.isNoCreateSharedNotebooks();
        }

        @Override
        public String getLinkedNotebookGuid(String notebookGuid) {
            try {
                // Maps a notebook guid to the guid of the remote_notebooks row that points at it;
                // null for no row or a failure.
                return NoteQueries.fromTable("remote_notebooks")
                        .columns("guid")
                        .whereEquals("notebook_guid", notebookGuid)
                        .execute(account)
                        .first(CursorConverter.STRING_CONVERTER)
                        .orNull();
            } catch (Exception e) {
                LOGGER.error("Failed to get getLinkedNotebookGuid", e);
                return null;
            }
        }

        @NonNull
        @Override
        public String normalizeNotebookName(String rawName) {
            // Null and empty names come back unchanged. Other names have their newlines replaced
            // by StringHelper and are then trimmed.
            if (TextUtils.isEmpty(rawName)) {
                return rawName;
            }
            return StringHelper.replaceNewlines(rawName).trim();
        }

        @Override
        public Maybe<RemoteNotebook> observeLinkedNotebooks(final String notebookGuid) {
            // First remote row for the notebook guid, empty when there is none.
            return NoteQueries.fromTable("remote_notebooks")
                    .where("notebook_guid=?")
                    .args(notebookGuid)
                    .observe(account, RemoteNotebook.FACTORY)
                    .firstElement();
        }

        @Override
        public void closeNotebookCursor(NotebookQuery.QueryResult notebookQuery, String caller) {
            // A null result or cursor is ignored; close errors are logged with the caller's name.
            if ((notebookQuery != null) && (notebookQuery.cursor != null)) {
                try {
                    notebookQuery.cursor.close();
                } catch (Throwable t) {
                    LOGGER.error("Closing cursor. Exception thrown from caller = " + caller, t);
                }
            }
        }

        @Override
        public BusinessNotebookInfo getBusinessNotebookInfo(final String notebookGuid) {
            String[] columns = new String[]{
                    "business_id"
            };
            Cursor cursor = null;
            try {
                // Looked up by remote_notebooks.guid, so the argument is a linked-notebook guid.
                cursor = getWritableDatabase().query("remote_notebooks", columns,
                        "guid=?", new String[]{notebookGuid}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    BusinessNotebookInfo info = new BusinessNotebookInfo();
                    int businessId = cursor.getInt(0);
                    // A business id of 0 does not count as business, even when the account's own
                    // business id is 0.
                    if (businessId != 0 && businessId == account.getSessionInfo().getBusinessId()) {
                        info.isBusiness = true;
                    }
                    // Blocks on the restriction lookup.
                    info.notebook = NotePermissions.getNotebookRestrictions(account, notebookGuid).blockingGet();
                    return info;
                }
            } catch (Throwable t) {
                // Any failure, or no row, returns null.
                LOGGER.error(t, null);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        public void markNotebookDeleted(String guid) {
            Cursor cDefault = null;
            try {
                // Mark the notebook as deleted and dirty
                ContentValues cv = new ContentValues();
                // The row stays in the table: it is flagged deleted and dirty and taken out of its
                // stack.
                cv.put("deleted", Boolean.TRUE);
                cv.put("dirty", Boolean.TRUE);
                // Remove the notebook from any stack it may be in
                cv.put("stack", (String) null);
                int numUpdated = getWritableDatabase().update("notebooks",
                        cv, "guid=?", new String[]{
                                guid
                        });
                // If we're deleting the default Notebook, the next one becomes the default
                String def = account.getSessionInfo().getDefaultNotebookGuid();
                // When the deleted notebook is the default, the non-deleted, non-cooperation
                // notebook with the lowest usn becomes the new default. With none left, the
                // default stays as it was. This runs whether or not the update matched a row.
                if (guid.equals(def)) {
                    cDefault = getWritableDatabase().query("notebooks",
                            new String[]{"guid"}, "deleted= 0 AND guid != ? AND is_cooperation_space=?",
                            new String[]{guid,
                                    String.valueOf(0)}, null, null, "usn ASC");
                    if ((cDefault != null) && cDefault.moveToFirst()) {
                        String nextDefault = cDefault.getString(cDefault
                                .getColumnIndex("guid"));
                        account.getSessionInfo().setDefaultNotebookGuid(nextDefault);
                    }
                }
                // A sync starts only when a row was updated; a missing row is only logged.
                if (numUpdated > 0) {
                    Context c = Evernote.getAppContext();
                    SyncService.startSyncWithReason(c, null,
                            "notebook set to deleted," + NoteListCursorAdapter.class.getName());

                } else {
                    LOGGER.error("Notebook selected to be deleted could not be found", null);
                }
            } catch (Throwable t) {
                // Failures are logged and swallowed; the caller is not told.
                LOGGER.error("Exception while setting notebook as deleted: " + t, null);
            } finally {
                if (cDefault != null) {
                    cDefault.close();
                }
            }

        }

        @Override
        public Observable<String> observeStackName(String notebookGuid, boolean isBusiness) {
            // Business notebooks read stack from remote_notebooks, others from notebooks, both by
            // guid; the stream emits what the observed query produces.
            NoteQueries.SqliteQuery query = NoteQueries.newSqliteQuery();
            if (isBusiness) {
                query.table("remote_notebooks")
                        .columns("stack")
                        .where("guid=?");
            } else {
                query.table("notebooks")
                        .columns("stack")
                        .where("guid=?");
            }

            query.args(notebookGuid);
            return query.observe(account, CursorConverter.STRING_CONVERTER);
        }

        @Override
        public Dialog createDeleteNotebookDialog(final String notebookGuid, final String notebookTitle,
                final EvernoteFragment f, final EvernoteFragmentActivity a) {
            // The accent color goes into an HTML font tag around the localized 'delete' word,
            // which is formatted into the confirmation text; the user has to type that word.
            int color = a.getResources().getColor(R.color.v6_green);

            final View view = a.getLayoutInflater().inflate(R.layout.delete_notebook_dialog_message, null);
            TextView tv_text = (TextView) view.findViewById(R.id.dialog_msg_delete_confirm);
            final EvernoteEditText et = (EvernoteEditText) view.findViewById(R.id.delete_confirm_edit_text);
            final RelativeLayout errorMsgLayout = (RelativeLayout) view.findViewById(R.id.confirm_error_message);
            String s_temp = a.getString(R.string.delete_notebook_dialog_msg_confirm);
            StringBuilder builder = new StringBuilder().append("<font color=\"").append(color).append("\">");
            builder.append(a.getString(R.string.delete))
                    .append("</font>");
            s_temp = String.format(s_temp, builder.toString());
            SpannableString text = new SpannableString(Html.fromHtml(s_temp));
            tv_text.setText(text);
            et.setHint(" " + a.getString(R.string.delete));

            try {
                // Keyboard focus is best-effort; a failure is only logged.
                DeviceHelper.showKeyboard(et, 200);
            } catch (Exception e) {
                LOGGER.debug("Couldn't set keyboard focus on delete notebook dialog", null);
            }


            AlertDialog.Builder abuilder = DialogHelper.createENAlertDialogBuilder(a)
                    .setTitle(String.format(a.getString(R.string.delete_notebook_dialog_title), notebookTitle));
            abuilder.setView(view);
            abuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dismissal frees the activity's managed dialog with id 99.
                    a.removeDialog(99);
                }
            });
            abuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            abuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            abuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Confirmation and error display match the keyboard path below: a match
                    // dismisses the dialog, while a mismatch shows the error background, the error
                    // message and the list text color.
                    if (confirmNotebookDelete(a, et, notebookGuid, f)) {
                        dialog.dismiss();
                    } else {
                        ViewUtils.setBackgroundSafely(et, a.getResources().getDrawable(R.drawable.textfield_error_holo_light));
                        errorMsgLayout.setVisibility(View.VISIBLE);
                        et.setTextColor(a.getResources().getColor(R.color.list_text_color));
                    }
                }
            });
            final Dialog dialog = abuilder.create();
            et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The Enter key or the IME Done action submits. Returning false lets the
                    // editor go on with its default handling.
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                        if (confirmNotebookDelete(a, et, notebookGuid, f)) {
                            dialog.dismiss();
                        } else {
                            ViewUtils.setBackgroundSafely(et, a.getResources().getDrawable(R.drawable.textfield_error_holo_light));
                            errorMsgLayout.setVisibility(View.VISIBLE);
                            et.setTextColor(a.getResources().getColor(R.color.list_text_color));
                        }
                    }
                    return false;
                }
            });
            return dialog;
        }

        @NonNull
        @Override
        public NotebookQuery.QueryResult queryNotebookPageByName(int sort, String name, String guid) throws Exception {
            // Delegates to notebookHelper.queryStacks with the arguments in the same order.
            return notebookHelper.queryStacks(sort, name, guid);
        }

        @Override
        @NonNull
        public NameCheckResult validateAndCreateNotebook(String targetName, boolean isBackedByBusiness) {

            // Accepts names of 1 to 100 characters. The first and last may not be control or
            // separator characters, so no leading or trailing spaces, and the up to 98 between
            // them may not be control, line or paragraph separators. Example: ' Work' fails on its
            // leading space, while 'My Work' passes.
            final String namePattern = "^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$";

            NameCheckResult result = new NameCheckResult();

            if (TextUtils.isEmpty(targetName)) {
                result.error = NameCheckResult.NameError.NAME_EMPTY;
                return result;
            } else if (targetName.length() > 100) {
                result.error = NameCheckResult.NameError.NAME_LONG;
                return result;
            } else if (!Pattern.matches(namePattern, targetName)) {
                //name fails regex, ie, has special characters
                result.error = NameCheckResult.NameError.NAME_INVALID;
                return result;
            } else if (hasNotebookNamed(targetName, true, isBackedByBusiness, false) && !isBackedByBusiness) {
                // Only personal notebooks are rejected for an existing name.
                result.error = NameCheckResult.NameError.NAME_EXISTS;
                return result;
            }

            ContentValues cv;
            Uri uri;
            String guid;
            // Business notebooks get linked-notebook values and go through the linked-notebooks
            // URI; personal ones get notebook values and go through the notebooks URI. The new
            // guid is read back from the generated values.
            if (isBackedByBusiness) {
                cv = EvernoteService.createBusinessNotebookValues(targetName,
                        null, account, false);
                guid = cv.getAsString("guid");
                uri = NoteProviderUris.LinkedNotebooks.linkedNotebooks;
            } else {
                cv = EvernoteService.createNotebookValues(targetName, null, false);
                guid = cv.getAsString("guid");
                uri = NoteProviderUris.Notebooks.notebooks;
            }
            result.guid = guid;
            // Inserts through the sync state provider, then refreshes notebook counts in the
            // background.
            account.getSyncStateProvider().insert(uri, cv);
            Evernote.updateCountsInBackground(account, true, false, false, false, false, false);

            // The success intent is a notebook-renamed action carrying the new guid and name plus
            // this account's extra; it is only returned here, not sent.
            result.intent = new Intent("com.obnevio.voicenote.action.NOTEBOOK_RENAMED")
                    .putExtra("notebook_guid", guid)
                    .putExtra("notebook_new_name", targetName);
            AppLocator.accountManager().putAccountExtra(result.intent, account);
            return result;
        }

        @Override
        public int countNotebooksOutsideWorkspace() {
            // Counts linked-notebook rows whose notebook_guid has no workspaces_to_notebook row;
            // -1 when the count gives nothing back.
            return NoteQueries.fromUri(NoteProviderUris.LinkedNotebooks.linkedNotebooks)
                    .columns("count(*)")
                    .where("NOT EXISTS (SELECT 1 FROM workspaces_to_notebook WHERE notebook_guid = remote_notebooks.notebook_guid ) ")
                    .execute(account)
                    .first(CursorConverter.INTEGER_CONVERTER)
                    .orElse(-1);
        }

        @Override
        public @NonNull NameCheckResult createUniqueNotebook(String notebookName, boolean backedByBusiness) {
            // Retries once: a rejected name is resolved and validated again, and that second
            // result is returned even if it is also rejected. Example: 'Work' already exists, so
            // it resolves to 'Work(1)', which is created and reported in result.name.
            NameCheckResult result = validateAndCreateNotebook(notebookName, backedByBusiness);
            NameCheckResult.NameError error = result.error;
            if (error != null) {
                String nameResolved = resolveNotebookName(notebookName, error, backedByBusiness);
                result = validateAndCreateNotebook(nameResolved, backedByBusiness);
                result.name = nameResolved;
            }

            return result;
        }

        @Override
        @NonNull
        public Notebook getNotebookPermissions(String notebookGuid) {
            // An empty Notebook is returned for an empty guid, a missing row or a failure.
            Notebook book = DbSchedulers.createEmptyNotebook();
            if (TextUtils.isEmpty(notebookGuid)) {
                return book;
            }
            Cursor c = null;
            try {
                // Looked up by remote_notebooks.guid; DbSchedulers.fromPermissions decodes the
                // permissions integer.
                c = account.getDatabase().getWritableDatabase().query("remote_notebooks",
                        new String[]{"permissions"}, "guid=?",
                        new String[]{notebookGuid}, null, null, null);
                if (c != null && c.moveToFirst()) {
                    book = DbSchedulers.fromPermissions(c.getInt(0));
                }
            } catch (Exception e) {
                LOGGER.error("Exception while getting notebook permissions", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return book;
        }

        @Override
        public boolean isNoteInNotebook(String noteGuid, String notebookGuid, boolean unsyncedNotebook) {
            try {
                // Only active notes count. unsyncedNotebook picks linked_notes over notes, and
                // both are matched on notebook_guid.
                Cursor c = !unsyncedNotebook
                        ? getWritableDatabase()
                        .query("notes", new String[]{"updated"}, "guid =? AND notebook_guid =? AND is_active=?",
                                new String[]{noteGuid, notebookGuid, String.valueOf(1)}, null, null, null)
                        : getWritableDatabase()
                        .query("linked_notes", new String[]{"updated"}, "guid=? AND notebook_guid=? AND is_active=?",
                                new String[]{noteGuid, notebookGuid, String.valueOf(1)}, null, null, null);
                if (c != null) {
                    try {
                        if (c.moveToFirst()) {
                            return true;
                        }
                    } finally {
                        c.close();
                    }
                }
                return false;
            } catch (Throwable t) {
                LOGGER.error(t, null);
                // Failures are logged and rethrown as RuntimeException.
                throw new RuntimeException(t);
            }
        }

        @Override
        public int getLinkedUpdateCount(@NonNull String notebookGuid) {
            // Matched on notebook_guid; -1 when no value comes back.
            return NoteQueries.fromTable("remote_notebooks")
                    .columns("linked_update_count")
                    .where("notebook_guid=?")
                    .args(notebookGuid)
                    .execute(account)
                    .first(CursorConverter.INTEGER_CONVERTER)
                    .orElse(-1);
        }

        @Override
        public boolean isNotebookNameTaken(String nbName, boolean checkLocal, boolean backedByBusiness) {
            // Passes false as isBusiness, so one matching row is enough for hasNotebookMatch.
            return hasNotebookNamed(nbName, checkLocal, backedByBusiness, false);
        }

        @Override
        public int getNotebookUsn(String notebookGuid, final boolean isLinked) {
            // Linked notebooks read usn from remote_notebooks and personal ones from notebooks,
            // both by guid; -1 when no value comes back.
            NoteQueries.SqliteQuery query = NoteQueries.newSqliteQuery();
            if (isLinked) {
                query.table("remote_notebooks")
                        .columns("usn")
                        .whereEquals("guid", notebookGuid);
            } else {
                query.table("notebooks")
                        .columns("usn")
                        .whereEquals("guid", notebookGuid);
            }

            return query.execute(account)
                    .first(CursorConverter.INTEGER_CONVERTER)
                    .orElse(-1);
        }

        @Override
        public boolean hasNotebookNamed(String nbName, boolean createCheck, boolean isSharingBusinessNotebook,
                                        boolean isBusiness) {
            // check personal notebook names first, then share names of linked notebooks
            if (!isSharingBusinessNotebook) {
                // Personal notebook names are checked first. When nothing matches and createCheck
                // is set, the share names of linked notebooks that belong to no business are
                // checked too. isBusiness is passed as hasNotebookMatch's exactTitle, so with it
                // set two matching rows are needed.
                boolean matchFound = hasNotebookMatch(nbName, isBusiness, false, isSharingBusinessNotebook);
                return !matchFound && createCheck ?
                        hasNotebookMatch(nbName, isBusiness, true, isSharingBusinessNotebook) : matchFound;
            }

            // otherwise, return whether or not there's a share name match
            return hasNotebookMatch(nbName, isBusiness, true, isSharingBusinessNotebook);
        }

        @Override
        public Intent getBusinessNotebookIntent(String notebookGuid, String name, int permissions, boolean published) {
            Intent intent = new Intent();
            intent.putExtra("NAME", name);
            intent.putExtra("KEY", notebookGuid);
            intent.putExtra("FILTER_BY", 2);
            intent.putExtra("LINKED_NB", notebookGuid);
            intent.putExtra("LINKED_NB_RESTRICTIONS", permissions);
            intent.putExtra("IS_BUSINESS_NB", true);
            intent.putExtra("IS_BUSINESS_NB_PUBLISHED", published);

            AppLocator.accountManager().putAccountExtra(intent, account);
            intent.setClass(Evernote.getAppContext(), DrawerNoteListActivity.class);
            // Building the intent also writes the current time to nb_order on the linked notebook
            // row.
            setNotebookOrder(notebookGuid, true, System.currentTimeMillis());
            return intent;
        }

        /**
         * Count the number of users shared with given notebook guid
         *
         * @return cached observable representing the number of users shared with given notebook guid
         */
        @Override
        public Single<Integer> observeNotebookShareCount(final String notebookGuid, final boolean isBusinessNotebook) {
            // The key ignores isBusinessNotebook, so the flag of the first caller for a guid
            // decides the cached count.
            final String mapKey = "notebook_shares_" + notebookGuid;
            synchronized (sharedCountCache) {
                Single cachedCount = sharedCountCache.get(mapKey);
                // cache() makes the Single run countNotebookRecipients once, on the subscribing
                // thread, and replay that count to later subscribers. This lasts until
                // removeNotebookCache or the LRU limit evicts the key.
                if (cachedCount == null) {
                    cachedCount = Single.fromCallable(new Callable() {
                        @Override
                        public Object call() throws Exception {
                            return countNotebookRecipients(notebookGuid, isBusinessNotebook);
                        }
                    }).cache();

                    sharedCountCache.put(mapKey, cachedCount);
                }

                return cachedCount;
            }
        }

        @Override
        public Intent getNotebookListIntent(boolean ofBusiness) {
            // Business lists use filter 15 and others 14. No account extra is added here.
            int flag = ofBusiness ? 15 : 14;
            IntentBuilder intentBuilder = new IntentBuilder(DrawerNoteListActivity.class);
            intentBuilder.withSerializableExtra("FILTER_BY", flag);
            return intentBuilder.getIntent();
        }

        @Override
        public Observable<AbstractAccount> observeAccountsWithNotebook(final String notebookGuid) {
            // Each account is scored on the io scheduler, and RxTransformers.prioritize orders the
            // accounts by that score.
            return Observable.fromIterable(AppLocator.accountManager().getAccounts())
                    .observeOn(Schedulers.io())
                    .compose(RxTransformers.prioritize(new PriorityFunction() {
                        @Override
                        public int apply(Object o) throws Exception {
                            // Scores each account for the notebook: -1 for no match, 2 when a
                            // personal notebook row exists, 1 otherwise. The hasNotebookEntry and
                            // getBusinessId calls query the account being scored.
                            AbstractAccount accountWithNotebook = (AbstractAccount) o;
                            NotebookUtil scoredUtil = NotebookUtil.forAccount(accountWithNotebook);
                            boolean isBusinessAccount = accountWithNotebook.getSessionInfo().isBusinessAccount();
                            // A local-only business account scores -1 when the notebook has no
                            // positive business id in its remote_notebooks, and 1 otherwise.
                            if (isBusinessAccount && accountWithNotebook.isLocalOnly()) {
                                if (scoredUtil.getBusinessId(notebookGuid) <= 0) {
                                    return -1;
                                }
                            } else {
                                if (scoredUtil.hasNotebookEntry(notebookGuid, false)) {
                                    return 2;
                                }
                                // Example: a signed-in non-business account with no personal row
                                // but a remote_notebooks row for the guid scores 1; without that
                                // row it scores -1.
                                if ((!accountWithNotebook.isLocalOnly()
                                        || accountWithNotebook.getSessionInfo().isBusinessAccount()
                                        || scoredUtil.getBusinessId(notebookGuid) <= 0)
                                        && !scoredUtil.hasNotebookEntry(notebookGuid, true)) {
                                    return -1;
                                }
                            }
                            return 1;
                        }
                    }));
        }

        @Override
        public Intent getLinkedNotebookIntent(String notebookGuid, String name, int permissions) {
            Intent intent = new Intent();
            intent.putExtra("NAME", name);
            intent.putExtra("KEY", notebookGuid);
            intent.putExtra("FILTER_BY", 2);
            intent.putExtra("LINKED_NB", notebookGuid);
            intent.putExtra("LINKED_NB_RESTRICTIONS", permissions);

            AppLocator.accountManager().putAccountExtra(intent, account);
            intent.setClass(Evernote.getAppContext(), DrawerNoteListActivity.class);
            // Like the business intent, this writes the current time to nb_order on the linked
            // notebook row.
            setNotebookOrder(notebookGuid, true, System.currentTimeMillis());
            return intent;
        }

        @Override
        public Map<String, Integer> getNotebookShareCounts() {
            Cursor c = null;
            Map<String, Integer> sharedNotebooksCount = new HashMap<>();
            try {
                SQLiteDatabase db = getWritableDatabase();
                // Groups share rows by notebook and counts users other than the signed-in one;
                // notebooks shared only with that user are absent from the map.
                final String query = "SELECT  count(*),notebook_guid FROM user_info uit  INNER JOIN shared_nb snt  ON snt.user_row_id=uit.rowid WHERE uit.user_id!=? GROUP BY snt.notebook_guid";

                c = db.rawQuery(query, new String[]{Integer.toString(account.getSessionInfo().getUserId())});
                if (c != null && c.moveToFirst()) {
                    do {
                        String notebookGuid = c.getString(1);
                        sharedNotebooksCount.put(notebookGuid, c.getInt(0));
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                // Failures are logged at debug level, and the method returns whatever was filled
                // so far.
                LOGGER.debug("Failed to get all notebook share count", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return sharedNotebooksCount;
        }

        @WorkerThread
        @Override
        public Intent getViewNotebookIntent(String forGuid, boolean promptOffline) throws Exception {
            // Checked before the try, so a call on the main thread throws to the caller instead of
            // being logged.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new RuntimeException("Cannot call from UI Thread");
            }

            try {
                // First check personal notebooks
                Cursor c = getWritableDatabase().query(
                        "notebooks",
                        new String[]{
                                "name"
                        }, "guid=?", new String[]{
                                forGuid
                        }, null, null, null);
                // A personal notebook wins: its intent is returned without looking at linked
                // notebooks.
                if (c != null) {
                    try {
                        if (c.moveToFirst()) {
                            LOGGER.debug("found personal notebook matching: " + forGuid, null);
                            return getPersonalNotebookIntent(forGuid, c.getString(0));
                        }
                        LOGGER.debug("looks like note isn't personal", null);
                    } finally {
                        c.close();
                    }
                }
                // If it isn't there, check linked notebooks
                c = account.getNotebookProvider().query(NoteProviderUris.LinkedNotebooks.linkedNotebooks, new String[]{
                                "share_name", "permissions",
                                "business_id", "published_to_business",
                                "sync_mode", "guid",
                                "notebook_guid"
                        },
                        "notebook_guid=? OR guid=?",
                        new String[]{forGuid, forGuid},
                        null);
                // The linked lookup accepts either the notebook guid or the linked-notebook guid.
                // Indexes: 0 share_name, 1 permissions, 2 business_id, 3 published_to_business, 4
                // sync_mode, 5 guid, 6 notebook_guid.
                if (c != null) {
                    try {
                        if (c.moveToFirst()) {
                            // A revoked notebook throws SecurityException, which the outer catch
                            // logs, so the method returns null.
                            if (c.getInt(4) == NotebookPrivilege.REVOKED.getValue()) {
                                throw new SecurityException("Access Revoked");
                            }
                            // With promptOffline, a notebook at sync mode NONE is moved to META by
                            // notebook_guid, and a sync is started.
                            if (promptOffline && c.getInt(4) == NotebookPrivilege.NONE.getValue()) {
                                ContentValues cv = new ContentValues();

                                cv.put("sync_mode", Integer.valueOf(NotebookPrivilege.META.getValue()));

                                account.getSyncStateProvider().update(NoteProviderUris.LinkedNotebooks.linkedNotebooks, cv,
                                        "notebook_guid=?",
                                        new String[]{
                                                forGuid
                                        });
                                SyncService.startSyncWithReason(Evernote.getAppContext(),
                                        null, "linked nb sync,getViewNotebookIntent");
                            }
                            int bid = c.getInt(2);
                            int permissions = c.getInt(1);
                            // Business only when the row's business id is positive and equals the
                            // account's. The intent is keyed on the linked-notebook guid and
                            // carries the notebook guid as ORIGINAL_NOTEBOOK_GUID.
                            if (bid > 0 && account.getSessionInfo().getBusinessId() == bid) {
                                LOGGER.debug("found business notebook matching: " + forGuid, null);
                                Intent intent = getBusinessNotebookIntent(c.getString(5),
                                        c.getString(0),
                                        permissions, c.getInt(3) == 1);
                                intent.putExtra("ORIGINAL_NOTEBOOK_GUID", c.getString(6));
                                return intent;
                            } else {
                                LOGGER.debug("found linked notebook matching: " + forGuid, null);
                                return getLinkedNotebookIntent(c.getString(5), c.getString(0), permissions);
                            }
                        }
                    } finally {
                        c.close();
                    }
                }
            } catch (Exception e) {
                // Every failure from here on ends as null.
                LOGGER.error("Error getting shard for note", e);
            }
            return null;
        }

        @Override
        public Maybe<String> observeWorkspaceGuids(String forGuid) {
            // First workspace_guid for the notebook guid; empty when the notebook has no
            // association.
            return NoteQueries.fromTable("workspaces_to_notebook")
                    .columns("workspace_guid")
                    .where("notebook_guid=?")
                    .args(forGuid)
                    .observe(account, CursorConverter.STRING_CONVERTER)
                    .firstElement();
        }

        @Override
        public Intent getPersonalNotebookIntent(String notebookGuid, String notebookName) {
            Intent intent = new Intent();
            intent.putExtra("NAME", notebookName);
            intent.putExtra("KEY", notebookGuid);
            intent.putExtra("FILTER_BY", 2);
            AppLocator.accountManager().putAccountExtra(intent, account);
            intent.setClass(Evernote.getAppContext(), DrawerNoteListActivity.class);
            // Also writes the current time to nb_order on the notebooks row.
            setNotebookOrder(notebookGuid, false, System.currentTimeMillis());
            return intent;
        }

        @Override
        public int getBusinessId(String guid) {
            try {
                // Matched on notebook_guid; -1 for no value or any failure, so callers test for a
                // value above 0.
                int id = NoteQueries.fromTable("remote_notebooks")
                        .columns("business_id")
                        .whereEquals("notebook_guid", guid)
                        .execute(account)
                        .first(CursorConverter.INTEGER_CONVERTER)
                        .orElse(-1);

                LOGGER.debug("getBusinessId for nbGuid " + guid + " = " + id, null);

                return id;
            } catch (Exception e) {
                LOGGER.error("Failed to fetch business id for " + guid, e);
                return -1;
            }
        }

        @Override
        public Intent getBusinessStackIntent(String stack, boolean businessOnly) {
            // Keys the list on the stack name with filter 5 and carries whether it is a business
            // stack; no account extra is added.
            Intent intent = new Intent();
            intent.putExtra("NAME", stack);
            intent.putExtra("KEY", stack);
            intent.putExtra("FILTER_BY", 5);
            intent.putExtra("IS_BUSINESS_STACK", businessOnly);
            intent.setClass(Evernote.getAppContext(), DrawerNoteListActivity.class);
            return intent;
        }

        @Override
        public NotebookQuery.NotebookViewState fillBusinessNotebookFromCursor(Cursor c, NotebookQuery.NotebookViewState viewState, boolean subscribed) {
            if (viewState == null) {
                viewState = new NotebookQuery.NotebookViewState();
            }
            // Marks the state as business. personal, linked and shareCount are not touched, so a
            // reused state keeps its earlier values for them.
            viewState.business = true;
            // Shared only when column 12 is exactly 1. fillNotebookFromCursor accepts any positive
            // value and also falls back to column 13.
            viewState.shared = c.getInt(12) == 1;
            viewState.name = c.getString(2);
            viewState.offlineFlag = c.getInt(11) > 0;
            NotebookPrivilege syncMode = NotebookPrivilege.Companion.fromValue(c.getInt(5));
            viewState.syncMode = syncMode == null ? NotebookPrivilege.NONE : syncMode;
            viewState.pinned = c.getInt(25) > 0;
            viewState.order = c.getInt(23);
            viewState.stackName = c.getString(8);
            viewState.guid = c.getString(1);
            viewState.linkedNotebookGuid = c.getString(10);
            viewState.count = c.getInt(6);
            NotificationMode mode = NotificationMode.Companion.fromValue(c.getInt(16));
            viewState.syncModeValues = mode == null ? NotificationMode.NONE : mode;
            viewState.size = c.getLong(22);
            viewState.dirtyFlag = c.getInt(9) > 0;
            viewState.contact = c.getString(4);
            viewState.workspace = c.getString(24);
            viewState.subscribed = subscribed;
            return viewState;
        }

        @Override
        public void showOfflineNotebookUpsell(
                Activity activity, EvernoteFragment fragment, int dialogId,
                TaggedLogger logger, @Nullable String analyticsAction) {
            // The preference and the accepted-upsell event are written before the premium check,
            // so both branches record them.
            ClientUtils.savePreference(activity, "notebookViewOfflineNotebook",
                    "action.tracker.upgrade_to_premium");

            EventTracker2.trackUpsell(
                    EventTracker2.contextFor(account.getSessionInfo()),
                    "accepted_upsell",
                    "perm_offline_button_notebooks", null
            );

            // The dialog is shown only when premium info is present; without it, an error naming
            // the service level is logged.
            if (account.getSessionInfo().getPremiumInfo() != null) {
                fragment.betterShowDialog(dialogId);
                AppLocator.tracker().track("paywall-enforced", "paywall_type", "offline_notebooks");
            } else {
                logger.error(
                        "Offline notebooks upsell should not show for Premium users (ServiceLevel: "
                                + account.getSessionInfo().getServiceLevel() + ")", null);
            }
        }

        @Override
        public NotebookQuery.QueryResult queryNotebookPageDefault(int flags, boolean isSubscribed) throws Exception {
            // Delegates with both filter flags false.
            return notebookHelper.queryAllNotebooks(flags, isSubscribed, false, false);
        }

        @Override
        public void invalidateNotebookCache(String notebookGuid) {
            // The share-count cache may hold entries under both the linked-notebook guid and the
            // notebook guid, so both keys are evicted.
            String linkedGuid = getLinkedNotebookGuid(notebookGuid);

            if (!TextUtils.isEmpty(linkedGuid)) {
                removeNotebookCache(linkedGuid);
            }
            removeNotebookCache(notebookGuid);
        }

        @Override
        public NotebookQuery.QueryResult queryNotebookPageFull(int flags, boolean isSubscribed,
                                                                       boolean ignoreUnsharedAndBusinessNotebooks,
                                                                       boolean sharedWithMe) throws Exception {
            return notebookHelper.queryAllNotebooks(flags, isSubscribed, ignoreUnsharedAndBusinessNotebooks, sharedWithMe);
        }

        @Override
        public boolean isBusinessNotebook(String guid) {
            // -1 for a missing row or a failure, and 0, both count as not business.
            return getBusinessId(guid) > 0;
        }

        @Override
        public int countNotebooks() throws Exception {
            // Delegates to notebookHelper.countBusinessNotebooks.
            return notebookHelper.countBusinessNotebooks();
        }

        @Override
        public boolean isNotebookSynced(String noteGuid, String notebookGuid, boolean linked) {
            // Unlike isNoteInNotebook, is_active is not checked, so any stored row counts.
            // Failures return false.
            try (Cursor c = account.getDatabase().getReadableDatabase().query(linked ? "linked_notes" : "notes",
                    new String[]{"guid"}, "guid=? AND notebook_guid=?", new String[]{noteGuid, notebookGuid},
                    null, null, null)) {
                return c.moveToFirst();
            } catch (Exception e) {
                LOGGER.error("isNotebookSynced", e);
                return false;
            }
        }

        @Override
        public boolean isNotebookInBusiness(String guid) {
            // An empty guid is false without a query.
            if (TextUtils.isEmpty(guid)) {
                return false;
            }
            Cursor c = null;
            try {
                // Matched on the linked-notebook guid and the account's business id; any exception
                // is logged and gives false.
                c = account.getNotebookProvider().query(NoteProviderUris.LinkedNotebooks.linkedNotebooks, null,
                        "guid=? AND business_id=?",
                        new String[]{guid, String.valueOf(account.getSessionInfo().getBusinessId())},
                        null);
                if (c.getCount() > 0) {
                    return true;
                }
            } catch (Exception exception) {
                LOGGER.error("Exception while querying for isBusinessNotebook", exception);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return false;
        }

        @Override
        public List<RemoteNotebook> getBusinessNotebooks() {
            // Accounts outside a business get an empty list without a query.
            if (!account.getSessionInfo().isInBusiness()) {
                return Collections.emptyList();
            }
            // Rows of the account's business that need catching up and are not revoked.
            return NoteQueries.fromTable("remote_notebooks")
                    .where("business_id=? AND needs_catch_up=? AND sync_mode!=?")
                    .args(
                            String.valueOf(account.getSessionInfo().getBusinessId()),
                            String.valueOf(1),
                            String.valueOf(NotebookPrivilege.REVOKED.getValue()))
                    .execute(account)
                    .toList(new CursorConverter() {
                        @Nullable
                        @Override
                        public Object convert(@NonNull Cursor cursor) {
                            return new RemoteNotebook(cursor);
                        }
                    });
        }

        @Override
        public boolean isNotebookPrivate(String notebookGuid) {
            // Private means sync mode NONE or NEVER; a missing row is not private.
            Optional<Integer> optSyncModeCache = getSyncModeCache(notebookGuid);
            return optSyncModeCache.isPresent()
                    && (optSyncModeCache.get().intValue() == NotebookPrivilege.NONE.getValue()
                    || optSyncModeCache.get().intValue() == NotebookPrivilege.NEVER.getValue());
        }

        @Override
        public List<String> getStackNames() throws Exception {

            // Distinct stack values among the account's business notebooks; prepare is called on
            // the result before toList reads it.
            NoteQueries.SqliteQuery query = NoteQueries.fromTable("remote_notebooks")
                    .columns("stack")
                    .whereEquals("business_id", String.valueOf(account.getSessionInfo().getBusinessId()));
            query.distinct();
            QueryResult queryResult = query.execute(account);
            queryResult.prepare();
            return queryResult.toList(CursorConverter.STRING_CONVERTER);
        }

        @Override
        public boolean isLinkedNotebookGuid(String notebookGuid) {
            // True when a remote_notebooks row with this guid yields a notebook_guid value.
            return NoteQueries.fromTable("remote_notebooks")
                    .columns("notebook_guid")
                    .whereEquals("guid", notebookGuid)
                    .execute(account).first(CursorConverter.STRING_CONVERTER).isPresent();
        }

        @Override
        public Observable<String> observeAllNotebookGuids() {
            final NotebookQuery notebookHelper = this.notebookHelper;
            // notebookHelper is final and set in the constructor, so the cooperationSpaceGuid
            // branch is the one taken.
            return notebookHelper != null
                    ? notebookHelper.cooperationSpaceGuid("guid")
                    : Observable.just("");
        }

        @Override
        public boolean isNotebookOffline(String notebookGuid, boolean isLinkedNotebook) {
            // Linked: offline means sync mode ALL, and a missing row is false. Personal: offline
            // means a non-zero offline column, and a missing row or a failure is false.
            if (isLinkedNotebook) {
                Optional<Integer> syncMode = getSyncModeCache(notebookGuid);
                return syncMode.isPresent()
                        && syncMode.get().intValue() == NotebookPrivilege.ALL.getValue();
            } else {
                boolean isOffline = false;
                Cursor cursor = null;
                try {
                    cursor = account.getNotebookProvider().query(NoteProviderUris.Notebooks.notebooks,
                            new String[]{"offline"},
                            "guid=?",
                            new String[]{notebookGuid}, null);

                    if ((cursor != null) && cursor.moveToFirst()) {
                        isOffline = cursor.getInt(0) != 0;
                    }
                } catch (Exception e) {
                    LOGGER.error("isNotebookOffline(): Exception while querying for notebook name", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return isOffline;
            }
        }

        @Override
        public Observable<String> observeNotebookNames() {
            NotebookQuery notebookHelper = this.notebookHelper;
            // Same pattern as observeAllNotebookGuids, asking cooperationSpaceGuid for the name
            // column.
            return notebookHelper != null
                    ? notebookHelper.cooperationSpaceGuid("name")
                    : Observable.just("");
        }

        @Override
        public boolean isNotebookPublished(String notebookGuid) {
            // An empty guid is false without a query. The result is true only when
            // published_to_business is exactly 1, and failures are false.
            if (TextUtils.isEmpty(notebookGuid)) {
                return false;
            }
            boolean isPublished = false;
            try {
                Cursor c = getWritableDatabase().query("remote_notebooks",
                        new String[]{"published_to_business"},
                        "guid=?", new String[]{notebookGuid},
                        null, null, null);
                if (c != null) {
                    try {
                        if (c.moveToFirst() && c.getInt(0) == 1) {
                            isPublished = true;
                        }
                    } finally {
                        c.close();
                    }
                }
            } catch (Exception e) {
                LOGGER.error("Failed to get isNotebookPublished", e);
            }
            return isPublished;
        }

        private void removeNotebookCache(String notebookGuid) {
            // Same key format as observeNotebookShareCount. Removing the key under the same lock
            // makes the next call build and cache a fresh count.
            String mapKey = "notebook_shares_" + notebookGuid;
            synchronized (sharedCountCache) {
                sharedCountCache.remove(mapKey);
            }
        }

        /**
         * Looks up notebooks by lower-cased name (or share name) and tells whether more
         * matches than allowed were found.
         */
        private boolean hasNotebookMatch(String title, boolean exactTitle, boolean useShareName, boolean isBackedByBusiness) {
            // Both sides are lower-cased, the stored value by SQLite lower() and the title by
            // String.toLowerCase, so 'Work' and 'WORK' match.
            NoteQueries.SqliteQuery query = NoteQueries.newSqliteQuery();
            if (useShareName) {
                QueryFilter filter = QueryFilters
                        .equalTo("lower(share_name)", title.toLowerCase());

                // When not backed by business, only share names of linked notebooks with no
                // business_id count.
                if (!isBackedByBusiness) {
                    filter = QueryFilters.and(
                            filter,
                            new QueryFilter() {
                                @Override
                                public Collection<String> getArgs() {
                                    return Collections.emptyList();
                                }

                                @Override
                                public String toSql() {
                                    return "business_id IS NULL ";
                                }
                            }
                    );
                }

                query.table("remote_notebooks")
                        .columns("guid")
                        .filter(filter);
            } else {
                query.table("notebooks")
                        .columns("guid")
                        .filter(QueryFilters.equalTo("lower(name)", title.toLowerCase()));
            }

            // limit(2) is enough for either threshold: with exactTitle more than one row must
            // match, otherwise one is enough. Example: a single matching row gives true without
            // exactTitle and false with it.
            query.limit(2);
            return query.execute(account).count() > (exactTitle ? 1 : 0);
        }

    }
}
