/*
 * Tutorial step that shows nothing. onShow goes back at once if the step was restarted, or
 * completes otherwise, then removes step from the fragment's tutorialStates.
 */
package com.evernote.ui;

import com.evernote.help.Tutorial;

class TutorialStepRestoreHelper extends Tutorial.TutorialStep {


    final NoteListFragment fragment;
    final Tutorial.TutorialStepId step;


    TutorialStepRestoreHelper(NoteListFragment fragment, Tutorial.TutorialStepId stepId, Tutorial.TutorialStepId step) {
        super(stepId);
        this.fragment = fragment;
        this.step = step;
    }


    @Override 
    public void onShow() {
        if (state == Tutorial.TutorialStep.StepState.RESTARTED) {
            goBack();
        } else {
            complete();
        }
        fragment.tutorialStates.remove(step);
    }
}
