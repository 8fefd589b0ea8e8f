/*
 * Removes one shortcut row for an account, identified by shortcut type and identifier. The
 * background step can first resolve the identifier or value again. It then looks up the row's
 * order, deletes the row, applies the decrement update to rows ordered after it, stamps the
 * shortcuts-updated time and optionally requests a sync. onPostExecute then notifies listeners,
 * shows a toast on success and calls the callback. doBackgroundWork can also be called directly,
 * with its outcome read from backgroundWorkCompletedSuccessfully.
 */
package com.evernote.util.shortcuts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.android.room.types.NoteType;
import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.provider.TagUtil;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.util.ShortcutUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

public class ShortcutDeletionTask extends AsyncTask<Void, Void, Void> {
    protected static final TaggedLogger LOG = TaggedLogger.forClass(ShortcutDeletionTask.class);

    @SuppressLint("StaticFieldLeak")
    private Context context;

    @Nullable
    private NoteType shortcutType;

    private String identifier;
    private String value;
    private AbstractAccount account;
    private ShortcutUtil.ShortcutListener callback;
    private boolean refreshOrder;
    private boolean succeeded;

    /**
     * @param refreshOrder resolve the identifier and value again before deleting
     */
    public ShortcutDeletionTask(Context context, AbstractAccount account, @Nullable NoteType shortcutType, String identifier, String value, boolean refreshOrder, ShortcutUtil.ShortcutListener callback) {
        this.context = context;
        this.shortcutType = shortcutType;
        this.identifier = identifier;
        this.account = account;
        this.callback = callback;
        this.refreshOrder = refreshOrder;

        // For notebook shortcuts value stays null, and only the identifier matters.
        if (shortcutType != NoteType.NOTEBOOK) {
            this.value = value;
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return doBackgroundWork(true);
    }

    public boolean backgroundWorkCompletedSuccessfully() {
        return succeeded;
    }

    public Void doBackgroundWork(boolean syncNow) {
        // Returns without deleting anything, so succeeded stays false and no toast is shown.
        if (null == context || null == account) {
            return null;
        }

        if (refreshOrder) {
            // Resolve the identifier and value again before looking up the shortcut
            if (shortcutType == NoteType.NOTEBOOK) {
                identifier = account.getLinkedProvider().getOriginalGuid(identifier);
            } else if (shortcutType == NoteType.TAG) {
                TagUtil.NotebookInfo notebookInfo = account.getTagHelper().getNotebookInfo(identifier);
                if (account.getSessionInfo().isBusinessAccount() && account.getSessionInfo().getBusinessId() == notebookInfo.count) {
                    value = null;
                } else {
                    value = notebookInfo.guid;
                }
            } else if (shortcutType == NoteType.NOTE && !TextUtils.isEmpty(value)) {
                value = account.getLinkedProvider().getOriginalGuid(value);
            }
        }

        // A null identifier falls back to the type's own value, so type-level shortcuts match rows
        // whose identifier equals the type string.
        String shortcutIdentifier = identifier == null ? shortcutType.getValue() : identifier;

        Integer oldOrder = null;
        String whereClause = "shortcut_type=? AND identifier=?";
        Cursor query = null;
        String[] selectionArgs = null;
        try {
            // The delete below reuses this same selection, so only the row found here is removed.
            selectionArgs = new String[]{shortcutType.getValue(), shortcutIdentifier};
            query = account.getNotebookProvider().query(
                    NoteProviderUris.Shortcuts.shortcuts, new String[]{"shortcut_order"},
                    whereClause, selectionArgs, null);
            // When no row matches, oldOrder stays null, which skips the deletion and leaves
            // succeeded false.
            if (query != null && query.moveToFirst()) {
                oldOrder = query.getInt(0);
            }
        } catch (Exception e) {
            LOG.error("error checking if shortcut exists before removal", e);
        } finally {
            if (query != null) {
                try {
                    query.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        if (oldOrder != null) {
            try {
                account.getNoteProvider().delete(NoteProviderUris.Shortcuts.shortcuts, whereClause, selectionArgs);
                // Applied only to rows ordered after the removed one; for example, removing order
                // 2 out of 0..4 touches the rows at 3 and 4.
                account.getSyncStateProvider().update(NoteProviderUris.Shortcuts.shortcutsDecrement, null,
                        "shortcut_order>" + oldOrder, null);
                account.getSessionInfo().setShortcutsUpdatedTime(System.currentTimeMillis());

                // doInBackground passes true; direct callers can pass false and sync later.
                if (syncNow) {
                    account.getConnectionInfo().requestSync(true);
                }
                // Set only after every step in this block returns without throwing.
                succeeded = true;
            } catch (Exception e) {
                LOG.error("error removing shortcut", e);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Listeners are notified even when nothing was deleted.
        ShortcutUtil.notifyShortcutsUpdated(context,"Shortcuts deletion task");
        if (succeeded) {
            ToastUtils.show(R.string.shortcut_removed, 1, 0);
        }
        if (callback != null) {
            callback.onShortcutsUpdated();
        }
    }
}
