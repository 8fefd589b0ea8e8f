package com.evernote.android.ce.binding;

/** A warning line of a form dialog, as the editor describes it. */
public class FormDialogElementWarningText {
    public String content;

    public FormDialogElementWarningText() {}

    public FormDialogElementWarningText(String content) {
        this.content = content;
    }
}
