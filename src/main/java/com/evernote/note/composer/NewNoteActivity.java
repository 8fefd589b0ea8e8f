package com.evernote.note.composer;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.di.factory.Editor;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.ui.note.CeNoteFragment;
import com.obnevio.mindmap.MindMapFragment;
import com.obnevio.supernote.note.SuperNoteFragment;

import android.content.Intent;

import note.content.NoteTypeUtils;

/**
 * The note composer screen: hosts the rich text composer ({@link CeNoteFragment}, a
 * NewNoteFragment), which reads the launching intent's action and extras (new note, snapshot,
 * attachment, voice note...) as its arguments.
 */
public class NewNoteActivity extends EvernoteFragmentActivity {

    @Override
    public EvernoteFragment createFragment() {
        // The super note action (the skittle, a deep link), a super note's content class (the audio import) and stored
        // super notes open in the block editor.
        Intent intent = getIntent();
        // A mind map (the mind map skittle's new note) opens in the mind map editor.
        if (ContentClass.fromIntent(intent).getNoteType() == Editor.MIND_MAP) {
            return new MindMapFragment();
        }
        if (intent != null && (ACTION_SUPER_NOTE.equals(intent.getAction())
                || NoteTypeUtils.isSuperNote(ContentClass.fromIntent(intent).getName())
                || NoteTypeUtils.isSuperNote(NoteTypeUtils.resolveSource(intent, getAccount())))) {
            return new SuperNoteFragment();
        }
        return new CeNoteFragment();
    }

    /** The action that creates a super note. */
    public static final String ACTION_SUPER_NOTE = "com.obnevio.voicenote.action.SUPER_NOTE";

    @Override
    public String getGAName() {
        return "NewNote";
    }
}
