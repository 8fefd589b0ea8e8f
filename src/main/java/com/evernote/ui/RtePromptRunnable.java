/*
 * Shows a tap-target prompt anchored on the note's work chat view when NewNoteFragment says the
 * guide should be shown. After showing the prompt, it logs an analytics event with the note, user,
 * user level and device details, and it stores the rte_share_guide_showed preference as true.
 */
package com.evernote.ui;

import android.view.View;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.ui.helper.DeviceHelper;
import com.obnevio.voicenote.R;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

class RtePromptRunnable implements Runnable {
    final NewNoteFragment fragment;

    RtePromptRunnable(NewNoteFragment newNoteFragment) {
        this.fragment = newNoteFragment;
    }

    public void run() {
        if (NewNoteFragment.shouldShowRteGuide(this.fragment)) {
            View view = null;
            // A failed view lookup is logged and leaves view null, so no prompt appears.
            try {
                if (this.fragment.getView() != null) {
                    view = this.fragment.getView().findViewById(R.id.note_view_work_chat);
                }
            } catch (Exception e) {
                NewNoteFragment.logger.error("##### showRtePrompt e = " + e, null);
            }
            // A hidden anchor gets no prompt.
            if (view != null && view.getVisibility() == View.VISIBLE) {
                // The prompt is built on the host activity and anchored on the work chat view; its
                // colors, text size and text width come from resources.
                MaterialTapTargetPrompt.Builder promptBuilder = new MaterialTapTargetPrompt.Builder(this.fragment.getHostActivity());
                promptBuilder.setBackgroundColourFromRes(R.color.new_evernote_green);
                promptBuilder.setPrimaryTextColourFromRes(R.color.white);
                promptBuilder.setPrimaryTextSize(R.dimen.skittle_tutorial_wechat_share_size);
                promptBuilder.setPrimaryText(this.fragment.getString(R.string.skittle_tutorial_wechat_rte));
                promptBuilder.setAnimationInterpolator(new FastOutSlowInInterpolator());
                promptBuilder.setMaxTextWidth(R.dimen.skittle_tutorial_wechat_share_width);
                promptBuilder.setTarget(view);
                promptBuilder.show();
                EventTracker2.trackEvent("RTE", "show_newbubble", "", "note_id=" + this.fragment.getGuid2() + ",user_id=" + this.fragment.getAccount().getUserId() + ",user_level=" + EventTracker2.getUserLevel(this.fragment.getAccount().accountInfo()) + ",device_id=" + DeviceHelper.getDeviceId() + ",version=1.0.17");
                NewNoteFragment.logger.error("##### showRtePrompt pref", null);
                // commit() writes the flag synchronously, so it is stored before this runnable
                // returns.
                Prefs.getPreferences(Evernote.getAppContext()).edit().putBoolean("rte_share_guide_showed", true).commit();
            }
        }
    }
}
