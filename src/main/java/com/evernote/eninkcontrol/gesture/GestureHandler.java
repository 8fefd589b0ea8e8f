/*
 * Tracks the handwriting strokes this gesture owns. As each new stroke starts, it decides whether
 * to keep it and whether to drop earlier finger strokes and their small neighbors, using stylus or
 * finger kind, timing and dpi-scaled distance thresholds. Each edit of the stroke list rebuilds an
 * array snapshot that the recognition code reads. When shape recognition is enabled, ending the
 * newest stroke, or cancelling a stroke claimed by another gesture, posts a PendingRecognition for
 * the newest stroke on an Android Handler 500 ms later; its run normalizes the stroke's points,
 * calls the recognizer and stores the result. commitPending then snaps that result to nearby model
 * points and replaces the stroke's path item under the page's write lock, while cancelPending
 * discards it; the pending field ties these calls together.
 */
package com.evernote.eninkcontrol.gesture;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;

import com.evernote.eninkcontrol.model.InkDocument2;
import com.evernote.eninkcontrol.model.InkElement;
import com.evernote.eninkcontrol.model.PathItem;
import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.pageview.PageController;
import com.evernote.eninkcontrol.pageview.PageHolder;
import com.evernote.eninkcontrol.pageview.StrokeRenderer;

import java.util.ArrayList;

/**
 * Strokes are held in order of arrival: strokes is the list edited under the object lock, and
 * strokeArray is a copy rebuilt after each edit, which run, countStrokes, scheduleRecognition and
 * applyCorrection read instead of the list.
 */
public class GestureHandler extends Gesture
{
    //---------------

    ArrayList<InkStroke> strokes = new ArrayList<InkStroke>();
    /**
     * Null whenever strokes is empty, never an empty array, so readers test for null before
     * reading its length.
     */
    InkStroke[] strokeArray = null;

    /**
     * Scratch buffers reused across calls: tmpPoint receives the nearest point from
     * distanceToStroke, tmpPoints carries the single point snapPoint maps back and forth, and
     * tmpBounds is passed to the dirty-rectangle transform.
     */
    PUPointF tmpPoint = new PUPointF();
    float tmpPoints[] = {0, 0};
    float tmpBounds[] = {0, 0, 0, 0};

    /**
     * These initial values are overwritten in the constructor with dpi-scaled ones. mergeDistance
     * and minSize drive neighbor removal; smallSize, maxSize, minDistance and maxSpacing drive the
     * keep-or-drop rules in onStroke.
     */
    private float mergeDistance = 20;
    private float maxSpacing = 35;
    private float minSize = 10;
    private float smallSize = 8;
    private float maxSize = 20;
    private float minDistance = 25;

    /**
     * Read once at construction from the settings. When false, handler stays null and
     * cancelPending and commitPending return early before touching it.
     */
    private boolean enabled = false;
    /**
     * The one scheduled or finished recognition. Replacing or clearing it turns an already posted
     * run into a no-op through its this != pending check.
     */
    private PendingRecognition pending = null;

    //---------------

    private Handler handler;

    //---------------

    public GestureHandler(GestureManager manager)
    {
        super(manager, GestureType.TypeHandwriting);

        enabled = manager.pageController.settings.shapeRecognitionEnabled;

        // Example: with dpiScale 2, mergeDistance becomes 30, minSize 20, smallSize 16, maxSize
        // 40, minDistance 50 and maxSpacing 80.
        float s = TouchHandler.dpiScale;

        mergeDistance = 15 * s;
        minSize = 10 * s;
        smallSize = 8 * s;
        maxSize = 20 * s;
        minDistance = 25 * s;
        maxSpacing = 40 * s;

        if (enabled)
        {
            // Created without a Looper argument, so it binds to the constructing thread's looper
            // and posted recognitions run on that thread; construction must therefore happen on a
            // thread that has a looper.
            handler = new Handler();
        }
    }

    //---------------

