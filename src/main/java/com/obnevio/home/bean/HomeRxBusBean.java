package com.obnevio.home.bean;

import android.content.Intent;

/**
 * Bus event asking the home screen to show a notebook (or all notes when notebookGuid is empty)
 * and to start the given intent.
 */
public class HomeRxBusBean {
    private Intent intent;
    private int type;
    private String notebookGuid;

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNotebookGuid() {
        return notebookGuid;
    }

    public void setNotebookGuid(String notebookGuid) {
        this.notebookGuid = notebookGuid;
    }
}
