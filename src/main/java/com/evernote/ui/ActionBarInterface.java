package com.evernote.ui;

import androidx.appcompat.widget.Toolbar;

/** A screen part that owns the toolbar: the toolbar itself, its shadow, and closing the screen. */
public interface ActionBarInterface {

    Toolbar getToolbar();

    boolean shouldToolbarCastShadow();

    void finishActivity();
}
