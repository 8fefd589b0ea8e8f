/*
 * Draws strokes whose width follows drawing speed. Each replayed point goes to the page's mode
 * handler with a width from widthForSpeed, the end-of-stroke point commits the stroke, and a flush
 * marker finishes it and re-renders the whole page. Display density is read once in the
 * constructor, before the reader thread starts.
 */
package com.evernote.eninkcontrol.stroke;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.evernote.eninkcontrol.pageview.PageController;

public class VelocityStrokeHandler extends InkStrokeHandler implements InkListener
{
    private PageController pageView;
    private float pixelsPerMm;


    public VelocityStrokeHandler(PageController pageView)
    {
        this.pageView = pageView;
        configure(this, 0, 20, 2000, false, true);
        DisplayMetrics metricsB = new DisplayMetrics();
        Display display = ((WindowManager) pageView.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(metricsB);
        // xdpi divided by 25.4 mm per inch gives horizontal pixels per millimetre, the unit for
        // every width below.
        pixelsPerMm = metricsB.xdpi / 25.4f;
        start2();
    }

    @Override
    public boolean drawPoint(int x, int y, int p, double speed)
    {
        float lineWidth = widthForSpeed(speed);
        pageView.modeHandler.addPoint(x, y, lineWidth, true);
        return true;
    }

    @Override
    public void onFlushDraw()
    {
        pageView.modeHandler.finishStroke();
        pageView.renderEntirePage2();
    }

    @Override
    public boolean commitPending()
    {
        pageView.modeHandler.commitStroke();
        return true;
    }

    @Override
    public boolean beginPoint(int x, int y, int p)
    {
        // A stroke start uses speed 0, which gives the minimum width.
        float lineWidth = widthForSpeed(0.0);
        pageView.modeHandler.addPoint(x, y, lineWidth, true);
        return true;
    }

    @Override
    public void flush()
    {
        // Waits up to 10 seconds for the reader to reach a flush marker; when called from the
        // reader thread it only finishes the buffer.
        super.waitForDraw(10000);
    }


    /**
     * Maps the speed value from computeSpeed to a width in pixels. The width stays at its minimum
     * while the square-root value is 6 or less and rises linearly to the maximum at 20; for
     * example, 13 gives factor 0.5. The range is 1 to 7.5 mm for a stylus and 1.5 to 10 mm
     * otherwise, and a negative speed yields NaN, which falls back to the minimum.
     */
    float widthForSpeed(double speed) {
        Math.sqrt(speed);

        // pt/s to mm/s
        double sqspeed = Math.sqrt(speed / pixelsPerMm);

        double factor = 0.0; // factor if speed is minimal
        if (sqspeed > 6.0) {
            factor = (sqspeed - 6.0) / (20.0-6.0);
            factor = Math.min(1.0, factor);
        }

        double min, max;
        if (stylus) {
            min = (pixelsPerMm * 2.0) / 2.0;
            max = (pixelsPerMm * 15.0) / 2.0;
        }
        else {
            min = (pixelsPerMm * 3.0) / 2.0;
            max = (pixelsPerMm * 20.0) / 2.0;
        }

        // range: min - max
        double output = (max - min) * factor + min;
        if (output != output) output = min; // check for NaN
        return (float) output;
    }

    @Override
    public void onStrokeStart(StrokeSink s) {
    }

    @Override
    public void onStrokeEnd(StrokeSink s) {
    }

    @Override
    public void onStrokeUpdate(StrokeSink s) {
    }

    @Override
    public void onToolAttached(InkTool tool) {

    }

    @Override
    public void onScroll(int scrollX, int scrollY) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onDetach() {

    }

    @Override
    public boolean isBatched() {
        return false;
    }
}
