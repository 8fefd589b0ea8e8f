/*
 * Dagger factory that builds a new WorkspaceDetailViewModel on each get() call from the sync
 * repository, account, sync event manager, workspace guid and notebook manager supplied by its
 * providers. The guid comes from a String provider, so each view model is tied to whichever
 * workspace that provider yields when get() runs.
 */
package com.evernote.ui.workspace.detail;

import com.evernote.client.AbstractAccount;
import com.evernote.client.SyncEventManager;
import com.evernote.data.sync.SyncRepository;
import com.evernote.notebook.NotebookManager;

public final class WorkspaceDetailViewModelFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<AbstractAccount> accountProvider;
    private final javax.inject.Provider<NotebookManager> notebookManagerProvider;
    private final javax.inject.Provider<String> workspaceGuidProvider;
    private final javax.inject.Provider<SyncEventManager> syncEventManagerProvider;
    private final javax.inject.Provider<SyncRepository> syncProvider;

    /**
     * Parameters arrive in the order the view model constructor takes them, not in the field order
     * above, so positional callers must follow this list.
     */
    public WorkspaceDetailViewModelFactory(javax.inject.Provider<SyncRepository> syncProvider, javax.inject.Provider<AbstractAccount> accountProvider, javax.inject.Provider<SyncEventManager> syncEventManagerProvider, javax.inject.Provider<String> workspaceGuidProvider, javax.inject.Provider<NotebookManager> notebookManagerProvider) {
        this.syncProvider = syncProvider;
        this.accountProvider = accountProvider;
        this.syncEventManagerProvider = syncEventManagerProvider;
        this.workspaceGuidProvider = workspaceGuidProvider;
        this.notebookManagerProvider = notebookManagerProvider;
    }

    @Override
    public Object get() {
        // Each provider is queried again on every call, and the factory holds no instance between
        // calls.
        return new WorkspaceDetailViewModel(this.syncProvider.get(), this.accountProvider.get(), this.syncEventManagerProvider.get(), this.workspaceGuidProvider.get(), this.notebookManagerProvider.get());
    }
}