    private void scheduleRecognition(boolean immediately)
    {
        // Only the newest stroke in the snapshot is targeted. The immediately flag is stored as
        // the recognition's silent flag, and the delay is 500 ms in both cases.
        if (enabled && strokeArray != null)
        {
            int count = strokeArray.length;

            if (count > 0)
            {
                // don't schedule recognition if the last stroke started right after the previous one ended

                if (count >= 2 && strokeArray[count - 1].startTime - strokeArray[count - 2].lastTime <= 500)
                {
                    // Example: the previous stroke ended at 10000 ms and the new one started at
                    // 10300; the 300 ms gap counts as continued writing, so any pending
                    // recognition is dropped and none is scheduled.
                    cancelPending();
                    return;
                }

                InkStroke stroke = strokeArray[count - 1];

                // No rescheduling happens when the pending recognition already targets this
                // stroke, so a repeated call keeps its timer and its result.
                if (enabled && (pending == null || pending.stroke != stroke))
                {
                    // Strokes flagged as clicks are never recognized.
                    if (!stroke.hasType (GestureType.TypeClick))
                    {
                        cancelPending();
                        pending = new PendingRecognition(stroke, immediately);
                        handler.postDelayed(pending, 500);
                    }
                }
            }
        }
    }

    //---------------

    @Override
    void onStroke(InkStroke stroke)
    {
        // Only Starting decides list membership; Ended and Cancelled affect recognition only, and
        // Changed is ignored.
        switch (stroke.evolution)
        {
            case Starting:

                InkStroke lastStroke = null;

                // The last stroke is read under the lock, but the decision below runs after the
                // lock is released.
                synchronized (this)
                {
                    int size = strokes.size();

                    if (size > 0)
                        lastStroke = strokes.get(size - 1);
                }

                if (lastStroke == null)
                {
                    addStroke(stroke);
                }

                else
                {
                    if (stroke.isStylus2())
                    {
                        // Stylus strokes are always added. The 2000 ms window compares end times:
                        // for example, a finger stroke that ended 1500 ms before this stylus
                        // stroke's current end is removed together with its small neighbors.
                        addStroke(stroke);

                        // a stylus stroke drops a recent finger stroke

                        if (!lastStroke.isStylus2() && stroke.lastTime - lastStroke.lastTime < 2000)
                            removeStrokeAndNeighbors(lastStroke);
                    }

                    // ignore finger stroke right after stylus

                    else if (!lastStroke.isStylus2() || stroke.lastTime - lastStroke.lastTime >= 2000)
                    {
                        // A finger stroke that falls within 2000 ms of a stylus stroke reaches no
                        // add call and is left out of the list. span is the gap from the previous
                        // end to this start, and it is negative when the two strokes overlap.
                        int span = (int)(stroke.startTime - lastStroke.lastTime);

                        // Strokes that isRecentAfter rejects are kept without any distance test.
                        if (!stroke.isRecentAfter(lastStroke))
                        {
                            addStroke(stroke);
                            break;
                        }

                        // The sign of delta steers the branches below: only a positive delta ever
                        // lets the new stroke replace the previous one.
                        float delta = lastStroke.distanceToStroke(stroke, tmpPoint);

                        // The previous stroke is still in progress, so the two touches overlap.
                        // The new stroke is kept only when it replaces the old one; otherwise it
                        // is not added at all.
                        if (!lastStroke.completed)
                        {
                            if (delta > 0)
                            {
                                // size is the diagonal of the previous stroke's bounds. Example at
                                // dpiScale 1: a 6x6 stroke has a diagonal of about 8.5, under
                                // maxSize 20, so it is replaced when delta exceeds 25. A 5x5
                                // stroke has a diagonal of about 7.1, under smallSize 8, so it is
                                // replaced for any positive delta.
                                float size = (float)Math.hypot(lastStroke.bounds.width(), lastStroke.bounds.height());

                                if (size < maxSize && (delta > minDistance || size < smallSize))
                                {
                                    addStroke(stroke);

                                    // Neighbors are dropped as well only when the new stroke
                                    // starts more than maxSpacing from the old stroke's bounds.
                                    if (lastStroke.distanceFromBoundsTo(stroke.startPos) > maxSpacing)
                                        removeStrokeAndNeighbors(lastStroke);

                                    else
                                        removeStroke(lastStroke);
                                }
                            }
                        }

                        else
                        {
                            // A nearly simultaneous start. Example: with strokeWidth 4 and a span
                            // of 30 ms, any delta magnitude above 2 enters here. A positive delta
                            // swaps the old stroke out, any other delta discards the new stroke,
                            // and neither case reaches the add below.
                            if (span < 50 && (Math.abs(delta) > manager.touchHandler.strokeWidth / 2))
                            {
                                if (delta > 0)
                                {
                                    addStroke(stroke);
                                    removeStrokeAndNeighbors(lastStroke);
                                }

                                break;
                            }

                            // The new stroke starts more than half of maxSpacing from the previous
                            // bounds. With a delta magnitude above strokeWidth, a positive delta
                            // replaces the previous stroke only when its diagonal is under
                            // smallSize, and a non-positive delta drops the new stroke.
                            if (lastStroke.distanceFromBoundsTo(stroke.startPos) > maxSpacing / 2)
                            {
                                if (Math.abs(delta) > manager.touchHandler.strokeWidth)
                                {
                                    if (delta > 0)
                                    {
                                        float size = (float)Math.hypot(lastStroke.bounds.width(), lastStroke.bounds.height());

                                        if (size < smallSize)
                                        {
                                            addStroke(stroke);
                                            removeStrokeAndNeighbors(lastStroke);
                                            break;
                                        }
                                    }

                                    else
                                        break;
                                }
                            }

                            // Every other case keeps both strokes, and the new stroke supersedes
                            // any pending recognition of the previous one.
                            cancelPending();
                            addStroke(stroke);
                        }
                    }
                }

                break;

            case Changed:
                break;

            case Ended:

                // Only the newest stroke is scheduled, and only when this gesture flagged it. This
                // recognition is not silent, so a found shape is posted to the page.
                if (stroke.hasType(type) && enabled)
                {
                    if (strokeArray != null && strokeArray.length > 0 && strokeArray[strokeArray.length - 1] == stroke)
                        scheduleRecognition(false);
                }

                break;

            case Cancelled:

                if (stroke.hasType(type))
                {
                    // This applies when another gesture has taken the stroke. A zoom also discards
                    // the current recognition, and whatever stroke is now last may be rescheduled
                    // silently, storing its result without a page update.
                    if (stroke.owner != this)
                    {
                        if (stroke.owner.type == GestureType.TypeZoom)
                            cancelPending();

                        removeStroke(stroke);
                        scheduleRecognition(true);
                    }
                }

                break;
        }
    }

