/*
 * Abstract base for an ink element that can report its bounds, test against a rectangle and be
 * transformed; wrap casts a stroke to PathItem and wraps it as an InkStroke.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;

import com.evernote.eninkcontrol.xml.InkRenderable;

public abstract class InkElement implements InkRenderable {

    protected InkElement(int type) {
    }

    public static InkElement wrap(InkElement stroke) {
        if ((PathItem) stroke == null) {
            throw new NullPointerException();
        }
        return new InkStroke((PathItem) stroke, false);
    }

    public abstract PURectF getBounds();

    public abstract boolean intersects(PURectF rect);

    public abstract InkElement transform(Matrix matrix, float[] outPrecision);

}
