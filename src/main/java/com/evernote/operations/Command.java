/*
 * The contract for undoable drawing operations: apply and unapply a change, plus flags for the
 * backstack, the drawing view and tool reset. Being Serializable, its non-transient fields are
 * serialized with it.
 */
package com.evernote.operations;

import java.io.Serializable;

public interface Command extends Serializable
{
    public void apply();
    public void unapply();
    
    public String getAnalyticsString();
    public boolean shouldAddToBackstack();
    public boolean shouldRemoveCurrentDrawingViewImmediately();
    public boolean shouldRemoveCurrentDrawingViewWithDelay();
    public boolean shouldResetToDefaultTool();
}
