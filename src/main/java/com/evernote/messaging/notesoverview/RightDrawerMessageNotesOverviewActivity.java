/*
 * Popup activity that hosts a SharedWithMeFragment in the right-drawer layout. It turns its title
 * bar off, reports a fixed analytics name and is pin-lockable.
 */
package com.evernote.messaging.notesoverview;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.RightDrawerPopupActivity;
import com.obnevio.voicenote.R;

public class RightDrawerMessageNotesOverviewActivity extends RightDrawerPopupActivity {

    @Override
    public EvernoteFragment createFragment() {
        return new SharedWithMeFragment();
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    public String getGAName() {
        return "RightDrawerMessageNotesOverviewActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.right_drawer_messages_note_overview;
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
