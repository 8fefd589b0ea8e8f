/*
 * Applies the user's offline and sync-mode choices for notebooks to the account's sync-state
 * provider, then restarts syncing and refreshes the UI. run() first sorts guids from the bundle
 * pairs into four lists: notebooks to mark offline, notebooks to mark not offline, linked
 * notebooks to set to ALL sync and linked notebooks to set to META sync. Each non-empty list
 * becomes one bulk update on the notebooks or linked-notebooks table. Afterwards the fragment's
 * offlineUpdateInProgress flag is cleared, paused sync is resumed, and a toast, a NotebookUpdated
 * event and a fragment refresh report the outcome.
 */
package com.evernote.ui.notebook;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.android.room.notebook.NotebookPrivilege;
import com.evernote.client.SyncEvent;
import com.evernote.client.SyncService;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.text.TextHelpers;

class DownloadOfflineNotebooksTask implements Runnable {
    /**
     * Supplies the account used for cache clearing and the UI thread used for the final refresh.
     */
    final EvernoteFragmentActivity activity;
    final Bundle metaFlagsBundle;
    final Bundle metaValuesBundle;
    final NotebookFragment notebookFragment;
    final Bundle offlineBundle;
    final Bundle offlineFlagsBundle;
    final Bundle syncFlagsBundle;
    final Bundle syncModeBundle;
    final Bundle syncModeValuesBundle;

    DownloadOfflineNotebooksTask(NotebookFragment notebookFragment, Bundle offlineBundle, Bundle offlineFlagsBundle, Bundle syncFlagsBundle, Bundle metaFlagsBundle, Bundle metaValuesBundle, Bundle syncModeBundle, Bundle syncModeValuesBundle, EvernoteFragmentActivity evernoteFragmentActivity) {
        this.notebookFragment = notebookFragment;
        this.offlineBundle = offlineBundle;
        this.offlineFlagsBundle = offlineFlagsBundle;
        this.syncFlagsBundle = syncFlagsBundle;
        this.metaFlagsBundle = metaFlagsBundle;
        this.metaValuesBundle = metaValuesBundle;
        this.syncModeBundle = syncModeBundle;
        this.syncModeValuesBundle = syncModeValuesBundle;
        this.activity = evernoteFragmentActivity;
    }

