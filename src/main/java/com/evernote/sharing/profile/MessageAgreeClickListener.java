/*
 * Accepts a received message when its agree button is tapped. The local list entry is updated and
 * redrawn at once, then the agreement is sent to the websocket store, and a successful store call
 * resets the badge counts again.
 */
package com.evernote.sharing.profile;

import android.view.View;

import com.evernote.client.analytics.EventTracker2;
import com.obnevio.websocket.bean.WebSocketReceiveBean;
import com.obnevio.websocket.service.WebSocketService;
import app.websocket.store.WebSocketStore.ActionCallback;
import app.websocket.store.WebSocketStore;

class MessageAgreeClickListener implements View.OnClickListener {
    final ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter;
    final int position;
    final WebSocketReceiveBean bean;

    MessageAgreeClickListener(ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter, int position, WebSocketReceiveBean bean) {
        this.adapter = adapter;
        this.position = position;
        this.bean = bean;
    }

    @Override
    public void onClick(View view) {
        EventTracker2.track("my", "messages", "click", null);
        WebSocketService.resetBadgeCounts();
        // The agree flag "1" and the read state are written into the adapter's backing list before
        // the store call, so the row updates without waiting for a reply; the same "1" is passed
        // to markAgreed.
        adapter.fragment.messages.get(position).getData().setAgree("1");
        adapter.fragment.messages.get(position).getData().setRead(true);
        adapter.notifyItemChanged(position);
        WebSocketStore.INSTANCE.markAgreed(bean.getId(), "1", new ActionCallback() {
            @Override
            public void onSuccess() {
                WebSocketService.resetBadgeCounts();
            }

            @Override
            public void onFailure() {
            }
        });
    }
}
