/*
 * Result listener that stores a count from a detail request on the fragment, or shows an error
 * toast.
 */
package com.evernote.ui.cooperation;

import com.evernote.bezier.ClientUtils;

import e.s.q.error.ErrorHandler.ApiException;
import e.s.q.listener.ResultListener;

class SpaceDetailCallback implements ResultListener {
    final CooperationSpaceDetailFragment fragment;

    SpaceDetailCallback(final CooperationSpaceDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(final ApiException ex) {
        if (null != ex) {
            ClientUtils.showErrorToast(ex.getCode());
        }
    }

    @Override
    public void onSuccess(final Object... array) {
        // array[0] must be an Integer; a failed request leaves resultCount unchanged.
        this.fragment.resultCount = (Integer) array[0];
    }
}
