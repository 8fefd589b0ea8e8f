/*
 * Keeps undo and redo commands in two lists with the newest at index 0. undo and redo take the
 * newest command and pass it to PageController.processUndoRedoItem while a flag is set, and
 * pushUndo uses those flags to send commands recorded during that call to the opposite list. New
 * commands from outside undo or redo clear the redo list. After each change trimHistory caps the
 * undo list at 25 and calls resetInteraction when either list switches between empty and
 * non-empty.
 */
package com.evernote.eninkcontrol.model;

import java.util.List;

import com.evernote.eninkcontrol.pageview.PageController;

public class UndoManager {

  UndoHistory history = new UndoHistory();

  PageController view;
  /**
   * Set only while processUndoRedoItem runs; they block nested undo or redo calls and route pushed
   * commands.
   */
  boolean redoing;
  boolean undoing;
  int lastUndoCount = 0;
  int lastRedoCount = 0;

  public UndoManager(PageController view) {
    this.view = view;
  }

  public boolean canRedo() {
    return this.history.redoStack.size() > 0;
  }

  public boolean canUndo() {
    return this.history.undoStack.size() > 0;
  }

  public void clearRedo() {
    if (!this.history.redoStack.isEmpty()) {
      this.history.redoStack.clear();
      this.trimHistory();
    }
  }

  void trimHistory() {
    boolean recurse = false;
    List<UndoCommand> commands = this.history.undoStack;
    if (commands.size() > 25) {
      recurse = true;
    }

    // Index size − 1 is the oldest command, so the newest 25 remain.
    while(commands.size() > 25) {
      commands.remove(-1 + commands.size());
    }

    if (recurse) {
      this.trimHistory();
    }

    int prevUndo = this.lastUndoCount;
    int prevRedo = this.lastRedoCount;
    this.lastUndoCount = this.history.undoStack.size();
    this.lastRedoCount = this.history.redoStack.size();
    // reset only when a stack switches between empty and non-empty
    boolean needReset = false;
    // Undo going from 0 to 1 entries resets; going from 3 to 4 resets only if the redo list became
    // empty or non-empty at the same time.
    if (prevUndo == this.lastUndoCount || prevUndo != 0 && this.lastUndoCount != 0) {
      if (prevRedo != this.lastRedoCount && (prevRedo == 0 || this.lastRedoCount == 0)) {
        needReset = true;
      }
    } else {
      needReset = true;
    }

    PageController controller = this.view;
    if (controller == null) {
      throw null;
    } else {
      if (needReset) {
        controller.resetInteraction();
      }

    }
  }

  public void redo() {
    UndoManager view = this;
    if (!this.undoing) {
      if (!this.redoing) {
        boolean canRedo = false;
        if (this.history.redoStack.size() > 0) {
          canRedo = true;
        }

        if (canRedo) {
          this.redoing = true;
          // Takes the newest redo command; while redoing is set, commands pushed by the controller
          // go to the undo list.
          UndoCommand command = this.history.redoStack.remove(0);
          view.view.processUndoRedoItem(command);
          this.redoing = false;
          this.trimHistory();
        }
      }
    }
  }

  public void pushUndo(UndoCommand command) {
    if (command == null) {
      return;
    }

    // commands recorded while undoing become redo steps
    if (this.undoing) {
      this.history.redoStack.add(0, command);
    } else if (this.redoing) {
      this.history.undoStack.add(0, command);
    } else {
      // A fresh action makes the pending redo steps unreachable, so they are discarded.
      this.history.redoStack.clear();
      this.history.undoStack.add(0, command);
    }

    this.trimHistory();
  }

  public void undo() {
    UndoManager view = this;
    if (!this.undoing) {
      if (!this.redoing) {
        boolean canUndo = false;
        if (this.history.undoStack.size() > 0) {
          canUndo = true;
        }

        if (canUndo) {
          this.undoing = true;
          // Takes the newest undo command; while undoing is set, commands pushed by the controller
          // go to the redo list.
          UndoCommand command = this.history.undoStack.remove(0);
          view.view.processUndoRedoItem(command);
          this.undoing = false;
          this.trimHistory();
        }
      }
    }
  }
}
