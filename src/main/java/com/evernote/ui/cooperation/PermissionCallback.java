/*
 * Result listener for the detail fragment's permission check; both outcomes call
 * onPermissionLoaded, so the screen continues either way.
 */
package com.evernote.ui.cooperation;

import com.evernote.bezier.ClientUtils;

import e.s.q.error.ErrorHandler.ApiException;
import e.s.q.listener.ResultListener;

class PermissionCallback implements ResultListener {
    final CooperationSpaceDetailFragment fragment;

    PermissionCallback(final CooperationSpaceDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(final ApiException ex) {
        // On error, hasPermission keeps its previous value and a toast shows the code.
        ClientUtils.showErrorToast(ex.getCode());
        CooperationSpaceDetailFragment.onPermissionLoaded(this.fragment);
    }

    @Override
    public void onSuccess(final Object... array) {
        this.fragment.hasPermission = (Boolean) array[0];
        CooperationSpaceDetailFragment.onPermissionLoaded(this.fragment);
    }
}
