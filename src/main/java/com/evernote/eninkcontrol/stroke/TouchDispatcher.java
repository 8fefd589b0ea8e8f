/*
 * Routes Android touch input to one of three stroke handlers, chosen afresh on each down from the
 * page mode. Editing goes to the pen handler, velocity mode to the velocity handler and display
 * mode to the pan handler; otherwise the gesture is ignored. onMotionEvent maps Android actions to
 * the numeric actions the handlers expect and passes times as milliseconds since the down.
 * initHandlers must run before any routing, since until then every handler field is null.
 */
package com.evernote.eninkcontrol.stroke;

import android.graphics.Point;
import android.view.MotionEvent;

import com.evernote.eninkcontrol.config.AppConfig;
import com.evernote.eninkcontrol.util.MotionUtils;
import com.evernote.eninkcontrol.pageview.PageController;

public class TouchDispatcher extends InkTool
{
    private PageController pageView;

    /**
     * Handler that receives every event of the current gesture; it is null when no mode matched or
     * no handlers exist.
     */
    private InkTool activeHandler;
    private InkTool penHandler;
    private InkTool fallbackHandler;
    private InkTool velocityHandler;
    private InkTool panHandler;

    private TouchGesture gestureState;
    /**
     * Milliseconds since downTime, passed to handlers as the event time; 0 at the down.
     */
    int elapsed;
    long downTime;

    public TouchDispatcher(PageController pvwr)
    {
        activeHandler = null;
        gestureState = null;
        elapsed = 0;
        downTime = 0;
        new Point();
        this.pageView = pvwr;
        AppConfig.init(pvwr.host.getContext());
        gestureState = null;
    }

    @Override
    public void onTouch(float x, float y, float p, int time, int action)
    {
        // The down is mapped to page coordinates before the mode is checked.
        if (action == 1) {
            pageView.mapTouchToPage(x, y);
        }
        if (action == 1) {
            if (pageView.isEditing())
                activeHandler = penHandler;
            else if (pageView.isVelocityMode())
                activeHandler = velocityHandler;
            else if (pageView.isDisplayMode())
                activeHandler = panHandler;
            else
                activeHandler = null;
            // The stylus flag set in onMotionEvent is copied over, and the velocity handler reads
            // it to pick its width range.
            if (activeHandler != null)
                activeHandler.stylus = stylus;
        }

        if (activeHandler != null)
            activeHandler.onTouch(x, y, p, time, action);
    }

    @Override
    public void flush()
    {
        if (activeHandler != null)
            activeHandler.flush();
    }

    @Override
    public void stop()
    {
        // Each handler is stopped, which interrupts its reader thread, and then dropped;
        // initHandlers must run again before touches are routed.
        if (penHandler != null) {
            penHandler.stop();
            penHandler = null;
        }
        if (fallbackHandler != null) {
            fallbackHandler.stop();
            fallbackHandler = null;
        }
        if (velocityHandler != null) {
            velocityHandler.stop();
            velocityHandler = null;
        }
        if (panHandler != null) {
            panHandler.stop();
            panHandler = null;
        }
        activeHandler = null;
    }

    @Override
    public boolean hasPending()
    {
        if (activeHandler != null)
            return activeHandler.hasPending();
        else
            return false;
    }

    public boolean isBusy()
    {
        // Busy while the current gesture's handler still has an unfinished buffer.
        return activeHandler != null && !activeHandler.isFinished();
    }


    public boolean onMotionEvent(MotionEvent event)
    {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                downTime = event.getEventTime();
                elapsed = 0;

                // Pointer 0's tool type sets the stylus flag for the whole gesture.
                stylus = MotionUtils.getToolType(event, 0) == 2;
                // A down is sent as action 1 with time 0, moves as 4 and both kinds of up as 2, so
                // the first finger lifting in a multi-touch gesture already ends the stroke.
                onTouch(event.getX(), event.getY(), event.getPressure(), elapsed, 1);
                break;

            case MotionEvent.ACTION_MOVE:
                // The long difference is narrowed to int, which holds about 24 days of
                // milliseconds.
                elapsed = (int)(event.getEventTime() - downTime);
                if (activeHandler != null) {
                    activeHandler.hasPending();
                }
                onTouch(event.getX(), event.getY(), event.getPressure(), elapsed, 4);
                break;

            case MotionEvent.ACTION_UP:
                elapsed = (int)(event.getEventTime() - downTime);
                onTouch(event.getX(), event.getY(), event.getPressure(), elapsed, 2);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                elapsed = (int)(event.getEventTime() - downTime);
                onTouch(event.getX(), event.getY(), event.getPressure(), elapsed, 2);
                break;

            default:
                break;
        }

        // Every event is reported as consumed.
        return true;
    }


    public void initHandlers()
    {
        // Each constructor configures its own buffer and starts its own reader thread, so three
        // threads run after this call.
        penHandler = new PenStrokeHandler(pageView);
        fallbackHandler = null;
        velocityHandler = new VelocityStrokeHandler(pageView);
        panHandler = new PanHandler(pageView);
        activeHandler = null;
        gestureState = null;
        if (listener != null)
            listener.onToolAttached(this);
    }
}
