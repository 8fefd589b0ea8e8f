/*
 * Asks the shared factory for one child command per node, given the editor state, and runs all the
 * children in list order on apply and unapply. When the factory returns null for a node, that null
 * stays in the list and both loops step over it.
 */
package com.evernote.operations;

import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomNodeImpl;
import com.evernote.skitchkit.views.editor.EditorState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NodesOperation implements Command {

    private List<Command> mOperations;

    /**
     * The list is sized to the collection up front, and the collection's iteration order sets the
     * order in which the children run.
     */
    public NodesOperation(Collection<SkitchDomNodeImpl> nodes, EditorState state) {
        final OperationFactory fact = OperationFactory.getInstance();

        mOperations = new ArrayList<Command>(nodes.size());

        for (SkitchDomNode node : nodes) {
            Command c = fact.createOperation(node, state);
            mOperations.add(c);
        }
    }

    @Override
    public void apply() {
        for (Command c : mOperations) {
            // A null child from the factory is skipped rather than failing the whole command.
            if (c != null)
                c.apply();
        }
    }

    @Override
    public void unapply() {
        for (Command c : mOperations) {
            if (c != null)
                c.unapply();
        }
    }

    /**
     * In the single-node form the list holds exactly one entry, even when the factory returns
     * null.
     */
    public NodesOperation(SkitchDomNode dom, EditorState state) {
        final OperationFactory fact = OperationFactory.getInstance();

        mOperations = new ArrayList<Command>(1);
        Command c = fact.createOperation(dom, state);
        mOperations.add(c);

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
        return false;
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
