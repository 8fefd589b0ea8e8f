/*
 * Runs a worker loop that takes DrawingPoints from a blocking queue, appends them to a shared
 * EnumerablePath and tells a listener which region of the path changed. Call setRunning(true)
 * before doWork: running starts false, and the loop would otherwise return at once. shutdown
 * clears the flag, and the loop notices within one two-second poll. Path edits and the
 * bounding-box scan happen under the path's monitor, but the listener is called after the lock is
 * released.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.PointF;
import android.graphics.Rect;

import com.evernote.core.threading.RecognizerSettings;
import com.evernote.skitchkit.views.EnumerablePath;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class PenPointCollector extends RecognizerSettings.Worker {

    private EnumerablePath view;
    private BlockingQueue<DrawingPoint> pointQueue;
    private volatile boolean running;

    protected PathUpdateListener listener;

    public static interface PathUpdateListener {
        public void onPathUpdated(PenPointCollector thread, Rect boundingRect);
    }

    @Override
    public void shutdown() {
        running = false;
    }

    public void setRunning(boolean b) {
        running = b;
    }

    public PenPointCollector(EnumerablePath v, BlockingQueue<DrawingPoint> pq) {
        super("Pen point collecting thread");
        view = v;
        pointQueue = pq;
    }

    @Override
    public void doWork() {

        ArrayList<DrawingPoint> pointBuffer = new ArrayList<DrawingPoint>();

        while (running) {
            try {
                // Waits at most two seconds so a cleared running flag is seen even when no points
                // arrive; a timeout yields null and the loop polls again.
                DrawingPoint newPoint = pointQueue.poll(2000, TimeUnit.MILLISECONDS);
                if (newPoint == null) {
                    continue;
                }
                pointBuffer.clear();
                pointBuffer.add(newPoint);
                Rect boundingRect = null;
                // append the queued points to the shared path while holding its lock
                synchronized (view) {
                    int startIndex = view.getPointCount();
                    for (DrawingPoint point : pointBuffer) {
                        // Starts a new subpath at the first control point if there is one,
                        // otherwise at the point itself.
                        if (view.forcesPoints() || point.isStart()) {
                            if (point.getControlPoints() != null && point.getControlPoints().size() > 0) {
                                view.moveTo(((PointF) point.getControlPoints().get(0)).x, ((PointF) point.getControlPoints().get(0)).y);
                            }
                            else {
                                view.moveTo(point.getPoint().x, point.getPoint().y);
                            }
                        }
                        if (point.getControlPoints() != null) {
                            for (int i = 0; i < point.getControlPoints().size(); i++) {
                                PointF last = new PointF(view.getPoints()[view.getPointCount() - 2], view.getPoints()[view.getPointCount() - 1]);
                                // getPoints is read as a flat x,y array, so the last point sits at
                                // getPointCount()-2 and -1. A control point is skipped when its
                                // truncated Manhattan distance from that point is 2 or less: from
                                // (10,10), (11.5,10.9) gives 1+0 and is dropped, while (12,11)
                                // gives 3 and is added.
                                if ((int) Math.abs(((PointF) point.getControlPoints().get(i)).x - last.x) + (int) Math.abs(((PointF) point.getControlPoints().get(i)).y - last.y) > 2) {
                                    view.lineTo(((PointF) point.getControlPoints().get(i)).x, ((PointF) point.getControlPoints().get(i)).y);
                                }
                            }
                        }
                        view.lineTo(point.getPoint().x, point.getPoint().y);
                    }
                    if (listener != null) {
                        // update bounding box
                        boundingRect = new Rect();
                        // Backs up one pair so the box also covers the point the new segment
                        // starts from; with six floats already present, the scan starts at index
                        // 4. An empty path keeps index 0 and seeds the box with the first new
                        // point.
                        startIndex = startIndex >= 2 ? startIndex -2 : startIndex;
                        int x = (int) view.getPoints()[startIndex];
                        int y = (int) view.getPoints()[startIndex+1];
                        boundingRect.set(x, y, x, y);
                        startIndex += 2;
                        for (int i = startIndex; i < view.getPointCount()-1; i+=2) {
                            boundingRect.union((int)view.getPoints()[i], (int)view.getPoints()[i+1]);
                        }
                    }
                }

                if (listener != null) {
                    listener.onPathUpdated(this, boundingRect);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // The interrupt ends the worker for good, and restoring the flag lets the caller
                // of doWork still see it.
                Thread.currentThread().interrupt();
                break;
            }
        }
    }
}
