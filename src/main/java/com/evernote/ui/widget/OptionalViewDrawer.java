package com.evernote.ui.widget;

import android.graphics.Canvas;
import android.view.View;

/**
 * Draws one optional view without adding it to the hierarchy, so measure and layout stay with the
 * caller.
 */
public class OptionalViewDrawer {

    private View view;

    /**
     * Draws the view onto the canvas if one is set and it is visible.
     *
     * @param canvas the canvas to draw it on.
     */
    public void drawIfVisible(Canvas canvas) {
      if (view != null && view.getVisibility() == View.VISIBLE) {
        view.draw(canvas);
      }
    }

    /**
     * Sets the view that this drawer should draw. It replaces any view set before.
     *
     * @param v the view to draw, or null to draw nothing.
     */
    public void setView(View v) {
      view = v;
    }

  }
