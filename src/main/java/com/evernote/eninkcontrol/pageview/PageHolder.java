/*
 * Keeps per-page state between a document model and its PageController: a fair read/write lock
 * around model saves, an undo manager that receives harvested changes, and a stroke snapshot plus
 * an accumulated dirty rectangle for drawing. Save methods take the write lock, harvest the
 * model's pending changes into a PageUpdate and hand it to the undo manager. The stroke list also
 * serves as the monitor for both the snapshot and pendingRect, so copyStrokes, addDirtyRect and
 * takeDirtyRect synchronize with each other across threads.
 */
package com.evernote.eninkcontrol.pageview;

import android.graphics.Matrix;

import com.evernote.eninkcontrol.model.ChangeRecord;
import com.evernote.eninkcontrol.model.DrawItem;
import com.evernote.eninkcontrol.model.InkDocument2;
import com.evernote.eninkcontrol.model.PathItem;
import com.evernote.eninkcontrol.model.PageUpdate;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.StrokeStyle;
import com.evernote.eninkcontrol.model.UndoManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Holds view related state for document page item.
 * Implements page locking, view for undo manager, holds draw strokes
 */
public class PageHolder {
    private PageController view;
    public InkDocument2 model;
    public long pageId;
    public int pageNumber;

    UndoManager writer;
    /**
     * Fair mode hands the lock out roughly in arrival order, so a waiting writer is not starved by
     * a stream of readers.
     */
    ReadWriteLock lock = new ReentrantReadWriteLock(true);

    private List<DrawItem> strokes = new ArrayList<DrawItem>();
    /**
     * Guarded by the strokes monitor, not by lock; null means no dirty area is pending.
     */
    public PURectF pendingRect;

    public PageHolder(InkDocument2 pageModel, long pageId, PageController pageView, boolean copyStrokes) {
        this.writer = new UndoManager(pageView);
        this.model = pageModel;
        this.pageId = pageId;
        this.view = pageView;
        if (copyStrokes) {
            copyStrokes();
        }
    }

    /**
     * Returns null both when the model reports no changes and when harvesting yields an empty
     * list, so callers need only a null check; the harvested name set is dropped here.
     */
    private PageUpdate collectChanges(long syncId) {

        if (!model.hasChanges()) {
            return null;
        }

        Set<String> harvestOut = new HashSet<String>();
        List<ChangeRecord> changeRecords = model.harvestChanges(harvestOut);

        PageUpdate update = null;
        if (changeRecords.size() > 0) {
            update = new PageUpdate();
            update.changes = changeRecords;
            update.syncId = syncId;
        }
        return update;
    }

    public void dispatchEvent(PathItem item, StrokeStyle strokeStyle) {

        view.drawPage(this, item, strokeStyle);

    }

    void verifyViewState() {
        if (model != null && !model.isClosed()) {
            LayoutKeeper layoutKeeper = view.layoutKeeper;
            if (layoutKeeper != null && layoutKeeper == null) {
                throw new NullPointerException();
            }
        }
    }

    public void saveChanges(long syncId) {

        // Harvesting and adding the update happen under one write lock, so read-lock holders never
        // see the model between the two steps; the finally block releases it even if addUpdate
        // throws.
        lockWrite();
        try {

            PageUpdate update = collectChanges(syncId);
            if (update != null) {

                writer.addUpdate(update);

                if (view == null) {
                    throw new NullPointerException();
                }

            }
        } finally {
            unlockWrite();
        }

        verifyViewState();
    }

    void saveWithMetadata(long syncId, String references, boolean referencesUpdated, Set<String> harvestOutRefsAvail, Matrix metadataMatrix) {

        lockWrite();
        try {

            PageUpdate update = collectChanges(syncId);
            if (update != null) {
                update.references = references;
                update.referencesUpdated = referencesUpdated;
                // availableRefs is assigned only when references changed; otherwise it keeps
                // PageUpdate's own initial value.
                if (referencesUpdated) {
                    update.availableRefs = harvestOutRefsAvail;
                }
                update.metadataMatrix = metadataMatrix;
                writer.addUpdate(update);

                if (view == null) {
                    throw new NullPointerException();
                }
            }
        } finally {
            unlockWrite();
        }
        verifyViewState();
    }

    /**
     * Replaces the caller's list contents with the current snapshot and hands over pendingRect
     * while resetting it, so each dirty area is returned once and a second call with no
     * addDirtyRect in between returns null.
     */
    public PURectF takeDirtyRect(List<DrawItem> strokes) {
        synchronized (this.strokes) {

            strokes.clear();
            strokes.addAll(this.strokes);
            final PURectF retRect = pendingRect;
            pendingRect = null;

            return retRect;
        }
    }

    /**
     * Each lock call must be paired with the matching unlock on the same thread;
     * ReentrantReadWriteLock throws IllegalMonitorStateException when releasing a lock the thread
     * does not hold.
     */
    public void lockRead() {
        lock.readLock().lock();
    }

    public void lockWrite() {
        lock.writeLock().lock();
    }

    public void copyStrokes() {

        synchronized (strokes) {
            strokes.clear();
            List<DrawItem> refs = model.getStrokes();
            // Walks the model list from the end, so the held snapshot is in reverse of the model's
            // order; each entry is made with the copyStrokeRefs copy mode.
            for (int i = refs.size() - 1; i >= 0; i--) {
                DrawItem strokeCopy = refs.get(i);
                this.strokes.add(DrawItem.copy(strokeCopy, DrawItem.CopyMode.copyStrokeRefs));
            }
        }
    }

    /**
     * Unlike saveChanges and saveWithMetadata, this takes no lock itself.
     */
    void saveChange(PageUpdate change) {
        writer.addUpdate(change);

        if (view == null) {
            throw new NullPointerException();
        }
    }

    public void addDirtyRect(PURectF dirtRect) {
        synchronized (strokes) {
            // An infinite rect replaces whatever is pending instead of being unioned; otherwise
            // the first rect seeds a new PURectF built from the argument and later ones grow it.
            if (pendingRect == null || dirtRect.isInfinite()) {
                pendingRect = new PURectF(dirtRect);
            } else {
                pendingRect.union(dirtRect);
            }
        }
    }

    public void unlockRead() {
        lock.readLock().unlock();
    }

    public void unlockWrite() {
        lock.writeLock().unlock();
    }

}
