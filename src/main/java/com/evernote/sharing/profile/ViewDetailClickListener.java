/*
 * Opens the detail view of one received message from its view-detail link, logging a debug line
 * but, unlike the container listener, no analytics event.
 */
package com.evernote.sharing.profile;

import android.view.View;

import com.evernote.logging.tagged.TaggedLogger;
import com.obnevio.websocket.bean.WebSocketReceiveBean;

class ViewDetailClickListener implements View.OnClickListener {
    final WebSocketReceiveBean bean;
    final int position;
    final ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter;

    ViewDetailClickListener(ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter, WebSocketReceiveBean bean, int position) {
        this.adapter = adapter;
        this.bean = bean;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        TaggedLogger.Companion.debug("ProfileMyMessageListFragment tvViewDetail");
        // This is the same static helper used by the row container tap, so both routes show the
        // same details for this bean and position.
        ProfileMyMessageListFragment.ProfileMyMessagesAdapter.viewDetail(adapter, bean, position);
    }
}
