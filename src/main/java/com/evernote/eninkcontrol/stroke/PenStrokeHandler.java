/*
 * Sends replayed, unsmoothed points to PageController view navigation. A stroke start sets the
 * view point, each later point calls zoomAt with its speed value, the end-of-stroke point clears
 * selection state, and a flush marker flushes the page renderer and requests a surface render.
 * flush is not overridden, so it finishes the buffer without waiting.
 */
package com.evernote.eninkcontrol.stroke;

import com.evernote.eninkcontrol.pageview.PageController;

public class PenStrokeHandler extends InkStrokeHandler implements InkListener
{
    private PageController pageView;

    public PenStrokeHandler(PageController pageView)
    {
        this.pageView = pageView;
        // Smoothing is off, so each accepted touch sample becomes one point.
        configure(this, 0, 20, 2000, false, true);
        start2();
    }

    @Override
    public boolean drawPoint(int x, int y, int p, double speed)
    {
        pageView.zoomAt(x, y, speed, true);
        return true;
    }

    @Override
    public void onFlushDraw()
    {
        pageView.pageRenderer.flushPending();
        pageView.requestSurfaceRender();
    }

    @Override
    public boolean commitPending()
    {
        pageView.clearSelectionState();
        // Always true, so the buffer is never reopened after a stroke.
        return true;
    }

    @Override
    public boolean beginPoint(int x, int y, int p)
    {
        pageView.setViewPoint(x, y, true);
        return true;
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
