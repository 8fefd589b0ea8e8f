/*
 * Builds one rectangle command for each active node through the visitor and runs them as a single
 * undoable unit, in insertion order, for both apply and unapply. The flags ask for the current
 * drawing view to be dropped at once and the tool to be reset.
 */
package com.evernote.operations;

import com.evernote.skitchkit.views.active.ActiveNode;

import java.util.ArrayList;
import java.util.Collection;

public class ActiveViewsOperation implements Command {

    private Collection<Command> operations = new ArrayList<Command>();

    /**
     * The visitor decides what each node becomes. The list keeps the collection's iteration order,
     * and an empty collection gives a command that does nothing.
     */
    public ActiveViewsOperation(Collection<ActiveNode> activeNodes, ToolVisitor visitor) {
        for (ActiveNode v : activeNodes) {
            operations.add(visitor.createRectangleOperation(v));
        }
    }

    @Override
    public void apply() {
        for (Command op : operations) {
            op.apply();
        }
    }

    @Override
    public void unapply() {
        // Undo runs in the same forward order as apply, not in reverse.
        for (Command op : operations) {
            op.unapply();
        }
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }
    
    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }
    
    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return true;
    }
    
    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }
    
    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }
}
