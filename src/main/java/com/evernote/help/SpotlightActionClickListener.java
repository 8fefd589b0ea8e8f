package com.evernote.help;

import android.view.View;

/** The primary button of a tutorial step: the step is done and the spotlight closes. */
class SpotlightActionClickListener implements View.OnClickListener {

    private final SpotlightDialog dialog;

    SpotlightActionClickListener(SpotlightDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Tutorial.TutorialStep step = dialog.info;
        if (step != null) {
            step.complete();
        }
        dialog.dismiss();
    }
}
