package com.evernote.ui;

import com.evernote.logging.tagged.TaggedLogger;

/** A screen of the app that holds its own views rather than a main fragment. */
public abstract class EvernoteActivity extends BetterFragmentActivity {

    public static final TaggedLogger logger = TaggedLogger.forClass(EvernoteActivity.class);
}
