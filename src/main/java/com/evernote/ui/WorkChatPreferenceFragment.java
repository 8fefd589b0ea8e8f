/*
 * Work chat settings screen loaded from an XML preference resource. Clicking the show-work-chat
 * preference logs an on or off analytics event that follows the checkbox's checked state. Every
 * resume records a page view.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.preference.Preference;

import com.evernote.AppPrefs;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.obnevio.voicenote.R;

public class WorkChatPreferenceFragment extends EvernotePreferenceFragment {
    static {
        TaggedLogger.forClass(WorkChatPreferenceFragment.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.work_chat_preferences);

        final Preference showWorkChat = findPreference(AppPrefs.showWorkChat.getKey());
        // The listener is attached only if the resource defines a preference under that key.
        if (showWorkChat != null) {
            showWorkChat.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The cast is unconditional, so the preference under that key must be of this
                    // checkbox type, or the click throws ClassCastException.
                    EvernoteCheckBoxPreference p = (EvernoteCheckBoxPreference) preference;
                    if (p.isChecked()) {
                        EventTracker2.trackEventWithData("settings", "work_chat", "show_work_chat_on", null);
                    } else {
                        EventTracker2.trackEventWithData("settings", "work_chat", "show_work_chat_off", null);
                    }
                    // Returning true reports the click as handled.
                    return true;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, not once per creation, so returning to the screen counts as
        // another view.
        EventTracker2.trackPageView("/workChatSettings");
    }
}
