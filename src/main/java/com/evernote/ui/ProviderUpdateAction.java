/*
 * RxJava Action that, when run, logs and resumes the home activity's main launch flow with a null
 * argument.
 */
package com.evernote.ui;

import io.reactivex.functions.Action;

class ProviderUpdateAction implements Action {
    final HomeActivity activity;

    ProviderUpdateAction(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() throws Exception {
        HomeActivity.log.debug("getProviderUpdateCompletable(): done!!", null);
        activity.resumeMainLaunchFlow(null);
    }
}
