/*
 * Dialog button handler for a checklist tutorial step. It marks the formatting tutorial as shown,
 * completes the checkbox-highlight step if it is tracked, removes the dialog, and queues a to-do
 * hint for the editor.
 */
package com.evernote.ui;

import android.content.DialogInterface;

import com.evernote.help.SpotlightDialog;
import com.evernote.help.Tutorial;
import com.obnevio.voicenote.R;

class NewNoteChecklistDialogListener extends SpotlightDialog.DialogCallbacks {
    final NewNoteFragment fragment;

    NewNoteChecklistDialogListener(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.formattingTutorialShown = true;
        Tutorial.TutorialStep tutorialStep3 = fragment.tutorialStates.get(Tutorial.TutorialStepId.CHECKLIST_STEP_3_HIGHLIGHT_CHECKBOX);
        // A missing step entry is skipped; the flag and dialog removal still happen.
        if(tutorialStep3 != null) {
            tutorialStep3.complete();
        }

        ((EvernoteFragmentActivity) fragment.mActivity).betterRemoveDialog(3424);

        // This only stores the Runnable; the hint text is set when the fragment later runs
        // onCheckedAction.
        fragment.onCheckedAction = new Runnable() {
            public void run() {
                fragment.composer.setTodoHint(((EvernoteFragmentActivity) fragment.mActivity).getString(R.string.checklist_tutorial_text_hint));
            }
        };
    }
}
