/*
 * Records a stamp label's text before and after editing, and switches between the two on apply and
 * unapply only when they really differ.
 */
package com.evernote.operations;

import android.text.TextUtils;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.views.active.TextStampEditor;

/**
 * Simple command that edits the text of the stamp label.
 */
public class StampLabelCommand implements Command {

    private SkitchDomStamp mStamp;
    private String mOldText;
    private String mNewText;
    private boolean mShouldApply;

    public StampLabelCommand(TextStampEditor editor, SkitchDomDocument doc) {
        mNewText = editor.getText();
        mStamp = editor.getWrappedNode();
        mOldText = editor.getOldText();
        // Applies only when at least one text is non-empty and the two differ; TextUtils.isEmpty
        // treats null and "" alike. So old null with new "" is skipped, old "A" with new "A" is
        // skipped, and old "A" with new null applies, setting the text to null.
        if ((!TextUtils.isEmpty(mNewText) || !TextUtils.isEmpty(mOldText)) && (mNewText == null || !mNewText.equals(mOldText))) {
            mShouldApply = true;
        } else {
            mShouldApply = false;
        }
    }

    @Override
    public void apply() {
        if (mShouldApply) {
            mStamp.setText(mNewText);
        }
    }

    @Override
    public boolean shouldAddToBackstack() {
        return mShouldApply;
    }

    @Override
    public void unapply() {
        if (mShouldApply) {
            mStamp.setText(mOldText);
        }
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return true;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return false;
    }

    @Override
    public String getAnalyticsString() {
        // The analytics event is reported only for a real change.
        if (mShouldApply) {
            return "label_changed";
        } else {
            return null;
        }
    }

}
