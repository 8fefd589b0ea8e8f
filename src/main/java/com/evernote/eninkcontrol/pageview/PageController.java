/*
 * Drives an ink page view by routing touch and key input to the writing dispatcher, the gesture
 * manager, the selection state or a zoom and pan gesture tracker, and by keeping the scroll
 * position and the zoom matrix. Scroll changes go through setPageScrollPos2, which recomputes the
 * visible pages and tells the host. Zoom changes go through transform and inverseTransform, which
 * are always set together because getPageMatrix and touch mapping read only the inverse. The three
 * nested animations store themselves in the shared animation field, and onTouchEvent and
 * isInkInProgress treat a non-null value as busy. Page model edits run between page.lock and
 * page.unlock, with beginEdit before and commit after the change.
 */
package com.evernote.eninkcontrol.pageview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.evernote.eninkcontrol.DocumentView;
import com.evernote.eninkcontrol.ENInkControlCallback;
import com.evernote.eninkcontrol.ENInkPageHost;
import com.evernote.eninkcontrol.animation.ControllerAnimation;
import com.evernote.eninkcontrol.bar.ENInkToolBar;
import com.evernote.eninkcontrol.config.AppConfig;
import com.evernote.eninkcontrol.gesture.GestureManager;
import com.evernote.eninkcontrol.input.InkSettings;
import com.evernote.eninkcontrol.model.ChangeRecord;
import com.evernote.eninkcontrol.model.InkElement;
import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.PageModel;
import com.evernote.eninkcontrol.model.PageUpdate;
import com.evernote.eninkcontrol.model.PathItem;
import com.evernote.eninkcontrol.model.StrokeStyle;
import com.evernote.eninkcontrol.model.UndoItem;
import com.evernote.eninkcontrol.model.UndoManager;
import com.evernote.eninkcontrol.cache.NotebookInfo2;
import com.evernote.eninkcontrol.cache.NotebookManager;
import com.evernote.eninkcontrol.cache.PenKitUtils;
import com.evernote.eninkcontrol.stroke.TouchDispatcher;
import com.evernote.eninkcontrol.stroke.gesture.GestureTracker;
import com.evernote.eninkcontrol.stroke.gesture.TransformEvent;
import com.evernote.eninkcontrol.surface.zerolatency.LiveStrokesOverlayView;
import com.evernote.eninkcontrol.surface.zerolatency.SharedBufferMode;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import java.util.HashSet;
import java.util.List;

import outline.base.app.util.Outline;

/**
 * Ties a host, a page view and a render surface together, and listens to the notebook manager so
 * that the page layout follows notebook changes through onNotebookChanged.
 */
public abstract class PageController implements DocumentView , NotebookManager.Listener {
    public ENInkPageHost host;
    // 1 = editing, 2 = displaying, 3 = selection editing
    int mode = 1;
    public PageTouchHandler modeHandler;
    /**
     * The running scroll or inertia animation, or null. Each animation's constructor stores itself
     * here and clears it when it finishes.
     */
    ControllerAnimation animation = null;
    /**
     * Holds the page list together with offset and pageStep. getPageMatrix places page n at offset
     * + pageStep * n.
     */
    public ViewPageManager pageLayout;
    /**
     * Receives the current StrokeStyle through setStyle and owns the viewport that zoomAt and
     * setViewPoint move.
     */
    public PageSelection pageRenderer;
    /**
     * Holds the current selection and its tracking. Most mode, undo and touch paths clear or query
     * it.
     */
    public PageRenderState selection;
    // 1 = vertical, 2 = horizontal
    int orientation = 2;
    /**
     * Supplies pageRect, contentRect, viewHeight and viewMatrix, which every scroll limit and
     * coordinate mapping here reads.
     */
    protected PageLayout layoutInfo;
    NotebookManager pageStore;

    private boolean initialized = false;

    public int displayMode = 0;

    public int maxScrollY = 0;
    /**
     * In vertical layout these offsets are zero or negative once content has moved. scrollByRatio
     * stores -(ratio * height), and scrollPageUp and scrollPageDown treat -scrollY as the distance
     * travelled.
     */
    public int scrollX = 0;
    public int scrollY = 0;
    /**
     * Holds the ratio that scrollByRatio saved while the page height was still zero. refreshPage
     * and applyLayoutChange apply it again once the layout has a size.
     */
    public float pendingScroll = 0;

    /**
     * Id of the active notebook. getPageSize, getScale and pageLayout.load all look the notebook
     * up by this id.
     */
    public long layoutKey;
    /**
     * Base handle sizes indexed by pen width index 0, 1, 2 and then any other value.
     * getSelectionHandleSize multiplies them by getScale.
     */
    public float[] selectionHandleSizes = new float[] { 7, 10, 14, 10};
    /**
     * The scratch arrays below are shared by several methods, so a value left in one is only good
     * until the next mapping call overwrites it.
     */
    protected float[] tempPoints = new float[9];
    protected float[] tempRect = new float[4];
    protected float[] matrixValues = new float[9];
    protected int[] locationOnScreen = new int[2];
    public Context context;
    /**
     * isScrollingEnabled requires this flag as well as orientation 1 or 2.
     */
    boolean scrollEnabled = true;

    Matrix tempMatrix = new Matrix();
    Matrix auxMatrix = new Matrix();

    /**
     * Scrolls the host by a relative amount spread over the animation time, passing the host only
     * the change since the previous frame.
     */
    class ScrollStepAnimation extends ControllerAnimation {
        boolean reverse;
        private int lastX;
        private int lastY;
        private int targetX;
        private int targetY;
        Runnable onFinished;
        boolean stopAtEdge;

        /**
         * The constructor starts the animation on the surface view and stores it in the shared
         * field, so creating an instance is enough to run it.
         */
        public ScrollStepAnimation(int dx, int dy, boolean _reverse, long timeMs, boolean _stop_at_edge, Runnable _on_finished) {
            super(Animation.RELATIVE_TO_SELF, timeMs);
            reverse = _reverse;
            targetX = dx;
            targetY = dy;
            animation = this;
            onFinished = _on_finished;
            stopAtEdge = _stop_at_edge;
            ((View)surface).startAnimation(this);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Gives the progress along the whole distance. With targetY 300 and interpolatedTime
            // 0.5 this is 150, and only the difference from lastY goes to the host.
            int x = (int) (targetX * interpolatedTime);
            int y = (int) (targetY * interpolatedTime);
            if (x != lastX || y != lastY) {
                int dy = y-lastY;
                // A result of zero means the host could scroll no further. A negative result with
                // stopAtEdge set pulls the page scroll by twice that amount.
                int ret = host.scrollInkControlBy(dy, reverse);
                if (ret == 0) {
                    cancel();// nothing left to scroll, abort the animation
                    animation = null;
                    if(onFinished != null) {
                        // The callback is cleared before it is posted, so the completion branch
                        // below cannot run it a second time.
                        Runnable tmp = onFinished;
                        onFinished = null;
                        pageView.postDelayed(tmp, 10);
                    }
                } else if (stopAtEdge && ret < 0) {
                    // Twice the negative result is added to scrollY without host limit checks, and
                    // then the whole page is redrawn.
                    setPageScrollPos2(scrollX, scrollY + ret * 2, false);
                    renderEntirePage2();
                }
                lastX = x;
                lastY = y;
            }

            // The last frame ends the animation. onFinished is already null here if the host
            // stopped scrolling earlier.
            if (interpolatedTime >= 1.f) {
                animation = null;
                if(onFinished != null) {
                    Runnable tmp = onFinished;
                    onFinished = null;
                    pageView.postDelayed(tmp, 10);
                }
            }
        }
    }

    /**
     * Moves the page scroll in a straight line between two absolute positions, redrawing on each
     * frame whose rounded position differs from the current one.
     */
    class ScrollPositionAnimation extends ControllerAnimation {
        private int startX;
        private int startY;
        private int endX;
        private int endY;
        private Runnable onFinished;

        public ScrollPositionAnimation(int fromX, int fromY, int toX, int toY, long timeMs, Runnable _on_finished) {
            super(Animation.RELATIVE_TO_SELF, timeMs);
            startX = fromX;
            startY = fromY;
            endX = toX;
            endY = toY;
            animation = this;
            onFinished = _on_finished;
            TaggedLogger.verbose(String.format("=========== ScrollPositionAnimation: init constructor {%d,%d}=>{%d,%d}", fromX, fromY, toX, toY));
            ((View)surface).startAnimation(this);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // With startY 0, endY -1200 and interpolatedTime 0.25, y comes out as -300.
            int x = (int) (startX + (endX - startX) * interpolatedTime);
            int y = (int) (startY + (endY - startY) * interpolatedTime);
            // A frame with an unchanged rounded position is skipped unless forced rendering is on.
            if (x != scrollX || y != scrollY || PenKitUtils.isForceRender()) {
                TaggedLogger.verbose(String.format("=========== ScrollPositionAnimation: applyTransformation to {%d,%d} interpolatedTime = %f", x, y, interpolatedTime));
                // scrollPageTo checks the host's limits, so a frame the host refuses leaves the
                // position unchanged but is still redrawn.
                scrollPageTo(x, y);
                renderEntirePage2();
            }

            if (interpolatedTime >= 1.f) {
                animation = null;
                if(onFinished != null) {
                    TaggedLogger.verbose(String.format("=========== ScrollPositionAnimation: onFinishAnimation "));
                    Runnable tmp = onFinished;
                    onFinished = null;
                    pageView.postDelayed(tmp, 10);
                }
            }
        }
    }

