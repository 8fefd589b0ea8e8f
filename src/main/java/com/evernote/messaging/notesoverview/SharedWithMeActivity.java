/*
 * Standalone activity that hosts a SharedWithMeFragment in its own layout, with a fixed analytics
 * name and pin locking enabled. The main fragment decides whether the toolbar casts a shadow.
 */
package com.evernote.messaging.notesoverview;

import android.os.Bundle;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.voicenote.R;

public class SharedWithMeActivity extends EvernoteFragmentActivity {

    @Override
    public EvernoteFragment createFragment() {
        return new SharedWithMeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Deprecated
    @Override
    public boolean shouldToolbarCastShadow() {
        // The default is a shadow, which applies while no main fragment is attached.
        boolean castShadow = true;
        EvernoteFragment mainFragment = getMainFragment();
        if (mainFragment != null) {
            castShadow = mainFragment.shouldToolbarCastShadow();
        }
        return castShadow;
    }

    @Override
    public String getGAName() {
        return "SharedWithMeActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.redesign_activity_share_with_me;
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
