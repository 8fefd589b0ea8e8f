package com.obnevio.discoveryinxiang.model;

/**
 * Bus event telling lists that a note's "liked" or "saved" count changed.
 */
public class EverhubNoteCountEvent {
    public final String noteGuid;
    public final String type;
    public final int count;

    public EverhubNoteCountEvent(String noteGuid, String type, int count) {
        this.noteGuid = noteGuid;
        this.type = type;
        this.count = count;
    }
}
