/*
 * Mutable state for one message thread: store fields such as id, timestamps, snippet and display
 * name, plus list flags read by the adapter.
 */
package com.evernote.messaging;

import com.evernote.message.ChangeType;

public class ThreadInfo {

    public boolean expanded = false;
    public boolean visible = true;

    public int position = 0;

    public int index = 0;

    public long id;
    public String name;
    public long createdAt;
    public long modifiedAt;
    public long lastUpdated;
    public int count;
    public long sequence;
    public String snippet;
    public boolean unread;
    public boolean selected;
    public ChangeType thread;
    public String displayName;

    /**
     * True when a change type is attached.
     */
    public boolean hasThread() {
        return thread != null;
    }

}
