package com.evernote.messaging;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

/**
 * The message thread screen (ActivityRouter.getMessageThreadActivity): a MessageThreadFragment on
 * the thread that the intent names, full screen; SlideUpMessageThreadActivity shows the same
 * fragment as a slide-up panel.
 */
public class MessageThreadActivity extends EvernoteFragmentActivity {

    @Override
    public EvernoteFragment createFragment() {
        return new MessageThreadFragment();
    }

    @Override
    public String getGAName() {
        return "MessageThread";
    }
}
