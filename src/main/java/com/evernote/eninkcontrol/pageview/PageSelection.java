/*
 * Collects incoming points into an open path, archives each finished path as a pending entry,
 * draws queued entries onto the page holder and hands strokes out as snapshots. addPoints and the
 * stroke callbacks feed points in, and archiveAndReset moves the open path into both the pending
 * list and the flush queue. flushPending drains the queue through the controller, and takeSnapshot
 * takes the pending strokes plus a copy of the open path. Most methods that touch the lists and
 * counters synchronize on this object.
 */
package com.evernote.eninkcontrol.pageview;

import android.graphics.PointF;
import android.graphics.RectF;

import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PathItem;
import com.evernote.eninkcontrol.model.StrokePoint;
import com.evernote.eninkcontrol.model.StrokeStyle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PageSelection implements com.evernote.eninkcontrol.stroke.StrokeListener
{
  /**
   * Archived strokes not yet taken by takeSnapshot, oldest first.
   */
  private List<PendingStroke> pending = new ArrayList();
  /**
   * Archived strokes still to be drawn onto the holder; each one is also in pending.
   */
  private List<PendingStroke> flushQueue = new ArrayList();
  /**
   * Points of currentPath already placed in a snapshot; a snapshot's own committedCount tells the
   * consumer where its new points start.
   */
  private int committedCount;
  PURectF dirtyRect = new PURectF();
  private PUPointF prevPoint = null;
  private PUPointF lastPoint = null;
  private PUPointF tempPoint = new PUPointF();
  private float maxWidth = 0.0F;
  private PageController controller;
  public PageHolder holder;
  com.evernote.eninkcontrol.stroke.StrokeRenderer renderer;
  public StrokeStyle style;
  private PathItem currentPath;

  /**
   * Pairs a path with its style; needCopy detaches it from a path that is still growing, so later
   * points do not change it.
   */
  public class PendingStroke
  {
    public StrokeStyle style;
    public PathItem path;
    public boolean finalized  = false;

    public PendingStroke(PathItem path, StrokeStyle style, boolean needCopy)
    {
      this.style = style;
      if (needCopy)
      {
        this.path = PathItem.copyStroke(path);
      }
      else
      {
        this.path = path;
      }
    }

  }

  public class StrokeSnapshot
  {

    public List<PendingStroke> strokes = new ArrayList();
    public int committedCount = 0;

    StrokeSnapshot(PageHolder holder)
    {
    }

  }

  public PageSelection(PageController pageController, StrokeStyle style)
  {
    this.controller = pageController;
    // Copied because updateStyle changes this.style in place, which must not alter the caller's
    // object.
    this.style = new StrokeStyle(style);
    this.currentPath = PathItem.createStroke(pageController.getSelectionHandleSize(style), style.color);
    this.renderer = new com.evernote.eninkcontrol.stroke.StrokeRenderer(pageController, this, this.style, pageController.getRenderConfig());
  }

  private void applyCommand(StrokePoint strokePoint)
  {
    // When a new dirty area starts after a snapshot, the last point is added first so the area
    // covers the start of the next segment.
    if (!(this.lastPoint == null || !this.dirtyRect.isUnset()))
    {
      PURectF pURectF = this.dirtyRect;
      PointF pointF = this.lastPoint;
      pURectF.union(pointF.x, pointF.y);
    }
    PUPointF pUPointF = strokePoint.point;
    int i = strokePoint.type;
    // Type 3 carries an explicit control point, which is remembered for mirroring and counted in
    // the dirty area.
    if (i == 3)
    {
      pUPointF = strokePoint.controlPoint;
      this.prevPoint = pUPointF;
      this.dirtyRect.union(pUPointF.x, pUPointF.y);
    }
    else if (i == 4)
    {
      // With nothing to mirror, the point is not applied and lastPoint stays as it was, although
      // addPoints has already added it to the path.
      if (this.prevPoint == null)
      {
        return;
      }
      // control point mirrored around the last point
      PointF pointF2 = this.tempPoint;
      PointF pointF3 = this.lastPoint;
      // Example: lastPoint (10, 10) and prevPoint (6, 8) give (14, 12).
      pointF2.set(pointF3.x * 2.0F - this.prevPoint.x, pointF3.y * 2.0F - this.prevPoint.y);
      pUPointF = this.tempPoint;
      this.prevPoint = pUPointF;
      PURectF pURectF2 = this.dirtyRect;
      float f = pUPointF.x;
      float f2 = pUPointF.y;
      pURectF2.union(f, f2);
    }
    if (strokePoint.type != 1)
    {
      this.maxWidth = Math.max(this.maxWidth, strokePoint.width);
    }
    pUPointF = strokePoint.point;
    this.lastPoint = pUPointF;
    PURectF pURectF3 = this.dirtyRect;
    float f3 = pUPointF.x;
    float f4 = pUPointF.y;
    pURectF3.union(f3, f4);
  }


  /**
   * An open path is moved uncopied into pending and the flush queue with a copy of the current
   * style, even when it has no points, and is replaced by an empty path in the given style or the
   * current one. A closed shape is only restyled, and only when a style is given.
   */
  private synchronized void archiveAndReset(StrokeStyle paramStrokeStyle)
  {
    if (!currentPath.isClosedShape())
    {
      PendingStroke pendingStroke = new PendingStroke(currentPath, new StrokeStyle(this.style), false);
      pendingStroke.finalized = true;
      this.pending.add(pendingStroke);
      this.flushQueue.add(pendingStroke);
      if (paramStrokeStyle == null)
        paramStrokeStyle = this.style;
      currentPath = PathItem.createStroke(controller.getSelectionHandleSize(paramStrokeStyle),paramStrokeStyle.color);
      lastPoint = null;
    }
    else if (paramStrokeStyle != null)
    {
      currentPath.setColor(paramStrokeStyle.color);
      currentPath.setWidth(controller.getSelectionHandleSize(paramStrokeStyle));
    }
  }

  /**
   * Without a holder nothing happens and queued strokes wait. Otherwise a non-empty open path is
   * archived first and queued strokes are drawn in archive order. They stay in pending.
   */
  synchronized void flushPending()
  {
    if (this.holder == null)
    {
      return;
    }
    if (!currentPath.isClosedShape() && !currentPath.getPoints().isEmpty())
    {
      archiveAndReset(null);
    }

    while (!this.flushQueue.isEmpty())
    {
      PendingStroke localPendingStroke = (PendingStroke)this.flushQueue.remove(0);
      this.controller.drawPage(this.holder, localPendingStroke.path, localPendingStroke.style);
    }
  }

  public synchronized void reset()
  {
    this.renderer.reset();
    this.currentPath.clearPoints();
    this.committedCount = 0;
    this.lastPoint = null;
    this.dirtyRect.setEmpty();
  }

  /**
   * With an empty queue all pending strokes go; otherwise leading entries already drawn are
   * dropped up to the first one still queued, e.g. pending [A, B, C] with queue [C] leaves [C].
   */
  public synchronized void trimPending()
  {
    if (this.pending.isEmpty())
    {
      return;
    }
    if (this.flushQueue.isEmpty())
    {
      this.pending.clear();
      this.committedCount = 0;
    }
    while ((!this.pending.isEmpty()) && (!this.flushQueue.contains(this.pending.get(0))))
    {
      this.pending.remove(0);
      this.committedCount = 0;
    }
  }

  /**
   * With pending strokes, returns them plus a copy of the open path and empties pending, leaving
   * the queue alone. Otherwise it returns null if no points lie beyond committedCount, or if a
   * never-committed path fits in the touch tolerance. Example: 12 points with committedCount 5
   * give a snapshot count of 5, and the field becomes 12.
   */
  public synchronized StrokeSnapshot takeSnapshot(PURectF paramRectF)
  {
    StrokeSnapshot snapshot;
    if (!this.pending.isEmpty())
    {
      snapshot = new StrokeSnapshot(this.holder);
      snapshot.strokes.addAll(this.pending);
      if (!currentPath.isClosedShape())
      {
        snapshot.strokes.add(new PendingStroke(this.currentPath, this.style, true));
      }
      snapshot.committedCount = this.committedCount;
      this.pending.clear();
    }
    else
    {
      if (this.committedCount >= this.currentPath.getPoints().size())
      {
        return null;
      }
      if (fitsWithin(controller.settings.touchTolerance))
      {
        return null;
      }

      snapshot = new StrokeSnapshot(this.holder);
      snapshot.strokes.add(new PendingStroke(this.currentPath, this.style, true));
      snapshot.committedCount = this.committedCount;
    }
    // Marks every current point as handed out and starts a new dirty area.
    this.committedCount = currentPath.getPoints().size();
    this.dirtyRect.setEmpty();
    this.maxWidth = 0.0F;
    if (this.committedCount == 0)
    {
      this.lastPoint = null;
    }
    return snapshot;
  }

  public boolean fitsWithin(float maxSize)
  {
    boolean fits = false;
    if (committedCount <= 0) {
      RectF bounds = currentPath.getBounds();
      if (bounds.width() <= maxSize && bounds.height() <= maxSize) fits = true;
    }
    return fits;
  }

  public synchronized boolean hasCommitted()
  {
    return this.committedCount > 0;
  }

  public boolean addPoints(Collection<StrokePoint> collection)
  {
    synchronized (this) {
      for (com.evernote.eninkcontrol.model.StrokePoint point : collection) {
        this.currentPath.addPoint(point);
        applyCommand(point);
      }
      return true;
    }
  }

  /**
   * Archives the path and draws it right away when a holder is set.
   */
  public void onStrokeFinished(com.evernote.eninkcontrol.stroke.PointSource pointSource)
  {
    archiveAndReset(null);
    flushPending();
  }

  /**
   * A cancelled open path is archived but only drawn at the next flushPending.
   */
  public void onStrokeCancelled(com.evernote.eninkcontrol.stroke.PointSource pointSource)
  {
    if (!this.currentPath.isClosedShape())
    {
      archiveAndReset(null);
    }
  }



  /**
   * Returns false when the style is unchanged. Otherwise the path is archived while this.style
   * still holds the old values, so it keeps its look, and the new path already uses the new style.
   */
  public synchronized boolean updateStyle(StrokeStyle style)
  {
    if (style.equals(this.style))
    {
      return false;
    }
    archiveAndReset(style);
    StrokeStyle current = this.style;
    current.color = style.color;
    current.width = style.width;
    this.renderer.setStyle(style);
    return true;
  }
}
