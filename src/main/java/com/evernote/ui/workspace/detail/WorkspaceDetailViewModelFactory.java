package com.evernote.ui.workspace.detail;

import com.evernote.client.AbstractAccount;
import com.evernote.client.SyncEventManager;
import com.evernote.data.sync.SyncRepository;
import com.evernote.notebook.NotebookManager;

public final class WorkspaceDetailViewModelFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<AbstractAccount> accountProvider;
    private final javax.inject.Provider<NotebookManager> stateProvider;
    private final javax.inject.Provider<String> tokenProvider;
    private final javax.inject.Provider<SyncEventManager> userProvider;
    private final javax.inject.Provider<SyncRepository> syncProvider;

    /**
     * Argument order is sync repository, account, sync event manager, String, notebook manager,
     * which differs from the field declaration order above.
     */
    public WorkspaceDetailViewModelFactory(javax.inject.Provider<SyncRepository> providerSource, javax.inject.Provider<AbstractAccount> providerSource2, javax.inject.Provider<SyncEventManager> providerSource3, javax.inject.Provider<String> providerSource4, javax.inject.Provider<NotebookManager> providerSource5) {
        this.syncProvider = providerSource;
        this.accountProvider = providerSource2;
        this.userProvider = providerSource3;
        this.tokenProvider = providerSource4;
        this.stateProvider = providerSource5;
    }

    @Override
    public Object get() {
        // Every call creates a new view model, fetching each dependency from its provider at that
        // moment.
        return new WorkspaceDetailViewModel(this.syncProvider.get(), this.accountProvider.get(), this.userProvider.get(), this.tokenProvider.get(), this.stateProvider.get());
    }
}
