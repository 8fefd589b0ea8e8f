/*
 * Sets a stamp's tail and text as one grouped command. A null angle removes the tail, any other
 * angle adds a tail at that angle, and the text change follows.
 */
package com.evernote.operations;

import com.evernote.skitchkit.models.SkitchDomStamp;

public class StampTextAndAngleOperation extends PathCommand {
    /**
     * Command for a new stamp edit.
     *
     * @param stamp SkitchDomStamp
     * @param text  String
     * @param angle Integer
     */
    public StampTextAndAngleOperation(SkitchDomStamp stamp, String text, Integer angle) {
        // The tail command is added before the text command, and the parent runs them in that
        // order. Null is the only way to remove the tail; an angle of 0 still adds one.
        if(angle == null){
            addOperation(new RemoveTailOperation(stamp));
        } else {
            addOperation(new AddTailOperation(stamp, angle));
        }
        addOperation(new StampTextOperation(stamp, text));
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