    /**
     * pending is cleared before its callback is removed, so a run already dequeued still sees this
     * != pending and returns. Returns true whenever something was pending, even a recognition that
     * found nothing; only a found shape triggers the shape-0 page update.
     */
    public boolean cancelPending()
    {
        if (!enabled)
            return false;

        PendingRecognition previousPending = pending;

        pending = null;

        if (previousPending != null)
        {
            handler.removeCallbacks(previousPending);

            if (previousPending.shape != 0)
                manager.pageController.postPageUpdate(0, null, null);

            return true;
        }

        return false;
    }

    /**
     * Works like cancelPending but applies the stored shape. Returns true only when
     * applyCorrection replaced the stroke; a recognition that has not run yet has shape 0, so
     * committing it early changes nothing.
     */
    public boolean commitPending()
    {
        if (!enabled)
            return false;

        PendingRecognition previousPending = pending;

        pending = null;

        if (previousPending != null)
        {
            handler.removeCallbacks(previousPending);

            if (previousPending.shape != 0)
            {
                manager.pageController.postPageUpdate(0, null, null);
                return previousPending.applyCorrection();
            }
        }

        return false;
    }

    //---------------

    synchronized void removeStrokesBefore(long time)
    {
        // A zero or negative time means no limit, so removeStrokesBefore(-1) empties the list.
        if (time <= 0)
            time = Long.MAX_VALUE;

        // Scanning starts at the head and stops at the first stroke ending after time, so strokes
        // behind it stay even if they ended earlier.
        while (strokes.size() > 0)
        {
            InkStroke stroke = strokes.get(0);

            if (stroke.lastTime <= time)
            {
                strokes.remove(stroke);

                // Completed strokes save a snapshot before their renderer is detached;
                // applyCorrection reads stroke.snapshot right after calling this method.
                if (stroke.completed)
                    stroke.saveSnapshot();

                stroke.detachRenderer();
            }
            else
                break;
        }

        // The whole page is invalidated only if the list became empty.
        updateSnapshot(true);
    }

