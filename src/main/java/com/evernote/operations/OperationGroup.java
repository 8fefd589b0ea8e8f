package com.evernote.operations;

import java.util.ArrayList;
import java.util.List;

/**
 * Several commands undone and redone as one: apply runs them in the order they were added, unapply
 * in reverse, so each is undone on the state that it left.
 */
public abstract class OperationGroup implements Command {
    private final List<Command> operations = new ArrayList<Command>();

    public void addOperation(Command operation) {
        operations.add(operation);
    }

    @Override
    public void apply() {
        for (Command operation : operations) {
            operation.apply();
        }
    }

    @Override
    public void unapply() {
        for (int i = operations.size() - 1; i >= 0; i--) {
            operations.get(i).unapply();
        }
    }
}
