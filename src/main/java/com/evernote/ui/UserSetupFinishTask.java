package com.evernote.ui;

import com.evernote.util.UpsellUtil;

class UserSetupFinishTask implements Runnable {
    final UserSetupActivity activity;

    UserSetupFinishTask(UserSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setSmoothProgressBarVisibility(false);

        // The desktop email is sent only when it was requested and none has been recorded yet.
        if(activity.sendDesktopEmail) {
            if(activity.getAccount().getSessionInfo().getDesktopEmailInfo() == null) {
                UpsellUtil.sendDesktopEmail2(activity, activity.getAccount(), false);
            }
        }

        // -1 is Activity.RESULT_OK.
        activity.setResult(-1);
        activity.finish();
    }
}