    //---------------

    public int countStrokes(PageHolder pageView)
    {
        // Counts only the completed strokes of the given page in the snapshot; returns 0 when the
        // snapshot is null.
        int n = 0;

        if (strokeArray != null)
        {
            int size = strokeArray.length;

            for (int i = 0; i < size; i++)
            {
                InkStroke stroke = strokeArray[i];

                if (stroke.pageView == pageView && stroke.completed)
                    n++;
            }
        }

        return n;
    }

    //---------------

    public int getPendingShape()
    {
        // Returns 0 when nothing is pending, or when the pending recognition has not run or found
        // no shape; otherwise returns the code mapped in run.
        return pending != null ? pending.shape : 0;
    }

    //---------------

    void addStroke(InkStroke stroke)
    {
        // The snapshot is rebuilt without invalidation. The stroke is flagged with this gesture's
        // type, which onStroke checks on Ended and Cancelled.
        synchronized (this)
        {
            strokes.isEmpty();

            strokes.add(stroke);

            synchronized (this)
            {
                updateSnapshot(false);
            }

            stroke.setTypeFlag(type._typevalue, true);
        }
    }

    void removeStroke(InkStroke stroke)
    {
        // Only an actual removal refreshes the snapshot, but the flag is cleared and the renderer
        // detached even for a stroke that is not in the list.
        if (strokes.remove(stroke))
            updateSnapshot(true);

        stroke.setTypeFlag(type._typevalue, false);
        stroke.detachRenderer();

        strokes.isEmpty();
    }

    void removeStrokeAndNeighbors(InkStroke strokeToRemove)
    {
        // The search runs from the newest end. When the stroke is absent, nothing is removed and
        // the snapshot is left as it was.
        int size = strokes.size();

        for (int i = size - 1; i >= 0; i--)
        {
            InkStroke stroke = strokes.get(i);

            if (stroke == strokeToRemove)
            {
                strokes.remove(i);
                stroke.setTypeFlag(type._typevalue, false); // cancel previous flag
                stroke.detachRenderer();

                // also drop small earlier strokes lying close to the removed one
                while (--i >= 0)
                {
                    // The walk moves toward older strokes. It stops at any stylus stroke, or at
                    // the first stroke that is not both near and small.
                    stroke = strokes.get(i);

                    if (stroke.isStylus2())
                        break;

                    PointF pt = strokeToRemove.startPos;

                    // Distance is measured from the current reference stroke's start point to the
                    // earlier stroke's bounds. Example at dpiScale 1: a 6x6 dot, with a diagonal
                    // of about 8.5 under minSize 10, lying within 15 is removed.
                    if (stroke.distanceFromBounds(pt.x, pt.y) <= mergeDistance)
                    {
                        if (Math.hypot(stroke.bounds.width(), stroke.bounds.height()) < minSize)
                        {
                            strokes.remove(i);
                            stroke.setTypeFlag(type._typevalue, false); // cancel previous flag
                            stroke.detachRenderer();
                            // The chain continues from the removed stroke, so a trail of small
                            // dots can be dropped one after another.
                            strokeToRemove = stroke;
                            continue;
                        }
                    }

                    break;
                }

                // A single snapshot refresh covers every removal made in the loop.
                updateSnapshot(true);
                break;
            }
        }

        strokes.isEmpty();
    }

