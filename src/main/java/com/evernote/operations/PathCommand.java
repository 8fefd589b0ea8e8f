package com.evernote.operations;

import java.util.Collection;
import java.util.LinkedList;

/**
 * This class is intended to be a starting point when you need to perform
 * an operation on an SkitchDom. Just add operation objects that represent
 * those elemental actions, and they'll all be executed at the same time when
 * you call apply (or unapply).
 * 
 */
public abstract class PathCommand implements Command {
    /**
     * A collection of Command objects that will be applied.
     */
    private Collection<Command> mOperations;

    /**
     * By default, the mOperations will create a LinkedList of
     * Command objects, but
     * you can always set the operations manually if that disagrees with your
     * needs.
     */
    public PathCommand() {
        mOperations = new LinkedList<Command>();
    }

    /**
     * This will call apply on the mOperations that were
     * provided. Does nothing if mOperations is empty or null.
     */
    public void apply() {
        // Child commands run in insertion order for both apply and unapply.
        if (mOperations == null || mOperations.size() == 0)
            return;

        for (final Command m : mOperations) {
            m.apply();
        }
    }

    /**
     * Simple getter for the mOperations.
     * 
     * @return the operations
     */
    public Collection<Command> getOperations() {
        return mOperations;
    }

    /**
     * This will set the mOperations to a new object.
     * 
     * @param operations the operations to use
     */
    public void setOperations(Collection<Command> operations) {
        // Passing null is allowed. Apply and unapply then do nothing until addOperation creates a
        // new list.
        mOperations = operations;
    }

    /**
     * This will unapply all of the mOperations. Does nothing if
     * mOperations is empty or null.
     */
    @Override
    public void unapply() {
        if (mOperations == null || mOperations.size() == 0)
            return;

        for (final Command m : mOperations) {
            m.unapply();
        }
    }

    /**
     * Will simply allocate a LinkedList if we haven't already done so, then
     * add the operation to that list.
     * 
     * @param command the operation to add
     */
    public void addOperation(Command command) {
        if (mOperations == null) {
            mOperations = new LinkedList<Command>();
        }

        mOperations.add(command);
    }

    @Override
    public abstract boolean shouldAddToBackstack();

    @Override
    public abstract boolean shouldRemoveCurrentDrawingViewImmediately();

    @Override
    public abstract boolean shouldRemoveCurrentDrawingViewWithDelay();

    @Override
    public abstract boolean shouldResetToDefaultTool();

    @Override
    public String getAnalyticsString() {
        return null;
    }
}
