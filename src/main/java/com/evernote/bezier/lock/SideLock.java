package com.evernote.bezier.lock;

import com.evernote.skitchkit.graphics.BoundedRectangle.Side;
import com.evernote.skitchkit.graphics.BoundedRectangle.SideAxis;

import java.util.EnumSet;

/**
 * Keeps one resize gesture on the axes it started on: an axis is locked once the gesture is seen
 * not to be on one of its handles, and its sides then stay put until the next gesture.
 */
public class SideLock {
    private final EnumSet<SideAxis> locked = EnumSet.noneOf(SideAxis.class);

    public void reset() {
        locked.clear();
    }

    public void lock(SideAxis axis) {
        locked.add(axis);
    }

    public boolean isLocked(SideAxis axis) {
        return locked.contains(axis);
    }

    /** True when the side's axis is not locked. */
    public boolean canMove(Side side) {
        return !locked.contains(side.getSides());
    }
}
