/*
 * Dialog button handler for the to-do list tutorial step. It records the formatting tutorial as
 * shown, completes that step when it is tracked, and removes the dialog through the hosting
 * activity.
 */
package com.evernote.ui;

import android.content.DialogInterface;

import com.evernote.help.SpotlightDialog;
import com.evernote.help.Tutorial;

class NewNoteTodoDialogListener extends SpotlightDialog.DialogCallbacks {
    final NewNoteFragment fragment;

    NewNoteTodoDialogListener(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.formattingTutorialShown = true;
        Tutorial.TutorialStep tutorialStep = fragment.tutorialStates.get(Tutorial.TutorialStepId.CREATE_TODO_LIST);
        // A null lookup skips only the completion; the dialog is still removed.
        if(tutorialStep != null) {
            tutorialStep.complete();
        }

        ((EvernoteFragmentActivity) fragment.mActivity).betterRemoveDialog(3406);
    }
}
