/*
 * Renders a document page in a GLSurfaceView by drawing the page's committed content into one of
 * two page surfaces, then drawing that surface to the view with live strokes, any animating
 * selection and points on top. stateA holds the page on screen. When the page key changes, the new
 * page is drawn into stateB and a 400 ms fade with a moving curl shadow runs, after which the two
 * surfaces are swapped. onSurfaceCreated must run first because it creates every sub-renderer, and
 * onSurfaceChanged sizes them and builds the matrices. Both reset lastPageKey, so the next frame
 * redraws the whole page without a transition, and page data is read while holding a lock on the
 * host's PageRenderState.
 */
package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.evernote.eninkcontrol.DocumentView;
import com.evernote.eninkcontrol.EInkGlHelper;
import com.evernote.eninkcontrol.model.DrawItem;
import com.evernote.eninkcontrol.model.InkElement;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PageContent;
import com.evernote.eninkcontrol.pageview.PageController;
import com.evernote.eninkcontrol.pageview.PageHolder;
import com.evernote.eninkcontrol.pageview.PageLayout;
import com.evernote.eninkcontrol.pageview.PageRenderState;
import com.evernote.eninkcontrol.pageview.PageSelection;
import com.evernote.logging.tagged.TaggedLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class PageGLRenderer implements GLSurfaceView.Renderer
{
	PageSurfaceRenderer stateA;
	PageSurfaceRenderer stateB;
	PageImageRenderer imageRenderer;
	TextureRenderer backgroundRenderer;
	PaperRenderer paperRenderer;
	CurlShadowRenderer curlShadowRenderer;
	PointRenderer pointRenderer;
	
	/**
	 * Set from the layout in onSurfaceChanged, and decides whether the matrices are rotated.
	 */
	boolean landscape = false;
	boolean transitioning = false;
	/**
	 * Length of the page transition in milliseconds.
	 */
	int transitionDuration = 400;
	/**
	 * True when the new page's layer is above the old one; it picks which surface fades.
	 */
	boolean forward = true;
	long transitionStartTime;
	/**
	 * Key and layer of the page last drawn in full; a null key means no page yet, so the next page
	 * is drawn without a transition.
	 */
	private String lastPageKey;
	private int lastLayer;
	/**
	 * Zero margins passed to transformWithMargin when mapping a dirty rect.
	 */
	float[] clipMargin = new float[] {0f, 0f, 0f, 0f};
	
	
	Rect scissorRect = new Rect();
	private int drawCount;

	/**
	 * Reused each frame, together with tempMatrixValues, for the selection transform.
	 */
	Matrix scaleMatrix = new Matrix();
	float tempMatrixValues[] = new float[9];
	
	private PageGLSurfaceView glView;
	private Context context;
	private DocumentView pageHost;
	
	Point scrollOffset = new Point();
	
	/**
	 * Filled by the host on every frame; here only its emptiness is checked.
	 */
	List<PageHolder> pages = new ArrayList<PageHolder>();

	/**
	 * sceneMatrix and projectionMatrix map page units, with sceneMatrix also taking the selection
	 * transform, and modelViewMatrix maps page pixels for drawing the page surfaces to the view.
	 */
	private float[] sceneMatrix = new float[16];
	private float[] projectionMatrix = new float[16];
	private float[] modelViewMatrix = new float[16];

	/**
	 * committedRenderer draws page items and selection content; liveStrokeRenderer draws the
	 * in-progress stroke snapshot.
	 */
	PairRenderer committedRenderer;
	PairRenderer liveStrokeRenderer;

	public PageGLRenderer(Context context, DocumentView host, PageGLSurfaceView view)
	{
		glView = view;
		this.context = context;
		pageHost = host;
	}
	
	@Override
	public void onDrawFrame(GL10 gl0)
	{
		if (pageHost == null) {
			return;
		}
		
		PageLayout layoutInfo = ((PageController)pageHost).getLayoutInfo();
		// A copy, so the scroll offset applied below does not move the layout's own rect.
		Rect rectInView = new Rect(layoutInfo.pageRectInView);
		
		final Rect pageViewBox = new Rect(0, 0, rectInView.width(), rectInView.height());
		
		// reset visible pages and scroll offset if needed
		
		((PageController)pageHost).getVisiblePages(pages, scrollOffset, null);
		
		// With no visible page the offset is zeroed, so the page sits at its layout position.
		if (pages.isEmpty()) {
			scrollOffset.x = 0;
			scrollOffset.y = 0;
		}
		
		// x moves with the scroll offset and y moves against it.
		rectInView.offset(scrollOffset.x, -scrollOffset.y);


		GLES20.glClearColor(0.25f, 0.25f, 0.25f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		
		if (transitioning) {
			final long now = System.nanoTime();
			final long elapsedMillis = (now-transitionStartTime) / 1000000;
			
			final float t = (float) (elapsedMillis) / transitionDuration;
			// Each animated frame asks for another one, so the transition keeps drawing until t
			// reaches 1.
			if (t < 1f) {
				// animating
				glView.requestRender();

				// 200 ms into the transition gives t = 0.5 and amt = 0.25, so the motion starts
				// slowly and speeds up.
				final float amt = t*t;
				
				boolean forward = this.forward;
				
				GLES20.glViewport(rectInView.left, rectInView.top, rectInView.width(), rectInView.height());
				

				float x = forward ? (1.0f-amt) : amt;
				// curlAngle - x is always 0.15, so the shadow keeps a fixed horizontal scale and
				// only its offset, x * shadowWidth, changes; a forward flip runs x from 1 to 0 and
				// a backward one from 0 to 1.
				float curlAngle = 0.15f + x;
				
				if (forward) {
					stateB.draw(rectInView, modelViewMatrix);
					
					// if flipping forward, fade out the top page.
					stateA.drawFaded(modelViewMatrix, 1f-amt);
				} else {
					stateA.draw(rectInView, modelViewMatrix);
					
					// if flipping backward, fade in the b page.
					stateB.drawFaded(modelViewMatrix, amt);
				}
				
				
				float currentMatrixB[] = new float[16];
				float[] currentMatrixShadow = new float[16];
				
				android.opengl.Matrix.setIdentityM(currentMatrixB, 0);
			
				
				android.opengl.Matrix.translateM(currentMatrixB, 0, x*curlShadowRenderer.shadowWidth, 0, 0);
				android.opengl.Matrix.scaleM(currentMatrixB, 0, curlAngle-x, 1, 1);
				
				android.opengl.Matrix.multiplyMM(currentMatrixShadow, 0, modelViewMatrix, 0, currentMatrixB, 0);
				
				curlShadowRenderer.draw(rectInView, currentMatrixShadow);
				drawCount++;
				
				pointRenderer.draw(layoutInfo, scrollOffset.x, -scrollOffset.y);
				
				return;
			}
			// When the time is up the surfaces swap, so the page drawn into stateB becomes stateA,
			// and the frame then carries on as a normal one.
			PageSurfaceRenderer t2 = stateB;
			stateB = stateA;
			stateA = t2;
			transitioning = false;
		}
		
		
		final long startTime = System.nanoTime();
		
	
		final PageRenderState pageSelection = ((PageController)pageHost).pageRenderer;
		
		PageSurfaceRenderer state;
		
		PageRenderState.StrokeSnapshot snapshot = null;
		
		PageSelection selection;
		
		synchronized (pageSelection)
		{
			// No page is selected yet, so nothing beyond the clear is drawn.
			if (pageSelection.holder == null) {
				return;
			}
			boolean pageChanged = !pageSelection.holder.model.getPageKey().equals(lastPageKey);

			// if there's an existing page and the new one changes, trigger transition
			
			if (lastPageKey != null && pageChanged) {
				// A key change starts a transition only when some page was drawn before; otherwise
				// the new page goes straight into stateA.
				state = stateB;
				// A surface that is not ready skips the frame and leaves lastPageKey unchanged, so
				// the change is seen again on the next frame.
				if (!state.isReady())
					return;
				// Moving from layer 2 to layer 3, for example, counts as forward.
				forward = pageSelection.holder.model.getLayer() > lastLayer;
				transitioning = true;
				transitionStartTime = System.nanoTime();
				drawCount = 0;
			} else {
				state = stateA;
			}
			
			if (!state.isReady())
				return;
			
			
			boolean needsCommitted = false;
			
			if (pageChanged) {
				needsCommitted = true;
				// Switching pages lets the image renderer drop the textures of the old page.
				imageRenderer.setPageKey(((PageController)pageHost).documentId, pageSelection.holder.model.getPageKey());
				
				
				// With checkDirty false, drawPage always returns true, so the full redraw always
				// records the new key and layer and clears the dirty state.
				if (drawPage(pageSelection.holder, layoutInfo, projectionMatrix, true, false, pageViewBox)) {
					lastPageKey  = pageSelection.holder.model.getPageKey();
					lastLayer = pageSelection.holder.model.getLayer();
					pageSelection.clearDirty();
				}
			}
			
			snapshot = pageSelection.getStrokeSnapshot(null);
			if (snapshot != null) {
				needsCommitted = true;
			}
			
			selection = ((PageController)pageHost).selection;
			if (selection.needsRedraw()) {
				needsCommitted = true;
			}
			
			// The dirty-rect pass runs after a page change, and also when no stroke snapshot or
			// selection redraw is pending; on an unchanged page with either of those pending,
			// committed content is not redrawn this frame.
			if (pageChanged || !needsCommitted) {
				drawPage(pageSelection.holder, layoutInfo, projectionMatrix, true, true, pageViewBox);
			}
		}
		
		if (snapshot != null) {
			TaggedLogger.verbose("============= renderLiveStrokes: ");
			// Live strokes are drawn outside the lock, from the snapshot taken inside it.
			liveStrokeRenderer.drawStrokes(snapshot, projectionMatrix, layoutInfo.pixelSize, pageViewBox);
		}
		
		// The surface that received the drawing is ended, but stateA is what reaches the screen,
		// so on the frame a transition starts the old page is still shown.
		state.endFrame();
		stateA.draw(rectInView, modelViewMatrix);

		if (transitioning) {
			// The clock restarts after this first frame, so the animation is timed from the next
			// frame on.
			transitionStartTime = System.nanoTime();
			pointRenderer.draw(layoutInfo, scrollOffset.x, -scrollOffset.y);

			glView.requestRender();
			return;
		}
		

		
		// Selection content is drawn straight to the view, with the selection transform applied
		// after the scene matrix.
		if (selection.isAnimating() || selection.hasPendingSwipe()) {
			
			PageContent content = selection.getContent();
			Matrix m = scaleMatrix;
			selection.applyTransform(m);
			
			m.mapRadius(1.0f);
			
			// Convert the android graphics matrix to an OpenGL matrix.
			float[] glMatrix = EInkGlHelper.toGlMatrix(scaleMatrix, tempMatrixValues);
			
			float[] currentMatrix = new float[16];
			android.opengl.Matrix.multiplyMM(currentMatrix, 0, sceneMatrix, 0, glMatrix, 0);

			// DRAW FROM BOTTOM UP.
			for (int i = content.items.size() - 1; i>= 0; i--) {
				DrawItem item = content.items.get(i);
				item.getElements();
				drawItems(item.getElements(), currentMatrix, layoutInfo.pixelSize, rectInView, true);
			}
		}
		
		// Points are drawn last, so they sit above everything else.
		pointRenderer.draw(layoutInfo, scrollOffset.x, -scrollOffset.y);
	}

	/**
	 * Draws the pending items of a page, clipped to its dirty rect when checkDirty is set.
	 * 
	 * @return false if checkDirty is set and the page has no dirty rect
	 */

	private boolean drawPage(PageHolder holder, PageLayout layout, float[] project, boolean drawPaper,  boolean checkDirty, 
			Rect pageViewBox)
	{
		// The holder receives pendingItems, and whatever the list then holds is drawn below and
		// cleared; with checkDirty false the returned rect is ignored and the whole page is
		// redrawn.
		PURectF damageRect = holder.takeDirtyRect(pendingItems);
		if (checkDirty) {
			if (damageRect == null) {
				return false;
			}
		} else {
			damageRect = null;
		}
		
		// If the rect is empty or transformWithMargin fails, no scissor is set and the whole page
		// is drawn.
		if (damageRect != null && !damageRect.isEmpty() && damageRect.transformWithMargin(layout.templateMatrix, clipMargin)) {
			damageRect.normalize();
			GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
			damageRect.roundOut(scissorRect);
			// GL's scissor origin is the bottom-left, so y is flipped: with pageHeightPx 1000 and
			// a rect from 100 to 300, the box starts at y 700 with height 200.
			GLES20.glScissor(scissorRect.left, layout.pageHeightPx-scissorRect.bottom, scissorRect.width(), scissorRect.height());
		} else {
			damageRect = null;
		}
		
		
		final long nano = System.nanoTime();
		
		// When a scissor box is set, the clear only touches that box and the rest of the page
		// surface keeps its content.
		GLES20.glClearColor(0.0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		
		if (drawPaper) {
			paperRenderer.draw(projectionMatrix);
		}

		for (DrawItem item : pendingItems) {
			item.getElements();
			drawItems(item.getElements(), project, layout.pixelSize, pageViewBox, false);
		}
		
		// Clearing the list means each pending item is drawn only once.
		pendingItems.clear();
		
		
		// The scissor test is only enabled when a damage rect was used.
		if (damageRect != null) {
			GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
		}
		return true;
	}
	
	/**
	 * Hands the elements to committedRenderer.drawModels with the iterator and the current
	 * element; it returns an element still to draw, or null, in which case the loop takes the next
	 * element from the iterator, and the loop ends once null comes back with the iterator empty.
	 */
	void drawItems(List<? extends InkElement> toDraw, float[] project, float charge, Rect pageViewBox, boolean isLiveStroke) {
		
		if (toDraw == null || toDraw.isEmpty()) {
			return;
		}
		Iterator<? extends InkElement> iter = toDraw.iterator();
		InkElement item = null;
		
		if (iter.hasNext()) {
			item = iter.next();
		}

		while (item != null) {
			
			item = committedRenderer.drawModels(iter, item, project, charge, pageViewBox, isLiveStroke);
			
			if (item == null) {
				if (iter.hasNext()) {
					item = iter.next();
				} else {
					item = null;
				}
			}
		}
	}

	ArrayList<DrawItem> pendingItems = new ArrayList<DrawItem>();

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		TaggedLogger.verbose("==========onSurfaceChanged=======");
		if (pageHost == null) {
			return;
		}
		
		PointF pageSize = ((PageController)pageHost).getPageSize();
		// A first guess for landscape; the layout's own decision replaces it after updateLayout.
		landscape = ((PageController)pageHost).isSystemTouchEnabled();
		
		PageLayout layout = ((PageController)pageHost).getLayoutInfo();
		layout.updateLayout(pageSize.x, pageSize.y, width, height, landscape);
		landscape = layout.landscape;
		
		// refreshPage is posted to the view's UI-thread queue rather than called on the GL thread.
		glView.post(new Runnable() {
			@Override
			public void run() {
				((PageController)pageHost).refreshPage(glView);
			}
		});
				
		// Each page-sized renderer is resized to the new pixel size of the page.
		backgroundRenderer.setSize(layout.pageWidthPx, layout.pageHeightPx);
		stateA.resize(layout.pageWidthPx, layout.pageHeightPx);
		stateB.resize(layout.pageWidthPx, layout.pageHeightPx);
		
		paperRenderer.setup(context, (int)pageSize.x, (int)pageSize.y, layout.templateRes);
		
		curlShadowRenderer.resize(layout.pageWidthPx, layout.pageHeightPx);
		
		pointRenderer.init(context, layout);
		
		int w = layout.pageWidthPx;
		int h = layout.pageHeightPx;
		
		// Page units with the origin at the bottom-left, used for drawing content into a page
		// surface.
		android.opengl.Matrix.orthoM(projectionMatrix, 0, 0, pageSize.x, 0, pageSize.y, -1.0f, 1.0f);
		
		float[] modelView;
		float[] tempMx = new float[16];
		float[] temp = new float[16];
		if (!landscape) {
			modelView = modelViewMatrix;
			// build model view for portrait
			android.opengl.Matrix.orthoM(modelViewMatrix, 0, 0, w, 0, h, -1.0f, 1.0f);
			android.opengl.Matrix.orthoM(sceneMatrix, 0, 0, pageSize.x, 0, pageSize.y, -1.0f, 1.0f);
		} else {
			modelView = modelViewMatrix;
			// build model view for landscape
			
			android.opengl.Matrix.setIdentityM(tempMx, 0);
			// For landscape, translate by the page pixel height, rotate 90 degrees about z, then
			// project with width and height swapped to turn the page onto its side; the scene
			// matrix gets the same steps in page units.
			android.opengl.Matrix.translateM(tempMx, 0, h, 0, 0);
			android.opengl.Matrix.rotateM(tempMx, 0, 90f, 0, 0, 1);
			
			android.opengl.Matrix.orthoM(temp, 0, 0, h, 0, w, -1.0f, 1.0f);
			android.opengl.Matrix.multiplyMM(modelView, 0, temp, 0, tempMx, 0);
			
			android.opengl.Matrix.setIdentityM(tempMx, 0);
			android.opengl.Matrix.translateM(tempMx, 0, pageSize.y, 0, 0);
			android.opengl.Matrix.rotateM(tempMx, 0, 90f, 0, 0, 1);
			
			android.opengl.Matrix.orthoM(temp, 0, 0, pageSize.y, 0, pageSize.x, -1.0f, 1.0f);
			android.opengl.Matrix.multiplyMM(sceneMatrix, 0, temp, 0, tempMx, 0);
			
		}
		
		// Forces the next frame to redraw the page in full without starting a transition.
		lastPageKey = null;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// Runs when the GL surface is created, so every renderer is rebuilt here; both page
		// surfaces share one background renderer.
		liveStrokeRenderer = new PairRenderer(context);
		committedRenderer = new PairRenderer(context);
		imageRenderer = new PageImageRenderer(context, pageHost);
		
		backgroundRenderer = new TextureRenderer(context);

		stateA = new PageSurfaceRenderer(context, backgroundRenderer);
		stateB = new PageSurfaceRenderer(context, backgroundRenderer);

		paperRenderer = new PaperRenderer();
		curlShadowRenderer = new CurlShadowRenderer();
		pointRenderer = new PointRenderer();

		lastPageKey  = null;
	}



}
