/*
 * Decides whether the device should run in tablet mode, computing the answer in a Lazy whose
 * compute also logs the size bucket, density and display metrics. Google TV always counts as a
 * tablet. Otherwise the longest side in pixels must clear a threshold that rises with density, the
 * physical diagonal must be at least 6.5 inches, and the layout bucket must be large or x-large.
 * isTablet and isTablet2 return the Lazy's value, while isLargeScreen reads the configuration on
 * each call.
 */
package com.evernote.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.callback.Lazy;

import app.text.TextHelpers;

public class TabletDetector {
    protected static final TaggedLogger logger = TaggedLogger.forClass(TabletDetector.class);
    /**
     * compute reads the app context's resources; isTablet returns its result through
     * tabletCache.get().
     */
    private static final Lazy<Boolean> tabletCache = new Lazy() {
        @Override
        @NonNull
        protected Object compute() {
            Context context = Evernote.getAppContext();
            // The mask isolates the size bucket bits of screenLayout.
            int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int densityDpi = displayMetrics.densityDpi;
            String density;
            // These names are used only for logging. A density without a case, such as 480,
            // becomes "480dpi".
            switch (densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    density = "low";
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    density = "medium";
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    density = "high";
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    density = "x-high";
                    break;
                default:
                    density = densityDpi + "dpi";
                    break;
            }
            StringBuilder builder = TextHelpers.newBuilderWith("Screen size is ");
            String screenSizeName;
            switch (screenSize) {
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                    screenSizeName = "small";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    screenSizeName = "normal";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    screenSizeName = "large";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    screenSizeName = "x-large";
                    break;
                default:
                    screenSizeName = TextHelpers.concatIntBetween("unknown (", screenSize, ")");
                    break;
            }
            TabletDetector.logger.info(TextHelpers.appendAllToString(builder, screenSizeName, " density is ", density), null);
            TabletDetector.logger.info(TextHelpers.newBuilderWith("Display size: width=").append(displayMetrics.widthPixels).append(" height=").append(displayMetrics.heightPixels).toString(), null);
            TabletDetector.logger.info(TextHelpers.newBuilderWith("Display size: xDpi=").append(displayMetrics.xdpi).append(" yDpi=").append(displayMetrics.ydpi).append(" scaleFactor=").append(displayMetrics.density).toString(), null);
            Boolean isTablet;
            // Google TV skips every size check.
            if (TabletDetector.isGoogleTV(context)) {
                TabletDetector.logger.debug("isTablet() - It's a Google TV! so run tablet.", null);
                isTablet = Boolean.TRUE;
            } else {
                // Using the longest side makes the result independent of orientation. Below 240
                // dpi it needs 800 px, from 240 dpi it needs 1200, and from 320 dpi it needs 1600.
                // For example, 1280x800 at 320 dpi fails, while 1920x1200 at 320 dpi passes.
                int max = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels);
                TabletDetector.logger.debug(TextHelpers.newBuilderWith("isTablet() height=").append(displayMetrics.heightPixels).append(" width=").append(displayMetrics.widthPixels).append(" longestSide=").append(max).toString(), null);
                // Higher densities require a longer side in pixels to qualify as a tablet
                if (max >= 800 && (max >= 1200 || displayMetrics.densityDpi < DisplayMetrics.DENSITY_HIGH)
                        && (max >= 1600 || displayMetrics.densityDpi < DisplayMetrics.DENSITY_XHIGH)) {
                    // For 1920x1200 at 320 dpi on both axes, the sides are 6 and 3.75 inches,
                    // giving a diagonal of about 7.08. A NaN diagonal fails this comparison and so
                    // falls through to the layout check.
                    if (TabletDetector.getScreenDiagonal(displayMetrics) < 6.5d) {
                        TabletDetector.logger.debug("isTablet() - physical size is too small, so should not run tablet mode", null);
                        isTablet = Boolean.FALSE;
                    } else {
                        // A normal or small bucket fails here even when the pixel and diagonal
                        // tests pass.
                        boolean largeLayout = screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
                        TabletDetector.logger.debug("isTablet() - result: " + largeLayout, null);
                        isTablet = largeLayout;
                    }
                } else {
                    TabletDetector.logger.debug("isTablet() - Resolution is too low (" + max + ") density (" + density
                            + "), so should not run tablet mode", null);
                    isTablet = Boolean.FALSE;
                }
            }
            return isTablet;
        }
    };

    /**
     * Each side in inches is its pixel count divided by that axis's dpi, and the diagonal follows
     * from Pythagoras. A zero dpi yields Infinity from the float division rather than an
     * exception.
     */
    protected static double getScreenDiagonal(DisplayMetrics displayMetrics) {
        try {
            float height = displayMetrics.heightPixels / displayMetrics.ydpi;
            float width = displayMetrics.widthPixels / displayMetrics.xdpi;
            double sqrt = Math.sqrt(Math.pow(height, 2.0d) + Math.pow(width, 2.0d));
            logger.debug("Calculated screen dimensions: height=" + height + " width=" + width + " diagonal=" + sqrt, null);
            return sqrt;
        } catch (Exception e) {
            logger.error("isTablet() - error calculating physical size", e);
            return Double.NaN;
        }
    }

    public static boolean isGoogleTV(Context context) {
        if (!AppLocator.features().hasSystemFeature(context, "com.google.android.tv")) {
            return false;
        }
        logger.debug("isGoogleTV() - It's a Google TV!", null);
        return true;
    }

    public static boolean isLargeScreen() {
        // Only the large bucket matches here; x-large returns false, unlike the tablet check.
        return (Evernote.getAppContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTablet() {
        return tabletCache.get();
    }

    /** The name most callers use for isTablet. */
    public static boolean isTablet2() {
        return isTablet();
    }
}
