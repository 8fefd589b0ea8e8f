package com.evernote.ui.dialog;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A dialog screen whose subclass names its pieces (content layout, title, positive button) in
 * fields, then calls {@link #buildLayout} to show them in the dialog.
 */
public abstract class CustomDialogActivity extends MaterialDialogActivity {

    protected int layoutId;
    protected String title;
    protected String positiveButtonText;
    protected View.OnClickListener positiveButtonListener;

    /** Inflates layoutId into the dialog's content and shows the title and button that are set. */
    protected void buildLayout() {
        if (title != null) {
            setDialogTitle(title);
        }
        if (layoutId != 0) {
            LayoutInflater.from(this).inflate(layoutId, customContentContainer, true);
        }
        if (positiveButtonText != null) {
            setPositiveButton(positiveButtonText, positiveButtonListener);
        }
    }
}
