/*
 * Draws in-progress ink on a transparent surface placed above the page, with a short predicted
 * continuation of the stroke. invalidateRegion collects changed areas, and scheduleRender posts at
 * most one pending renderFrame. renderFrame takes the stroke path and points from the page
 * renderer and draws the path into a persistent primary buffer. It copies the changed area to a
 * secondary buffer, draws the prediction on top and posts only that rectangle, rotated to the
 * surface's orientation. Once the renderer is idle, the next invalidation clears the whole
 * overlay. surfaceChanged sizes the buffers and restarts rotation setup, and it shares the view's
 * monitor with renderFrame.
 */
package com.evernote.eninkcontrol.surface.zerolatency;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.pageview.PageCanvasRenderer;
import com.evernote.eninkcontrol.pageview.StrokeRenderer;
import com.evernote.logging.tagged.TaggedLogger;

import app.text.TextHelpers;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
@SuppressLint("ViewConstructor")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class LiveStrokesOverlayView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Supplies, for each frame, the in-progress stroke path, its paint, its dirty bounds and its
     * sample points.
     */
    private PageCanvasRenderer strokeSource = null;

    /**
     * Set while a render is posted, so repeated invalidations collapse into one frame.
     */
    private boolean renderScheduled = false;
    /**
     * Requests a frame that clears the whole surface and both buffers.
     */
    private boolean needsFullRedraw = false;
    /**
     * True once the overlay has been cleared after the last stroke activity; invalidateRegion uses
     * it to request a single full clear.
     */
    private boolean regionCleared = true;
    /**
     * Union of the invalidated areas, in view coordinates.
     */
    private PURectF dirtyRegion = new PURectF();
    private Rect renderRect = new Rect();

    /**
     * Paint set up with the SRC transfer mode and a transparent color.
     */
    private final Paint strokePaint;

    /**
     * True only when buffer transforms are supported and Surface exposes both setBuffersTransform
     * and setBuffersDimensions.
     */
    private final boolean buffersConfigurable;

    /**
     * Off-screen copies sized to the surface: the primary one accumulates the real strokes, and
     * the secondary one receives the primary's pixels plus the predicted segment.
     */
    private StrokeBuffer primaryBuffer = null;
    private StrokeBuffer secondaryBuffer = null;

    /**
     * Predicts where the stroke goes next from recent samples; previousPoints holds the last real
     * samples, where the prediction path starts.
     */
    private StrokePredictor predictor = null;
    private List<Sample> previousPoints = new ArrayList<>();
    /**
     * Area of the prediction drawn in the previous frame, which the next frame repaints from the
     * primary buffer.
     */
    private Rect predictedRect = new Rect();

    /**
     * predictionTarget is shared by all instances; lastPredictionTarget lets invalidateRegion pass
     * a changed target to this predictor.
     */
    private int lastPredictionTarget = 0;
    private static int predictionTarget = 25;
    /**
     * Frames rendered since the last surfaceChanged; with configurable buffers, the rotation is
     * applied on the second one.
     */
    private int renderCounter = 0;
    private int displayRotation = 0;

    public LiveStrokesOverlayView(Context context, PageCanvasRenderer renderer) {
        super(context);

        predictor = new StrokePredictor(predictionTarget);
        lastPredictionTarget = predictionTarget;

        strokeSource = renderer;

        strokePaint = new Paint();
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        strokePaint.setColor(Color.TRANSPARENT);

        getHolder().addCallback(this);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);

        boolean configurable = false;
        // Both Surface methods are looked up by reflection, and a missing one leaves the buffers
        // not configurable.
        if (DisplayUtils.supportsBufferTransform(context)) {

            boolean hasMethod1 = false;
            try {
                Surface.class.getMethod("setBuffersTransform", int.class);
                hasMethod1 = true;
            } catch (NoSuchMethodException e) {
                // not available ...
            }
            if (hasMethod1) {
                boolean hasMethod2 = false;

                try {
                    Surface.class.getMethod("setBuffersDimensions", int.class, int.class);
                    hasMethod2 = true;
                } catch (NoSuchMethodException e) {
                    // not available ...
                }
                configurable = hasMethod2;
            }
        }
        buffersConfigurable = configurable;
    }

    static void renderFrame(
            final LiveStrokesOverlayView view) {
        // Holds the view's monitor, the same one surfaceChanged takes, so the buffers are not
        // resized during a frame.
        synchronized (view) {

            System.nanoTime();
            final Surface mySurface = view.getHolder().getSurface();

            // Nothing is drawn without a valid surface and a stroke source, but renderScheduled is
            // still cleared at the end.
            if (mySurface != null && mySurface.isValid() && view.strokeSource != null) {
                view.renderCounter++;
                boolean redrawAll = view.needsFullRedraw;
                Canvas surfaceCanvas = null;
                try {
                    if (!redrawAll) {
                        view.dirtyRegion.roundOut(view.renderRect);
                        RectF basePathsDirty = new RectF();
                        final Paint myPaint = new Paint();
                        StrokeRenderer.PointMapping pointMapping = null;
                        // collectPaths returns the path to draw and its point data, and fills in
                        // the dirty bounds and the paint.
                        PageCanvasRenderer.PathResult pathResult = view.strokeSource.collectPaths(basePathsDirty, myPaint);

                        System.nanoTime();
                        final Path basePath = pathResult.path;
                        // With debugging on, predictions get the opaque inverse of the stroke
                        // color so they stand out.
                        final int colorInverted = (DEBUG_LEVEL == 0) ? 0 : 0xFF000000 | ~myPaint.getColor();
                        if ((basePath != null) && (!basePath.isEmpty()) && (!basePathsDirty.isEmpty())) {
                            // The lock rectangle is the stroke's rounded bounds, grown by one
                            // pixel on each side, plus last frame's prediction area, so the stale
                            // prediction is overwritten from the buffer in this frame.
                            basePathsDirty.round(view.renderRect);
                            view.renderRect.inset(-1, -1);
                            if (!view.predictedRect.isEmpty()) {
                                view.renderRect.union(view.predictedRect);
                                view.predictedRect.setEmpty();
                            }
                            if (view.primaryBuffer != null) {
                                // Real strokes accumulate in the primary buffer.
                                view.primaryBuffer.canvas.drawPath(basePath, myPaint);
                                // Draw the prediction into the secondary buffer.
                                if (view.secondaryBuffer != null) {
                                    pointMapping = pathResult.mapping;
                                    if (pointMapping != null && !pointMapping.isEmpty()) {
                                        // toPoints gives null for fewer than two points, and then
                                        // nothing is predicted.
                                        List<Sample> pointList = toPoints(pointMapping);
                                        if (null != pointList) {
                                            view.predictor.addSamples(pointList);
                                            view.previousPoints = pointList;
                                            List<Sample> predictedSamples = view.predictor.predictPoints();
                                            if (predictedSamples.size() > 0) {
                                                final Path predictionPath = buildPredictionPath(predictedSamples, view.previousPoints, view.predictedRect);
                                                if (predictionPath != null) {
                                                    // The prediction bounds grow by half the stroke
                                                    // width plus one: width 6 gives 3 + 1 = 4 pixels per
                                                    // side.
                                                    int pixelSize = Math.round(myPaint.getStrokeWidth() / 2f);
                                                    ++pixelSize;
                                                    view.predictedRect.inset(-pixelSize, -pixelSize);
                                                    view.renderRect.union(view.predictedRect);
                                                    if (2 == DEBUG_LEVEL) {
                                                        myPaint.setColor(colorInverted);
                                                        view.primaryBuffer.canvas.drawPath(predictionPath, myPaint);
                                                    }
                                                    // The secondary buffer gets the primary's current
                                                    // pixels and then the prediction on top, so the
                                                    // primary holds predicted ink only when DEBUG_LEVEL
                                                    // is 2.
                                                    view.primaryBuffer.drawTo(view.secondaryBuffer.canvas, view.renderRect);
                                                    if (1 == DEBUG_LEVEL) {
                                                        myPaint.setColor(colorInverted);
                                                    }
                                                    view.secondaryBuffer.canvas.drawPath(predictionPath, myPaint);
                                                }
                                            }
                                        }
                                    }
                                }
                                Rect unrotatedRect = view.renderRect;
                                unrotatedRect.union(view.predictedRect);
                                Rect rotatedRect;
                                int rotation;
                                // With configurable buffers, the rotation is read and applied
                                // once, on the second frame after a surface change; otherwise the
                                // buffers are configured on every frame.
                                if (view.buffersConfigurable) {
                                    if (2 == view.renderCounter) {
                                        rotation = DisplayUtils.getRotation(view);
                                        view.displayRotation = rotation;
                                        DisplayUtils.applyRotation(view, rotation);
                                        DisplayUtils.configureBuffers(mySurface, true);
                                    }
                                } else {
                                    DisplayUtils.configureBuffers(mySurface, true);
                                }
                                // Maps the view-space rectangle to the surface orientation before
                                // locking.
                                rotatedRect = DisplayUtils.rotateRect(unrotatedRect, view.displayRotation, view.getWidth(), view.getHeight());

                                try {
                                    surfaceCanvas = mySurface.lockCanvas(rotatedRect);
                                } catch (Throwable t) {
                                    TaggedLogger.log(String.format("========= renderedRect = {%d,%d,%d,%d} rotatedRect= = {%d,%d,%d,%d}, displayRotation=%d screen:{%d,%d} mDoRenderCounter=%d "
                                            , unrotatedRect.left, unrotatedRect.top, unrotatedRect.right, unrotatedRect.bottom
                                            , rotatedRect.left, rotatedRect.top, rotatedRect.right, rotatedRect.bottom
                                            , view.displayRotation, view.getWidth(), view.getHeight(), view.renderCounter), t);
                                }
                                DisplayUtils.prepareCanvas(surfaceCanvas, view.displayRotation, view.getWidth(), view.getHeight());
                                System.nanoTime();
                                // Shows the secondary buffer when a prediction was drawn this
                                // frame, and otherwise the primary.
                                if (view.secondaryBuffer != null && !view.predictedRect.isEmpty()) {
                                    view.secondaryBuffer.drawTo(surfaceCanvas, view.renderRect);
                                } else {
                                    view.primaryBuffer.drawTo(surfaceCanvas, view.renderRect);
                                }
                            } else {
                                // Without buffers, the path is drawn straight onto the locked
                                // surface area.
                                surfaceCanvas = mySurface.lockCanvas(view.renderRect);
                                System.nanoTime();
                                // And draw
                                surfaceCanvas.drawPath(basePath, myPaint);
                            }

                            System.nanoTime();
                        } else if (!view.predictedRect.isEmpty()) {
                            // No new stroke data but a leftover prediction: that area is repainted
                            // from the primary buffer to erase it.
                            surfaceCanvas = mySurface.lockCanvas(view.predictedRect);
                            System.nanoTime();
                            view.primaryBuffer.drawTo(surfaceCanvas, view.predictedRect);
                            view.predictedRect.setEmpty();
                        }
                    } else {
                        // Full redraw: the whole surface and both buffers are cleared to
                        // transparent, and the dirty region is reset.
                        surfaceCanvas = mySurface.lockCanvas(null);
                        System.nanoTime();

                        view.needsFullRedraw = false;
                        surfaceCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
                        if (view.primaryBuffer != null) {
                            view.primaryBuffer.clear(null);
                        }
                        if (view.secondaryBuffer != null) {
                            view.secondaryBuffer.clear(null);
                        }

                        view.dirtyRegion.setEmpty();
                    }
                    System.nanoTime();
                } catch (Surface.OutOfResourcesException e) {
                    TaggedLogger.verbose(e, "Error:");
                    // renderScheduled is cleared after a resource failure, so later requests still render.
                    view.renderScheduled = false;
                    return;
                } finally {
                    if (surfaceCanvas != null) {
                        // Any locked canvas is posted, including after an exception.
                        mySurface.unlockCanvasAndPost(surfaceCanvas);
                    }
                }
            }

            view.renderScheduled = false;
        } // synchronized
    }

    private static List<Sample> toPoints(StrokeRenderer.PointMapping pointMapping) {
        if (pointMapping != null && !pointMapping.isEmpty()) {
            float[] pointList = pointMapping.points;
            long startTime = pointMapping.startTime;
            long endTime = pointMapping.endTime;
            if (pointList.length >= 4) {
                // The time span is spread evenly over the points: 6 floats from time 0 to 30 give
                // 3 samples at 10, 20 and 30. Fewer than 4 floats yields null, and the pressure is
                // fixed at 1.
                int count = pointList.length / 2;
                List<Sample> result = new ArrayList<>();
                long time = startTime;
                long dt = (endTime - startTime) / count;
                time += dt;
                for (int i = 0; i < pointList.length - 1; i += 2) {
                    result.add(new Sample(time, pointList[i], pointList[i + 1], 1f));
                    time += dt;
                }
                return result;
            }
        }
        return null;
    }

    private static Path buildPredictionPath(List<Sample> samples, List<Sample> anchor, Rect outDirtyRect) {
        if (anchor != null && !samples.isEmpty() && !anchor.isEmpty()) {
            Path path = new Path();
            // The path starts at the last real sample and runs through each predicted one;
            // outDirtyRect starts as a 1-by-1 box there and grows to cover every rounded point.
            Sample startAt = (Sample) TextHelpers.getOffsetItem(anchor, -1);
            path.moveTo(startAt.x, startAt.y);
            if (outDirtyRect != null) {
                int x = Math.round(startAt.x);
                int y = Math.round(startAt.y);
                outDirtyRect.set(x, y, x + 1 /* ensure non-empty */, y + 1);
            }

            for (Sample s : samples) {
                path.lineTo(s.x, s.y);
                if (outDirtyRect != null) {
                    outDirtyRect.union(Math.round(s.x), Math.round(s.y));
                }
            }
            return path;
        } else {
            if (outDirtyRect != null) {
                outDirtyRect.setEmpty();
            }
            return null;
        }
    }

    private void scheduleRender() {
        if (renderScheduled) {
            return;
        }
        renderScheduled = true;
        System.nanoTime();
        // View.post runs the frame later, on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                renderFrame(LiveStrokesOverlayView.this);
            }
        });
    }

    /**
     * Static, so it affects every instance: level 1 colors the predictions, and level 2 also draws
     * them into the primary buffer.
     */
    private static int DEBUG_LEVEL = 0;

    public static void setNextDebugLevel(Context context) {
        // Cycles through 0, 1, 2 and back to 0.
        DEBUG_LEVEL = ++DEBUG_LEVEL % 3;
        switch (DEBUG_LEVEL) {
            case 0:
                Toast.makeText(context, "DEBUG_LEVEL = 0 (OFF)", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(context, "DEBUG_LEVEL = 1 (SHOW PREDICTIONS)", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(context, "DEBUG_LEVEL = 1 (SHOW AND PERSIST PREDICTIONS)", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    public static void setNextPredictionLevel(Context context) {
        // Steps by 5 modulo 60: 25, 30, ... 55, then 0; the predictor picks up the new value on
        // the next invalidateRegion.
        predictionTarget += 5;
        predictionTarget %= 60;
        Toast.makeText(context, TextHelpers.newBuilderWith("PREDICTION_TARGET = ").append(predictionTarget).toString(), Toast.LENGTH_SHORT).show();
    }

    public void invalidateRegion(RectF invalidRect) {
        // Passes a changed latency target to the predictor.
        if (lastPredictionTarget != predictionTarget && predictor != null) {
            predictor.setLatencyMs(predictionTarget);
            lastPredictionTarget = predictionTarget;
        }
        // Nothing to do when there is no new area, nothing pending and the overlay is already
        // cleared.
        if (invalidRect == null && dirtyRegion.isEmpty() && regionCleared) {
            return;
        }
        // When the source is not busy, the pending area is dropped; the first such call after
        // drawing schedules one full clear and returns.
        if (!strokeSource.isBusy()) {
            dirtyRegion.setEmpty();
            if (!regionCleared) {
                regionCleared = true;
                needsFullRedraw = true;
                scheduleRender();
                return;
            }
        }
        regionCleared = false;
        // A null rectangle marks the whole view.
        if (invalidRect == null) {
            dirtyRegion.set(0, 0, getWidth(), getHeight());
        } else if (dirtyRegion.isEmpty()) {
            dirtyRegion.set(invalidRect);
        } else {
            dirtyRegion.union(invalidRect);
        }
        scheduleRender();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Resets the frame counter and the rotation so the next frames reconfigure the buffers.
        // Both buffers are allocated or resized only when buffer transforms are supported;
        // otherwise none are created here, and renderFrame draws straight to the surface.
        final Surface mySurface = holder.getSurface();
        if (mySurface != null && width > 0 && height > 0) {
            renderCounter = 0;
            displayRotation = 0;

            if (DisplayUtils.supportsBufferTransform(getContext())) {
                DisplayUtils.configureBuffers(mySurface, false);
                if (this.primaryBuffer == null) {
                    this.primaryBuffer = new StrokeBuffer();
                }
                this.primaryBuffer.resize(width, height);
                if (this.secondaryBuffer == null) {
                    this.secondaryBuffer = new StrokeBuffer();
                }
                this.secondaryBuffer.resize(width, height);
            }

            scheduleRender();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