    @Override
    public void run() {
        // Keys of offlineBundle are the candidate guids; a guid is kept only if offlineFlagsBundle
        // holds true for it, and a guid missing from the flags bundle reads as false and is
        // dropped.
        List offlineGuids = new ArrayList();
        Iterator it = this.offlineBundle.keySet().iterator();
        while (it.hasNext()) {
            String guid = (String) it.next();
            if (this.offlineFlagsBundle.getBoolean(guid)) {
                offlineGuids.add(guid);
            }
        }
        List notOfflineGuids = new ArrayList();
        it = this.syncFlagsBundle.keySet().iterator();
        while (it.hasNext()) {
            String guid = (String) it.next();
            if (this.offlineFlagsBundle.getBoolean(guid)) {
                notOfflineGuids.add(guid);
            }
        }
        List fullSyncLinkedGuids = new ArrayList();
        it = this.metaFlagsBundle.keySet().iterator();
        while (it.hasNext()) {
            String guid = (String) it.next();
            if (this.metaValuesBundle.getBoolean(guid)) {
                fullSyncLinkedGuids.add(guid);
            }
        }
        // A linked guid goes to META sync only if it reads true in metaValuesBundle and its int in
        // syncModeValuesBundle maps to a privilege other than NONE; a missing int reads as 0
        // before that conversion.
        List metaSyncLinkedGuids = new ArrayList();
        for (String guid : this.syncModeBundle.keySet()) {
            if (this.metaValuesBundle.getBoolean(guid) && NotebookPrivilege.Companion.fromValue(this.syncModeValuesBundle.getInt(guid)) != NotebookPrivilege.NONE) {
                metaSyncLinkedGuids.add(guid);
            }
        }
        Context appContext = Evernote.getAppContext();
        // Set to 1 once any of the four updates returns without throwing, whether or not rows
        // matched; it picks the toast and decides whether NotebookUpdated is posted.
        int updated = 0;
        ContentValues contentValues;
        if (offlineGuids.size() > 0) {
            contentValues = new ContentValues();
            contentValues.put("offline", Boolean.valueOf(true));
            // Each group has its own try, so a failed update is only logged and the later groups
            // still run.
            try {
                // The selection is built inline with no selection args: offlineGuids [a, b] gives
                // guid IN ("a","b").
                this.notebookFragment.getAccount().getSyncStateProvider().update(NoteProviderUris.Notebooks.notebooks, contentValues, "guid IN (\"" + TextUtils.join("\",\"", offlineGuids) + "\")", null);
                updated = 1;
                // Tracking runs only after the update returned, and only for the groups that turn
                // downloading on.
                NotebookFragment.trackOfflineNotebooksDownloaded(this.notebookFragment, offlineGuids);
            } catch (Exception e) {
                NotebookFragment.LOG.error("downloadOfflineNotebooks()", e);
            }
        }
        if (notOfflineGuids.size() > 0) {
            contentValues = new ContentValues();
            contentValues.put("offline", Boolean.valueOf(false));
            try {
                this.notebookFragment.getAccount().getSyncStateProvider().update(NoteProviderUris.Notebooks.notebooks, contentValues, "guid IN (\"" + TextUtils.join("\",\"", notOfflineGuids) + "\")", null);
                // Notebooks switched off offline also have their cached data cleared, using the
                // activity's account rather than the fragment's.
                ProviderUtils.clearCachedNotebook(appContext, this.activity.getAccount(), notOfflineGuids);
                updated = 1;
            } catch (Exception e) {
                NotebookFragment.LOG.error("downloadOfflineNotebooks()", e);
            }
        }
        if (fullSyncLinkedGuids.size() > 0) {
            contentValues = new ContentValues();
            contentValues.put("sync_mode", Integer.valueOf(NotebookPrivilege.ALL.getValue()));
            try {
                this.notebookFragment.getAccount().getSyncStateProvider().update(NoteProviderUris.LinkedNotebooks.linkedNotebooks, contentValues, "guid IN (\"" + TextUtils.join("\",\"", fullSyncLinkedGuids) + "\")", null);
                updated = 1;
                NotebookFragment.trackOfflineNotebooksDownloaded(this.notebookFragment, fullSyncLinkedGuids);
            } catch (Exception e) {
                NotebookFragment.LOG.error("downloadOfflineNotebooks()", e);
            }
        }
        if (metaSyncLinkedGuids.size() > 0) {
            contentValues = new ContentValues();
            contentValues.put("sync_mode", Integer.valueOf(NotebookPrivilege.META.getValue()));
            try {
                this.notebookFragment.getAccount().getSyncStateProvider().update(NoteProviderUris.LinkedNotebooks.linkedNotebooks, contentValues, "guid IN (\"" + TextUtils.join("\",\"", metaSyncLinkedGuids) + "\")", null);
                // Linked notebooks moved down to META sync get their cached data cleared, as with
                // the non-offline group above.
                ProviderUtils.clearCachedLinkedNotebooks(appContext, this.activity.getAccount(), metaSyncLinkedGuids);
                updated = 1;
            } catch (Exception e) {
                NotebookFragment.LOG.error("downloadOfflineNotebooks()", e);
            }
        }
        // These steps run whether or not any update failed: the in-progress flag is cleared and
        // sync is unpaused before the sync service is started.
        this.notebookFragment.offlineUpdateInProgress = false;
        SyncService.setSyncPaused(false);
        TextHelpers.startSyncService(DownloadOfflineNotebooksTask.class, new StringBuilder().append("downloadOfflineNotebooks,"), appContext, null);
        if (updated != 0) {
            ToastUtils.showStringRes(R.string.making_notebooks_offline, 0, 0);
            SyncService.postEvent(new SyncEvent.NotebookUpdated(this.notebookFragment.getAccount()), true);
        } else {
            ToastUtils.showStringRes(R.string.no_changes_made, 0, 0);
        }
        // refreshFragments is handed to runOnUiThread after the toast and the event have been
        // issued.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DownloadOfflineNotebooksTask.this.notebookFragment.refreshFragments();
            }
        });
    }
}
