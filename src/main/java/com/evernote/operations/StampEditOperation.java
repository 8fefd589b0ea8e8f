package com.evernote.operations;

import android.graphics.RectF;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomStamp;

/**
 * Edits a stamp's text and tail angle and, when a document is given, expands the document frame to
 * fit the stamp.
 */
public class StampEditOperation extends PathCommand {
    /**
     * Command for a new stamp edit.
     *
     * @param stamp SkitchDomStamp
     * @param text  String
     * @param angle Integer
     */
    public StampEditOperation(SkitchDomStamp stamp, String text, Integer angle, SkitchDomDocument document) {

        addOperation(new StampTextAndAngleOperation(stamp, text, angle));

        // If there's a document, we need to make sure that we expanded the document frame
        if (document != null) {
            // The stamp is changed for a moment to measure the new frame, then the old text is put
            // back. The angle is not restored, so the tail angle stays changed before apply.
            final String oldText = stamp.getText();
            
            // set stamp with new text and angle, so that getFrame() return the frame with new text and angle.
            stamp.setText(text);
            stamp.setTailAngleInDegrees(angle);
            RectF rect = stamp.getFrame().getRectF();
            
            // restore old text to get right command to shift text to new place and expand frame
            stamp.setText(oldText);
            // The frame rect is the union of the new and old horizontal extents, so the expanded
            // frame covers the stamp both before and after the text change.
            if (stamp.getFrame().getRight() > rect.right)
                rect.right = stamp.getFrame().getRight();
            if (stamp.getFrame().getX() < rect.left)
                rect.left = stamp.getFrame().getX();
    
            addOperation(new ExpandFrameOperation(document, rect));
        }
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }
    
    @Override
    public boolean shouldAddToBackstack() {
        return false;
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
