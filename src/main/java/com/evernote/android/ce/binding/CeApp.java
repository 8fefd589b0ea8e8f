package com.evernote.android.ce.binding;

/** The apps that the editor can ask to activate: the editor itself, or the template manager. */
public enum CeApp {
    CE,
    TEMPLATE_MANAGER
}
