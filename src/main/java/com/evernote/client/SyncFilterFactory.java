package com.evernote.client;

import androidx.annotation.NonNull;

import com.evernote.sharing2.SyncChunkFilter;
import com.evernote.util.AppLocator;
import com.evernote.util.Features;

import java.util.HashSet;

/**
 * Builds SyncChunkFilter presets for sync requests. The four shared filters are created once per
 * class load; the public getters build a fresh filter on every call.
 */
public class SyncFilterFactory {

    private static final SyncChunkFilter defaultFilter;

    private static final SyncChunkFilter fullSyncFilter;

    private static final SyncChunkFilter workspaceFilter;

    private static final SyncChunkFilter workspaceFullFilter;

    static {
        // Default filter - only grabs metadata
        defaultFilter = new SyncChunkFilter();
        defaultFilter.setIncludeNotes(true);
        defaultFilter.setIncludeNoteAttributes(true);
        defaultFilter.setIncludeNoteResources(true);
        defaultFilter.setIncludeNotebooks(true);
        defaultFilter.setIncludeTags(true);
        defaultFilter.setIncludeSearches(true);
        // Resource data is left out here, so this preset is lighter than the full filter. Expunged
        // items are also skipped.
        defaultFilter.setIncludeResources(false);
        defaultFilter.setIncludeLinkedNotebooks(true);
        defaultFilter.setIncludeExpunged(false);
        defaultFilter.setIncludeNoteApplicationDataFullMap(true);
        defaultFilter.setIncludeNoteResourceApplicationDataFullMap(false);
        defaultFilter.setIncludePreferences(true);
        defaultFilter.setIncludeSharedNotes(true);
        // The co-space setting of this shared preset is read from whichever account is current when
        // the class first loads; getDefaultFilter and getFullSyncFilter re-read it on every call.
        if ((AppLocator.accountManager().getAccount().getSessionInfo().isVelviTraEnabled())) {
            defaultFilter.setIncludeVelviTraNotebook(true);
        }

        // The slower, full sync filter
        fullSyncFilter = new SyncChunkFilter();
        fullSyncFilter.setIncludeNotes(true);
        fullSyncFilter.setIncludeNoteAttributes(true);
        fullSyncFilter.setIncludeNoteResources(true);
        fullSyncFilter.setIncludeNotebooks(true);
        fullSyncFilter.setIncludeTags(true);
        fullSyncFilter.setIncludeSearches(true);
        // Unlike the default filter, this one includes resource data and expunged items, which is
        // why it costs more bandwidth.
        fullSyncFilter.setIncludeResources(true);
        fullSyncFilter.setIncludeLinkedNotebooks(true);
        fullSyncFilter.setIncludeExpunged(true);
        fullSyncFilter.setIncludeNoteApplicationDataFullMap(true);
        fullSyncFilter.setIncludeNoteResourceApplicationDataFullMap(false);
        fullSyncFilter.setIncludePreferences(true);
        fullSyncFilter.setIncludeSharedNotes(true);
        if ((AppLocator.accountManager().getAccount().getSessionInfo().isVelviTraEnabled())) {
            fullSyncFilter.setIncludeVelviTraNotebook(true);
        }


        // WS filter - grabs only content needed for Workspaces
        workspaceFilter = new SyncChunkFilter();
        workspaceFilter.setIncludeNotes(true);
        workspaceFilter.setIncludeNoteAttributes(true);
        workspaceFilter.setIncludeNoteResources(true);
        workspaceFilter.setIncludeNotebooks(true);
        workspaceFilter.setIncludeTags(true);
        // Searches, linked notebooks and preferences are left out, so the transfer stays limited
        // to notes, notebooks, tags and workspace content.
        workspaceFilter.setIncludeSearches(false);
        workspaceFilter.setIncludeResources(false);
        workspaceFilter.setIncludeLinkedNotebooks(false);
        workspaceFilter.setIncludeExpunged(false);
        workspaceFilter.setIncludeNoteApplicationDataFullMap(true);
        workspaceFilter.setIncludeNoteResourceApplicationDataFullMap(false);
        workspaceFilter.setIncludePreferences(false);
        workspaceFilter.setIncludeSharedNotes(true);
        workspaceFilter.setIncludeWorkspacesContent(true);
        workspaceFilter.setIncludeWorkspaces(true);

        // WS, full filter - grabs all the content needed for Workspaces, simulates a regular full sync
        workspaceFullFilter = new SyncChunkFilter();
        workspaceFullFilter.setIncludeNotes(true);
        workspaceFullFilter.setIncludeNoteAttributes(true);
        workspaceFullFilter.setIncludeNoteResources(true);
        workspaceFullFilter.setIncludeNotebooks(true);
        workspaceFullFilter.setIncludeTags(true);
        workspaceFullFilter.setIncludeSearches(false);
        // This is the same as the workspace filter except that resources and expunged items are
        // included, mirroring how the full filter differs from the default one.
        workspaceFullFilter.setIncludeResources(true);
        workspaceFullFilter.setIncludeLinkedNotebooks(false);
        workspaceFullFilter.setIncludeExpunged(true);
        workspaceFullFilter.setIncludeNoteApplicationDataFullMap(true);
        workspaceFullFilter.setIncludeNoteResourceApplicationDataFullMap(false);
        workspaceFullFilter.setIncludePreferences(false);
        workspaceFullFilter.setIncludeSharedNotes(true);
        workspaceFullFilter.setIncludeWorkspacesContent(true);
        workspaceFullFilter.setIncludeWorkspaces(true);
    }

