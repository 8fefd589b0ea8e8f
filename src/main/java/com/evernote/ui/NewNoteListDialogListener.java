/*
 * Dialog button handler for the list-for-tomorrow tutorial step. It records the formatting
 * tutorial as shown, turns the fragment's mask on, completes the step when it is tracked, and
 * removes the dialog.
 */
package com.evernote.ui;

import android.content.DialogInterface;

import com.evernote.help.SpotlightDialog;
import com.evernote.help.Tutorial;

class NewNoteListDialogListener extends SpotlightDialog.DialogCallbacks {
    final NewNoteFragment fragment;

    NewNoteListDialogListener(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.formattingTutorialShown = true;
        Tutorial.TutorialStep listTutorialStep = fragment.tutorialStates.get(Tutorial.TutorialStepId.CREATE_LIST_FOR_TOMORROW);
        // The mask is turned on before the step check, so it shows even when no step is tracked.
        fragment.setMaskVisibility(true);
        if(listTutorialStep != null) {
            listTutorialStep.complete();
        }

        fragment.betterRemoveDialog(3405);
    }
}
