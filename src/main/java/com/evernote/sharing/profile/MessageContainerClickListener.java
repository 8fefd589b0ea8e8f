/*
 * Opens the detail view of one received message when its row container is tapped, after logging an
 * analytics event and a debug line.
 */
package com.evernote.sharing.profile;

import android.view.View;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.obnevio.websocket.bean.WebSocketReceiveBean;

class MessageContainerClickListener implements View.OnClickListener {
    final WebSocketReceiveBean bean;
    final int position;
    final ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter;

    MessageContainerClickListener(ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter,
            WebSocketReceiveBean bean, int position) {
        this.adapter = adapter;
        this.bean = bean;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        EventTracker2.track("my", "messages", "click_details", null);
        TaggedLogger.Companion.debug("ProfileMyMessageListFragment container");
        // viewDetail is a static helper that takes the adapter explicitly; ViewDetailClickListener
        // calls the same helper, so both tap targets lead to one detail path.
        ProfileMyMessageListFragment.ProfileMyMessagesAdapter.viewDetail(adapter, bean, position);
    }
}
