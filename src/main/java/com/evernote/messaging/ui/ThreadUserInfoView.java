package com.evernote.messaging.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evernote.messaging.ContactIdentity;
import com.evernote.messaging.MessageThreadInfoSource;

import java.util.ArrayList;
import java.util.List;

/**
 * A line of text that names the people of a message thread, their names joined by commas, each
 * name cut to the chosen format (full name for a single person, first names for several).
 */
public class ThreadUserInfoView extends TextView {

    public ThreadUserInfoView(Context context) {
        super(context);
    }

    public ThreadUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMessageContacts(List<ContactIdentity> contacts) {
        setMessageContacts(contacts, contacts != null && contacts.size() > 1
                ? MessageThreadInfoSource.NameFormat.FIRST : MessageThreadInfoSource.NameFormat.FULL);
    }

    public void setMessageContacts(List<ContactIdentity> contacts, MessageThreadInfoSource.NameFormat format) {
        List<String> names = new ArrayList<>();
        if (contacts != null) {
            for (ContactIdentity each : contacts) {
                String name = each == null || each.contact == null ? null : each.contact.getName();
                names.add(MessageThreadInfoSource.formatName(name, format));
            }
        }
        setText(TextUtils.join(", ", names));
    }

    /** Whether the line takes part (is enabled) in its row. */
    public void setStartWithAndEnabled(boolean enabled) {
        setEnabled(enabled);
    }
}
