/*
 * Click handler in the notebook dialog that opens the tier carousel for the PLUS level, with
 * OFFLINE highlighted and a fixed source tag.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evernote.account.ServiceLevel;

class UpgradeClickListener implements View.OnClickListener {

    final NotebookDialog activityHolder;

    UpgradeClickListener(final NotebookDialog activityHolder) {
        this.activityHolder = activityHolder;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens when the dialog has no activity, because the intent needs one to be
        // built and started.
        if (activityHolder.activity != null) {
            Activity activity = activityHolder.activity;
            Intent intent = TierCarouselActivity.buildCarouselIntent(activityHolder.account, activityHolder.activity, true, ServiceLevel.PLUS, "rglr_notebook_creation_dialog_DRDNOTE-24611_plus");
            TierCarouselActivity.addHighlightedFeature(intent, "OFFLINE");
            activity.startActivity(intent);
        }
    }
}
