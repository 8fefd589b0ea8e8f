package com.evernote.eninkcontrol.pageview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;

import com.evernote.eninkcontrol.PageException;
import com.evernote.eninkcontrol.gesture.InkStroke;
import com.evernote.eninkcontrol.model.DrawItem;
import com.evernote.eninkcontrol.model.InkElement;
import com.evernote.eninkcontrol.model.PathItem;
import com.evernote.eninkcontrol.model.PageContent;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.StrokeStyle;
import com.evernote.eninkcontrol.surface.zerolatency.LiveStrokesOverlayView;
import com.evernote.logging.tagged.TaggedLogger;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Renders the visible pages into per-page bitmap tiles and draws those tiles, plus the transformed
 * selection, onto the view canvas; drawing, resize and release share the instance lock.
 */
public class PageCanvasRenderer {
    
    private PageController host;
    private View hostView;
    
    boolean overlayEnabled = true;
    private LiveStrokesOverlayView overlay;
    
    private Paint strokePaint  = new Paint();
    private Paint fillPaint    = new Paint();
    private Paint bitmapPaint  = new Paint();
    
    /** Current visible PageSlots. */ 
    List<PageSlot> pageSlots = new ArrayList<PageSlot>();
    /** Scratch list used while reassigning the slots. */
    List<PageSlot> spareSlots = new ArrayList<PageSlot>();
    /* Current and new list of Pages to draw */
    List<PageHolder> currentPages = new ArrayList<PageHolder>();
    List<PageHolder> newPages     = new ArrayList<PageHolder>();
    
    ArrayList<DrawItem> pendingItems = new ArrayList<DrawItem>();
    
    /** Offset of the first visible page. */
    Point scrollOffset = new Point();
    /** Offset added for each subsequent visible page. */
    Point pageGap = new Point();
    /** Transformation of the current selection. */ 
    Matrix transformMatrix = new Matrix();
    
    private boolean fullRedraw = false;
    
	BitmapDrawable textureDrawable;

    private float strokeScale = 1;
    
	Thread renderThread = null;
	
	/** Number of texture tiles across the page width. */
	private int tileCount = 32;
	/** Number of texture tiles across the page width in PORTRAIT mode */
	private int tileCountPortrait = 32;
	/** Number of texture tiles across the page width in LANDSCAPE mode */
	private int tileCountLandscape = 42;
	
	/**
	 * Scratch buffer reused by PURectF.transform in renderPageSlot to avoid allocating per call;
	 * not safe to share across threads outside the lock.
	 */
	float[] tempPoints = new float[]{ 0, 0, 0, 0 };
	
	/** Area of the last tile update, the finished strokes are drawn into it. */
	private PURectF lastDirtyRect = new PURectF();
	
	public PageCanvasRenderer(PageController host, View view)
	{
		this.host = host;
		this.hostView = view;

        // init paint to draw strokes  
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStrokeWidth(2);
        strokePaint.setColor(Color.RED);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setStrokeWidth(1);
        fillPaint.setColor(Color.RED);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);
        
        Resources r = host.host.getContext().getResources();
        tileCountLandscape = r.getInteger(R.integer.paper_tile_count_in_raw_land);
        tileCountPortrait = r.getInteger(R.integer.paper_tile_count_in_raw_port);
        
