/*
 * Note picker screen: a NoteListAloneActivity whose main fragment is a NoteListPickerFragment,
 * recording a "/notePicker" page view on each resume.
 */
package com.evernote.ui;

import android.os.Bundle;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.ui.skittles.SkittleController;
import com.evernote.ui.tablet.NoteListAloneActivity;

public class EvernoteNotePickerActivity extends NoteListAloneActivity {
    @Override
    public EvernoteFragment createFragment() {
        return new NoteListPickerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker2.trackPageView("/notePicker");
    }

    @Override
    public SkittleController getSkittleController(EvernoteFragment fragment) {
        return null;
    }
}
