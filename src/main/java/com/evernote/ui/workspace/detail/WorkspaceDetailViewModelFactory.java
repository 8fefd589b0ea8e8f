package com.evernote.ui.workspace.detail;

import com.evernote.client.AbstractAccount;
import com.evernote.client.SyncEventManager;
import com.evernote.data.sync.SyncRepository;
import com.evernote.notebook.NotebookManager;

public final class WorkspaceDetailViewModelFactory implements f.c.b {
    private final j.a.a<AbstractAccount> accountProvider;
    private final j.a.a<NotebookManager> stateProvider;
    private final j.a.a<String> tokenProvider;
    private final j.a.a<SyncEventManager> userProvider;
    private final j.a.a<SyncRepository> syncProvider;

    /**
     * Argument order is sync repository, account, sync event manager, String, notebook manager,
     * which differs from the field declaration order above.
     */
    public WorkspaceDetailViewModelFactory(j.a.a<SyncRepository> providerSource, j.a.a<AbstractAccount> providerSource2, j.a.a<SyncEventManager> providerSource3, j.a.a<String> providerSource4, j.a.a<NotebookManager> providerSource5) {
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
