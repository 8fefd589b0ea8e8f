package com.evernote.ui.landing;

import android.view.View;

import com.obnevio.cmicsso.CmicSsoHelper;

/**
 * Routes the back button to the landing activity's normal back handling.
 */
class LandingBackClickListener implements View.OnClickListener {
    final LandingActivityV7 activity;

    LandingBackClickListener(LandingActivityV7 activityV7) {
        this.activity = activityV7;
    }

    @Override
    public void onClick(View v) {
        // Back is ignored while the SSO helper reports it is busy
        if (!CmicSsoHelper.isBusy()) {
            this.activity.onBackPressed();
        }
    }
}
