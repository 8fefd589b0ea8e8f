package com.evernote.ui.tablet;

import android.os.Bundle;
import android.view.ViewGroup;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.skittles.SkittleConfig;
import com.evernote.ui.skittles.SkittleController;
import com.evernote.ui.skittles.SkittleView;
import com.obnevio.voicenote.R;

/**
 * Shows a note list on its own, without the drawer: the list's filter comes from the launch
 * intent's extras, which the base activity hands to the fragment as its arguments.
 */
public class NoteListAloneActivity extends EvernoteFragmentActivity implements SkittleView {

    /** Created on the first request and reused; stays null if no fragment asks for it. */
    private SkittleController skittleController;

    @Override
    public EvernoteFragment createFragment() {
        return new NoteListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public SkittleController getSkittleController(EvernoteFragment fragment) {
        if (skittleController == null) {
            SkittleConfig config = new SkittleConfig();
            config.attach(this, (ViewGroup) findViewById(R.id.fragment_container));
            skittleController = config;
        }
        return skittleController;
    }

    @Override
    protected void onDestroy() {
        if (skittleController != null) {
            skittleController.onDestroy();
        }
        super.onDestroy();
    }
}
