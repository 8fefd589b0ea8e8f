/*
 * Tutorial step for the quick-note skittle prompts on the note list. onShow posts a runnable after
 * a short delay. That runnable hides the empty-state view, shows the prompt chosen by the step's
 * ordinal, stores it in the fragment's tutorialPrompt and reports an interstitial event. A hide
 * listener on the prompt then reports the outcome through handleTutorialEvent and either goes
 * back, completes at once, or completes after a delay. complete and goBack also remove the step
 * from the fragment's shared tutorialStates.
 */
package com.evernote.ui;

import android.view.ViewGroup;

import com.evernote.android.multishotcamera.util.AnimatorCompat;
import com.evernote.help.Tutorial;
import com.evernote.messages.FirstLaunchTutorial;
import com.evernote.ui.skittles.QuickNoteSkittle;
import com.evernote.ui.skittles.SkittleTutorialPrompt;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

class SkittleTutorialStep extends Tutorial.TutorialStep {


    final NoteListFragment fragment;
    /**
     * step drives the switch, the tutorialStates entry and handleTutorialEvent. The id passed to
     * super is kept separately and read back with getStepId().
     */
    final Tutorial.TutorialStepId step;


    SkittleTutorialStep(NoteListFragment fragment, Tutorial.TutorialStepId stepId, Tutorial.TutorialStepId step) {
        super(stepId);
        this.fragment = fragment;
        this.step = step;
    }


    @Override // com.evernote.help.Tutorial.TutorialStep
    public void complete() {
        // The superclass runs first, and then the entry for step is removed so the fragment stops
        // tracking it.
        super.complete();
        this.fragment.tutorialStates.remove(this.step);
    }


    @Override // com.evernote.help.Tutorial.TutorialStep
    public void goBack() {
        // Going back clears the same tutorialStates entry that completing does.
        super.goBack();
        this.fragment.tutorialStates.remove(this.step);
    }


