/*
 * Opens the co-space detail screen for the clicked space, passing its guid, its name and false.
 * CoSpaceInfo is used as its CoSpaceSummary type, which supplies both values.
 */
package com.evernote.ui.cooperation.itemview;

import android.content.Context;
import android.view.View;

import com.evernote.ui.cooperation.CooperationSpaceDetailActivity;
import com.evernote.ui.cooperation.model.CoSpaceInfo;
import com.evernote.ui.cooperation.model.CoSpaceSummary;

class SpaceDetailClickListener implements View.OnClickListener {
    final CoSpaceInfo info;

    SpaceDetailClickListener(final CooperationSpaceItemBinder binder, final CoSpaceInfo info) {
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        CoSpaceSummary summary = this.info;
        CooperationSpaceDetailActivity.launch(context, summary.getGuid(), summary.getName(), false);
    }
}