    /**
     * Carries a finished zoom, pan or scroll gesture on after the finger lifts by feeding a
     * decaying TransformEvent through applyTransformAnimation on each frame.
     */
    class ZoomPanInertiaAnimation extends ControllerAnimation {
        float lastTime = 0f;
        private TransformEvent event;
        private int transMode;
        private Runnable onEnd;
        Matrix matrix;
        private float startX;
        private float endX;
        private float startY;
        private float endY;

        public ZoomPanInertiaAnimation(TransformEvent event, Matrix matrix, long iduration, Runnable _on_end) {
            super(Animation.RELATIVE_TO_SELF, iduration);
            this.event = event;
            animation = this;
            transMode = event.mode;
            onEnd = _on_end;
            this.matrix = matrix;
            TaggedLogger.verbose(String.format("=========== ZoomPanInertiaAnimation: init _trans_mode=%d", transMode));
            // startX holds the scale for zoom, and a speed in units per second for pan and scroll.
            // Each mode decays toward endX and endY, which are 1 for scale and 0 for speed.
            switch(transMode) {
                case 2: // zooming
                    setInterpolator(new DecelerateInterpolator());
                    startX = event.scale;
                    TaggedLogger.verbose(String.format("=========== ZoomPanInertiaAnimation: _startX=%f", startX));
                    endX = 1.f;
                    break;
                case 3: // panning
                    setInterpolator(new LinearInterpolator());
                    // With translateDelta.x at 30 over a duration of 100, startX becomes 300.
                    startX = event.translateDelta.x * 1000.f / event.duration;
                    startY = event.translateDelta.y * 1000.f / event.duration;
                    endX = 0;
                    endY = 0;
                    break;
                case 6: // scrolling
                    startX = event.scroll * 1000.f / event.duration;
                    endX = 0;
                    break;
            }

            ((View)surface).startAnimation(this);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // This frame's value of the decaying quantity, taken from both ends and the animation
            // progress.
            float xoffs = Outline.interpolate(endX, startX, interpolatedTime, startX);
            float yoffs = Outline.interpolate(endY, startY, interpolatedTime, startY);
            boolean adjust = true;
            switch(transMode) {
                case 2:
                    event.scale = xoffs;
                    break;
                case 3:
                    // The speed times the progress since the last frame gives this frame's pan
                    // step. With xoffs 300 and a 0.1 step in interpolatedTime, translateDelta.x
                    // becomes 30.
                    event.translateDelta.x = xoffs * (interpolatedTime - lastTime);
                    event.translateDelta.y = yoffs * (interpolatedTime - lastTime);
                    break;
                case 6:
                    event.scroll = xoffs;
                    break;
                // Any other mode leaves the event untouched and skips applying it.
                default:
                    adjust = false;
            }
            if (adjust) {
                // Passing apply false uses the strict scale range of 1 to maxZoom, rather than the
                // 5% overshoot that is allowed while fingers are down.
                applyTransformAnimation(event, false);
            }
            // Remembering the progress lets the next pan frame use only the time elapsed since
            // this one.
            lastTime = interpolatedTime;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The parameter named animation hides the outer field, so the field is reached through
            // PageController.this.
            PageController.this.animation = null;
            TaggedLogger.verbose(String.format("=========== onAnimationEnd: _lastInterpolatedTime=%f", lastInterpolatedTime));

            // The end callback runs only when the animation reached its last frame. An animation
            // that ends before lastInterpolatedTime reaches 1 finishes without it.
            if (lastInterpolatedTime >= 1.f) {
                if (onEnd != null) {
                    Runnable tmp = onEnd;
                    onEnd = null;
                    pageView.postDelayed(tmp, 10);
                }
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    PageView pageView;
    PageSurface surface;

    public StrokeStyle getViewState() {
        return viewState;
    }

    /**
     * Goes through the host's scroll limit check, unlike callers that pass evalLimits false.
     */
    public boolean scrollPageTo(int x, int y) {
        return setPageScrollPos2(x, y, true);
    }

    public int getMode() {
        return mode;
    }

    /**
     * Returns true only when the requested position differs from the old one. With evalLimits set,
     * the host is given the old and new positions negated, with the range 0 to -getMaxScrollY(),
     * and a refusal leaves everything unchanged. Only the axis that matches the orientation is
     * stored, although a difference on the other axis still counts in the return value.
     */
    public boolean setPageScrollPos2(int x, int y, boolean evalLimits) {
        layoutInfo.pageRect.height();
        this.pageStore.getPageCount();
        int scrollXOld = scrollX;
        int scrollYOld = scrollY;

        if(evalLimits) {
            if (!host.canScroll(-scrollXOld, -scrollYOld, -x, -y, 0, -getMaxScrollY())) {
                return false;
            }
        }
        if(x != scrollX || y != scrollY) {
            if (isVerticalLayout()) {
                scrollY = y;
            }
            if (isHorizontalLayout()) {
                scrollX = x;
            }
            // The visible pages are recomputed before the host is told, so the host's scroll
            // listener sees the new page set.
            pageLayout.updateVisiblePages();
            host.onScrollChanged();
            TaggedLogger.verbose(String.format("============= setPageScrollPos(): {%d.%d}", scrollX, scrollY));
            return x != scrollXOld || y != scrollYOld;
        } else {
            return false;
        }
    }

    public PUSizeF getPageSize() {
        // findNotebook must find layoutKey, because its width and height are read without a null
        // check.
        NotebookInfo2 nbk = pageStore.findNotebook(layoutKey);
        return new PUSizeF(nbk.getWidth(), nbk.getHeight());
    }

    public boolean isHorizontalLayout() {
        return orientation == 2;
    }

    public boolean isVerticalLayout() {
        return orientation == 1;
    }

    // Scrolls the ink control by the given number of pages.
    public boolean scrollByPages(int pagenum, boolean reverse) {
        if (isEditing()) {
            finishEditing();
        }
        if (pagenum == 0) {
            return false;
        }
        // The first page is moved at once as a single step in the sign of pagenum. A zero result
        // means the host could not scroll, and nothing more is tried.
        int scrolled = host.scrollInkControlBy(pagenum > 0 ? 1 : -1, reverse);
        if (scrolled == 0) {
            return false;
        }
        int remaining = Math.abs(pagenum) - 1;
        if (remaining == 0) {
            return true;
        }
        int rest = pagenum > 0 ? remaining : -remaining;

        int scrollTime = 500;
        int displayHeight = layoutInfo.viewHeight;
        // The time is 500 ms times the remaining page count divided by viewHeight. With 4 pages
        // and a 1000 px view, 500 * 3 / 1000 = 1, which is under 20, so the other 3 pages are
        // applied directly.
        int time = scrollTime * remaining / displayHeight;
        if (time < 20) {
            host.scrollInkControlBy(rest, reverse);
            return true;
        }
        // Otherwise the rest is animated with stopAtEdge off and no callback.
        new ScrollStepAnimation(0, rest, reverse, time, false, null);
        return true;
    }

    public float getScale() {
        // Notebook width divided by 2000, so a notebook 1000 wide gives 0.5.
        // getSelectionHandleSize uses it to scale the handle sizes.
        NotebookInfo2 nbi = pageStore.findNotebook(layoutKey);
        float wid = nbi.getWidth();
        wid /= 2000;
        return wid;
    }

    public void setViewPoint(float x, float y, boolean from_touch) {
        // Touch coordinates are first mapped into page space through the page matrix with no
        // particular page. The call does nothing when there is no layout info.
        if (from_touch) {
            tempPoints[0] = x;
            tempPoints[1] = y;
            if (!mapPointsToPage(null, tempPoints)) {
                return;
            }
            x = tempPoints[0];
            y = tempPoints[1];
        }
        pageRenderer.viewport.zoomTo(x, y, 0.0);
    }

    public InkSettings inkSettings = new InkSettings();

    /**
     * Settings and viewState are set before initPageHelpers, because that method hands viewState
     * to the renderer.
     */
    PageController(ENInkPageHost _host, PageView _pageView, PageSurface _surface, PageLayout _layout) {

        host = _host;

        settings = AppConfig.getInstance(host.getContext());

        viewState = new StrokeStyle(settings.colorIndex, settings.penWidthIndex);

        context = _pageView.getContext();

        orientation = settings.orientation;
        pageView = _pageView;
        surface = _surface;

        layoutInfo = _layout;
        _pageView.setController(this);
        _surface.setController(this);
        // Without live strokes on the host, shared buffer mode is switched off through its static
        // method.
        if (!host.isLiveStrokesEnabled()) {
            SharedBufferMode.disable();
        }

        // With zoom allowed, the zoom starts as an identity transform with its identity inverse.
        if (settings.zoomEnabled) {
            transform.reset();
            transform.invert(inverseTransform);
        }

        Resources r = context.getResources();

        strokeWidthSteady = r.getDimension(R.dimen.ink_selection_line_width_steady);
        strokeWidthDrag = r.getDimension(R.dimen.ink_selection_line_width_in_drag);
        dashSize = r.getDimension(R.dimen.ink_selection_dash_size);

        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(4);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.GRAY);
        textPaint.setTextSize(14);
        textPaint.setColor(Color.RED);
        textPaint.setAntiAlias(true);
        editingController = new GestureManager(this);
        writingController = new TouchDispatcher(this);

        initPageHelpers();

        isSystemTouchEnabled();
        initialized = true;
    }

    /**
     * Does nothing while input cannot start. Leaving mode 2 or 3 flushes writing, and leaving mode
     * 1 commits edits. Going from 2 to 3 with a selection keeps mode 2 and starts selection
     * editing. Any other change stores the new mode and clears the selection unless the new mode
     * is 2. Asking for the current mode again clears the page content in mode 3, or the selection
     * in mode 2.
     */
    public void setMode(int mode) {
        if(!tryBeginInput()) {
            return;
        }
        int oldMode = this.mode;
        if (oldMode != mode) {
            if(oldMode == 3 || oldMode == 2) {
                writingController.flush();
            }
            if (this.mode == 1) {
                editingController.commit();
            }
            if (this.mode == 2 && mode == 3 && isSelecting()) {
                selection.beginEditing();
                renderEntirePage2();
            } else {
                this.mode = mode;
                if (mode != 2) {
                    selection.clear();
                }
            }
            resetInteraction();
            modeHandler.update();
        } else if (oldMode == 3) {
            PageHolder page = getCurrentPage();
            if (page != null) {
                page.lock();
                // The page stays locked for the whole edit, and beginEdit, clear and commit run in
                // that order. The finally block releases the lock even if one of them throws.
                try {
                    page.model.beginEdit();
                    page.model.clear();
                    page.setChangeTime(0L);
                    page.commit();
                    renderEntirePage2();
                } finally {
                    page.unlock();
                }
            }
        } else if (oldMode == 2) {
            selection.clear();
        }
    }

    /**
     * Maps the points in place with getPageMatrix. It returns false and leaves them untouched when
     * there is no layout info.
     */
    public boolean mapPointsToPage(PageHolder page, float[] points) {
        Matrix m = getPageMatrix(page);
        if(m != null ) {
            m.mapPoints(points);
            return true;
        }
        return false;
    }

    /**
     * Builds the page manager and loads the active notebook into it, then builds the renderer, the
     * selection state and the touch handler. reloadPages and notebook change 5 run it again,
     * replacing every one of these helpers.
     */
    private void initPageHelpers() {
        pageLayout = new ViewPageManager(this);
        pageStore = host.getNotebookManager();
        layoutKey = pageStore.getActiveNotebookId();
        pageLayout.load(layoutKey);
        pageRenderer = new PageSelection(this, viewState);

        selection = new PageRenderState(this);
        modeHandler = new PageTouchHandler(this);
    }

    /**
     * Pans the zoom matrix by view pixels. adjustZoomedLayout then pulls the matrix back inside
     * the view edges and redraws.
     */
    private void translateView(int dx, int dy) {
        if(isEditing()) {
            finishEditing();
        }
        transform.postTranslate(dx, dy);
        transform.invert(inverseTransform);
        adjustZoomedLayout(false, true);
    }

    /**
     * With animate set, the tracker is posted to PageTransformRunnable as the transform event,
     * which either settles it or starts an inertia animation. Otherwise it is applied at once with
     * the live-gesture limits. A surface render is requested in both cases.
     */
    private void applyMatrix(Matrix matrix, boolean animate) {
        if(animate) {
            pageView.post(new PageTransformRunnable(this, gestureDetector, matrix, true));
        } else {
            applyTransformAnimation(gestureDetector, true);
        }
        invalidateRegion(null);
    }

    /**
     * Scales by scaleInc about the centre of the host view by moving the centre to the origin,
     * scaling and moving it back. A factor of 0.9 from scale 1 gives 0.9, which is under 1.01, so
     * adjustZoomedLayout resets it to identity.
     */
    private void zoomAroundCenter(float scaleInc) {
        if(isEditing()) {
            finishEditing();
        }
        float w = ((View)host).getWidth();
        float h = ((View)host).getHeight();
        transform.postTranslate(-w/2, -h/2);
        transform.postScale(scaleInc, scaleInc);
        transform.postTranslate(w/2, h/2);
        transform.invert(inverseTransform);
        adjustZoomedLayout(false, true);
    }

    /**
     * In mode 1, input is refused when handleRelease(false) returns true; otherwise the edit is
     * committed and input is allowed. In other modes, input is allowed only when the writing
     * dispatcher is not busy.
     */
    private boolean tryBeginInput() {
        if(isEditing()) {
            if(editingController.handleRelease(false)) {
                return false;
            }
            finishEditing();
            return true;
        }
        return !writingController.isBusy();
    }

    /**
     * Acts only when live strokes are on and the surface is a PageCanvasRenderView, and returns
     * whether it toggled. Toast.getView can return null, so the result is checked before it is
     * brought to the front.
     */
    private boolean toggleLiveStrokesToast() {
        if(host.isLiveStrokesEnabled()) {
            if(surface instanceof PageCanvasRenderView) {
                PageCanvasRenderView view = (PageCanvasRenderView)surface;
                boolean drawOnSurface = view.toggleSurfaceRendering();
                Toast toast = Toast.makeText(pageView.getContext(), drawOnSurface ? "Live Strokes rendering on surface" : "Live Strokes rendering at onDraw()",  Toast.LENGTH_SHORT);
                toast.show();
                View vt = toast.getView();
                if(vt!=null) {
                    vt.bringToFront();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * After toggling, the session ends through exitWithReason. The method returns true whenever
     * live strokes are on and the canvas surface is present, including when the device lacks
     * support and only a toast is shown.
     */
    private boolean toggleSharedBufferMode() {
        if(host.isLiveStrokesEnabled() && surface instanceof PageCanvasRenderView) {
            if (SharedBufferMode.isSupported(context)) {
                PageCanvasRenderView view = (PageCanvasRenderView)surface;
                boolean drawLiveStrokes =  view.toggleSharedBufferMode();
                Toast toast = Toast.makeText(pageView.getContext(), (drawLiveStrokes ? "SharedBufferMode is ON " : "SharedBufferMode is OFF") + "\n Please reenter handriting to make it effective", Toast.LENGTH_SHORT);
                toast.show();
                View vt = toast.getView();
                if(vt != null) {
                    vt.bringToFront();
                }

                exitWithReason(ENInkControlCallback.SaveReason.ReasonTest);
            } else {
                Toast.makeText(pageView.getContext(), "SharedBufferMode is not supported by device", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }

    /**
     * Unlike setViewPoint, this passes the requested scale to the viewport and requests a surface
     * render.
     */
    public void zoomAt(float x, float y, double scale, boolean from_touch) {
        if (from_touch) {
            tempPoints[0] = x;
            tempPoints[1] = y;
            if (!mapPointsToPage(null, tempPoints)) {
                return;
            }
            x = tempPoints[0];
            y = tempPoints[1];
        }

        pageRenderer.viewport.zoomTo(x, y, scale);
        requestSurfaceRender();
    }

    /**
     * Resets the zoom, applies any pending scroll ratio, and only recomputes the visible pages
     * when that scroll does not move anything.
     */
    public void refreshPage(View surface) {
        if (pageView != null) {
            pageView.refreshLayout();
            pageView.postInvalidate();
        }
        adjustZoomedLayout(true, false);
        if (!scrollByRatio(pendingScroll)) {
            pageLayout.updateVisiblePages();
        }
        (this.surface).requestRender();
    }

    public boolean isSelectionEditing() {
        return mode == 3;
    }

    public boolean canEditAt(boolean ignore_handles) {
        return editingController.handleRelease(ignore_handles);
    }

    public boolean isSelecting() {
        return selection.hasSelection();
    }

    public boolean isSystemTouchEnabled() {
        return host.isSystemTouchEnabled();
    }

    public AppConfig settings;

    /**
     * Adds a path to the page while holding its lock. prepare and beginEdit open the edit,
     * complete seals the path before it is added with the given style, and commit finishes it with
     * the change time set to 0.
     */
    public void drawPage(PageHolder page, PathItem _path, StrokeStyle _state) {

        page.lock();
        try {
            page.model.prepare();
            page.model.beginEdit();
            _path.complete();
            page.model.addPath(_path, _state);
            page.setChangeTime(0L);
            page.commit();
        } finally {
            page.unlock();
        }
    }

    public boolean isScrollingEnabled() {
        return (orientation == 1 || orientation == 2) && scrollEnabled;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public  void reloadPages() {
        initPageHelpers();
    }

    /**
     * Cancels the host's pending actions and hides the toolbar when the view has one. Mode
     * changes, style changes, attach, detach and page updates all call it.
     */
    public void resetInteraction() {
        host.cancelPendingActions();
        ENInkToolBar toolBar = pageView.toolBar;
        if(toolBar!=null) {
            toolBar.show(false);
        }
    }

    StrokeStyle viewState = null;
    Paint strokePaint = new Paint();
    Paint textPaint = new TextPaint();
    /**
     * Tracks zoom and pan gestures. It is also passed where a TransformEvent is expected, so its
     * fields carry the current gesture.
     */
    private GestureTracker gestureDetector = new GestureTracker();
    private Matrix gestureMatrix = new Matrix();

    /**
     * These defaults are replaced by dimension resources in the constructor.
     */
    float strokeWidthSteady = 4.f;
    float strokeWidthDrag = 1.f;
    float dashSize = 10.f;
    float[] dashIntervals = new float[] { 10.f, 5.f, 5.f, 5.f } ;
    public static float[] dashPattern = new float[] {
            3, 8, 5, 11, 6, 14, 5, 11
    };

    WritingInputMode inputMode = WritingInputMode.WritingInputModeWriting;

    /**
     * Recomputes the layout for a new view size and applies the pending scroll. In vertical
     * scrolling it selects pages until their count times the page height reaches the view height.
     * With 2 pages of 500 px and an 1800 px view, it calls selectPage for 2 and 3 and stops at 4,
     * because 2000 is not below 1800.
     */
    public void applyLayoutChange(int width, int height) {
        PointF size = getPageSize();
        boolean touchEnabled = isSystemTouchEnabled();
        PageLayout layout = layoutInfo;
        layout.update(size.x, size.y, width, height, touchEnabled);
        scrollByRatio(pendingScroll);
        if(isScrollingEnabled() && isVerticalLayout()) {
            int scrollLength = layout.pageRect.height();
            for (int nPages = pageStore.getPageCount(); nPages * scrollLength < height; ++nPages) {
                pageStore.selectPage(nPages, false);
            }
        }

        pageStore.getPageCount();
        pageLayout.load(layoutKey);
        if(pageView != null) {
            pageView.refreshLayout();
            pageView.postInvalidate();
        }
        renderEntirePage2();
    }

    /**
     * Returns the lowest allowed scrollY. Three pages of 800 px in a 1000 px view give -(2400 -
     * 1000) = -1400. Content shorter than the view gives a positive value.
     */
    int getMaxScrollY() {
        int pageCount = pageStore.getPageCount();
        int maxDist = layoutInfo.pageRect.height();
        maxDist = -(pageCount * maxDist - layoutInfo.viewHeight);
        return maxDist;
    }

    /**
     * Commits edits and clears any selection before the page manager is reset, passing inc to it.
     */
    public void resetPageScroll(boolean inc) {
        finishEditing();
        if (isSelecting()) {
            selection.clear();
        }
        pageLayout.reset(inc);
    }

    /**
     * When the surface is the parent-view type with its own ink view, that view undoes and the
     * method returns; an exception from it falls through to the normal path. Otherwise, once input
     * can start, a selection that can undo is cleared and the page redrawn. The page's undo
     * manager acts only when no such selection exists.
     */
    public void undo2() {
        try {
            if(surface instanceof HuaWeiParentView) {
                ((HuaWeiParentView) surface).getInkView().undo();
                return;
            }
        }catch(Exception e) {
        }

        if(!tryBeginInput()) {
            return;
        }
        if(selection.canUndo()) {
            PageRenderState selection = this.selection;
            boolean didUndo = selection.hasSelection();
            if(didUndo) {
                if(selection.canUndo()) {
                    selection.clear();
                }
            }
            if(didUndo) {
                renderEntirePage2();
                return;
            }
        }
        PageHolder page = getCurrentPage();
        if (page != null) {
            page.writer.undo();
        }
    }

    /**
     * The redo path mirrors undo2, except that the selection is not consulted.
     */
    public void redo2() {
        try {
            if(surface instanceof HuaWeiParentView) {
                ((HuaWeiParentView) surface).getInkView().redo();
                return;
            }
        }catch(Exception e) {
        }
        if(!tryBeginInput()) {
            return;
        }
        PageHolder page = getCurrentPage();
        if (page != null) {
            page.writer.redo();
        }
    }

    /**
     * Reports true when the selection can undo, when the page's undo manager can undo, or when the
     * gesture manager holds pending changes. holder may be null when it is passed to
     * hasPendingChanges.
     */
    public boolean canUndo2() {
        try {
            if(surface instanceof HuaWeiParentView) {
                return ((HuaWeiParentView) surface).getInkView().canUndo();
            }
        }catch(Exception e) {

        }

        if (selection.canUndo()) {
            return true;
        }

        PageHolder holder = getCurrentPage();
        if (holder != null) {
            UndoManager manager = holder.writer;
            if (manager != null && manager.canUndo()) {
                return true;
            }
        }
        return editingController.hasPendingChanges(holder);
    }


    /**
     * Redo needs a current page with no pending gesture-manager changes and a writer that can
     * redo.
     */
    public boolean canRedo2() {
        try {
            if(surface instanceof HuaWeiParentView) {
                return ((HuaWeiParentView) surface).getInkView().canRedo();
            }
        }
        catch(Exception e) {

        }
        PageHolder page = getCurrentPage();
        return page != null && !editingController.hasPendingChanges(page) &&  page.writer != null && page.writer.canRedo();
    }

    /**
     * In vertical layout, animates toward the previous page boundary, so -scrollY gets smaller.
     * Other layouts return false without moving.
     */
    public boolean scrollPageDown(Runnable on_finish) {
        if (isEditing()) {
            finishEditing();
        }
        int pageDims = layoutInfo.pageRect.height();
        int height = layoutInfo.viewHeight;
        if (isVerticalLayout()) {
            int realScroll = -scrollY;
            // With 1000 px pages, a 600 px view and -scrollY 2300: whichPage is 2, scrollEnd 2000
            // and partialAmount 300. The view is shorter than a page, and prevScroll 1700 falls in
            // page 1, not 2. Since 300 is over 20, the target stays at 2000.
            int whichPage = (realScroll / pageDims);
            int scrollEnd = whichPage * pageDims;
            int partialAmount = realScroll - scrollEnd;
            if (height >= pageDims) {
                // When the view holds a whole page and the position is within 20 px past a
                // boundary, the target goes back one more page.
                if (partialAmount < 20)
                    scrollEnd -= pageDims;
            } else {
                int prevScroll = realScroll - height;
                if (prevScroll / pageDims == whichPage) {
                    // still inside the same page
                    scrollEnd = prevScroll;
                } else if (partialAmount <= 20) {
                    scrollEnd -= height;
                }
            }

            // The duration is 500 ms per view height of travel, so 300 px in a 600 px view gives
            // 250 ms.
            int duration = 500 * Math.abs(scrollY + scrollEnd) / height;
            new ScrollPositionAnimation(scrollX, scrollY, scrollX, -scrollEnd, duration, on_finish);
            return true;
        }
        return false;
    }

    public void animateToPage(boolean animated, @Nullable final Runnable on_finished) {
        if (isEditing()) {
            finishEditing();
        }
        int tocDelta = host.getInkControlScrollOffset(null);
        // The scrollInkControlBy(-1, false) call in this condition runs whenever animated is set
        // and tocDelta is positive, even if the tocDelta > 1 test then fails.
        if (animated && tocDelta > 0 && host.scrollInkControlBy(-1, false) != 0 && tocDelta > 1) {
            // Selects the page at index getPageCount, then animates the host offset back toward
            // zero and runs scrollPageUp when that finishes.
            this.pageStore.selectPage(this.pageStore.getPageCount(), false);
            int height = layoutInfo.viewHeight;
            // With tocDelta 300 and a 600 px view, the duration is 500 * 300 * 2 / 600 + 10 = 510
            // ms.
            int duration = 500 * Math.abs(tocDelta) * 2 / height + 10;
            new ScrollStepAnimation(0, -tocDelta, false, duration, true, new Runnable() {
                @Override
                public void run() {
                    scrollPageUp(on_finished);
                }
            });
        } else {
            this.pageStore.selectPage(this.pageStore.getPageCount(), false);
            if (animated) {
                // Without the host step, scrollPageUp runs 50 ms after the page is selected. When
                // animated is false, only the page is selected.
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollPageUp(on_finished);
                    }
                }, 50);
            }
        }

    }

    // Apply the transform to the view
    public void adjustZoomedLayout(boolean reset, boolean need_playback) {
        if(!this.settings.zoomEnabled) {
            return;
        }
        // Works on a copy, so transform changes only once, at the end, together with its inverse.
        Matrix matrix = new Matrix(transform);
        matrix.getValues(matrixValues);
        float scale = matrixValues[0];

        // Any scale below 1.01, including zoomed-out values, snaps back to identity, and reset
        // forces the same.
        if(reset || scale - 1.0f < 0.01f) { // TOLERANCE
            matrix.reset();
        }
        else if(scale > this.settings.maxZoom) {
            // restrict max zoom level to the predefined limit
            tempPoints[0] = ((View)host).getWidth() / 2;
            tempPoints[1] = ((View) host).getHeight() / 2;
            // Scales back about the view centre by maxZoom / scale. With maxZoom 4 and scale 5,
            // the factor is 0.8.
            matrix.postTranslate(-tempPoints[0], -tempPoints[1]);
            float maxZoom = this.settings.maxZoom;
            matrix.postScale(maxZoom / scale, maxZoom / scale);
            matrix.postTranslate(tempPoints[0], tempPoints[1]);
        }
        else {
            float width = ((View)host).getWidth();
            float height = ((View)host).getHeight();

            // check if the content is currently overscrolled
            tempRect[0] = 0;
            tempRect[1] = 0;
            tempRect[2] = width;
            tempRect[3] = height;
            // Maps the view corners through the zoom. A left edge above 0 or a right edge below
            // the width shows a gap, and the content shifts by exactly that gap. With width 1000
            // and corners mapped to 50 and 1050, it moves left by 50.
            matrix.mapPoints(tempRect);
            if(tempRect[0] > 0) {
                matrix.postTranslate(-tempRect[0], 0);
            }
            else if(tempRect[2] < width) {
                matrix.postTranslate(width - tempRect[2], 0);
            }
            if(tempRect[1] > 0) {
                matrix.postTranslate(0, -tempRect[1]);
            }
            else if(tempRect[3] < height) {
                matrix.postTranslate(0, height - tempRect[3]);
            }
        }

        transform.set(matrix);
        transform.invert(inverseTransform);
        // With need_playback the whole page is redrawn; otherwise only a surface render is
        // requested.
        if(need_playback) {
            renderEntirePage2();
            TaggedLogger.verbose(String.format("=========== adjustZoomedLayout: renderEntirePage();"));
        } else {
            surface.requestRender();
        }
    }

    /**
     * Ends a press started by beginTouch. While the long press is still pending, it flushes
     * writing and, unless the press point hits a view or host control, selects the strokes near
     * that point, then returns false. Otherwise it releases the selection state when nothing is
     * selected and returns true.
     */
    public boolean finishTouchGesture() {
        if (awaitingLongPress) {
            awaitingLongPress = false;
            writingController.flush();
            // intentional tap and hold...assume user wants to select something
            if (!hitTestPoint(downPoint.x, downPoint.y, true)) {
                if (isSelecting()) {
                    selection.clear();
                }
                PageHolder page = getCurrentPage();
                int x = downPoint.x;
                int y = downPoint.y;

                if (page != null) {
                    PageModel model = page.model;
                    if (model != null && !model.isEmpty()) {
                        float[] pt = new float[]{x, y};
                        mapPointsToPage(page, pt);
                        TaggedLogger.verbose(String.format("============= selectItemsUnderPoint():  check for pt={%.1f,%.1f}", pt[0], pt[1]));
                        Matrix matrix = getPageMatrix(page);
                        // The slop radius is mapped through the page matrix, so the hit box
                        // follows the zoom. A matrix scaling by 0.5 turns a slop of 8 into 4.
                        float rr = matrix.mapRadius(settings.touchSlop);
                        PURectF hitTest = new PURectF(pt[0] - rr, pt[1] - rr, pt[0] + rr, pt[1] + rr);
                        List<PathItem> strokes = page.model.findPaths(hitTest, false);
                        if (strokes != null && strokes.size() > 0) {
                            final InkElement stroke = strokes.get(0);
                            final PURectF selectionRect = new PURectF(stroke.getBounds());

                            selectionRect.union(stroke.getBounds());

                            // Every stroke found in the box is selected, not only the first.
                            selection.select(strokes, true);
                            TaggedLogger.verbose("============= selectItemsUnderPoint(): STROKE FOUND 2");
                        }
                    }
                }
            }

          return false;
        }

        if (!isSelecting()) {
            selection.release();
        }
        return true;
    }

    Point downPoint = new Point();
    private boolean awaitingLongPress;

    /**
     * A touch while the selection is tracking cancels the tracking and returns false. Otherwise
     * the press point is recorded and the long-press check used by onTouchMove and
     * finishTouchGesture is armed.
     */
    public boolean beginTouch(int x, int y) {
        if(selection.isTracking()) {
            selection.clear();
            return false;
        }
        awaitingLongPress = true;
        downPoint.set(x, y);
        return true;
    }

    /**
     * Applies a zoom event (mode 2) or a pan event (mode 3) to the transform and returns whether
     * it changed. Below scale 1 the zoom is shown centred, and above maxZoom it is scaled about
     * the centre. Otherwise the matrix is kept inside the view edges, and vertical overflow
     * becomes scrolling of the host or the page.
     */
    public boolean applyTransformAnimation(TransformEvent ev, boolean apply) {
        if(!this.settings.zoomEnabled) {
            return false;
        }
        // 2 = zooming, 3 = panning
        int transMode = ev.mode;
        if(transMode != 2 && transMode != 3) {
            return false;
        } else {
            // With maxZoom 3, live gestures may range from 0.95 to 3.15, and inertia from 1 to 3.
            float minScale = apply ? 0.95f : 1.0f;
            float maxScale = apply ? this.settings.maxZoom * 1.05f : (float)this.settings.maxZoom;

            Matrix matrix = new Matrix(transform);
            matrix.getValues(matrixValues);
            float oldScale = matrixValues[0];
            float newScale = oldScale;
            float xGuard = 0, yGuard = 0;
            switch(ev.mode) {
                case 2:
                    if (ev.scale == 1.f) {
                        return false;
                    }
                    matrix.getValues(matrixValues);
                    oldScale = matrixValues[0];
                    newScale = oldScale * ev.scale;
                    // Reaching the minimum resets the matrix, which drops any pan as well.
                    if (newScale <= minScale) {
                        matrix.reset();

                        newScale = minScale;
                    } else {
                        float scaleFactor;
                        if (newScale > maxScale) {
                            // At the cap, the factor is only what remains to reach it. From scale
                            // 2.5 with a 3.15 cap, the factor is 1.26.
                            scaleFactor = maxScale / oldScale;
                            newScale = maxScale;
                        } else {
                            scaleFactor = ev.scale;
                        }
                        // A factor within 0.001 of 1 is ignored, so a zoom held at the cap stops
                        // reporting changes.
                        if (Math.abs(scaleFactor - 1.f) < 0.001f) { // TOLERANCE
                            return false;
                        }
                        ((View)host).getLocationOnScreen(locationOnScreen);

                        // The focus is in screen coordinates, so the host's screen position is
                        // subtracted to get view coordinates before scaling about that point.
                        tempPoints[0] = ev.focus.x - locationOnScreen[0];
                        tempPoints[1] = ev.focus.y - locationOnScreen[1];

                        TaggedLogger.verbose(String.format("=========== adjustZoomDuringTransform: trans.postTranslate: scale=%f oldScale=%f newScale=%f", scaleFactor, oldScale, newScale));
                        matrix.postTranslate(-tempPoints[0], -tempPoints[1]);
                        matrix.postScale(scaleFactor, scaleFactor);
                        matrix.postTranslate(tempPoints[0], tempPoints[1]);
                    }
                    break;
                case 3:
                    TaggedLogger.verbose(String.format("=========== adjustZoomDuringTransform: translateDelta:{%f.%f}", ev.translateDelta.x, ev.translateDelta.y));
                    matrix.postTranslate(ev.translateDelta.x, ev.translateDelta.y);
                    break;
            }

            float width = ((View)host).getWidth();
            float height = ((View)host).getHeight();
            // Below 1, the transform is rebuilt from identity as a centred scale, and the matrix
            // built above is not used.
            if(newScale < 1) {
                transform.reset();
                transform.postTranslate(-width/2, -height/2);
                transform.postScale(newScale, newScale);
                transform.postTranslate(width/2, height/2);
                transform.invert(inverseTransform);
                surface.requestRender();
                return true;
            }

            // Past maxZoom, which only the live 5% allowance can reach, the existing transform
            // rather than the copy is scaled by newScale / oldScale about the centre.
            if(oldScale != newScale && newScale > this.settings.maxZoom) {
                transform.postTranslate(-width/2, -height/2);
                transform.postScale(newScale/oldScale, newScale/oldScale);
                transform.postTranslate(width/2, height/2);
                transform.invert(inverseTransform);
                surface.requestRender();
                return true;
            }

            int scrollDistance = 0;

            tempRect[0] = 0;
            tempRect[1] = 0;
            tempRect[2] = width;
            tempRect[3] = height;
            matrix.mapPoints(tempRect);
            TaggedLogger.verbose(String.format("=========== adjustZoomDuringTransform: after map viewport(%f,%f) {%f,%f,%f,%f}", width, height, tempRect[0], tempRect[1], tempRect[2], tempRect[3]));
            // The guards are the shifts that close a gap at an edge. With the top mapped to 40,
            // yGuard is -40. With the top at -100 and the bottom at 950 in a 1000 px view, yGuard
            // is min(100, 50) = 50.
            if(tempRect[0] > 0) {
                xGuard = -tempRect[0];
            } else if (tempRect[2] < width) {
                xGuard = Math.min(-tempRect[0], width - tempRect[2]);
            }
            if(tempRect[1] > 0) {
                yGuard = -tempRect[1];
            }
            if(tempRect[3] < height) {
                yGuard = Math.min(-tempRect[1], height - tempRect[3]);
            }

            // With no vertical gap, overflow above the top while the host's offset is negative, or
            // below the bottom while it is positive, goes to the host. With the top at -120 and an
            // offset of -50, scrollDistance is -50 and the matrix is pulled flush by 120.
            if(yGuard == 0) {
                int tocDelta = host.getInkControlScrollOffset(null);
                if(tempRect[1] <= -1 && tocDelta < 0) {
                    scrollDistance = -Math.min(-(int)tempRect[1], -tocDelta);
                    yGuard = -tempRect[1];
                    TaggedLogger.verbose(String.format("=========== adjustZoomDuringTransform: scrollInkControlBy %d  dy=%f",scrollDistance,  yGuard));
                } else if(tempRect[3] >= height + 1 && tocDelta > 0) {
                    scrollDistance = Math.min((int)(tempRect[3] - height), tocDelta);
                    yGuard = -(tempRect[3] - height);
                    TaggedLogger.verbose(String.format("=========== adjustZoomDuringTransform: scrollInkControlBy %d", -scrollDistance));
                }
            }
            if(scrollDistance == 0) {
                // Without host scrolling, the vertical shift becomes a page scroll in unscaled
                // units, so yGuard -40 at scale 2 gives 20.
                scrollDistance = (int)(-yGuard / newScale);
            }

            if(scrollDistance != 0) {
                TaggedLogger.verbose(String.format("=========== adjustZoomDuringTransform:  translateScrollPos(0, %d);", (int)-yGuard));
                // Scroll limits are checked only when zooming in or keeping the same scale.
                translateScrollPos2(0, scrollDistance, newScale >= oldScale);
            }

            if(xGuard != 0 || yGuard != 0) {
                TaggedLogger.verbose(String.format("=========== adjustZoomDuringTransform: dx=%f, dy=%f", xGuard, yGuard));
                matrix.postTranslate(xGuard, yGuard);
            }
            transform.set(matrix);
            transform.invert(inverseTransform);

            tempRect[0] = 0;
            tempRect[1] = 0;
            tempRect[2] = layoutInfo.pageRect.width();
            tempRect[3] = layoutInfo.pageRect.height();
            transform.mapPoints(tempRect);

            TaggedLogger.verbose(String.format("=========== adjustZoomDuringTransform: {0,0,%f,%f} ==> {%f,%f,%f,%f} (w=%f h=%f) matrix=" + transform.toString(),
                                            (float)layoutInfo.pageRect.width(), (float)layoutInfo.pageRect.height(),
                    tempRect[0], tempRect[1], tempRect[2], tempRect[3],
                    tempRect[2] - tempRect[0], tempRect[3] - tempRect[1]));
            this.surface.requestRender();
            return true;
        }
    }

    public float getSelectionHandleSize(StrokeStyle state) {
        // Width indexes 0 to 2 pick the matching size and any other index picks the last one. With
        // index 1 and a notebook 1000 wide, the result is 10 * 0.5 = 5.
        float scale = getScale();
        int index = 0;
        switch(state.widthIndex) {
            case 0:
                index = 0;
                break;
            case 1:
                index = 1;
                break;
            case 2:
                index = 2;
                break;
            default:
                index = 3;
                break;
        }
        return selectionHandleSizes[index] * scale;
    }

    /**
     * Holds the delayed PageUpTask from the last touch-up or gesture end. The next touch-down
     * removes it from the handler before it can run.
     */
    Runnable pendingTap = null;

    /**
     * Built with no looper argument, so it posts to the looper of the thread that creates the
     * controller.
     */
    Handler handler = new Handler();

    public boolean isAtTopEdge() {
        if (!isVerticalLayout()) {
            return false;
        }
        // In vertical layout, true once scrollY is at or below getMaxScrollY(), the most negative
        // scroll position.
        return scrollY <= getMaxScrollY();
    }

    public boolean isAtBottomEdge() {
        if (!isVerticalLayout()) {
            return false;
        }
        return scrollY >= maxScrollY;
    }

    /**
     * In vertical layout, animates to the next page boundary, or by one view height when a page is
     * taller than the view and the boundary lies further away.
     */
    public boolean scrollPageUp(Runnable onFinish) {
        if (isEditing()) {
            finishEditing();
        }
        int pageHeight = layoutInfo.pageRect.height();
        int height = layoutInfo.viewHeight;
        if (isVerticalLayout()) {
            int realScroll = -scrollY;
            int scrollEnd = (realScroll / pageHeight + 1) * pageHeight;
            int jumpHeight = scrollEnd - realScroll;
            // With 1000 px pages, a 600 px view and -scrollY 2300, the boundary is 3000 and the
            // jump 700. That is at least 20 and at least the view height, so the target becomes
            // 2900. It is then capped at 1000 times the page count minus 600.
            if (jumpHeight >= 20 && height < pageHeight && height <= jumpHeight) {
                scrollEnd = realScroll + height;
            }
            scrollEnd = Math.min(scrollEnd, pageHeight * pageStore.getPageCount() - height);
            // Nothing starts when the target is not past the current position, as at the end of
            // the content.
            if (scrollEnd <= -scrollY) {
                return false;
            }
            int duration = 500 * Math.abs(scrollY + scrollEnd) / height;
            new ScrollPositionAnimation(scrollX, scrollY, scrollX, -scrollEnd, duration, onFinish);
        }
        return false;
    }

    public boolean hitTestPoint(int x, int y, boolean hitTest) {
        // The page view is asked first, and the host is asked only if the view does not claim the
        // point.
        return pageView.hitTest(x, y, hitTest) || host.hitTest(x, y, hitTest);
    }

    long lastTapTime = 0;

    public boolean onTouchEvent(View v, MotionEvent event) {
        if (animation != null) {
            // While an animation runs, every event is dropped except a touch-down during inertia,
            // which stops the animation and is then handled normally.
            if ((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_DOWN || !(animation instanceof ZoomPanInertiaAnimation)) {
                return false;
            }
            TaggedLogger.verbose(String.format("=========== proceedTouchEvent: before clearAnimation"));
            ((View)surface).clearAnimation();
            animation = null;
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            // Each touch-down removes the tap task left by the previous touch-up, and each
            // touch-up schedules a new one 500 ms later.
            Runnable tapTask = pendingTap;
            pendingTap = null;
            host.onTouchDown();

            handler.removeCallbacks(tapTask);
        } else if (action == MotionEvent.ACTION_UP) {
            final PageUpTask tapTask = new PageUpTask(this);
            handler.postDelayed(tapTask, 500);
            pendingTap = tapTask;
        }
        // Events are dispatched in order to the gesture manager in mode 1, then an active gesture
        // tracker, then the selection, and finally the margin and second-finger checks below.
        if(isEditing()) {
            editingController.onTouchEvent(event);
            return true;
        }
        if(gestureDetector.isTracking()) {
            // A zero result ends tracking, so the final matrix is posted for PageTransformRunnable
            // to settle or continue, and false is returned.
            if (gestureDetector.track(event, gestureMatrix) == 0) {
                applyMatrix(gestureMatrix, true);
                return false;
            }
            applyMatrix(gestureMatrix, false);
            return true;
        }
        if(isSelecting() && selection.onTouchEvent(event)) {
            writingController.flush();
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                touchDownX = event.getX();
                touchDownY = event.getY();
                touchDownTime = event.getEventTime();
                pinchDistance = 0;
                activePointerId = event.getPointerId(event.getActionIndex());

                boolean startGesture = false;
                // In vertical layout, a touch to the left or right of the content grid, measured
                // from the page offset, starts a one-finger gesture instead of ink.
                if (isVerticalLayout()) {
                    float ch = event.getX() - pageLayout.offset.x;

                    Rect gridRect = layoutInfo.contentRect;
                    if (ch <= gridRect.left || ch >= gridRect.right) {
                        startGesture = true;
                    }
                } else if (isHorizontalLayout()) {
                    float ch = event.getY() - pageLayout.offset.y;
                    // x is fixed at 0, so only the touch's y position matters. Of the resulting
                    // locations, only above and below start a gesture.
                    int pageX = (int) 0.0F;
                    int pageY = (int) ch;
                    Rect gridRect = layoutInfo.contentRect;
                    PageLayout.PointLocation location;
                    if (gridRect.contains(pageX, pageY)) {
                        location = PageLayout.PointLocation.ptOverPage;
                    } else if (pageY < gridRect.top) {
                        location = PageLayout.PointLocation.ptOverOutUp;
                    } else if (pageY > gridRect.bottom) {
                        location = PageLayout.PointLocation.ptOverOutDown;
                    } else if (pageX < gridRect.left) {
                        location = PageLayout.PointLocation.ptOverOutLeft;
                    } else if (pageX > gridRect.right) {
                        location = PageLayout.PointLocation.ptOverOutRight;
                    } else {
                        location = PageLayout.PointLocation.ptOverUnknown;
                    }
                    if (location == PageLayout.PointLocation.ptOverOutUp || location == PageLayout.PointLocation.ptOverOutDown) {
                        startGesture = true;
                    }
                }

                if (startGesture) {
                    gestureMatrix.reset();
                    if (gestureDetector.start(event, 1, gestureMatrix, true)) {
                        writingController.flush();
                        applyMatrix(gestureMatrix, false);
                        return true;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                // A touchDownTime of 0 marks a touch that was already consumed, so its later
                // events are swallowed.
                if (touchDownTime == 0) {
                    return true;
                }
                long prevTapTime = lastTapTime;
                lastTapTime = event.getEventTime();
                // A touch goes to a control only when over a second has passed since the previous
                // tap, the finger travelled under twice touchSlop, and the last tracked point hits
                // a view or host control.
                if (lastTapTime - prevTapTime > 1000L &&
                        pinchDistance < settings.touchSlop * 2 &&
                        hitTestPoint((int) touchDownX, (int) touchDownY, true)) {
                    writingController.flush();
                    touchDownTime = 0;
                    return true;
                }
                touchDownTime = 0;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (touchDownTime == 0 || event.getPointerId(0) != activePointerId)
                    return true;
                float x = event.getX();
                float y = event.getY();
                // Sums the path length of the first pointer, with each step measured from the
                // previous sample.
                pinchDistance += Math.sqrt((x - touchDownX) * (x - touchDownX) + (y - touchDownY) * (y - touchDownY));
                touchDownX = x;
                touchDownY = y;
                break;
            }

            case MotionEvent.ACTION_CANCEL:
                writingController.flush();
                touchDownTime = 0;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                event.getX();
                event.getY();
                // A second finger starts a scroll gesture (mode 6) only within 500 ms of the first
                // touch and before the first finger has travelled twice touchSlop.
                if (event.getEventTime() - touchDownTime > 500
                        || pinchDistance > settings.touchSlop * 2) {
                    return true;
                }
                gestureMatrix.reset();
                if (gestureDetector.start(event, 6, gestureMatrix, true)) {
                    writingController.flush();
                    applyMatrix(gestureMatrix, false);
                    return true;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a pointer other than the tracked one is swallowed. Lifting the tracked
                // one ends the tap tracking.
                if (event.getPointerId(event.getActionIndex()) != activePointerId) {
                    return true;
                }
                touchDownTime = 0;
                break;
        }

        // Every event not consumed above, including the ones that were only tracked, reaches the
        // writing dispatcher.
        writingController.onMotionEvent(event);
        return true;
    }

    public int getColorIndex() {
        return viewState.colorIndex;
    }

    /**
     * Refused while input cannot start. Otherwise the controller is marked uninitialized and the
     * host gets the current page's id and data, or id 0 and null data when there is no page.
     */
    public void exitWithReason(ENInkControlCallback.SaveReason reason) {
        if (!tryBeginInput()) {
            return;
        }
        initialized = false;
        PageHolder page = getCurrentPage();
        if (page != null) {
            host.onSave(host, page.pageId, page.model.getData(), reason);
        } else {
            host.onSave(host, 0L, null, reason);
        }
    }

    public PageHolder getCurrentPage() {
        return pageLayout.getCurrentPage();
    }

    public boolean hasHardwareKeyboard() {
        return context.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
    }

    public int getCurrentIndex() {
        // Mode 1 reports the gesture manager's stroke count, mode 2 the selection's stroke index,
        // and any other mode zero.
        if (isEditing()) {
            return editingController.getStrokeCount();
        } else if (isDisplayMode()) {
            return selection.strokeIndex;
        }
        return 0;
    }

    public boolean isInputActive() {
        // Also counts a release still handled by the gesture manager, checked with
        // handleRelease(true).
        return isInkInProgress() || editingController.handleRelease(true);
    }

    public boolean isEditing() { return mode == 1; }


    public boolean isDisplayMode() {
        return mode == 2;
    }

    /**
     * Updates the view style and the saved settings together and pushes the style to the renderer.
     * On debug builds with live strokes and no hardware keyboard, it also toggles live-strokes
     * surface rendering 500 ms later.
     */
    public void setColorIndex(int colorIndex) {
        if (!tryBeginInput()) {
            return;
        }
        StrokeStyle vs = viewState;
        vs.colorIndex = colorIndex;
        settings.colorIndex = colorIndex;
        pageRenderer.setStyle(vs);
        resetInteraction();
        if (!hasHardwareKeyboard() && host.isLiveStrokesEnabled() && AppLocator.features().isDebugBuild()) {
            this.pageView.postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              PageController.this.toggleLiveStrokesToast();
                                          }
                                      },
                    500);
        }
    }

    public boolean canCommitEdit() {
        if(isEditing()) {
            return editingController.canCommit();
        } else if(isDisplayMode()) {
            return selection.canCommit();
        }
        return false;
    }

    /**
     * Has the same pattern as setColorIndex, but the debug toggle switches shared buffer mode,
     * which also ends the session through exitWithReason.
     */
    public void setPenWidthIndex(int penWidthIndex) {
        if (!tryBeginInput()) {
            return;
        }
        StrokeStyle vs = viewState;
        vs.widthIndex = penWidthIndex;
        settings.penWidthIndex = penWidthIndex;
        pageRenderer.setStyle(vs);
        resetInteraction();
        if (!hasHardwareKeyboard() && host.isLiveStrokesEnabled() && AppLocator.features().isDebugBuild()) {
            this.pageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PageController.this.toggleSharedBufferMode();
                }
            }, 500);
        }
    }

    public int getPenWidthIndex() {
        return viewState.widthIndex;
    }

    /**
     * Applies one PageUpdate and builds a reverse item. The current change position is saved
     * first, then the item's changes are applied and the position moves to the item's. Any records
     * collected afterwards are saved with the old position, the same selection id and data, and
     * the inverted transform. Other undo item types are ignored.
     */
    public void processUndoRedoItem(UndoItem item) {
        if (item instanceof PageUpdate) {
            PageUpdate change = (PageUpdate) item;

            PageHolder page = this.getCurrentPage();
            if(page == null) {
                TaggedLogger.verbose("============= processWritingUndoRedoItem(): page==null");
                return;
            }
            page.lock();
            try {
                if(isDisplayMode() && selection.canUndo()) {
                    page.model.clearSelection();
                }
                long endPos = page.model.getChangePosition();
                page.model.beginEdit();
                page.model.applyChanges(change.changes);
                page.model.setChangePosition(change.position);
                HashSet<String> ids = new HashSet<String>();
                List<ChangeRecord> records = page.model.collectChanges(ids);
                // Both branches clear the selection, so any selection is dropped here.
                if(isSelecting()) {
                    if (selection.hasSelection() && change.selectionId != null) {
                        selection.clear();
                    } else {
                        selection.clear();
                    }
                }
                if(records.size() > 0) {
                    PageUpdate newItem = new PageUpdate();
                    newItem.changes = records;
                    newItem.position = endPos;
                    newItem.selectionId = change.selectionId;
                    newItem.data = change.data;
                    if(change.transform != null) {
                        Matrix matrix = new Matrix();
                        change.transform.invert(matrix);
                        newItem.transform = matrix;
                    }
                    page.saveChange(newItem);
                }
                page.commit();
                renderEntirePage2();
            } finally {
                page.unlock();
            }
        }
    }

    /**
     * A null rectangle only requests a render. A non-null one, even an empty one, first marks that
     * area of the current page dirty.
     */
    public void invalidateRegion(PURectF dirty) {
        PageHolder page = getCurrentPage();
        if (page != null && dirty != null) {
            page.invalidate(dirty);
        }
        surface.requestRender();
    }

    public void renderEntirePage2() {
        invalidateRegion(new PURectF());
    }

    public void requestSurfaceRender() {
        surface.invalidate(null);
    }

    public void invalidateRect(PURectF rect) {
        this.surface.invalidate(rect);
    }

    /**
     * Commits and then resets the gesture manager. Scrolling, zooming and mode changes call it
     * before leaving mode 1.
     */
    public void finishEditing() {
        editingController.commit();
        editingController.reset();
    }

    /**
     * With a selection, it clears the selection and, if the renderer reports a hit within twice
     * touchSlop, clears the renderer and stops there. Otherwise the viewport is reset. A surface
     * render is requested on both paths.
     */
    public void clearSelectionState() {
        if (isSelecting()) {
            selection.clear();

            if(pageRenderer.hitTest(settings.touchSlop * 2)) {
                pageRenderer.clear();
                requestSurfaceRender();
                return;
            }
        }

        pageRenderer.viewport.reset();
        requestSurfaceRender();
    }

    public boolean onTouchMove(int x, int y) {
        if (awaitingLongPress) {
            float dx = x - downPoint.x;
            float dy = y - downPoint.y;
            // The squared distance is compared with touchSlop directly, so a slop of 16 lets the
            // finger drift 4 px before the long press is cancelled.
            if (dx * dx + dy * dy < settings.touchSlop) {
                return true;
            }

            awaitingLongPress = false;

            if (isSelecting()) {
                selection.clear();
            } else {
                selection.clear();
                // Selection tracking starts from the press point, so the first move extends a
                // track that began where the finger went down.
                selection.trackTo(downPoint.x, downPoint.y);
            }
        }
        if (isSelecting()) {
            return true;
        }
        selection.trackTo(x, y);
        return true;
    }

    long touchDownTime;
    float touchDownX, touchDownY;
    double pinchDistance;
    int activePointerId;

    protected TouchDispatcher writingController;
    GestureManager editingController;

    /**
     * Debug keys B, D, P and R act only with live strokes. Minus, equals and plus zoom by 10%
     * about the centre. Arrows pan by 1% of the host view, and up and down with Ctrl or Shift jump
     * a page instead. Keys not listed return false.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event)
    {
        TaggedLogger.verbose(String.format("=========== onKeyDown:  keyCode=%d", keyCode));
        switch(keyCode) {
            case KeyEvent.KEYCODE_B:
                if(host.isLiveStrokesEnabled()) {
                    if(isEditing()) {
                        finishEditing();
                    }
                    return toggleSharedBufferMode();
                }
                return false;
            case KeyEvent.KEYCODE_D:
                if(host.isLiveStrokesEnabled()) {
                    LiveStrokesOverlayView.setNextDebugLevel(host.getContext());
                    return true;
                }
                return false;
            case KeyEvent.KEYCODE_P:
                if(host.isLiveStrokesEnabled()) {
                    LiveStrokesOverlayView.setNextPredictionLevel(host.getContext());
                    return true;
                }
                return false;
            case KeyEvent.KEYCODE_R:
                if(host.isLiveStrokesEnabled()) {
                    if(isEditing()) {
                        finishEditing();
                    }
                    return toggleLiveStrokesToast();
                }
                return false;
            case KeyEvent.KEYCODE_MINUS:
                zoomAroundCenter(0.9f);
                return true;
            case KeyEvent.KEYCODE_EQUALS:
            case KeyEvent.KEYCODE_PLUS:
                zoomAroundCenter(1.1f);
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                if(isEditing()) {
                    finishEditing();
                }
                if(!event.isCtrlPressed() && !event.isShiftPressed()) {
                    // Adds 1% of the view height to scrollY, toward the start of the content, with
                    // limits checked.
                    translateScrollPos2(0, ((View)host).getHeight()/100, true);
                } else {
                    scrollPageDown(null);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if(isEditing()) {
                    finishEditing();
                }
                if(!event.isCtrlPressed() && !event.isShiftPressed())  {
                    translateScrollPos2(0, -((View)host).getHeight()/100, true);
                } else {
                    scrollPageUp(null);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if(isEditing()) {
                    finishEditing();
                }
                translateView(((View)host).getWidth()/100, 0);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if(isEditing()) {
                    finishEditing();
                }
                translateView(-((View)host).getWidth()/100, 0);
                return true;
            default:
                return false;
        }
    }

    /**
     * Relative form of setPageScrollPos2. A zero offset returns early, and a render is requested
     * only when the position changed.
     */
    public void translateScrollPos2(int offsetX, int offsetY, boolean evalLimits) {
        if(offsetX == 0 && offsetY == 0) {
            return;
        }
        TaggedLogger.verbose(String.format("=========== translateScrollPos: dy=%d", offsetY));
        boolean changed = setPageScrollPos2(scrollX + offsetX, scrollY + offsetY, evalLimits);
        if(changed) {
            invalidateRegion(null);
        }
    }

    public boolean viewEnabled = true;

    public void postPageUpdate(final int pageIndex, final PURectF rect, final PUPointF updateRectOffset) {
        // Posting runs the interaction reset and the page update on the view's queue, in that
        // order.
        pageView.post(new Runnable() {
            @Override
            public void run() {
                PageController.this.resetInteraction();
                PageController.this.pageView.onPageUpdated(pageIndex, rect, updateRectOffset);
            }
        });
    }

    public void postAdjustZoomedLayout(final boolean reset, final boolean need_playback) {
        pageView.post(new Runnable() {
            @Override
            public void run() {
                PageController.this.adjustZoomedLayout(reset, need_playback);
            }
        });
    }

    public void postTransform(TransformEvent ev, Matrix matrix2, boolean b) {
        pageView.post(new PageTransformRunnable(this, ev, matrix2, b));
    }

    /**
     * Leaves the registry, stops listening to the notebook manager, ends the host's input session
     * and pauses the writing dispatcher.
     */
    public void detach() {
        ControllerRegistry registry = ControllerRegistry.instance;
        if (registry.controllers.contains(this)) {
            registry.controllers.remove(this);
        }
        resetInteraction();
        pageStore.removeListener(this);
        host.getInputSession().end();
        writingController.pause();
    }

    /**
     * The registry membership check means repeated calls add the controller once, while the
     * notebook listener is added on each call.
     */
    public void attach() {
        ControllerRegistry registry = ControllerRegistry.instance;
        if (!registry.controllers.contains(this)) {
            registry.controllers.add(this);
        }
        resetInteraction();
        pageStore.addListener(this);
        writingController.resume();
    }

    @Override
    public void onNotebookChanged(long notebookId, int change) {
        // Change codes 2 and 3 load the layout for layoutKey again, 5 rebuilds every helper and
        // rereads the active notebook, and 6 reloads the current layout. Other codes and the
        // notebook id are ignored.
        if (change == 2 || change == 3) {
            if (pageLayout != null) {
                pageLayout.load(layoutKey);
            }
        } else if (change == 5) {
            initPageHelpers();
        } else if (change == 6) {
            if (pageLayout != null) {
                pageLayout.reload();
            }
        }
    }

    @Override
    public void onNotebookClosed() {
    }

    // Scrolls to the given fraction of the page size along the layout direction.
    public boolean scrollByRatio(float ratio) {
        if (isVerticalLayout()) {
            int height = layoutInfo.pageRect.height();
            // A zero page height means layout has not happened yet, so the ratio is kept in
            // pendingScroll.
            if (height == 0) {
                pendingScroll = ratio;
                return false;
            }
            // Ratio 1.5 with 800 px pages gives -1200, which is sent to the host as its offset and
            // then applied with limit checks.
            int pos = -(int) (ratio * height);
            host.setScrollOffset(pos);
            return scrollPageTo(scrollX, pos);
        }
        if (isHorizontalLayout()) {
            // Horizontal layout uses the page width and moves scrollX without setting the host
            // offset.
            int width = layoutInfo.pageRect.width();
            return scrollPageTo(-(int) (ratio * width), scrollY);
        }
        return false;
    }


    public enum WritingInputMode {
        WritingInputModeWriting,
        WritingInputModeErasing,
        WritingInputModeSelecting,
        WritingInputModeSelectionEditing,
        WritingInputModeImageEditing
    }

    public void mapTouchToPage(float touchX, float touchY) {
        // Makes the page under a touch current, undoing the zoom first when zoom is enabled.
        if(settings.zoomEnabled) {
            tempPoints[0] = touchX;
            tempPoints[1] = touchY;
            inverseTransform.mapPoints(tempPoints);
            pageLayout.findPageAt((int) (tempPoints[0]),  (int)(tempPoints[1]));
            pageLayout.setCurrentPageAt((int) (tempPoints[0]),  (int)(tempPoints[1]));
        }
        else {
            pageLayout.setCurrentPageAt((int) (touchX),  (int)touchY);
        }
    }

    // Finds the page under the given view coordinate and stores its page matrix in outMatrix.
    public PageHolder getViewedPageForPoint2(float touchX, float touchY, Matrix outMatrix) {
        tempPoints[0] = touchX;
        tempPoints[1] = touchY;
        inverseTransform.mapPoints(tempPoints);
        PageHolder page = pageLayout.findPageAt((int) (tempPoints[0]),  (int)(tempPoints[1]));
        if (page == null) {
            return null;
        }
        // A point over no page returns null in any layout. Once a page is found, horizontal layout
        // throws.
        if(!isVerticalLayout()) {
            throw new RuntimeException("getViewedPageForPoint() Not implemented for Horizontal scrolling yet");
        }
        outMatrix.set(getPageMatrix(page));

        return page;
    }

    public void getVisiblePages(List<PageHolder> pageArray, Point cellSize, Point pinSize) {
        ViewPageManager layout = this.pageLayout;
        List<PageHolder> gridArray = layout.pages;

        // pageArray is cleared and then filled with the manager's page list. cellSize receives the
        // page offset and pinSize the step between pages, each only when it is non-null.
        pageArray.clear();
        pageArray.addAll(gridArray);
        if (cellSize != null) {
            cellSize.set(layout.offset.x, layout.offset.y);
        }
        if (pinSize != null) {
            pinSize.set(layout.pageStep.x, layout.pageStep.y);
        }
    }

    /**
     * Builds the view-to-page matrix: viewMatrix, pre-translated by the page's position, with the
     * inverse zoom pre-concatenated. A point is therefore unzoomed, shifted and then mapped by
     * viewMatrix. With offset (0,40), step (0,1000) and index 2, the shift is (0,-2040). A page
     * not in the list gets no shift, and no layout info gives null.
     */
    public final Matrix getPageMatrix(PageHolder page) {
        if(layoutInfo != null) {
            Matrix matrix = new Matrix(layoutInfo.viewMatrix);
            if(page != null) {
                Point pt = new Point();
                ViewPageManager layout = this.pageLayout;
                int index = layout.pages.indexOf(page);
                if (index < 0) {
                    pt.set(0, 0);
                } else {
                    pt.set(layout.offset.x + layout.pageStep.x * index, layout.offset.y + layout.pageStep.y * index);
                }
                matrix.preTranslate(-pt.x, -pt.y);
            }

            if(settings.zoomEnabled) {
                matrix.preConcat(inverseTransform);
            }
            return matrix;
        }
        return null;
    }

    public PageLayout getLayoutInfo() {
        return layoutInfo;
    }

    public boolean isInkInProgress() {
        // Any orientation other than 1 or 2 reports false.
        return orientation == 1 ||
                orientation == 2 ?
                gestureDetector.isTracking() || editingController.isInkState() || animation != null :
                false;
    }

    /**
     * The zoom and pan matrix. inverseTransform is inverted again after every change, because
     * touch mapping and getPageMatrix read only the inverse.
     */
    public Matrix transform = new Matrix();
    public Matrix inverseTransform = new Matrix();

    public final Matrix getPageInverseMatrix(PageHolder page) {
        Matrix m = new Matrix();
        Matrix p = getPageMatrix(page);
        // Requires layout info, since getPageMatrix returns null without it. If the matrix cannot
        // be inverted, m stays the identity.
        p.invert(m);
        return m;
    }

}
