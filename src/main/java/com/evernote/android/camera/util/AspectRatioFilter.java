package com.evernote.android.camera.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AspectRatioFilter {

    protected final double targetRatio;
    protected final double tolerance;

    public AspectRatioFilter(SizeSupport aspectRatioSize) {
        targetRatio = aspectRatioSize.getAspectRatio();
        this.tolerance = 0.05;
    }

    /**
     * Returns null, not an empty list, for a null or empty input. Otherwise the result always
     * holds at least one size.
     */
    public List<SizeSupport> filterByRatio(List<SizeSupport> sizes) {

        if (sizes == null || sizes.isEmpty()) {
            return null;
        }

        // Work on a copy so the caller's list is never modified by the removals below.
        List<SizeSupport> sizesCopy = new ArrayList<>(sizes);

        List<SizeSupport> sizesWithAspectRatio = sizesCopy;
        for (Iterator<SizeSupport> it = sizesWithAspectRatio.iterator(); it.hasNext(); ) {
            double sizeRatio = it.next().getAspectRatio();
            // Keeps sizes whose ratio is within 0.05 of the target. For a target of 1.7778, a
            // ratio of 1.75 stays and 1.6667 is dropped.
            if (Math.abs(targetRatio - sizeRatio) > tolerance) {
                it.remove();
            }
        }

        // if list ends up empty eg. none of the sizes are similar to the
        // targetRatio, add the one most similar size to our copy as backup
        if (sizesWithAspectRatio.isEmpty()) {
            // Picks from the original list, because the copy is empty at this point.
            sizesWithAspectRatio.add(Collections.min(sizes, new SizeSupport.AspectRatioDistanceComparator(targetRatio)));
        }

        return sizesWithAspectRatio;
    }
}
