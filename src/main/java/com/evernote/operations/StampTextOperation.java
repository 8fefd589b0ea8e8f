/*
 * Switches a stamp's text between the value read at construction and a new one, and names the kind
 * of edit for analytics.
 */
package com.evernote.operations;

import android.text.TextUtils;

import com.evernote.skitchkit.models.SkitchDomStamp;

public class StampTextOperation implements Command {
    private String mOldText;
    private String mNewText;
    private final SkitchDomStamp mStamp;

    public StampTextOperation(SkitchDomStamp stamp, String newText) {
        mStamp = stamp;
        // The old text is captured here, so build this command before the stamp's text changes.
        mOldText = mStamp.getText();
        mNewText = newText;
    }

    @Override
    public void apply() {
        mStamp.setText(mNewText);
    }

    @Override
    public String getAnalyticsString() {
        // Equal texts, including two null texts, report nothing. An empty and a non-empty text count as
        // added or removed; any other difference counts as a change.
        if (TextUtils.equals(mOldText, mNewText)) {
            return null;
        }

        if (TextUtils.isEmpty(mOldText) && !TextUtils.isEmpty(mNewText)) {
            return "label_added";
        }

        if (!TextUtils.isEmpty(mOldText) && TextUtils.isEmpty(mNewText)) {
            return "label_removed";
        }

        // For example, old "A" and new "B" give label_changed, null and "B" give label_added, and
        // "A" and "" give label_removed.
        return "label_changed";
    }

    @Override
    public void unapply() {
        mStamp.setText(mOldText);
    }
    
    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }
    
    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }
    
    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }
    
    @Override
    public boolean shouldResetToDefaultTool() {
        return false;
    }
    
}