    synchronized void updateSnapshot(boolean invalidate)
    {
        // An empty list gives a null snapshot, and only then is the page invalidated, and only
        // when invalidate is set.
        if (strokes.isEmpty())
        {
            strokeArray = null;

            if (invalidate)
                manager.pageController.invalidateRect(null);
        }
        else
            strokeArray = strokes.toArray(new InkStroke[strokes.size()]);
    }

    //---------------

    class PendingRecognition implements Runnable
    {
        /**
         * The stroke to recognize. run and applyCorrection act only while it is still the last
         * entry of the snapshot.
         */
        InkStroke stroke;

        /**
         * Display code mapped from the recognizer's first value; it stays 0 until run finds a
         * shape.
         */
        int shape = 0;

        /**
         * When true, run stores the result without posting a page update.
         */
        boolean silent = false;

        /**
         * forwardMatrix maps the stroke's path coordinates into the normalized space sent to the
         * recognizer, and inverseMatrix maps back. Both are set only when recognition returns a
         * result.
         */
        Matrix forwardMatrix = null;
        Matrix inverseMatrix = null;

        /**
         * Raw recognizer output. The first value selects the shape kind, the rest is read per
         * kind, and the x,y coordinates from index 2 onward lie in normalized space.
         */
        int[] result = null;

        //---------------

        public PendingRecognition(InkStroke stroke, boolean silent)
        {
            this.stroke = stroke;
            this.silent = silent;
        }

        //---------------

        private int snapPoint(float x, float y, float radius, int matchID, float[] pt)
        {
            // The normalized point is mapped back to path coordinates, the page model finds the
            // nearest existing point within radius, and any hit is mapped forward again into pt.
            // Returns the model's stroke id, where 0 means no hit and pt is not mapped.
            float[] pts = tmpPoints;

            pts[0] = x;
            pts[1] = y;

            inverseMatrix.mapPoints(pts);

            InkDocument2 model = stroke.pageView.model;

            int strokeID = model.findNearestPoint(pts[0], pts[1], radius, matchID, pt);

            if (strokeID != 0)
            {
                float[] final_pts = tmpPoints;
                final_pts[0] = pt[0];
                final_pts[1] = pt[1];

                forwardMatrix.mapPoints(final_pts);

                pt[0] = final_pts[0];
                pt[1] = final_pts[1];
            }

            return strokeID;
        }