    @Override // com.evernote.help.Tutorial.TutorialStep
    public void onShow() {
        long showDelayMillis;
        // A restarted step shows at once; otherwise it waits 200 ms. Example: RESTARTED gives 0 ms
        // here and a 30 ms prompt delay in the first case; any other state gives 200 ms and 150
        // ms.
        if (getState() == Tutorial.TutorialStep.StepState.RESTARTED) {
            showDelayMillis = 0;
        } else {
            showDelayMillis = 200;
        }
        this.fragment.mainHandler.postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // The fragment may have exited or lost its skittles during the delay, and then
                // nothing is shown.
                if (!SkittleTutorialStep.this.fragment.mbIsExited && SkittleTutorialStep.this.fragment.skittles != null) {
                    ViewGroup emptyStateView = SkittleTutorialStep.this.fragment.emptyStateView;
                    if (emptyStateView != null) {
                        // 8 is View.GONE, so the empty-state view is removed from the layout while
                        // the prompt shows.
                        AnimatorCompat.visibility(emptyStateView, 8);
                    }
                    // The switch uses the raw ordinal of step, so reordering the TutorialStepId
                    // constants changes which case runs.
                    switch (SkittleTutorialStep.this.step.ordinal()) {
                        case 30:
                            // Only this case uses showWithDelay and passes the restart flag. It
                            // shows the TEXT skittle as prompt 1 of 3 and leaves the skittles'
                            // tutorial mode as it is.
                            long promptDelayMillis = SkittleTutorialStep.this.getState() == Tutorial.TutorialStep.StepState.RESTARTED ? 30L : 150L;
                            SkittleTutorialStep skittleTutorialStep = SkittleTutorialStep.this;
                            NoteListFragment noteListFragment = skittleTutorialStep.fragment;
                            noteListFragment.tutorialPrompt = SkittleTutorialPrompt.showWithDelay(noteListFragment.mActivity, QuickNoteSkittle.TEXT, 1, 3, skittleTutorialStep.getState() == Tutorial.TutorialStep.StepState.RESTARTED, R.string.skittle_tutorial_description_text, promptDelayMillis, false);
                            NoteListFragment.showInterstitialMessage(SkittleTutorialStep.this.fragment, FirstLaunchTutorial.TutorialEvent.TUTORIAL_1_SHOWN, false);
                            break;
                        case 31:
                            NoteListFragment noteListFragment2 = SkittleTutorialStep.this.fragment;
                            // From here on, each case turns on tutorial mode after showing its
                            // prompt. Cases 32 and 33 both count as prompt 3 of 3 and report
                            // TUTORIAL_3_SHOWN.
                            noteListFragment2.tutorialPrompt = SkittleTutorialPrompt.show(noteListFragment2.mActivity, QuickNoteSkittle.CAMERA, 2, 3, true, R.string.skittle_tutorial_description_camera);
                            SkittleTutorialStep.this.fragment.skittles.setTutorialMode(true);
                            NoteListFragment.showInterstitialMessage(SkittleTutorialStep.this.fragment, FirstLaunchTutorial.TutorialEvent.TUTORIAL_2_SHOWN, false);
                            break;
                        case 32:
                            NoteListFragment noteListFragment3 = SkittleTutorialStep.this.fragment;
                            // While a reminder is being created, this case returns before a prompt
                            // is shown, so no prompt or hide listener is set.
                            if (!noteListFragment3.reminderCreationInProgress) {
                                noteListFragment3.tutorialPrompt = SkittleTutorialPrompt.show(noteListFragment3.mActivity, QuickNoteSkittle.REMINDER, 3, 3, true, R.string.skittle_tutorial_description_reminder);
                                SkittleTutorialStep.this.fragment.skittles.setTutorialMode(true);
                                NoteListFragment.showInterstitialMessage(SkittleTutorialStep.this.fragment, FirstLaunchTutorial.TutorialEvent.TUTORIAL_3_SHOWN, false);
                                break;
                            } else {
                                return;
                            }
                        case 33:
                            NoteListFragment noteListFragment4 = SkittleTutorialStep.this.fragment;
                            noteListFragment4.tutorialPrompt = SkittleTutorialPrompt.show(noteListFragment4.mActivity, QuickNoteSkittle.HANDWRITING, 3, 3, true, R.string.skittle_tutorial_description_handwriting);
                            SkittleTutorialStep.this.fragment.skittles.setTutorialMode(true);
                            NoteListFragment.showInterstitialMessage(SkittleTutorialStep.this.fragment, FirstLaunchTutorial.TutorialEvent.TUTORIAL_3_SHOWN, false);
                            break;
                        default:
                            // An unknown ordinal is logged and the method returns, because there
                            // is no prompt to attach a listener to.
                            NoteListFragment.LOG5.error(TextHelpers.newBuilderWith("Wrong step ").append(SkittleTutorialStep.this.step).toString(), null);
                            return;
                    }
                    // This line is reached only after a case has stored a new prompt in
                    // tutorialPrompt, so the listener attaches to that prompt.
                    SkittleTutorialStep.this.fragment.tutorialPrompt.setOnHidePromptListener(new SkittleTutorialPrompt.OnHidePromptListener() {
                        @Override // com.evernote.ui.skittles.SkittleTutorialPrompt.OnHidePromptListener
                        public void onHide(boolean tried, boolean skipped) {
                            boolean dismissed;
                            // tutorialPrompt is cleared first, so the fragment no longer holds the
                            // hidden prompt.
                            SkittleTutorialStep.this.fragment.tutorialPrompt = null;
                            // dismissed is true only when neither flag is set.
                            if (tried || skipped) {
                                dismissed = false;
                            } else {
                                dismissed = true;
                            }
                            SkittleTutorialStep skittleTutorialStep2 = SkittleTutorialStep.this;
                            // Passes true only when tried is set and skipped is not. For example,
                            // (true,false) gives true, and (false,true) or (false,false) give
                            // false.
                            NoteListFragment.handleTutorialEvent(skittleTutorialStep2.fragment, skittleTutorialStep2.step, (dismissed || skipped) ? false : true);
                            // There are three outcomes: dismissed goes back, skipped completes
                            // now, and tried alone may complete later. When both tried and skipped
                            // are set, skipped wins and the step completes.
                            if (dismissed) {
                                SkittleTutorialStep.this.goBack();
                                SkittleTutorialStep skittleTutorialStep3 = SkittleTutorialStep.this;
                                // Tutorial mode is turned off only when the superclass step id is
                                // SKITTLE_CLICK_TEXT_NOTE. The check uses getStepId(), not step.
                                if (skittleTutorialStep3.fragment.skittles != null && skittleTutorialStep3.getStepId() == Tutorial.TutorialStepId.SKITTLE_CLICK_TEXT_NOTE) {
                                    SkittleTutorialStep.this.fragment.skittles.setTutorialMode(false);
                                }
                            } else if (skipped) {
                                SkittleTutorialStep.this.complete();
                            } else {
                                Tutorial.TutorialStepId tutorialStepId = SkittleTutorialStep.this.step;
                                // When tried alone is set, the reminder step never completes here.
                                // Other steps complete after 1000 ms, and the camera step after
                                // 3000 ms.
                                if (tutorialStepId != Tutorial.TutorialStepId.SKITTLE_CLICK_REMINDER) {
                                    Runnable completeStep = new Runnable() {
                                        @Override // java.lang.Runnable
                                        public void run() {
                                            SkittleTutorialStep.this.complete();
                                        }
                                    };
                                    long completeDelayMillis = 1000;
                                    if (tutorialStepId == Tutorial.TutorialStepId.SKITTLE_CLICK_CAMERA) {
                                        completeDelayMillis = 3000;
                                    }
                                    SkittleTutorialStep.this.fragment.mainHandler.postDelayed(completeStep, completeDelayMillis);
                                }
                            }
                        }
                    });
                }
            }
        }, showDelayMillis);
    }
}
