/*
 * Base type for one undoable editor step: it holds the action type, the target view's index and
 * id, and flags, and declares how subclasses capture view state, report staleness and save
 * themselves to a Bundle. writeCommonBundle and the Bundle constructor write and read the shared
 * fields under the same keys, and restoreFromBundle picks a concrete class from the stored type
 * name. mergeWith lets a step absorb the next one; the base version never does.
 */
package com.evernote.note.composer.undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.Views.ComposerView;
import com.evernote.logging.tagged.TaggedLogger;

public abstract class UndoAction {

    public enum ActionType {

        TextReplace,
        GroupAdded,
        GroupRemoved,
        CheckChanged;

        /* (non-Javadoc)
         * @see java.lang.Enum#toString()
         */
        @Override
        public String toString() {
            // Returns the constant name, the same string valueOf accepts in restoreFromBundle.
            return name();
        }
    }

    static protected final TaggedLogger LOG = TaggedLogger.with(UndoAction.class.getSimpleName());

    protected final ActionType type;
    /**
     * Stays -1 until a subclass sets it; the subclasses shown treat a negative index as stale.
     */
    protected int viewIndex = -1;
    protected boolean performedByView;
    protected boolean lastInGroup = false;
    protected long viewId = 0;
    protected boolean initialFlag = false;

    public UndoAction(final ActionType type, final boolean performedByView, final long viewId, final boolean initialFlag) {
        this.type = type;
        this.performedByView = performedByView;
        this.viewId = viewId;
        this.initialFlag = initialFlag;
    }

    /**
     * Returns null when the type key is missing, the name is not an ActionType (valueOf throws and
     * the catch swallows it), a constructor throws, or the type is CheckChanged, which has no
     * branch. GroupAdded is rebuilt as InsertAction, GroupRemoved as MoveAction and TextReplace as
     * TextReplaceUndoAction.
     */
    public static UndoAction restoreFromBundle(final Bundle savedInstance) {
        try {
            final String textActionTypeString = savedInstance.getString("SI_ACTION_TYPE", null);
            if (textActionTypeString == null) {
                return null;
            }
            final ActionType type = ActionType.valueOf(textActionTypeString);
            if (type == ActionType.GroupAdded) {
                return new InsertAction(savedInstance);
            }
            if (type == ActionType.GroupRemoved) {
                return new MoveAction(savedInstance);
            }
            if (type == ActionType.TextReplace) {
                return new TextReplaceUndoAction(savedInstance);
            }

        } catch (final Throwable e) {
            LOG.warn("=========== restoreFromSavedInstance: Exception:", e);
        }
        return null;
    }

    /**
     * The subclasses shown start their saveToBundle from this and add their own keys; the type is
     * stored by name for restoreFromBundle.
     */
    protected Bundle writeCommonBundle() {
        Bundle savedInstance = new Bundle();
        savedInstance.putString("SI_ACTION_TYPE", type.name());
        savedInstance.putBoolean("SI_ACTION_PERFORMED_BY_VIEW", performedByView);
        savedInstance.putInt("SI_ACTION_VIEW_INDEX", viewIndex);
        savedInstance.putLong("SI_ACTION_VIEW_ID", viewId);
        savedInstance.putBoolean("SI_ACTION_LAST_IN_GROUP", lastInGroup);
        return savedInstance;
    }

    public abstract Bundle saveToBundle();

    /**
     * Returns true if this action is no longer able to undo / redo to that state.
     *
     * @return true if its stale and has no more value.
     */
    abstract public boolean isStale();

    /**
     * Merge the next action into this one. The base implementation merges nothing.
     *
     * @param other the next action to merge
     * @return true if the next one was merged.
     */
    public boolean mergeWith(final UndoAction other) {
        return false;
    }

    public ActionType getType() {
        return type;
    }

    public long getViewId() {
        return viewId;
    }


    public int getViewIndex() {
        return viewIndex;
    }

    public boolean isPerformedByView() {
        return performedByView;
    }

    abstract public boolean captureStateFrom(final NoteComposer pNote);

    abstract public boolean captureState(final ComposerView pView);

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return String.format("Undo Action: %s performedByView=%b _viewIndex=%s _bLastInGroup=%b _ViewGroupId=%d",
                type.toString(), performedByView, viewIndex, lastInGroup, viewId);
    }


    /**
     * Deserialize from a bundle written with a subclass's saveToBundle() method.
     */
    public UndoAction(final ActionType type, final Bundle savedInstance) {
        // The type comes from the caller, so restoreFromBundle decides it; missing keys read as
        // false or 0, the Bundle defaults.
        this.type = type;
        performedByView = savedInstance.getBoolean("SI_ACTION_PERFORMED_BY_VIEW");
        viewIndex = savedInstance.getInt("SI_ACTION_VIEW_INDEX");
        viewId = savedInstance.getLong("SI_ACTION_VIEW_ID");
        lastInGroup = savedInstance.getBoolean("SI_ACTION_LAST_IN_GROUP");
    }

}
