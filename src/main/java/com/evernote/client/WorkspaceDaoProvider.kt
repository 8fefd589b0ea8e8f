/*
 * Each call to get asks the account provider for an account and returns its spaceStore as the
 * WorkspaceService.
 */
package com.evernote.client

import com.evernote.workspace.WorkspaceService
import app.inject.Factory
import javax.inject.Provider

class WorkspaceDaoProvider(private val accountProvider: Provider<AbstractAccount>)
    : Factory<WorkspaceService> {

    override fun get(): WorkspaceService {
        val account = accountProvider.get()
        return account.spaceStore
    }
}
