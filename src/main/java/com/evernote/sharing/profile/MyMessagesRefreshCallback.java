/*
 * Reloads the message list after a store action finishes, whether it succeeded or failed, so the
 * list is refreshed either way.
 */
package com.evernote.sharing.profile;

import app.websocket.store.WebSocketStore.ActionCallback;

class MyMessagesRefreshCallback implements ActionCallback {
    final MyMessagesLoader loader;

    MyMessagesRefreshCallback(MyMessagesLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onSuccess() {
        loader.loadMessages();
    }

    @Override
    public void onFailure() {
        loader.loadMessages();
    }
}
