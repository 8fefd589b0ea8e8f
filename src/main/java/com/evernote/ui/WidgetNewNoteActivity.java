/*
 * Entry point from the home screen widget into the new note composer. Before the parent onCreate
 * runs, it flags the launching intent as coming from the widget, tracks the launch, shows in-app
 * messages on a fresh start and rewrites the widget action into the action the composer reads.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.messages.InAppMessage;
import com.evernote.messages.MessageManager;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.util.WidgetTracker;

public class WidgetNewNoteActivity extends NewNoteActivity {

    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(WidgetNewNoteActivity.class);

    @Override
    public String getGAName() {
        return "WidNewNote";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the parent onCreate so the composer sees the widget as the origin.
        mShowDialogCallOrigin = InAppMessage.Trigger.FROM_WIDGET;

        LOGGER.info("onCreate()", null);
        Intent intent = getIntent();
        // The extra is put on the launching intent itself, so the parent activity reads it when it
        // starts.
        intent.putExtra("extra_from_widget", true);

        String actionFromWidget = intent.getAction();
        EventTracker2.trackEventWithValue("note", "new_note", "widget", 0L);

        WidgetTracker.trackNewNote(intent);

        // Only on a fresh start; after a recreation the saved state is present and the message is
        // not shown again.
        if (savedInstanceState == null) {
            MessageManager.getInstance2().showDialogInternal(this, getAccount(), null, InAppMessage.Trigger.FROM_WIDGET);
        }

        // map the widget actions to the note composer actions
        if (actionFromWidget != null) {
            switch (actionFromWidget) {
                // The auto-send action also sets QUICK_SEND and then falls through, so it becomes
                // the create-new-note action like both widget create actions.
                case "com.google.android.gm.action.AUTO_SEND":
                    intent.putExtra("QUICK_SEND", true);
                    // fall through
                case "com.obnevio.voicenote.widget.action.CREATE_NEW_NOTE":
                case "com.obnevio.voicenote.widget.action.CREATE_NEW_NOTE_NO_UI":
                    actionFromWidget = "com.obnevio.voicenote.action.CREATE_NEW_NOTE";
                    break;
                // The quick snapshot also sets QUICK_NOTE and falls through to the plain snapshot
                // action.
                case "com.obnevio.voicenote.widget.action.NEW_QUICK_SNAPSHOT":
                    intent.putExtra("QUICK_NOTE", true);
                    // fall through
                case "com.obnevio.voicenote.widget.action.NEW_SNAPSHOT":
                    actionFromWidget = "com.obnevio.voicenote.action.NEW_SNAPSHOT";
                    break;
                case "com.obnevio.voicenote.widget.action.NEW_PAGE_CAMERA_SNAPSHOT":
                    actionFromWidget = "com.obnevio.voicenote.action.NEW_PAGE_CAMERA_SNAPSHOT";
                    break;
                case "com.obnevio.voicenote.widget.action.NEW_VOICE_NOTE":
                    actionFromWidget = "com.obnevio.voicenote.action.NEW_VOICE_NOTE";
                    break;
                case "com.obnevio.voicenote.widget.action.NEW_SPEECH_TO_TEXT_NOTE":
                    actionFromWidget = "com.obnevio.voicenote.action.NEW_SPEECH_TO_TEXT_NOTE";
                    break;
                case "com.obnevio.voicenote.widget.action.NEW_ATTACHMENT":
                    actionFromWidget = "com.obnevio.voicenote.action.NEW_ATTACHMENT_NOTE";
                    break;
                case "com.obnevio.voicenote.widget.action.NEW_HANDWRITING":
                    actionFromWidget = "com.obnevio.voicenote.action.NEW_HANDWRITING";
                    break;
                case "com.obnevio.voicenote.widget.action.WIDGET_NEW_BIZ_CARD_NOTE":
                    actionFromWidget = "com.obnevio.voicenote.action.NEW_BUSINESS_CARD_NOTE";
                    break;
                // OCR keeps its widget action, which is set back unchanged.
                case "com.obnevio.voicenote.widget.action.WIDGET_OCR":
                    actionFromWidget = "com.obnevio.voicenote.widget.action.WIDGET_OCR";
                    break;
                // Unknown actions are left as they are.
                default:
                    break;
            }
            // Must happen before the parent onCreate, which reads the action.
            intent.setAction(actionFromWidget);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean isPinLockable() {
        // Returns false, so this entry activity is not PIN locked.
        return false;
    }
}