    /**
     * Returns a fresh filter on every call, so callers may change it freely. Tags are off here,
     * unlike in the shared presets.
     */
    private static SyncChunkFilter createBaseFilter() {
        SyncChunkFilter filter = new SyncChunkFilter();
        filter.setIncludeNotes(true);
        filter.setIncludeNoteAttributes(true);
        filter.setIncludeNoteResources(true);
        filter.setIncludeNotebooks(true);
        filter.setIncludeTags(false);
        filter.setIncludeSearches(false);
        filter.setIncludeResources(false);
        filter.setIncludeLinkedNotebooks(false);
        filter.setIncludeNoteApplicationDataFullMap(true);
        filter.setIncludeNoteResourceApplicationDataFullMap(false);
        filter.setIncludePreferences(false);
        filter.setIncludeSharedNotes(true);
        return filter;
    }

    private static SyncChunkFilter createAccountFilter(boolean full) {
        SyncChunkFilter filter = createBaseFilter();
        filter.setIncludeTags(true);
        filter.setIncludeSearches(true);
        filter.setIncludeResources(full);
        filter.setIncludeLinkedNotebooks(true);
        filter.setIncludeExpunged(full);
        filter.setIncludePreferences(true);
        if ((AppLocator.accountManager().getAccount().getSessionInfo().isVelviTraEnabled())) {
            filter.setIncludeVelviTraNotebook(true);
        }
        return filter;
    }

    private static SyncChunkFilter createWorkspaceFilter(boolean full, @NonNull AbstractAccount account) {
        SyncChunkFilter filter = createBaseFilter();
        filter.setIncludeTags(true);
        filter.setIncludeResources(full);
        filter.setIncludeExpunged(full);
        filter.setIncludeWorkspacesContent(true);
        filter.setIncludeWorkspaces(AppLocator.features().isEnabledForAccount(Features.Feature.WORKSPACES, account));
        return filter;
    }

    /**
     * Slow SyncChunkFilter to grab all stuff used on Workspace
     */
    public static SyncChunkFilter getWorkspaceFullFilter(@NonNull AbstractAccount account){
        // A fresh filter is built for each call, so it reflects only the given account.
        return createWorkspaceFilter(true, account);
    }

    /**
     * Lightweight SyncChunkFilter to grab workspace stuff
     */
    public static SyncChunkFilter getWorkspaceFilter(@NonNull AbstractAccount account) {
        // A fresh filter is built here too, as in getWorkspaceFullFilter.
        return createWorkspaceFilter(false, account);
    }

    /**
     * Slow SyncChunkFilter that uses as much bandwidth as possible.
     */
    public static SyncChunkFilter getFullSyncFilter() {
        return createAccountFilter(true);
    }

    /**
     * The default, lightweight SyncChunkFilter.
     */
    public static SyncChunkFilter getDefaultFilter() {
        return createAccountFilter(false);
    }

    /**
     * SyncChunkFilter that grabs stuff for a given notebook
     */
    public static SyncChunkFilter forNotebook(String notebookGuid) {
        SyncChunkFilter filter = createBaseFilter();
        // A one-element set, so the chunk is limited to exactly this notebook.
        HashSet<String> notebookGuids = new HashSet<String>(1);
        notebookGuids.add(notebookGuid);
        filter.setNotebookGuids(notebookGuids);
        filter.setIncludeWorkspacesContent(true);
        return filter;
    }

    /**
     * SyncChunkFilter that grabs stuff for a given workspace
     */
    public static SyncChunkFilter forWorkspace(String workspaceGuid) {
        SyncChunkFilter filter = createBaseFilter();
        HashSet<String> notebookGuids = new HashSet<String>(1);
        notebookGuids.add(workspaceGuid);
        // The workspace guid is stored as a workspace filter, not as a notebook filter, despite
        // the variable name.
        filter.setWorkspaceGuids(notebookGuids);
        filter.setIncludeWorkspaces(true);
        return filter;
    }
}