        public boolean applyCorrection()
        {
            // The method applies only while the recognized stroke is still the newest one;
            // otherwise it returns false without changes.
            InkStroke[] array = strokeArray;

            if (array == null)
                return false;

            int n = array.length;

            if (n > 0 && array[n - 1] == stroke)
            {
                // This empties the whole list and saves a snapshot of each completed stroke; the
                // original path below is that snapshot.
                removeStrokesBefore(-1);

                if (result != null)
                {
                    // earlier snapshot
                    PathItem original = stroke.snapshot;

                    // The modified item starts as a wrap of the original, and the recognized
                    // points are written into it below.
                    PathItem modified = (PathItem) InkElement.wrap(original);

                    int[] v = result;

                    // snap the recognized shape onto nearby existing points
                    if (v != null && v.length >= 3)
                    {
                        // Snapping shifts the coordinates in result in place, still in normalized
                        // space.
                        switch (v[0])
                        {
                            case 2:

                                if (v[1] == 10)
                                {
                                    // Kind 2 with v[1] equal to 10: the midpoint of the points at
                                    // indices 2-3 and 6-7 is snapped, and all five points move by
                                    // the same offset. Example: (10,20) and (30,40) give a centre
                                    // of (20,30); a hit at (23,28) adds 3 to each x and -2 to each
                                    // y.
                                    float cx = (v[2] + v[6]) / 2f;
                                    float cy = (v[3] + v[7]) / 2f;

                                    float[] pt = {0, 0, 0};

                                    if (snapPoint(cx, cy, manager.pageController.settings.snapRadius * 2, 0xFF, pt) != 0)
                                    {
                                        float dx = pt[0] - cx;
                                        float dy = pt[1] - cy;

                                        v[2] += dx;
                                        v[4] += dx;
                                        v[6] += dx;
                                        v[8] += dx;
                                        v[10] += dx;

                                        v[3] += dy;
                                        v[5] += dy;
                                        v[7] += dy;
                                        v[9] += dy;
                                        v[11] += dy;
                                    }
                                }

                                break;

                            case 3:

                                // Kind 3 moves only the point at indices 2-3 onto the nearest hit.
                                float cx = v[2];
                                float cy = v[3];

                                float[] pt = {0, 0, 0};

                                if (snapPoint(cx, cy, manager.pageController.settings.snapRadius * 2, 0xFF, pt) != 0)
                                {
                                    float dx = pt[0] - cx;
                                    float dy = pt[1] - cy;

                                    v[2] += dx;
                                    v[3] += dy;
                                }

                                break;

                            case 4:
                            case 6:

                                // Kinds 4 and 6 snap the two points at indices 2-5 separately,
                                // rounding each hit by adding 0.5 and truncating, so 41.6 becomes
                                // 42. Here the radius is first scaled by the stroke's matrix.
                                if (v[1] >= 4)
                                {
                                    float[] pt1 = {0, 0, 0};

                                    float r = stroke.matrix.mapRadius(manager.pageController.settings.snapRadius * 2);

                                    if (snapPoint(v[2], v[3], r, 0xFF, pt1) != 0)
                                    {
                                        v[2] = (int)(pt1[0] + 0.5f);
                                        v[3] = (int)(pt1[1] + 0.5f);
                                    }

                                    if (snapPoint(v[4], v[5], r, 0xFF, pt1) != 0)
                                    {
                                        v[4] = (int)(pt1[0] + 0.5f);
                                        v[5] = (int)(pt1[1] + 0.5f);
                                    }
                                }

                                break;
                        }
                    }

                    // The adjusted result is converted back to path coordinates inside modified; a
                    // false return skips the model edit.
                    if (modified.transformPoints(result, inverseMatrix))
                    {
                        PageController controller = manager.pageController;

                        PageHolder host = stroke.pageView;

                        boolean applied = false;

                        // The model edit runs under the host's write lock, which finally releases
                        // even if an edit throws. A failed replace discards the prepared change.
                        host.lockWrite();

                        try
                        {
                            host.model.beginChange();

                            host.model.prepareChange();

                            if (host.model.replaceItem(original, modified))
                            {
                                applied = true;
                                host.saveChanges(0);
                                host.copyStrokes();
                            }
                            else
                                host.model.discardChange();
                        }
                        finally
                        {
                            host.unlockWrite();
                        }

                        if (applied)
                        {
                            PURectF dirtyBounds = new PURectF(original.getBounds());
                            dirtyBounds.union(modified.getBounds());

                            // b is the negated path width, so the inset grows the union of the old
                            // and new bounds by that width.
                            float b = -modified.getWidth();

                            dirtyBounds.inset(b, b);

                            host.copyStrokes();

                            host.addDirtyRect(dirtyBounds);

                            // addDirtyRect receives the rectangle before it is mapped through the
                            // page inverse matrix for the controller.
                            dirtyBounds.transform(controller.getPageInverseMatrix(host), tmpBounds);

                            controller.invalidateRect(dirtyBounds);

                            // The host is told the raw recognizer kind, not the mapped shape code.
                            controller.host.onShapeApplied(result[0]);

                            return true;
                        }
                    }

                    // Reached whenever the transform or the replace did not succeed.
                    stroke.pageView.model.discardChange();
                }
            }

            return false;
        }

