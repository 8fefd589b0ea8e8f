package com.evernote.ui;

import i.a.k0.a;

class ProviderUpdateAction implements a {
    final HomeActivity activity;

    ProviderUpdateAction(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() throws Exception {
        // Runs when the provider-update completable finishes and resumes the main launch flow.
        HomeActivity.log.debug("getProviderUpdateCompletable(): done!!", null);
        activity.resumeMainLaunchFlow(null);
    }
}
