package com.evernote.ui;

/** The note's details panel on a tablet: a narrower panel at the right. */
public class TabletRightDrawerNoteInfoActivity extends RightDrawerNoteInfoActivity {

    @Override
    protected float getPanelWidthFraction() {
        return 0.45f;
    }

    @Override
    public String getGAName() {
        return "TabletRightDrawerNoteInfoActivity";
    }
}
