package com.evernote.messaging;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

/**
 * The message thread screen (ActivityRouter.getMessageThreadActivity): a MessageThreadFragment on
 * the thread that the intent names, full screen, or its MessageThreadInfoFragment (the thread's info
 * action); SlideUpMessageThreadActivity shows the same
 * fragment as a slide-up panel.
 */
public class MessageThreadActivity extends EvernoteFragmentActivity {

    @Override
    public EvernoteFragment createFragment() {
        if (getIntent() != null && getIntent().getBooleanExtra(MessageThreadInfoFragment.EXTRA_SHOW_INFO, false)) {
            return new MessageThreadInfoFragment();
        }
        return new MessageThreadFragment();
    }

    @Override
    public String getGAName() {
        return "MessageThread";
    }
}
