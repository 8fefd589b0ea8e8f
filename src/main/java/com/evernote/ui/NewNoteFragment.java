package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.client.AbstractAccount;
import com.evernote.help.Tutorial;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.AppLocator;

/**
 * The note editor: a note opened for editing, or a new one, shown in the rich-text composer T
 * (CeNoteFragment edits in RichTextComposerCe). The editor starts from the intent that opened it:
 * its extras are the fragment's arguments.
 */
public abstract class NewNoteFragment<T> extends SingleNoteFragment implements Tutorial.TutorialHost {

    public static final TaggedLogger logger = TaggedLogger.forClass(NewNoteFragment.class);
    public static final TaggedLogger LOGGER = logger;

    /** Opened on its own (not beside a note list): closing the note closes the screen. */
    public boolean mIsSingle;
    /** An error while opening the note closes the screen. */
    public boolean mErrorCloseApp;
    /** A new business card note goes to the default business-card notebook. */
    public boolean mUseDefaultBusinessCardNotebook;
    /** The guid to hand back once the note saved, if any. */
    public String mSaveGuidOnSuccess;

    /** The editor's formatting tutorial was shown (its dialogs set it). */
    public boolean formattingTutorialShown;

    /** The editor keeps no mask over its content. */
    @Override
    public void setMaskVisibility(boolean hide) {
    }

    /** A step built for this editor earlier (kept in tutorialStates), else none. */
    @Override
    public Tutorial.TutorialStep loadTutorialStep(Tutorial.TutorialStepId id, Bundle args) {
        return tutorialStates.get(id);
    }

    /**
     * An editor for the note that the intent opens, under the account, for notes of the content
     * class (the editor's arguments are the intent's extras with both).
     */
    public static NewNoteFragment<?> newInstance(Intent intent, AbstractAccount account, ContentClass contentClass) {
        Bundle args = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        AppLocator.accountManager().putAccountToBundle(args, account);
        if (contentClass != null && !args.containsKey("CONTENT_CLASS")) {
            args.putString("CONTENT_CLASS", contentClass.getValue());
        }
        NewNoteFragment<?> fragment = new CeNoteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** The editor that shows the intent's note inside another screen (the pad's note pane). */
    public static NewNoteFragment<?> createFragmentForIntent(Intent intent, AbstractAccount account, ContentClass contentClass) {
        return newInstance(intent, account, contentClass);
    }
}
