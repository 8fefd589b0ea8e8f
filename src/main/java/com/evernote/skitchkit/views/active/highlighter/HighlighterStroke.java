/*
 * Draws a translucent highlighter stroke that dries and is then committed as a pen stroke.
 * startDrying runs a DryingThread on a RecognizerSettings worker, which redraws the stroke about
 * every 50 ms. Near the end of the editor's drying time it raises the alpha from 0.4 toward full
 * opacity, then posts commit to mHandler. commit wraps the path in a PenStroke, turns it into a
 * Command through the view's ToolVisitor and applies it. Drawing or tapping while the stroke dries
 * stops the thread and continues the same stroke, and removeFromView abandons drying.
 */
package com.evernote.skitchkit.views.active.highlighter;

import android.os.Handler;
import android.view.MotionEvent;

import androidx.annotation.UiThread;

import com.evernote.operations.Command;
import com.evernote.operations.ToolVisitor;
import com.evernote.core.threading.RecognizerSettings;
import com.evernote.bezier.settings.DrawingTool;
import com.evernote.bezier.settings.FillPaint;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;
import com.evernote.skitchkit.views.active.AbstractPathStroke;
import com.evernote.skitchkit.views.active.DrawingPoint;
import com.evernote.skitchkit.views.active.PenStroke;
import com.evernote.skitchkit.views.editor.EditorState;

public class HighlighterStroke extends AbstractPathStroke {

    private SkitchDomColor mOriginalColor;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the stroke must
     * be created on a thread that has one; commit later runs on that thread.
     */
    private Handler mHandler = new Handler();
    private DryingThread mDryingThread;
    private boolean mIsDrying;

    /**
     * Uses the highlighter variant of the selected color and falls back to pink when the stroke
     * color is still null afterwards.
     */
    HighlighterStroke(EditorState toolConfig) {
        setStrokeColor(new SkitchDomColor(toolConfig.getCurrentlySelectedColor().getHighlighterColor()));
        setLineWidth(toolConfig.getMatrixAdjustedLineWidth());
        if (getStrokeColor() == null) {
            setStrokeColor(new SkitchDomColor(FillPaint.PINK));
        }
    }

    @Override
    public void acceptProducerVisitor(ToolVisitor visitor) {
        visitor.visitArrowSize(HighlighterStroke.this);
    }

    public PenStroke extractDrawnPenView() {
        PenStroke penView = new PenStroke();
        penView.setStrokeColor(getStrokeColor());
        // A new EnumerablePath built from the current one gives the pen stroke its own path
        // object, while the color object is passed on as is.
        penView.setEnumerablePath(new EnumerablePath(getEnumerablePath()));
        penView.setLineWidth(getLineWidth());
        return penView;
    }

    @Override
    public void acceptVisitor(SkitchCurrentDrawingVisitor visitor) {
        synchronized (mPath) {
            visitor.execute(this);
        }
    }

    @Override
    public void setStrokeColor(SkitchDomColor color) {
        super.setStrokeColor(color);
        // Every color set here, including the one from the constructor, also becomes the wet color
        // that a drying interruption restores.
        mOriginalColor = color;
    }

    public SkitchDomColor getWetColor() {
        return mOriginalColor;
    }

    @Override
    public void finish() {
    }

    @Override
    protected void finalize() throws Throwable {
        killPathUpdateThread();
        super.finalize();
    }

    @Override
    public void onNewPoint(MotionEvent previousEvent, MotionEvent newEvent, float distanceX, float distanceY, Traversable parent) {
        // While drying, a new move stops the drying thread, restores the wet color and adds the
        // point with the flag set. The run loop then ends early and posts no commit unless the
        // drying time had already passed.
        if (mIsDrying) {
            mIsDrying = false;
            if (mDryingThread != null) {
                mDryingThread.stop();
            }
            setStrokeColor(mOriginalColor);
            addDrawingPoint(new DrawingPoint(newEvent, true));
        } else {
            addDrawingPoint(new DrawingPoint(newEvent, false));
        }
    }

    @Override
    public void onSingleTapUp(MotionEvent event) {
        if (mIsDrying) {
            mIsDrying = false;
            if (mDryingThread != null) {
                mDryingThread.stop();
            }
            setStrokeColor(mOriginalColor);
        }
        // a tap adds the point plus two neighbours so the path is never a single point
        addDrawingPoint(new DrawingPoint(event.getX(), event.getY(), true));
        addDrawingPoint(new DrawingPoint(event.getX() + 1, event.getY(), false));
        addDrawingPoint(new DrawingPoint(event.getX(), event.getY() + 1, false));
    }

    private boolean mShouldBeRemoved = false;

    public void removeFromView() {
        mShouldBeRemoved = true;
        DryingRegistry.instance().clearAll();
        if (mDryingThread != null) {
            mDryingThread.stop();
        }
    }