        // load the paper texture for the background
        textureDrawable = (BitmapDrawable) r.getDrawable(R.drawable.graph_texture);
        textureDrawable.setAntiAlias(true);
        textureDrawable.setDither(true);
        textureDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        
	}

	/**
	 * Render the finished strokes of the slot's page into its tile.
	 */
	private void renderStrokesToSlot(PageSlot slot, PageLayout layout, PURectF dirtyRect) {
		// Only finished strokes on this slot's page are drawn; every matching stroke is gathered
		// into one path so the tile gets a single drawPath call.
		InkStroke strokes[] = host.editingController.getStrokes();
		if (strokes == null || strokes.length==0) 
			return;
		// create a clipped path
		Path strokePath = null;
		for (InkStroke stroke : strokes) {
			if (stroke.pageView != slot.page)
				continue;
			if (!stroke.finished)
				continue;
			if (strokePath == null) 
				strokePath = new Path();
			stroke.drawClipped(strokePath, dirtyRect, null, null);
		}
		// if path is empty, skip the rendering !
		if (strokePath == null || strokePath.isEmpty())
			return;
		Canvas cc = null;  
		TileBitmap tile = slot.tile;
		if (tile.bitmap != null) {
			cc = new Canvas(tile.bitmap);
			cc.setMatrix(tile.inverseMatrix);
		}
		// Without a bitmap there is nothing to draw into, so the collected path is dropped.
		if (cc == null) 
			return;
		
		// concat page transformation, then change the coordinates so (0, 0) is the top left of the page
		Matrix ctm = new Matrix(layout.pageToViewMatrix);
		ctm.postTranslate(-layout.pageRect.left, -layout.pageRect.top);
		cc.concat(ctm);
		
		// Color and width come from the first stroke in the array, so all strokes in this path are
		// drawn with that one style.
		StrokeStyle style = strokes[0].page;
		strokePaint.setColor(style.color);
		strokePaint.setStrokeWidth(host.getSelectionHandleSize(style) * strokeScale);
		cc.drawPath(strokePath, strokePaint);

	}

    /** Draw the content's items to the canvas, x and y are the offset of the page. */
	private boolean drawPageItems(Canvas canvas, PageLayout layout, PageContent keyFrame, Matrix affineMatrix, int x, int y) {
		// concat page transformation, the item transformation and the page offset
		Matrix ctm = new Matrix(layout.pageToViewMatrix);
		// The selection transform is applied in page space before the page-to-view mapping, and
		// the page offset is applied last, in view space.
		ctm.preConcat(affineMatrix);
		ctm.postTranslate(x, y);
		canvas.save();
		canvas.concat(ctm);
		
		// draw the items in reverse order
		List<DrawItem> items = keyFrame.items;
		// Items are walked from the last index to the first, so items earlier in the list are
		// painted over later ones.
		for (int i=items.size()-1; i>=0; i--) {
			DrawItem item = items.get(i);
			for (InkElement index : item.getElements()) {
				// Every element is cast to PathItem, so an element of any other type throws
				// ClassCastException here.
				PathItem pathItem = (PathItem) index;
				Path path = pathItem.getPath();
				drawPathItem(canvas, path, pathItem);
			}
		}
		canvas.restore();
		return true;
	}
	
	private void drawPathItem(Canvas canvas, Path path, PathItem item) {
		if (path == null || path.isEmpty())
			return;
		final float scale = strokeScale;
		// fill the stroke
		int fillColor = item.getFillColor();
		// A color value of 0 (fully transparent black) means no fill or no stroke, so that pass is
		// skipped.
		if (fillColor != 0) {
			fillPaint.setColor(fillColor);
			canvas.drawPath(path, fillPaint);
		}
		// stroke with an inverted outline
		int strokeColor = item.getStrokeColor();
		if (strokeColor != 0) {
			// XOR with 0xffffff inverts RGB and keeps alpha; the inverted stroke is drawn twice as
			// wide first so a halo shows around the real stroke. For 0xff000000 the halo is
			// 0xffffffff.
			strokePaint.setColor(strokeColor ^ 0xffffff);
			strokePaint.setStrokeWidth(item.getStrokeWidth() * scale * 2); 
			canvas.drawPath(path, strokePaint);
			strokePaint.setColor(strokeColor);
			strokePaint.setStrokeWidth(item.getStrokeWidth() * scale); 
			canvas.drawPath(path, strokePaint);
		}
	}

	/** Check whether we need to swap the current lists */
	private void swapPageLists() {
		// The equality check keeps slot assignment stable while the visible set is unchanged; the
		// lists are swapped rather than copied to avoid allocation.
		host.getVisiblePages(newPages, scrollOffset, pageGap);
		if (newPages.equals(currentPages)) {
			return;
		}
		List<PageHolder> keep = currentPages;
		currentPages = newPages;
		newPages = keep;
		// swap slots
		if (!currentPages.isEmpty()) {
			// drop the pages that have no slot
			while (currentPages.size() > pageSlots.size())
				currentPages.remove(currentPages.size()-1);
			// try to put item at same place
			spareSlots.clear();
			for (PageHolder key : currentPages) {
				// try to find a match in pageSlots
				PageSlot slot = null;
				for (PageSlot s : pageSlots) {
					if (key == s.page) {
						slot = s;
						break;
					}
				}
				if (slot != null) {
					// assigned once, remove and move to spareSlots
					pageSlots.remove(slot);
					spareSlots.add(slot);
				} else {
					// take the last free slot from pageSlots
					slot = pageSlots.remove(pageSlots.size() - 1);
					slot.page = key;
					slot.dirty = true;
					spareSlots.add(slot);
				}
			}
			// unassigned items to the end of spareSlots
			for (PageSlot slot : pageSlots) {
				slot.page = null;
				slot.dirty = true;
				spareSlots.add(slot);
			}
			// now swap spareSlots and pageSlots
			List<PageSlot> keepSlot = pageSlots;
			pageSlots = spareSlots;
			spareSlots = keepSlot;
			// spareSlots ends empty so the next swap starts from a clean scratch list.
			spareSlots.clear();
		}
	}
	
	/** Draw all pages and strokes to the canvas, for calling from onDraw(). */
	protected synchronized void drawPages(Canvas canvas) {		
		// apply the logic coordinate transformation
		if (host.settings.transformEnabled)
			canvas.concat(host.transform);
		
		// background
		canvas.drawARGB(255, 0xc0, 0xc0, 0xc0);
		
		// Safely draw all pages
		if (host == null || !host.isInitialized())
			return;
		
		swapPageLists();
		
		// current offset, for each new page add pageGap
		int x = scrollOffset.x;
		int y = scrollOffset.y;
		boolean withLiveStrokes = host.isInkInProgress() || (overlayEnabled && overlay != null);
		for (PageSlot slot : pageSlots) {
            if(!slot.isReady()) {
                continue;
            }
			
			// render the slot if necessary
			if (renderThread == null)
				renderPageSlot(slot, withLiveStrokes);
			
			// get the rect where the page is drawn to canvas
			PageLayout layout = host.layoutInfo;
			Rect dst = new Rect(layout.pageRectInView);
			dst.offset(x, -y);
			
			// draw the page tile
			TileBitmap tile = slot.tile;
			Paint paint = bitmapPaint;
			// We must avoid draw the null tile to canvas
			if (tile.bitmap != null) {
				canvas.save();
				canvas.concat(tile.matrix);
				// The y position is flipped against the view height, placing the tile in bottom-up
				// coordinates.
				canvas.drawBitmap(tile.bitmap, dst.left, layout.viewHeight - dst.top - dst.height(), paint); // place to bottom coords
				canvas.restore();
			}

			// draw transformed selected items on top
			if (host.getCurrentPage() == slot.page) {
				PageRenderState pageState = host.selection;
				if (pageState != null && pageState.hasSelection() ) {
					PageContent content = pageState.getContent();
					pageState.getTransformMatrix(transformMatrix);
					canvas.save();
					Rect clip = new Rect(layout.pageRect);
					// The clip is shifted by y only, so the selection clip follows vertical page
					// stacking.
					clip.offset(0, y);
					canvas.clipRect(clip);
					drawPageItems(canvas, layout, content, transformMatrix, x, y);
					canvas.restore();
				}
			}

			x += pageGap.x;
			y += pageGap.y;
		}
	}

	/**
	 * Collects the finished strokes of all ready slots into one path in overlay-view coordinates;
	 * the union of their bounds goes into dirtyRect and the last stroke's start time into the
	 * result.
	 */
	public PathResult collectPaths(RectF dirtyRect, Paint paint) {
		
		int x = scrollOffset.x;
		int y = scrollOffset.y;
		host.isInkInProgress();

		long startTime = 0;
		StrokeRenderer.PointMapping mapping = new StrokeRenderer.PointMapping();
		Path p = new Path();
		RectF bound = new PURectF();
		Path tempPath = new Path();
		PURectF tempBound = new PURectF();

		PageLayout layout = host.layoutInfo;
		for (PageSlot slot : pageSlots) {
			if (!slot.isReady()) 
				continue;
			InkStroke strokes[] = host.editingController.getStrokes();
			if (strokes == null || strokes.length==0) 
				continue;
			// create a clipped path
			boolean mappingWasUnset = mapping.isUnset();
			tempPath.reset();
			tempBound.setEmpty();
			for (InkStroke stroke : strokes) {
				if (stroke.pageView != slot.page)
					continue;
				if (!stroke.finished)
					continue;
				startTime = stroke.startTime;
				// Only the first stroke reached while the mapping is unset fills it; later strokes
				// pass null.
				stroke.drawClipped(tempPath, null, tempBound, mapping.isUnset() ? mapping : null);
			}
			// if path is empty, skip the rendering !
			if (!tempPath.isEmpty()) {
				// transform the path to fit the overlay view
				Matrix affineMatrix = new Matrix(layout.pageToViewMatrix);
				affineMatrix.postTranslate(x, y);
				if (host.settings.transformEnabled)
					affineMatrix.postConcat(host.transform);
				tempPath.transform(affineMatrix);
				// Bounds are clamped to the document size before mapping; if they fall outside, an
				// empty rect is used.
				if (!tempBound.intersect(0, 0, layout.docSize.x, layout.docSize.y))
					tempBound.setEmpty();
				else
					affineMatrix.mapRect(tempBound);
				if (mappingWasUnset && !mapping.isUnset())
					affineMatrix.mapPoints(mapping.points);
				StrokeStyle style = strokes[0].page;
				strokePaint.setColor(style.color);
				// mapRadius turns the page-space width into view space so the overlay line matches
				// the tile's line width under zoom.
				strokePaint.setStrokeWidth(affineMatrix.mapRadius(host.getSelectionHandleSize(style) * strokeScale));
				paint.set(strokePaint);
				
				p.addPath(tempPath);
				// An empty bound is replaced rather than unioned, so an initial empty rect does
				// not pull the union toward (0,0).
				if (bound.isEmpty()) bound.set(tempBound);
				else                 bound.union(tempBound);
			}

			x += pageGap.x;
			y += pageGap.y;
		}
		dirtyRect.set(bound);
		return new PathResult(p, startTime, mapping);
	}

	public static class PathResult {
		public Path path;
		public long strokeTime;
		public StrokeRenderer.PointMapping mapping;
		public PathResult(Path p, long t, StrokeRenderer.PointMapping m) {
			this.path = p;
			this.strokeTime = t;
			this.mapping = m;
		}
	}

	public boolean isBusy() {
		PageController controller = host;
		return controller != null && controller.editingController.isProcessing();
	}

	public synchronized void onSurfaceChanged(int i, int j)
	{
		try {
			if (host == null)
				return;
			// check if the page store have to be resized, to get page size.
			if (host.pageStore.updateSize(i, j)) {
				for (PageSlot slot : pageSlots)
					slot.release();
				pageSlots.clear();
				newPages.clear();
				spareSlots.clear();
				pendingItems.clear();
			}
			// reposition the current page content
			PointF pageSize = host.getPageSize();
			if (pageSize.x > pageSize.y) {
				tileCount = tileCountLandscape;
			} else {
				tileCount = tileCountPortrait;
			}
			host.applyLayoutChange(i, j);
			PageLayout layoutInfo = host.layoutInfo;
			layoutInfo.update(pageSize.x, pageSize.y, i, j, fullRedraw);
			// fullRedraw passed to the next layout update is whether this layout is landscape.
			fullRedraw = layoutInfo.landscape;
			hostView.post(new Runnable() {
				@Override
				public void run() {
					host.refreshPage(hostView);
				}
			});
			
			// calculate stroke scale
			strokeScale = 1;
			
            int size = host.pageLayout.getPageCount();
            if (size <= 0)
                size = 1;
			
			// re-initialize the bitmap pool and the pageSlots
			currentPages.clear();
			// The slot count follows the page count, at least one; existing slots are resized and
			// marked dirty, extra ones are released from the front.
			if (size >= pageSlots.size()) {
				for (PageSlot slot : pageSlots)
					slot.resize(layoutInfo.pageWidthPx, layoutInfo.pageHeightPx);
				while (pageSlots.size() < size)
					pageSlots.add(new PageSlot(layoutInfo.pageWidthPx, layoutInfo.pageHeightPx));
			} else {  
	 			// size < pageSlots.size() 
				while (pageSlots.size() > size) 
					pageSlots.remove(0).release();
				for (PageSlot slot : pageSlots)
					slot.resize(layoutInfo.pageWidthPx, layoutInfo.pageHeightPx);
			}
		} catch (Throwable e) {
			host.host.reportError(new PageException("PageCanvasRenderer:onSurfaceChanged failed", true, e));
		}
	}

	public synchronized void releaseResources()
	{
		Iterator<PageSlot> it;

		for (it = pageSlots.iterator(); it.hasNext();) {
			PageSlot slot = it.next();
			slot.release();
		}
		pageSlots.clear();
		currentPages.clear();
		newPages.clear();
		spareSlots.clear();
		pendingItems.clear();
		
		// The thread is read again under its own lock, so a concurrent clear is seen before
		// interrupting.
		Thread thread = renderThread;
		if (thread != null) {
			synchronized (thread) {
				thread = renderThread;
				renderThread = null;
				thread.interrupt();
			}
		}
		thread = renderThread;
		if (thread != null) {
			synchronized (thread) {
				thread = renderThread;
				renderThread = null;
				thread.interrupt();
			}
		}
	}
	
	/** 
	 * Render the pending page items into the slot's tile, then draw the finished strokes on top.
	 * @return false if the slot has no tile to render into. */
	public boolean renderPageSlot(PageSlot slot, boolean withLiveStrokes) {
		if (!slot.isReady())
			return false;
		
		PageLayout layoutInfo = host.layoutInfo;

		// A slot that is clean and has no pending rect keeps its tile; finished strokes are only
		// drawn onto it when no live stroke path is active.
		if (!slot.dirty && !(slot.page != null && slot.page.pendingRect != null)) {
			// the cached tile is still valid, only the strokes might need drawing
			if (!withLiveStrokes) {
				if (slot.tile.bitmap == null)
					return false;
				renderStrokesToSlot(slot, layoutInfo, null);
			}
			return true;
		}
		if (slot.tile.bitmap == null)
			return false;
		// A non-dirty slot redraws only its pending rect; a dirty slot is redrawn entirely.
		boolean onlyDirtyRect = !slot.dirty;
		RectF rect = lastDirtyRect;
		boolean rendered = false;
		synchronized (this) {
			if (slot.isReady()) {
				PURectF r = slot.page.takeDirtyRect(pendingItems);
				if (!onlyDirtyRect || r != null) {
					// An empty dirty rect is treated as null, which redraws the whole tile.
					if (r != null && r.isEmpty())
						r = null;
					
					Canvas cc = null;  
					TileBitmap itemTile = slot.tile;
					if (itemTile.bitmap != null) {
						cc = new Canvas(itemTile.bitmap);
						cc.setMatrix(itemTile.inverseMatrix);
					}
					if (cc != null) {
						Rect r2 = cc.getClipBounds();

						// concat page transformation, then change the coordinates so (0, 0) is the top left of the page
						Matrix affineMatrix = new Matrix(layoutInfo.pageToViewMatrix);
						affineMatrix.postTranslate(-layoutInfo.pageRect.left, -layoutInfo.pageRect.top);
						
						// set the clip rect for drawing, if r is null the whole tile is redrawn
						if (r != null) {
							rect.set(r);
							Rect r3 = new Rect();
							// The page-space rect is mapped to tile pixels, rounded, and
							// intersected with the canvas bounds before clipping.
							r.transform(affineMatrix, tempPoints);
							r.round(r3);
							r3.intersect(r2);
							cc.clipRect(r3);
						} else {
							rect.setEmpty();
						}

						// From API 26 a solid paper color is used; older versions tile the texture
						// bitmap.
						if (Build.VERSION.SDK_INT >= 26) {
							cc.drawColor(0xfff3ece2);
						} else {
							// scale the canvas to match bitmap size
							int bitmapSize = textureDrawable.getIntrinsicWidth();
							Matrix m = new Matrix();
							// Scale so tileCount copies of the texture span the tile width; e.g. a
							// 1024 px tile, 32 tiles and a 64 px texture give s = 0.5.
							float s = (float) r2.width() / tileCount / bitmapSize;
							m.setScale(s, s);
							int x1 = (int)(r2.left / s);
							int y1 = (int)(r2.top / s);
							int x2 = (int)(r2.right / s);
							int y2 = (int)(r2.bottom / s);
							// Bounds are grown by one unit on each side so rounding leaves no
							// uncovered edge.
							textureDrawable.setBounds(x1-1, y1-1, x2+1, y2+1);
							cc.save();
							cc.concat(m);
							textureDrawable.draw(cc);
							cc.restore();
						}
						
						// concat the transformation
						cc.concat(affineMatrix);
						
						// draw each pending item
						for (DrawItem item : pendingItems) {
							List<InkElement> colIts = item.getElements();
							for (InkElement index : colIts) {
								if (index == null) {
									TaggedLogger.verbose(String.format("=========== renderPageSurface: item==null"));
									continue;
								}
								PathItem pathItem = (PathItem) index;
								Path path = pathItem.getPath();
								if (path == null || path.isEmpty())
									continue;
								// fill
								int fillColor = pathItem.getFillColor();
								if (fillColor != 0) {
									fillPaint.setColor(fillColor);
									cc.drawPath(path, fillPaint);
								}
								// stroke
								int strokeColor = pathItem.getStrokeColor();
								if (strokeColor != 0) {
									strokePaint.setColor(strokeColor);
									strokePaint.setStrokeWidth(pathItem.getStrokeWidth() * strokeScale);
									cc.drawPath(path, strokePaint);
								}
							}
						}
						
						// Pending items are consumed once drawn; if there is no canvas they remain
						// for a later pass.
						pendingItems.clear();
						rendered = true;
					}
				}
			}
		}

		if (rendered)
			slot.dirty = false;
		
		// draw the strokes after the tile is updated
		renderStrokesToSlot(slot, layoutInfo, lastDirtyRect);
		return true;
	}

	void invalidateRegion(RectF rect) {
		Thread rt = renderThread;
		if (rt != null) {
			synchronized (rt) {
				// Wakes the render thread, which presumably waits on its own monitor.
				renderThread.notify();
			}
		} else if (overlayEnabled && overlay != null) {
			if (rect == null) {
				overlay.invalidateStrokes(rect);
				hostView.postInvalidate();
			} else
				overlay.invalidateStrokes(rect);
		} else {
			if (rect == null)
				hostView.postInvalidate();
			else
				hostView.postInvalidate((int)(rect.left-0.5f), (int)(rect.top-0.5f), (int)(rect.right+0.5f), (int)(rect.bottom+0.5f));
		}
	}


	public void setOverlayView(LiveStrokesOverlayView overlay) {
		this.overlay = overlay;
	}
	
	/** Switch the overlay mode, the change is applied with a delay. */
	public boolean toggleOverlay() {
		boolean enabled = overlayEnabled;
		boolean newEnabled = !enabled;
		if (overlay != null && enabled != newEnabled) {
			host.finishLiveStrokes();
			invalidateRegion(null);
			// The new mode takes effect only after the one-second delay; live strokes are finished
			// first so none are lost in the switch.
			overlay.postDelayed(new OverlayToggleTask(this, newEnabled), 1000L);
		}
		return newEnabled;
	}
	
	class PageSlot {
		PageHolder page;
		TileBitmap tile;
		boolean dirty;

		PageSlot(int width, int height) {
			resize(width, height);
		}
		
        public boolean isReady() {
			return page != null && tile != null;
		}
		
		/**
		 * Recycles the bitmap under the tile lock, so no render on that tile runs at the same
		 * time.
		 */
		public void release() {
			page = null;
			if (tile != null)
			synchronized (tile) {
				if (tile.bitmap != null) {
					tile.bitmap.recycle();
					tile.bitmap = null;
				}
			}
			tile = null;
		}
		
		public void resize(int i, int j) {
			if (tile == null)
				tile = new TileBitmap();
			// resize the bitmap if necessary
			synchronized (tile) {
				if (i > 0 && j > 0) {
					tile.matrix.setScale(1, 1);
					tile.matrix.invert(tile.inverseMatrix);
					if (i != tile.width || j != tile.height) {
						if (tile.bitmap != null) {
							tile.bitmap.recycle();
							tile.bitmap = null;
						}
						// Dividing by 1.0 and adding 0.5 rounds to the same integer size; RGB_565
						// has no alpha.
						Bitmap bitmap = Bitmap.createBitmap((int) ((float) i / 1.0f + 0.5f), (int) ((float) j / 1.0f + 0.5f), Bitmap.Config.RGB_565);
						if (null != bitmap) {
							tile.bitmap = bitmap;
							tile.width = i;
							tile.height = j;
							tile.bitmap.eraseColor(Color.rgb(255, 255, 192));
						}
					}
				}
			}
			// Any resize clears the page and marks the slot dirty, so it is reassigned and fully
			// redrawn.
			page = null;
			dirty = true;
		}
	}
}
