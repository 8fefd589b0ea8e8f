package com.evernote.messaging;

import com.evernote.ui.EvernoteFragmentActivity;

/**
 * The screen that adds people to a message thread; once its dialogs are done it reloads the
 * account's thread participants.
 */
public class AddParticipantActivity extends EvernoteFragmentActivity {

    /** Reloads the participants of the account's threads into the participant cache. */
    public void refreshParticipants() {
        ThreadParticipantCache.refreshParticipants(getAccount());
    }

    @Override
    public String getGAName() {
        return "AddParticipantActivity";
    }
}
