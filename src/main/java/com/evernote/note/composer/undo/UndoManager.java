/*
 * Records composer edits on two lists whose index 0 is the top. New actions go onto undoStack and
 * clear redoStack. redo moves actions from undoStack to redoStack through applyRedo, and undo
 * moves them back through applyUndo. An action's lastInGroup flag marks a step boundary, so one
 * call moves several actions. Between nested beginGroup and endGroup calls, actions are buffered.
 * The outermost endGroup reconciles them against a snapshot of view ids, adding insert, move and
 * removal actions and fixing view indexes, then pushes the batch as one step. The applying flag
 * keeps replayed edits from being recorded, and any failure clears all state.
 */
package com.evernote.note.composer.undo;

import android.os.Bundle;

import common.logging.util.internal.LogFactory;

import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.note.composer.richtext.Views.ComposerView;
import com.evernote.note.composer.undo.UndoAction.ActionType;
import com.evernote.logging.tagged.TaggedLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the undo and redo stacks of composer actions. Actions recorded between beginGroup and endGroup are
 * collected and reconciled against the view ids captured when the group started.
 */
public class UndoManager implements UndoController {
    protected final static TaggedLogger LOG = LogFactory.createWithMarker("UndoManager", "tag", "UndoManager", null);

    /**
     * Index 0 is the most recent entry; addAction and reconcile push at index 0.
     */
    private final List<UndoAction> undoStack;
    private final List<UndoAction> redoStack;
    /**
     * Actions buffered while a group is open; reconcile empties this list on every exit.
     */
    private final List<UndoAction> groupActions;
    /**
     * View ids captured at the outermost beginGroup. reconcile edits this list into the current
     * order while it generates insert and move actions.
     */
    private final List<Long> lastIds;
    private final List<Long> currentIds;
    /**
     * Filled by refreshIds in the same order as currentIds, so an index into currentIds also picks
     * the matching view here.
     */
    private final List<ComposerView> views;
    /**
     * Nesting depth of beginGroup calls; endGroup never lets it go below zero.
     */
    private int groupingLevel;
    /**
     * True while undo or redo is applying actions. addAction ignores input then, and both undo and
     * redo refuse to start again.
     */
    private boolean applying;
    private final NoteComposer composer;
    private boolean enabled;

    public UndoManager(NoteComposer composer) {
        enabled = false;
        groupingLevel = 0;
        applying = false;
        undoStack = new ArrayList<>();
        redoStack = new ArrayList<>();
        groupActions = new ArrayList<>();
        lastIds = new ArrayList<>();
        currentIds = new ArrayList<>();
        views = new ArrayList<>();
        this.composer = composer;
    }

    /**
     * Reuses the views list. After this call, views and ids hold the latest views and their ids at
     * the same indexes.
     */
    private void refreshIds(List<Long> ids) {
        ((RichTextComposerNative) composer).collectViews(views);
        ids.clear();
        for (ComposerView v : views) {
            ids.add(v.getViewId());
        }
    }

