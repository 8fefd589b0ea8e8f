/*
 * Request listener for emptying the space trash. A failure logs the message and shows a toast for
 * the error code; onStart, handled as success, logs, tracks an Empty_Trash event, requests a sync
 * and reloads the trash list.
 */
package com.evernote.ui.cooperation;

import com.evernote.client.SyncService;
import com.evernote.client.analytics.EventTracker;
import com.evernote.bezier.ClientUtils;

import e.s.q.error.ErrorHandler.ApiException;
import e.s.q.listener.RequestListener;

class EmptyTrashCallback implements RequestListener {
    final CooperationSpaceListTrashFragment fragment;

    EmptyTrashCallback(final CooperationSpaceListTrashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(final ApiException ex) {
        CooperationSpaceListTrashFragment.LOGGER.info("coop_space: 清空协作空间失败 " + ex.getMessage(), null);
        ClientUtils.showErrorToast(ex.getCode());
    }

    @Override
    public void onStart() {
        CooperationSpaceListTrashFragment.LOGGER.info("coop_space: 清空协作空间成功", null);
        EventTracker.trackEvent("SPACE", "Square_Trash_Page", "Empty_Trash", null);
        // The sync is requested before reloadData, with a null second argument and a reason label.
        SyncService.requestSync(this.fragment.getContext(), null, "clear coop space list");
        this.fragment.reloadData();
    }
}
