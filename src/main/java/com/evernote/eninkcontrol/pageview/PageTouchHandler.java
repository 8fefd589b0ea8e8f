package com.evernote.eninkcontrol.pageview;

import android.opengl.GLSurfaceView;

import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PURectF;

/**
 * Adds touch points to the stroke of the current page.
 */
public class PageTouchHandler {
	
	private PageController host;
	float[] pointBuffer = new float[]{ 0, 0 };
	
	/** Width of the last point in page coordinates, negative before the first point. */ 
	float lastWidth = -1;
	/** Last point in page coordinates. */ 
	PUPointF lastPoint = new PUPointF();

	/** The page of the current stroke. */
	private PageHolder currentPage;

	public PageTouchHandler(PageController host) {
		this.host = host;
		reset();
	}
	     
	/** Forget the current stroke. */
	public void reset() {
		lastWidth = -1;
		currentPage = null;
	}
	    
	public void finishStroke() {

        // The page is locked for writing while the stroke ends, and the strokes are copied before
        // unlock so readers see the finished stroke.
        PageHolder page = currentPage;
        if(page != null) {
            // finish currentItem
            page.lockWrite();
            try {
                if (currentPage.model.isStrokeInProgress()) {
                    currentPage.model.endStroke();
                    // enable background update.
                    PageController controller = host;
                    // Continuous rendering is only needed during a stroke; it returns to on-demand
                    // rendering here.
                    controller.surface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    controller.surface.requestRender();
                }
            }
            finally {
                page = currentPage;
                if(page != null) {
                    page.copyStrokes();
                    currentPage.unlockWrite();
                }
                reset();
            }
        }

	}
	public void cancelStroke() {
		// drop the current stroke, and reset the handler.
		currentPage.saveChanges(0L);
		reset();
		// enable background update.
        PageController controller = host;
        controller.surface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        controller.surface.requestRender();
	}

	public void addPoint(float x, float y, float width, boolean convertFromCanvas) {
		
		PageController host = this.host;
		// A page change starts a new stroke, so the last point is not joined to the new page.
		if (host.getCurrentPage() != currentPage) {
			// the page changed, start over
			reset();
			currentPage = host.getCurrentPage();
		}
        PageHolder page = currentPage;
        if(page == null) {
            return;
        }
        if (convertFromCanvas) {
			pointBuffer[0] = x;
			pointBuffer[1] = y;
			// Points that do not map onto the page are ignored.
			if (!host.mapPointsToPage(page, pointBuffer))
				return;
			x = pointBuffer[0];
			y = pointBuffer[1];
			// calculate widths in points
			width = width * host.layoutInfo.pixelSize;
		}
		
		PURectF rect;

		page.lockWrite();
        try {
            if (!page.model.isStrokeInProgress()) {
                page.model.beginStroke();
                // enable surface update.
                PageController controller = host;
                controller.surface.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                controller.surface.requestRender();

            }

            // A negative lastWidth marks the first point of a stroke, so no segment is drawn from
            // the previous point.
            rect = (lastWidth < 0) ?
					page.model.addFirstPoint(x, y, width, 20.0f) :
					page.model.addNextPoint(lastPoint.x, lastPoint.y, lastWidth, x, y, width, 20.0f);
            page.copyStrokes();
		}
		finally {
			page.unlockWrite();
		}

		
		PageHolder current = host.getCurrentPage();
		// The dirty rect goes to the current page, which can differ from the locked page if the
		// page changed during the add.
		if (current != null)
			current.addDirtyRect(rect);
		lastPoint.set(x, y);
		lastWidth = width;
	}
}
