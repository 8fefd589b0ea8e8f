/*
 * Feeds replayed, smoothed stroke points into PageController touch handling. A stroke start calls
 * beginTouch, later points call onTouchMove, the end-of-stroke point calls processPendingTap, and
 * a flush marker refreshes the selection unless a selection is in progress. The constructor
 * configures the handler and starts its reader thread at once.
 */
package com.evernote.eninkcontrol.stroke;

import com.evernote.eninkcontrol.pageview.PageController;

public class PanHandler extends InkStrokeHandler implements InkListener
{
    private PageController pageView;
    float[] offset;


    public PanHandler(PageController pageView)
    {
        // offset is added to every coordinate, but beginPoint resets it to zero at each stroke, so
        // points pass through unchanged.
        this.offset = new float[] { 0.0f, 0.0f };
        this.pageView = pageView;
        configure(this, 0, 20, 2000, true, true);
        start2();
    }

    @Override
    public boolean drawPoint(int x, int y, int p, double pointData)
    {
        pageView.onTouchMove((int)(x + offset[0]), (int)(y + offset[1]));
        return true;
    }

    @Override
    public void onFlushDraw()
    {
        if (!pageView.isSelecting()) {
            pageView.selection.refresh();
        }
    }

    @Override
    public boolean commitPending()
    {
        // A false result makes the reader thread reopen the buffer and call onReset.
        return pageView.processPendingTap();
    }

    @Override
    public boolean beginPoint(int x, int y, int p)
    {
        pageView.getCurrentPage();
        offset[0] = 0.0f;
        offset[1] = 0.0f;

        return pageView.beginTouch((int) (x + offset[0]), (int) (y + offset[1]));
    }


    @Override
    public void flush()
    {
        // Waits up to 10 seconds for the reader thread to reach a flush marker; when called from
        // that thread it only finishes the buffer.
        super.waitForDraw(10000);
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
        // False keeps the reader thread from ever yielding between reads.
        return false;
    }
}
