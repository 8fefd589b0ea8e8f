/*
 * Callback contract for touches on a drawing node: a tap, each drag step with its deltas, and the
 * release.
 */
package com.evernote.skitchkit.views;

import android.view.MotionEvent;

import com.evernote.skitchkit.models.SkitchDomNode;

public interface NodeTouchListener {
    void onNodeTapped(SkitchDomNode node, MotionEvent event);

    void onNodeMoved(MotionEvent e1, MotionEvent e2, float dx, float dy, SkitchDomNode node);

    void onNodeReleased(SkitchDomNode selection, MotionEvent event);
}