        //---------------

        @Override
        public void run()
        {
            // A recognition that was cancelled or replaced does nothing, even if its callback
            // already fired.
            if (this != pending)
                return;

            InkStroke[] array = strokeArray;

            if (array == null)
                return;

            int n = array.length;

            if (n > 0 && array[n - 1] == stroke)
            {
                // Strokes that isSmall(3) reports as small are not recognized.
                if (!stroke.isSmall (3))
                {
                    StrokeRenderer renderer = stroke.renderer;

                    PathItem interfacePath = null;

                    if (renderer != null)
                    {
                        // The path is read only after the renderer is finished.
                        renderer.finish();
                        interfacePath = renderer.getPath();
                    }

                    float[] pointArray = interfacePath.getBoundsArray();

                    // normalize position and scale of the stroke before recognition
                    Matrix m = new Matrix();

                    RectF r = interfacePath.getBounds();
                    // The bounds' top-left corner moves to (256,256), then the scale is applied
                    // about the origin. Example: bounds at (100,50) sized 700x300 give a size of
                    // 700 and a scale of 0.5, so (100,50) maps to (256,256) and then to (128,128).
                    m.preTranslate(256 - r.left, 256 - r.top);

                    // Scale thresholds: above 1200 scales by 0.25, above 600 by 0.5, and below 100
                    // by 2; sizes from 100 to 600 stay unscaled.
                    float size = Math.max(r.width(), r.height());

                    if (size > 1200)
                        m.postScale(0.25f, 0.25f);

                    else if (size > 600)
                    {
                        m.postScale(0.5f, 0.5f);
                    }

                    else if (size < 100)
                        m.postScale(2, 2);

                    // mapPoints reads the array as x,y pairs.
                    if (!m.isIdentity())
                        m.mapPoints(pointArray);

                    int size2 = pointArray.length;

                    int[] pointData = new int[size2 + 2];

                    // Rounds by adding 0.5 and truncating, so 130.6 becomes 131 and 130.4 becomes
                    // 130.
                    for (int i = 0; i < size2; i++)
                        pointData[i] = (int)(pointArray[i] + 0.5f);

                    // terminating point
                    pointData[size2] = -1;
                    pointData[size2 + 1] = -1;

                    // The recognizer state is reset before each call.
                    manager.pageController.inkSettings.reset();
                    int[] v = manager.pageController.inkSettings.recognize(pointData);

                    if (v != null)
                    {
                        // Recognizer kinds map to shape codes: 1 to 6, 2 to 1, 3 to 2 when v[1] is
                        // 3 and to 3 otherwise, 4 and 5 to 4, and 6 to 5. Any other kind leaves
                        // shape at 0, while the result is still stored.
                        shape = 0;

                        switch (v[0])
                        {
                            case 1:
                                shape = 6;
                                break;

                            case 2:
                                shape = 1;
                                break;

                            case 3:
                                shape = (v[1] == 3) ? 2 : 3;
                                break;

                            case 4:
                            case 5:
                                shape = 4;
                                break;

                            case 6:
                                shape = 5;
                                break;

                            default:
                                break;
                        }

                        // The matrices are kept alongside the result so that applyCorrection and
                        // snapPoint can move between path space and normalized space.
                        result = v;
                        forwardMatrix = m;
                        inverseMatrix = new Matrix();
                        forwardMatrix.invert(inverseMatrix);

                        // A recognition that is not silent posts the shape together with the
                        // stroke's bounds and current position.
                        if (!silent)
                            manager.pageController.postPageUpdate(shape, stroke.bounds, stroke.currentPos);
                    }
                }
            }
        }
    }
}
