package com.evernote.android.camera.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Filters a list of sizes for a given specification.
 */
public class SizeRangeFilter {

    private final RangeSupportInteger widthRange;
    private final RangeSupportInteger heightRange;

    public SizeRangeFilter(int widthLower,
                           int widthUpper,
                           int heightLower,
                           int heightUpper) {
        this(
            new RangeSupportInteger(widthLower, widthUpper),
            new RangeSupportInteger(heightLower, heightUpper));
    }

    public SizeRangeFilter(RangeSupportInteger rangeWidth, RangeSupportInteger rangeHeight) {
        super();
        widthRange = rangeWidth;
        heightRange = rangeHeight;
    }

    /**
     * @param imageSizes The possible list of image sizes, remains unchanged
     * @return The list of image sizes that match the specified range, can be
     * empty, or <i>NULL</i> if {@code imageSizes} is <i>NULL</i>
     */
    public List<SizeSupport> filter(List<SizeSupport> imageSizes) {
        if (imageSizes == null) {
            return null;
        }
        // Works on a copy so the caller's list stays unchanged.
        final List<SizeSupport> sizes = new ArrayList<>(imageSizes);

        for (Iterator<SizeSupport> iterator = sizes.iterator(); iterator.hasNext();) {
            final SizeSupport size = iterator.next();
            // Width is checked against the width range and height against the height range, so
            // orientation matters.
            final boolean widthInside = widthRange.contains(size.getWidth());
            final boolean heightInside = heightRange.contains(size.getHeight());
            if (!widthInside || !heightInside) {
                iterator.remove();
            }
        }
        return sizes;
    }

}