    /**
     * When nothing is waiting to be redone, offers the newest action to the one below it through
     * mergeWith, and drops the newest if it was absorbed. This only happens when the stack has
     * exactly two entries or the third entry carries lastInGroup.
     */
    private boolean mergeTop() {
        if (undoStack.size() >= 2 && redoStack.isEmpty()) {
            // TODO: this makes only one attempt to merge and won't catch additional changes
            if (undoStack.size() <= 2 || undoStack.get(2).lastInGroup) {
                if (undoStack.get(1).mergeWith(undoStack.get(0))) {
                    undoStack.remove(0);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Turns the buffered group into undo entries by comparing the view ids captured at beginGroup
     * with the current ones. Returns false when the ids cannot be aligned or a state capture
     * fails, and endGroup then clears all history.
     */
    private boolean reconcile() {
        try {

            refreshIds(currentIds);

            // compare the new id collection with the old one
            // if its the same id's in the same order no need to reconcile

            if (groupActions.isEmpty()) {
                if (currentIds.size() == lastIds.size()) {
                    boolean same = true;
                    for (int i = 0; i < currentIds.size(); i++) {
                        if (currentIds.get(i) != lastIds.get(i)) {
                            same = false;
                            break;
                        }
                    }

                    if (same) {
                        return true;
                    }
                }
            }

            ArrayList<UndoAction> correctionActions = new ArrayList<>();

            // mark all grouped actions with out-of-bounds view indexes

            for (UndoAction action : groupActions) {
                // Only actions that get an index back below, or capture state from their view,
                // reach the stack.
                action.viewIndex = -1;
            }

            // scan for removals

            for (int i = lastIds.size() - 1; i >= 0; --i) {
                // Walks backwards, so removing from lastIds keeps the lower indexes valid. A
                // vanished view's GroupRemoved action becomes a correction placed at the slot the
                // view had. removeEntriesFor then trims that view's other buffered actions.
                long id = lastIds.get(i);
                if (!currentIds.contains(id)) {
                    lastIds.remove(i);
                    // find and record removal action
                    UndoAction removedAction = null;
                    for (UndoAction action : groupActions) {
                        if (action.viewId == id && action.type == ActionType.GroupRemoved) {
                            removedAction = action;
                            break;
                        }
                    }
                    if (removedAction != null) {
                        removedAction.viewIndex = i;
                        correctionActions.add(removedAction);
                    }
                    removeEntriesFor(groupActions, id, removedAction, i);
                }
            }

            // remove all marked removals
            for (int i = groupActions.size() - 1; i >= 0; --i) {
                // GroupRemoved actions that are still stale belong to views that did not vanish,
                // so they are dropped.
                UndoAction action = groupActions.get(i);
                if (action.type == ActionType.GroupRemoved && action.viewIndex < 0) {
                    groupActions.remove(i);
                }
            }

            // scan for insertions

            for (int i = 0; i < currentIds.size(); ++i) {
                // Inserting at i keeps lastIds aligned with currentIds. The view's buffered
                // actions are dropped, and an InsertAction for slot i is recorded instead.
                long id = currentIds.get(i);
                if (!lastIds.contains(id)) {
                    lastIds.add(i, id);
                    correctionActions.add(new InsertAction(i, views.get(i)));
                    removeEntriesFor(groupActions, id, null, 0);
                }
            }

            // scan for reorders
            if (currentIds.size() != lastIds.size()) {
                // If the counts still differ after removals and insertions, the two lists cannot
                // be matched slot by slot, so the group fails.
                return false;
            }

            // Each slot that differs adds a move of the view now at i from its slot in lastIds,
            // and lastIds is updated to match.
            for (int i = 0; i < currentIds.size(); ++i) {
                long id = currentIds.get(i);
                if (id != lastIds.get(i)) {
                    int src = lastIds.indexOf(id);
                    lastIds.remove(src);
                    lastIds.add(i, id);
                    correctionActions.add(new MoveAction(src, views.get(i)));
                }
            }

            // adjust existing view indexes
            for (int i = groupActions.size() - 1; i >= 0; --i) {
                // Each stale action takes its view's current index, or is dropped when the view is
                // gone. GroupRemoved actions are left with the index they already have.
                UndoAction action = groupActions.get(i);
                if (action.isStale()) {
                    int newIndex = currentIds.indexOf(action.viewId);
                    if (newIndex < 0) {
                        groupActions.remove(i);
                    } else {
                        if (action.type != ActionType.GroupRemoved) {
                            action.viewIndex = newIndex;
                        }
                    }
                }
            }

            // capture new states for all added items and for existing items that have new indexes

            if (!allActionsValid(correctionActions) || !allActionsValid(groupActions)) {
                // Any stale action whose view is missing, or whose captureState refuses, fails the
                // whole group.
                return false;
            }

            // only bother refreshing views if we have anything to actually add to the stack
            if (correctionActions.isEmpty() && groupActions.isEmpty()) {
                return true;
            }

            // listeners only need to hear about it when undo or redo availability changes
            boolean redraw = !redoStack.isEmpty() || undoStack.isEmpty();

            // Buffered actions are pushed first and corrections after, so the corrections sit on
            // top and redo applies them first. The flag on the new top marks the step.
            for (UndoAction action : groupActions) {
                undoStack.add(0, action);
            }

            for (UndoAction action : correctionActions) {
                undoStack.add(0, action);
            }

            if (!undoStack.isEmpty()) {
                undoStack.get(0).lastInGroup = true;
            }

            redoStack.clear();

            if (redraw) {
                ((RichTextComposerNative) composer).notifyUndoStateChanged();
                return true;
            }

        } finally {

            // Runs on every exit, including the early returns, so the next group starts from empty
            // working lists.
            groupActions.clear();
            lastIds.clear();
            currentIds.clear();
            views.clear();
        }

        return true;
    }

    /**
     * After undo restores a step that ends with text replacement t0, keeps moving TextReplace
     * actions on the same view from redoStack to undoStack, applying each with applyUndo. If t0 is
     * whitespace-only, the first action is taken whatever it is; otherwise, and after that first
     * one, only whitespace-only actions are taken. Stops after moving an action without
     * initialFlag. Returns false only when applying fails, and the caller then clears.
     */
    private boolean mergeRedoTail(TextReplaceUndoAction t0) {

        if (!t0.initialFlag) {
            return true;
        }

        TextReplaceUndoAction pt = t0;
        List<UndoAction> actions = redoStack;

        while ((actions.size() > 1 && actions.get(1).lastInGroup) || actions.size() == 1) {
            UndoAction u1 = actions.get(0);

            if (u1.type != ActionType.TextReplace) {
                break;
            }

            TextReplaceUndoAction t1 = (TextReplaceUndoAction) u1;

            if (!t0.canMergeWith(t1)) {
                break;
            }

            if (pt != null && pt.isWhitespaceOnly()) {
                if (!((RichTextComposerNative) composer).applyUndo(u1)) {
                    return false;
                }

                undoStack.add(0, actions.remove(0));

                pt = null;

                if (!u1.initialFlag) {
                    break;
                }
            } else if (t1.isWhitespaceOnly()) {
                if (!((RichTextComposerNative) composer).applyUndo(u1)) {
                    return false;
                }

                undoStack.add(0, actions.remove(0));

                if (!u1.initialFlag) {
                    break;
                }

            } else {
                break;
            }
        }

        return true;
    }

    /**
     * Scans from the end of the given list, which shadows the field of the same name. With no
     * removal action, every entry for viewId is removed. With one, entries for viewId after it and
     * the action itself are removed, while earlier entries for viewId stay with viewIndex set to
     * newIndex, and the scan stops.
     */
    private void removeEntriesFor(List<UndoAction> undoStack, long viewId, UndoAction removalAction, int newIndex) {
        for (int i = undoStack.size() - 1; i >= 0; --i) {
            UndoAction a = undoStack.get(i);
            if (a.viewId == viewId) {
                undoStack.remove(i);
            }
            if (removalAction == null || removalAction != a) {
                continue;
            }
            if (a.viewId == viewId) {
                --i;
            }
            for (int j = i; j >= 0; --j) {
                a = undoStack.get(j);
                if (a.viewId == viewId) {
                    a.viewIndex = newIndex;
                }
            }
            break;
        }

    }

    /**
     * Resets every list, the nesting depth and the applying flag. refresh true suppresses the
     * notice so restoreState can notify once from its own comparison; otherwise listeners hear
     * only if a stack had entries.
     */
    private void clearAll(boolean refresh) {
        synchronized (this) {
            boolean hadStacks = !(undoStack.isEmpty() && redoStack.isEmpty());
            undoStack.clear();
            redoStack.clear();
            groupActions.clear();
            lastIds.clear();
            currentIds.clear();
            views.clear();
            groupingLevel = 0;
            applying = false;

            if (!refresh && hadStacks) {
                ((RichTextComposerNative) composer).notifyUndoStateChanged();
            }
        }
    }

    /**
     * Relies on currentIds and views from the latest refresh, so it only works inside reconcile
     * before its finally block clears them. Each stale action captures state from the view at its
     * current index.
     */
    private boolean allActionsValid(List<UndoAction> actions) {
        for (UndoAction action : actions) {
            if (action.isStale()) {
                int i = currentIds.indexOf(action.viewId);
                if (i < 0 || !action.captureState(views.get(i))) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * A missing key means an empty stack and counts as success. A null list fails, and so does an
     * entry that cannot be rebuilt, which also empties the stack.
     */
    private static boolean restoreStack(List<UndoAction> stack, Bundle b, String key) {
        stack.clear();
        if (b.containsKey(key)) {
            ArrayList<Bundle> arrayList = b.getParcelableArrayList(key);
            if (arrayList == null) {
                return false;
            }

            for (Bundle bundle : arrayList) {
                UndoAction action = UndoAction.restoreFromBundle(bundle);
                if (action == null) {
                    stack.clear();
                    return false;
                } else {
                    stack.add(action);
                }
            }
        }

        return true;
    }

    /**
     * An empty stack writes no key, which restoreStack reads back as empty. A null bundle from any
     * action fails the whole save.
     */
    private static boolean saveStack(List<UndoAction> stack, Bundle outState, String key) {
        if (!stack.isEmpty()) {
            ArrayList<Bundle> entries = new ArrayList<>();

            for (UndoAction action : stack) {
                Bundle bundle = action.toBundle();
                if (bundle != null) {
                    entries.add(bundle);
                } else {
                    return false;
                }
            }

            outState.putParcelableArrayList(key, entries);
        }
        return true;
    }

    /**
     * After redo moves a step whose last moved action is text replacement t0, keeps moving
     * single-action TextReplace steps on the same view that still have initialFlag from undoStack
     * to redoStack through applyRedo. The loop runs only while the top of undoStack is its own
     * step. It uses the same whitespace rule as mergeRedoTail.
     */
    private boolean mergeUndoTail(TextReplaceUndoAction t0) {

        TextReplaceUndoAction pt = t0;
        List<UndoAction> actions = undoStack;

        while ((actions.size() > 1 && actions.get(1).lastInGroup) || actions.size() == 1) {
            UndoAction u1 = actions.get(0);

            if (u1.type != ActionType.TextReplace || !u1.initialFlag) {
                break;
            }

            TextReplaceUndoAction t1 = (TextReplaceUndoAction) u1;

            if (!t0.canMergeWith(t1)) {
                break;
            }

            if (pt != null && pt.isWhitespaceOnly()) {

                if (!((RichTextComposerNative) composer).applyRedo(u1)) {
                    return false;
                }

                redoStack.add(0, actions.remove(0));

                pt = null;
            } else if (t1.isWhitespaceOnly()) {
                if (!((RichTextComposerNative) composer).applyRedo(u1)) {
                    return false;
                }

                redoStack.add(0, actions.remove(0));

            } else {
                break;
            }
        }
        return true;
    }

    @Override
    public boolean undo() {
        // undo needs entries on redoStack. An open group makes it clear all history and return
        // false.
        if (redoStack.isEmpty() || applying) {
            return false;
        }

        if (isGrouping()) {
            clear();
            return false;
        }
        synchronized (this) {
            applying = true;

            // Remembers whether undoStack was empty, so a change in its emptiness triggers a
            // notice.
            boolean hasFullChanges = undoStack.isEmpty();

            // Moves entries until one carrying lastInGroup has been moved; that entry ends the
            // step.
            while (!redoStack.isEmpty()) {
                UndoAction undoAction = redoStack.remove(0);
                // A failed apply clears all history and returns false.
                if (!((RichTextComposerNative) this.composer).applyUndo(undoAction)) {
                    clear();
                    applying = false;
                    return false;
                }

                undoStack.add(0, undoAction);

                if (undoAction.lastInGroup) {

                    if (undoAction.type == ActionType.TextReplace) {
                        if (!mergeRedoTail((TextReplaceUndoAction) undoAction)) {
                            clear();
                            applying = false;
                            return false;
                        }
                    }

                    break;
                }
            }

            applying = false;

            // Listeners are told when redoStack empties or undoStack's emptiness changed.
            if (redoStack.isEmpty() || hasFullChanges != undoStack.isEmpty()) {
                ((RichTextComposerNative) composer).notifyUndoStateChanged();
            }

        }
        return true;
    }

    @Override
    public boolean redo() {
        // redo needs entries on undoStack. An open group makes it clear all history and return
        // false.
        if (undoStack.isEmpty() || applying) {
            return false;
        }

        if (isGrouping()) {
            clear();
            return false;
        }
        synchronized (this) {

            applying = true;

            boolean hasFullChanges = redoStack.isEmpty();

            UndoAction undoAction = undoStack.get(0);

            // Applies the top entry, then keeps going while the next entry lacks lastInGroup.
            // Example: with undoStack [A flagged, B, C, D flagged], A, B and C are moved and D
            // stays on top.
            while (true) {

                if (!((RichTextComposerNative) this.composer).applyRedo(undoAction)) {
                    clear();
                    applying = false;
                    return false;
                }
                redoStack.add(0, undoStack.remove(0));

                if (!undoStack.isEmpty()) {
                    UndoAction next = undoStack.get(0);
                    if (!next.lastInGroup) {
                        undoAction = next;
                        continue;
                    }
                }

                // Only the last moved action decides whether the tail merge runs.
                if (undoAction.type == ActionType.TextReplace) {
                    if (!mergeUndoTail((TextReplaceUndoAction) undoAction)) {
                        clear();
                        applying = false;
                        return false;
                    }
                }

                break;
            }

            applying = false;

            if (undoStack.isEmpty() || hasFullChanges != redoStack.isEmpty()) {
                ((RichTextComposerNative) composer).notifyUndoStateChanged();
            }

        }
        return true;
    }

    @Override
    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    @Override
    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    /**
     * Ignored when disabled or while applying, so edits made by replaying are not recorded.
     * Outside a group, the action must capture its state first; it becomes its own step, may be
     * merged into the one below by mergeTop, and discards every redo entry.
     */
    public void addAction(UndoAction action) {
        if (!enabled) {
            return;
        }

        if (applying) {
            return;
        }

        synchronized (this) {

            boolean hadUndos = !undoStack.isEmpty();
            boolean hadRedos = !redoStack.isEmpty();

            if (!this.isGrouping()) {
                if (!action.captureStateFrom(composer)) {
                    return;
                }

                action.lastInGroup = true;

                undoStack.add(0, action);

                this.mergeTop();

                redoStack.clear();

                // Example: with hadUndos false and the stack now non-empty, both sides are false,
                // so listeners are told.
                if (hadRedos || hadUndos == undoStack.isEmpty()) {
                    // only tell the listeners if the state changed
                    ((RichTextComposerNative) composer).notifyUndoStateChanged();
                }
            } else {

                // view add actions are not kept while grouping; reconcile records insertions itself
                if (action.type != ActionType.GroupAdded) {
                    groupActions.add(action);
                }
            }
        }
    }

    /**
     * True only when enabled and no undo or redo is being applied.
     */
    public boolean isRecording() {
        return enabled && !applying;
    }

    /**
     * Ignored when disabled. At the outermost level, it flags the current top so the batch forms a
     * new step above it, then reconciles; a failed reconcile clears all history. Extra calls leave
     * the depth at zero.
     */
    public void endGroup() {
        if (!enabled) {
            return;
        }

        synchronized (this) {
            boolean haveUndoActions = !undoStack.isEmpty();

            groupingLevel -= 1;
            if (groupingLevel <= 0) {
                groupingLevel = 0;

                if (!undoStack.isEmpty()) {
                    undoStack.get(0).lastInGroup = true;
                }

                if (!reconcile()) {
                    clear();
                }
            }
        }
    }

    /**
     * Returns null when there is nothing to undo or redo, or when any action cannot be written.
     * Otherwise saves the depth, all three lists and, if non-empty, the start snapshot, under the
     * keys restoreState reads.
     */
    public synchronized Bundle saveState() {

        if (undoStack.isEmpty() && redoStack.isEmpty()) {
            return null;
        }

        Bundle bundle = new Bundle();

        bundle.putInt("SI_GROUPING_LEVEL", groupingLevel);
        if (!saveStack(undoStack, bundle, "SI_UNDO_STACK")) {
            return null;
        }
        if (!saveStack(redoStack, bundle, "SI_REDO_STACK")) {
            return null;
        }
        if (!saveStack(groupActions, bundle, "SI_ACTIONS_GROUP")) {
            return null;
        }

        if (!lastIds.isEmpty()) {
            long idArray[] = new long[lastIds.size()];
            for (int i = 0; i < lastIds.size(); ++i) {
                idArray[i] = lastIds.get(i);
            }
            bundle.putLongArray("SI_IDS_ON_START", idArray);
        }

        return bundle;
    }

    public boolean isGrouping() {
        return this.groupingLevel > 0;
    }

    /**
     * Clears initialFlag on the top entry, so mergeWith refuses to merge with it and mergeRedoTail
     * stops after moving it.
     */
    public synchronized void clearLastMergeable() {
        if (!undoStack.isEmpty()) {
            undoStack.get(0).initialFlag = false;
        }
    }

    public synchronized void clear() {
        clearAll(false);
    }

    /**
     * Wipes the state quietly, then reloads it. Any failed read or thrown exception leaves
     * everything cleared.
     */
    public void restoreState(Bundle bundle) {

        synchronized (this) {

            boolean hadUndos = !undoStack.isEmpty();
            boolean hadRedos = !redoStack.isEmpty();
            boolean success = true;

            try {
                clearAll(true);

                groupingLevel = bundle.getInt("SI_GROUPING_LEVEL");

                success = restoreStack(undoStack, bundle, "SI_UNDO_STACK")
                        && restoreStack(redoStack, bundle, "SI_REDO_STACK")
                        && restoreStack(groupActions, bundle, "SI_ACTIONS_GROUP");

                lastIds.clear();
                if (bundle.containsKey("SI_IDS_ON_START")) {
                    long[] idArray = bundle.getLongArray("SI_IDS_ON_START");
                    if (idArray == null) {
                        success = false;
                    } else {
                        for (long id : idArray) {
                            lastIds.add(id);
                        }
                    }
                }

            } catch (Throwable t) {
                LOG.error("=========== restoreFromSavedInstance: exception: ", t);
                success = false;
            }

            if (!success) {
                clearAll(true);
            }

            // Equality here means the stack's emptiness changed, so listeners get one notice.
            if (hadUndos == undoStack.isEmpty() || hadRedos == redoStack.isEmpty()) {
                ((RichTextComposerNative) composer).notifyUndoStateChanged();
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Ignored when disabled, so calls made then do not count toward nesting. The outermost call
     * discards leftover buffered actions and snapshots the current view ids into lastIds; nested
     * calls only deepen the level.
     */
    public void beginGroup() {
        if (!enabled) {
            return;
        }
        synchronized (this) {
            boolean wasOpen = true;
            if (!undoStack.isEmpty()) {
                wasOpen = undoStack.get(0).lastInGroup;
            }
            if (groupingLevel == 0) {
                groupActions.clear();
                refreshIds(lastIds);
            }
            groupingLevel += 1;
        }
    }

}
