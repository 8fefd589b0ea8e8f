package com.evernote.ui.note.bean;

import java.util.Map;

/**
 * Body of the request that restores a note from one of its versions (sent as JSON; the field
 * names are the service's).
 */
public class RecoveryNoteRequest {
    private String snapshot;
    private String desc;
    private String guid;
    private String shard;
    private int uid;
    private Map<String, Object> collaboraters;

    public void setSnapshot(String snapshot) {
        this.snapshot = snapshot;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setShard(String shard) {
        this.shard = shard;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setCollaboraters(Map<String, Object> collaboraters) {
        this.collaboraters = collaboraters;
    }
}
