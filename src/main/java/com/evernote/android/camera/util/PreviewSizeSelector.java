package com.evernote.android.camera.util;

import com.evernote.android.camera.SizeFinder;
import com.evernote.logging.tagged.TaggedLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks a preview size by aspect ratio and a scale range around a requested size, then relaxes the
 * limits if nothing matches.
 */
public class PreviewSizeSelector implements SizeFinder {

    /** The preferred aspect ratio for the display size. */
    protected final double mTargetAspect;

    /** The allowed deviation from the preferred aspect ratio. */
    protected final double mAspectTolerance;

    /** The display size, used to pick sizes within a range around it. */
    protected SizeSupport mDisplaySize;

    /** A size range is calculated from the display size within these values. */
    protected final double mMinScale;

    /** A size range is calculated from the display size within these values. */
    protected final double mMaxScale;

    /** Perform some logging or not. */
    protected boolean mLogEnabled;

    /**
     * Finds a proper preview size, the picture size is separate.
     *
     * @param minScale  Factor applied to the requested width and height to get the minimum size
     * @param maxScale  Factor applied to the requested width and height to get the maximum size
     * @param displaySize The display dimension whose aspect ratio is preferred
     */
    public PreviewSizeSelector(double minScale,
                               double maxScale,
                               SizeSupport displaySize) {
        // displaySize only sets the target aspect here; mDisplaySize stays null until
        // chooseOptimalSize fills it in.
        final double targetAspect = displaySize.getAspectRatio();

        mMinScale = minScale;
        mMaxScale = maxScale;
        mTargetAspect = targetAspect;
        // For a 16:9 target of 1.777..., ratios from about 1.728 to 1.828 pass.
        mAspectTolerance = 0.05;
        mLogEnabled = true;
    }

    /**
     * @param choices The list of available sizes
     * @return The chosen size, can be NULL
     */
    @Override
    public SizeSupport chooseOptimalSize(List<SizeSupport> choices,
                                                     int width,
                                                     int height) {
        // keep only sizes between 400 and 8192 on both sides
        choices = new SizeRangeFilter(400, 8192, 400, 8192).filter(choices);

        // Resolved lazily on first use, and kept for later calls.
        if (mDisplaySize == null) {
            mDisplaySize = DisplayRotation.getDisplaySize(true);
        }

        // Starts with all three limits on; chooseFromCandidates drops them step by step.
        return chooseFromCandidates(choices, width, height, true, true, true);
    }

    /**
     * Selects a size from the candidates, returns null if the list is null or empty.
     */
    protected SizeSupport chooseFromCandidates(List<SizeSupport> choices,
                                                           int width,
                                                           int height,
                                                           boolean aspectRatio,
                                                           boolean minSize,
                                                           boolean maxSize) {
        if (choices == null || choices.isEmpty()) {
            return null;
        }

        // Only the first choice decides the orientation of the whole list.
        final SizeSupport firstChoice = choices.get(0);

        // to make sure that the desired width and height match the sizes in the choices
        final boolean swapSides = (firstChoice.getWidth() > firstChoice.getHeight())
                && (width < height);

        if (swapSides) {
            int swap = width;
            width = height;
            height = swap;
        }

        // Example: 1920x1080 with minScale 0.5 needs at least 960x540.
        final double minWidth = width * mMinScale;
        final double minHeight = height * mMinScale;

        final double maxWidth = width * mMaxScale;
        final double maxHeight = height * mMaxScale;

        final List<SizeSupport> supported = new ArrayList<>();

        for (SizeSupport option : choices) {
            // skip sizes whose aspect ratio is too far from the target
            final double optionRatio = option.getAspectRatio();
            if (aspectRatio && Math.abs(optionRatio - mTargetAspect) > mAspectTolerance) {
                continue;
            }

            // skip sizes below the minimum
            final boolean minWidthSupported = option.getWidth() >= minWidth;
            final boolean minHeightSupported = option.getHeight() >= minHeight;
            if (minSize && (!minWidthSupported || !minHeightSupported)) {
                continue;
            }

            // skip sizes above the maximum
            final boolean maxWidthSupported = option.getWidth() <= maxWidth;
            final boolean maxHeightSupported = option.getHeight() <= maxHeight;
            if (maxSize && (!maxWidthSupported || !maxHeightSupported)) {
                continue;
            }

            // the candidate is valid
            supported.add(option);
        }

        if (!supported.isEmpty()) {
            if (mLogEnabled) {
                TaggedLogger.Companion.debug("Found preview size options, aspect = %b, min = %b, max = %b, options = %s", aspectRatio, minSize, maxSize, Arrays.toString(supported.toArray()));
            }

            // pick from the matching sizes
            return chooseFromDisplayRange(supported);
        }

        // Order of relaxing: all limits, then without the minimum, then without both. The aspect
        // check is never dropped.
        if (minSize && maxSize) {
            // no size met all ranges, drop the minimum size
            return chooseFromCandidates(choices, width, height, true, false, true);

        } else if (maxSize) {
            // still nothing, drop the maximum size too
            return chooseFromCandidates(choices, width, height, true, false, false);
        }

        if (mLogEnabled) {
            TaggedLogger.Companion.error("Couldn't find any suitable preview size");
        }

        // fall back to the display size if it is supported
        if (choices.contains(mDisplaySize)) {
            if (mLogEnabled) {
                TaggedLogger.Companion.debug("Return display size");
            }
            return mDisplaySize;

        } else {
            return chooseFromDisplayRange(choices);
        }
    }

    /**
     * Chooses the middle size among the sizes within a range around the display size,
     * or among all sizes if none lies within that range.
     */
    protected SizeSupport chooseFromDisplayRange(List<SizeSupport> choices) {
        // Example: a 1920x1080 display allows widths 640..2560 and heights 360..1440, long side
        // matched to width.
        final RangeSupportInteger widthRange = new RangeSupportInteger(
                mDisplaySize.getLongSide() / 3,
                mDisplaySize.getLongSide() * 4 / 3);

        final RangeSupportInteger heightRange = new RangeSupportInteger(
                mDisplaySize.getShortSide() / 3,
                mDisplaySize.getShortSide() * 4 / 3);

        final List<SizeSupport> displaySizes =
                new SizeRangeFilter(widthRange, heightRange).filter(choices);

        // Falls back to all choices when none lie near the display size; the result is null only
        // for an empty list.
        final SizeSupport rangedSizes = displaySizes.isEmpty()
                ? this.getMiddleSize(choices)
                : this.getMiddleSize(displaySizes);

        return rangedSizes;
    }

    /**
     * Returns the size in the middle of the list, or null if the list is empty.
     */
    protected final SizeSupport getMiddleSize(List<SizeSupport> sizes) {
        if (sizes.isEmpty()) {
            return null;
        }

        // The order of the input is kept, so the middle is by position, not by area unless the
        // list is sorted.
        return sizes.get(sizes.size() / 2);
    }

}
