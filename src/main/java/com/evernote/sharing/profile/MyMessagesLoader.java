/*
 * Fetches recent websocket messages and hands them to the owning message-list fragment.
 */
package com.evernote.sharing.profile;

import com.obnevio.websocket.bean.WebSocketReceiveBean;
import app.websocket.store.WebSocketStore.LoadCallback;
import app.websocket.store.WebSocketStore;

import java.util.ArrayList;

public class MyMessagesLoader  {
    ProfileMyMessageListFragment fragment;

    MyMessagesLoader(ProfileMyMessageListFragment fragment) {
        this.fragment = fragment;
    }

    void loadMessages() {
        // The fragment is updated only inside the store's callback, and it receives the list as
        // the store delivers it.
        WebSocketStore.INSTANCE.loadRecent(new LoadCallback() {
            @Override
            public void onLoaded(ArrayList<WebSocketReceiveBean> beans) {
                MyMessagesLoader.this.fragment.showMessages(beans);
            }
        });
    }
}
