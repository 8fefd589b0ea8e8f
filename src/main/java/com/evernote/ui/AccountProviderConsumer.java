/*
 * RxJava consumer that forwards account-change events to the plugin. Each item is cast to
 * AppAccountChangedEvent, and the plugin receives its current account and its refresh-UI flag.
 */
package com.evernote.ui;

import com.evernote.client.AppAccountChangedEvent;

class AccountProviderConsumer implements io.reactivex.functions.Consumer<Object> {


    final AppAccountProviderPlugin plugin;


    AccountProviderConsumer(AppAccountProviderPlugin appAccountProviderPlugin) {
        this.plugin = appAccountProviderPlugin;
    }


    @Override
    public void accept(Object obj) throws Exception {
        AppAccountChangedEvent appAccountChangedEvent = (AppAccountChangedEvent) obj;
        plugin.onAccountChanged(appAccountChangedEvent.getCurrentAccount(), appAccountChangedEvent.getShouldRefreshUI());
    }
}