    @Override
    public void wipeDelayedDrawingState() {
        removeFromView();
    }

    @Override
    public void reset() {
        // Replaces the path rather than clearing it, so anyone still holding the old path keeps
        // its points; the collector thread is restarted to fill the new path.
        super.reset();
    }

    public void startDrying(final SkitchActiveDrawingView drawingView) {

        // A second call while drying is ignored, so only one DryingThread runs per drying pass.
        if (mIsDrying) {
            return;
        }

        mIsDrying = true;
        mDryingThread = new DryingThread(this, drawingView);
        new RecognizerSettings.Worker(mDryingThread) {
            @Override
            public void shutdown() {
                // Commits when the worker shuts down; the finished flag in commit keeps this call
                // and the posted commit from both taking effect.
                if (mDryingThread != null) {
                    mDryingThread.commit();
                }
            }
        }.start();
    }

    public boolean isDrying() {
        return mIsDrying;
    }

    public void stopDrying() {
        // Only clears the flag; a running DryingThread keeps going until it is stopped or its time
        // is up.
        mIsDrying = false;
    }

    private class DryingThread implements Runnable {
        private HighlighterStroke owner;
        private EditorState toolConfig;
        private long dryingTime;
        private SkitchActiveDrawingView view;
        /**
         * Volatile because stop writes it from a thread other than the one running run.
         */
        private volatile boolean running = true;
        private boolean finished = false;

        public DryingThread(HighlighterStroke owner, SkitchActiveDrawingView view) {
            this.owner = owner;
            this.view = view;
            if (view != null) {
                toolConfig = view.getEditorState();
                dryingTime = toolConfig.getWetInkDryingTime();
            }
        }

        public void stop() {
            running = false;
        }

        @UiThread
        public synchronized void commit() {
            if (finished) {
                return;
            }
            // The synchronized method and this flag together make commit take effect at most once,
            // however many callers reach it.
            finished = true;

            owner.getStrokeColor().setAlpha(1.0f);
            DryingRegistry.instance().clearAll();
            PenStroke penStroke = extractDrawnPenView();
            penStroke.setStrokeColor(mOriginalColor);
            penStroke.finish();
            killPathUpdateThread();
            Command command = view.getToolVisitor().createOperation(penStroke);
            command.apply();
            if (command.shouldAddToBackstack()) {
                toolConfig.addOperationToUndoStack(command);
            }

            if (command.shouldRemoveCurrentDrawingViewWithDelay()) {
                view.removeViewWithDelay();
            } else if (command.shouldRemoveCurrentDrawingViewImmediately()) {
                view.removeViewImmediately();
            }

            // If the pen tool is selected when the commit happens, the editor switches to its
            // default tool.
            if (toolConfig.getCurrentlySelectedTool() == DrawingTool.PEN) {
                toolConfig.setDefaultToolAfterMark();
            }

            forceRedrawDrawnVector();
        }

        @Override
        public void run() {

            long startTimestamp = System.currentTimeMillis();
            long elapsedTime = System.currentTimeMillis() - startTimestamp;

            // The first pass redraws without sleeping; later passes sleep 50 ms, which gives about
            // 20 redraws a second.
            boolean firstTimeFadingDone = true;
            while (elapsedTime < dryingTime && running && !mShouldBeRemoved) {
                SkitchDomColor color = getStrokeColor();
                if (color == null) {
                    color = mOriginalColor;
                }
                elapsedTime = System.currentTimeMillis() - startTimestamp;
                // With a dryingTime of 1000 ms, fading starts after about 909 ms. At 950 ms the
                // alpha is 0.4 + 0.95 × 0.6 = 0.97, and it reaches 1.0 at 1000 ms. Before the
                // threshold the alpha is left as it was.
                if (elapsedTime > dryingTime / 1.1f) { // fade for last 10th percent
                    float percentToFade = (elapsedTime + 0f) / dryingTime;
                    float newAlpha = (0.4f + (percentToFade * (1f - 0.4f)));
                    color.setAlpha(newAlpha);
                }

                forceRedrawDrawnVector();

                if (firstTimeFadingDone) {
                    firstTimeFadingDone = false;
                } else {
                    try {
                        // Skips the sleep when the loop is about to end, so commit is not delayed.
                        if (elapsedTime < dryingTime && running && !mShouldBeRemoved) {
                            Thread.sleep(50);
                        }
                    } catch (InterruptedException ex) {
                        // eating errors
                    }
                }

            }
            if (!running) {
                // in this case change alpha back to 0.4 if we got stopped
                owner.getStrokeColor().setAlpha(0.4f);
            }

            // Posting to mHandler runs commit on the handler's thread, as its UiThread annotation
            // asks. A stopped or removed stroke ends the loop early and posts nothing unless its
            // time was already up.
            if (elapsedTime >= dryingTime) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DryingThread.this.commit();
                    }
                });
            }
        }
    }
}
