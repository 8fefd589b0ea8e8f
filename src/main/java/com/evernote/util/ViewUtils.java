/*
 * Static view helpers: rounded-corner backgrounds, single-side padding, re-parenting, recursive
 * searches and logging over view trees, screen-position and visibility checks, bitmap capture and
 * corner masking, account lookup from a view or context, and global-layout listener bookkeeping
 * through a view tag. The background builders finish in setBackgroundSafely, and both attach
 * helpers detach through removeFromParentAndGetIndex first. Several helpers log and return on a
 * null view, while others expect non-null arguments. The only shared state is the location buffer,
 * meant for main-thread use.
 */
package com.evernote.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.AppAccountProviderPlugin;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.ui.widget.EvernoteBanner;
import com.obnevio.voicenote.R;
import app.text.TextHelpers;

import java.util.ArrayList;
import java.util.List;

public class ViewUtils {
    protected static final TaggedLogger logger = TaggedLogger.forClass(ViewUtils.class);
    /**
     * One buffer shared by every getLocationOnScreen call; each call overwrites it, so callers
     * copy the values before the next call.
     */
    private static final int[] locationBuffer = new int[2];

    /**
     * Corners run top-left, top-right, bottom-right, bottom-left, the order
     * GradientDrawable.setCornerRadii expects.
     */
    public static void setBackgroundWithSomeRoundedCorners(View view, int color, int radius, boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        if (view == null) {
            logger.warn("setBackgroundWithSomeRoundedCorners - view param is null; aborting", null);
            return;
        }
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        float[] cornerRadiis = new float[8];
        boolean[] cornersToRound = new boolean[]{topLeft, topRight, bottomRight, bottomLeft};
        // Each corner takes two slots, its x and y radius, so i / 2 picks the corner; with radius
        // 12 and only the top two corners set, the array is 12,12,12,12,0,0,0,0.
        for (int i = 0; i < 8; i += 2) {
            float f;
            if (cornersToRound[i / 2]) {
                f = (float) radius;
            } else {
                f = 0.0f;
            }
            cornerRadiis[i + 1] = f;
            cornerRadiis[i] = f;
        }
        gradientDrawable.setCornerRadii(cornerRadiis);
        setBackgroundSafely(view, gradientDrawable);
    }

    public static void setTopRoundedBackground(View view, int color, int radius) {
        setBackgroundWithSomeRoundedCorners(view, color, radius, true, true, false, false);
    }

    @SuppressLint({"ClickableViewAccessibility"})
    @TargetApi(21)
    public static void setRippleTouchHotspot(final View rippleView) {
        ErrorReporter.canUseCrashListener();
        if (rippleView != null) {
            // Replaces any touch listener already on the view, and returns false so the view still
            // handles the touch itself; it only moves a RippleDrawable background's hotspot to the
            // touch point.
            rippleView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {
                    Drawable background = rippleView.getBackground();
                    // Any failure while moving the hotspot is ignored and the touch goes on as
                    // usual.
                    try {
                        if (background instanceof RippleDrawable) {
                            background.setHotspot(event.getX(), event.getY());
                        }
                    } catch (Throwable e) {
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Each padding setter keeps the other three sides as they are.
     */
    public static void setPaddingTop(View view, int paddingTop) {
        view.setPadding(view.getPaddingLeft(), paddingTop, view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setPaddingBottom(View view, int paddingBottom) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), paddingBottom);
    }

    public static void setPaddingLeft(View view, int paddingLeft) {
        view.setPadding(paddingLeft, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setShadowOnView(Activity activity, View view, boolean shadow) {
        if (view != null) {
            ErrorReporter.canUseCrashListener();
            // Elevation is applied either way; the background check below only produces a
            // diagnostic.
            ViewCompat.setElevation(view, shadow ? ToolbarUtils.defaultElevation : 0.0f);
            boolean shouldReportIssue = false;
            String message = "";
            if (view.getBackground() == null) {
                shouldReportIssue = true;
                message = "setShadowOnView(): For Lollipop versions, Without a proper background, shadows may not show. Offending view:" + view;
            }
            if (shouldReportIssue) {
                // Developer builds with the debug-warnings flag get a dialog whose buttons only
                // dismiss it; other builds log an error only when ToolbarUtils.featureEnabled is
                // set.
                if (AppLocator.features().isDeveloperBuild() && com.evernote.AppPrefs.DeveloperFlags.SHOW_DEBUG_WARNINGS.isEnabled()) {
                    new AlertDialog.Builder(activity).setTitle("Shadow Wrong Usage Detected").setMessage(message).setPositiveButton(17039379, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setNegativeButton(17039369, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setIcon(17301543).show();
                } else if (ToolbarUtils.featureEnabled) {
                    logger.error(message, null);
                }
            }
        }
    }

    /**
     * The container is shown and raised even when banner is null; a banner is added at full width
     * with wrapped height as a FrameLayout child.
     */
    public static void addBannerAndShow(ViewGroup container, EvernoteBanner banner) {
        if (banner != null) {
            container.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        container.setVisibility(View.VISIBLE);
        container.bringToFront();
    }

    /**
     * Uses screen coordinates and strict bounds, so edges count as outside: for a view at x 100
     * with width 50, x 100 and x 150 miss while 101 through 149 hit. A view that is not visible
     * never contains a point.
     */
    public static boolean isPointInsideView(View view, int x, int y) {
        boolean inside = false;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int viewX = location[0];
            int viewY = location[1];
            if (x > viewX && x < viewX + view.getWidth() && y > viewY && y < viewY + view.getHeight()) {
                inside = true;
            }
        }
        return inside;
    }

    /**
     * The listener is also stored under a view tag so removeTaggedGlobalLayoutListener can find
     * it; a second call overwrites the tag, so only the latest listener can be removed that way.
     */
    public static void addGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        ViewTreeObserver observer = view.getViewTreeObserver();
        view.setTag(R.id.tag_view_tree_observer_on_global_layout_listener, listener);
        observer.addOnGlobalLayoutListener(listener);
    }

    /**
     * Both callbacks cancel and repost, so task runs once, 600 ms after the last change; the
     * cancel works only because the same task instance is reused.
     */
    public static void addDebouncedTextWatcher(EditText editText, final Runnable task, final Handler handler) {
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                handler.removeCallbacks(task);
                handler.postDelayed(task, 600);
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handler.removeCallbacks(task);
                handler.postDelayed(task, 600);
            }
        });
    }

    public static void setBackgroundWithRoundedCorners(View view, int color, int radius) {
        if (view == null) {
            logger.warn("setBackgroundWithRoundedCorners - view param is null; aborting", null);
            return;
        }
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius((float) radius);
        setBackgroundSafely(view, gradientDrawable);
    }

    public static void setRoundedBackground(View view, int color) {
        // The radius is 4 dp converted to pixels for the device.
        setBackgroundWithRoundedCorners(view, color, DeviceHelper.dpToPx(4.0f));
    }

    public static void attachViewToGroup(@NonNull ViewGroup group, @NonNull View view) {
        // Does nothing when group is already the parent; otherwise the view is detached first,
        // because addView rejects a child that still has a parent.
        if (view.getParent() != group) {
            removeFromParentAndGetIndex(view);
            group.addView(view);
        }
    }

    public static void attachViewToGroupAt(@NonNull ViewGroup group, @NonNull View view, int width, int height) {
        if (view.getParent() != group) {
            removeFromParentAndGetIndex(view);
            group.addView(view, width, height);
        }
    }

    /**
     * Rebuilds the drawing cache so the bitmap reflects the current state. A cached bitmap belongs
     * to the view; when no cache is built, the view is drawn into a new RGB_565 bitmap of its
     * measured size, which has no alpha and fails if either size is zero.
     */
    public static Bitmap captureViewBitmap(View v) {
        v.destroyDrawingCache();
        v.buildDrawingCache();
        Bitmap cachedBitmap = v.getDrawingCache();
        if (cachedBitmap != null) {
            return cachedBitmap;
        }
        Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.RGB_565);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static <T extends View> List<T> findChildrenOfType(ViewGroup baseView, Class<T> childType, boolean exactMatch) {
        List<T> rv = new ArrayList();
        collectChildrenOfType(baseView, childType, rv, exactMatch);
        return rv;
    }

    /**
     * A depth-first, pre-order walk that tests descendants but not baseView itself, and keeps
     * searching inside matches. exactMatch compares the runtime class, so subclasses are excluded;
     * otherwise any instance counts.
     */
    public static <T extends View> void collectChildrenOfType(ViewGroup baseView, Class<T> childType, List<T> rv, boolean exactMatch) {
        int count = baseView.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = baseView.getChildAt(i);
            if ((exactMatch && v.getClass().equals(childType)) || (!exactMatch && childType.isInstance(v))) {
                rv.add(childType.cast(v));
            }
            if (v instanceof ViewGroup) {
                collectChildrenOfType((ViewGroup) v, childType, rv, exactMatch);
            }
        }
    }

    /**
     * Tries a context that provides an account first, then the account carried by an activity's
     * intent, then the active account.
     */
    public static AbstractAccount getAccountFromContext(@NonNull Context context) {
        if (context instanceof AppAccountProviderPlugin.AccountProvider) {
            return ((AppAccountProviderPlugin.AccountProvider) context).getAccount();
        }
        if (context instanceof Activity) {
            return AppLocator.accountManager().getAccountFromIntent(((Activity) context).getIntent());
        }
        return AppLocator.accountManager().getActiveAccount();
    }

    @NonNull
    public static AbstractAccount getAccountFromView(@NonNull View view) {
        return getAccountFromViewAndContext(view, view.getContext());
    }

    /**
     * A supplied context wins over the view's own; the active account is the last resort when
     * neither exists.
     */
    @NonNull
    public static AbstractAccount getAccountFromViewAndContext(@NonNull View view, @Nullable Context context) {
        if (context == null) {
            context = view.getContext();
        }
        if (context != null) {
            return getAccountFromContext(context);
        }
        logger.error("The view doesn't have a context, that shouldn't happen", null);
        return AppLocator.accountManager().getActiveAccount();
    }

    @Nullable
    public static FragmentManager getSafeChildFragmentManager(@Nullable Fragment fragment) {
        // Returns null unless the fragment is added, attached and not being removed, or when
        // getting its child manager throws.
        if (fragment != null && fragment.isAdded() && !fragment.isDetached() && !fragment.isRemoving()) {
            try {
                return fragment.getChildFragmentManager();
            } catch (Exception e) {
                logger.error("Error while getting child fragment manager", e);
            }
        }
        return null;
    }

    @MainThread
    public static int[] getLocationOnScreen(@NonNull View view) {
        // Returns the shared buffer, not a copy.
        view.getLocationOnScreen(locationBuffer);
        return locationBuffer;
    }

    /**
     * Builds a mask, then paints the source through it: a rounded rectangle is drawn, plain
     * rectangles square off whichever end stays sharp, and SRC_IN keeps source pixels only where
     * the mask is painted. For example, with radius 10, height 100 and top only, the rectangle
     * from y 10 to 100 covers the bottom corners. With neither flag the input bitmap is returned
     * as it is.
     */
    public static Bitmap roundBitmapCorners(Bitmap bitmap, int radius, boolean withTop, boolean withBottom) {
        if (withTop || withBottom) {
            int bWidth = bitmap.getWidth();
            int bHeight = bitmap.getHeight();
            // A new ARGB_8888 bitmap is used so the clipped corners can be transparent.
            Bitmap output = Bitmap.createBitmap(bWidth, bHeight, Bitmap.Config.ARGB_8888);
            Canvas paper = new Canvas(output);
            Paint paint = new Paint(1);
            paint.setColor(-12434878);
            RectF rect = new RectF(0.0f, 0.0f, (float) bWidth, (float) bHeight);
            paper.drawRoundRect(rect, (float) radius, (float) radius, paint);
            if (!withBottom) {
                paper.drawRect(0.0f, (float) radius, (float) bWidth, (float) bHeight, paint);
            }
            if (!withTop) {
                paper.drawRect(0.0f, 0.0f, (float) bWidth, (float) (bHeight - radius), paint);
            }
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            paper.drawBitmap(bitmap, null, rect, paint);
            return output;
        }
        return bitmap;
    }

    /**
     * Returns 0 for a null or non-visible view, or when none of it is visible on screen.
     */
    public static int getGlobalVisibleHeight(View view) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            if (view.getGlobalVisibleRect(rect)) {
                return rect.height();
            }
        }
        return 0;
    }

    public static int getScreenYPosition(View view) {
        // -1 marks a null view.
        if (view == null) {
            return -1;
        }
        int[] locations = new int[2];
        view.getLocationOnScreen(locations);
        return locations[1];
    }

    /**
     * getHitRect gives the child's bounds in its parent's coordinates, so child must be a direct
     * child of parent for the comparison to hold.
     */
    public static boolean isVisibleWithin(View child, View parent) {
        if (child == null || parent == null) {
            return false;
        }
        Rect hitRect = new Rect();
        child.getHitRect(hitRect);
        Rect visibleRect = new Rect();
        return parent.getLocalVisibleRect(visibleRect) && Rect.intersects(visibleRect, hitRect);
    }

    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == 2;
    }

    /**
     * Logs one debug line per descendant, each prefixed by its parent's line so depth shows as a
     * growing chain; [i/n] gives the index and the last index among siblings, followed by the
     * class, then the resource name or, when that lookup fails, the raw id.
     */
    public static void logViewHierarchy(ViewGroup v, String s) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            StringBuilder sb = new StringBuilder();
            sb.append(s);
            sb.append(" | [");
            sb.append(i);
            sb.append("/");
            sb.append(v.getChildCount() - 1);
            sb.append("] ");
            sb.append(child.getClass().getSimpleName());
            String childInfo = sb.toString();
            Object resourceName = null;
            try {
                resourceName = child.getResources().getResourceName(child.getId());
            } catch (Exception e) {
            }
            StringBuilder sb2 = TextHelpers.newBuilderPair(childInfo, " ");
            if (resourceName == null) {
                resourceName = Integer.valueOf(child.getId());
            }
            sb2.append(resourceName);
            childInfo = sb2.toString();
            logger.debug(childInfo, null);
            if (child instanceof ViewGroup) {
                logViewHierarchy((ViewGroup) child, childInfo);
            }
        }
    }

    /**
     * The view is detached only from a ViewGroup parent; any other parent leaves it in place.
     */
    public static void removeFromParent(View v) {
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    public static void removeTaggedGlobalLayoutListener(View view) {
        if (view == null) {
            logger.warn("removeOnGlobalLayoutListener - view is null; aborting", null);
            return;
        }
        // Removes whatever listener addGlobalLayoutListener tagged, but the tag itself stays set.
        ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = (ViewTreeObserver.OnGlobalLayoutListener) view.getTag(R.id.tag_view_tree_observer_on_global_layout_listener);
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.removeOnGlobalLayoutListener(globalLayoutListener);
    }

    public static void removeLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        observer.removeOnGlobalLayoutListener(listener);
    }

    public static void removeLayoutRule(RelativeLayout.LayoutParams lp, int rule) {
        ErrorReporter.canUseCrashReporter();
        lp.removeRule(rule);
    }

    /**
     * Returns the child's former position, or -1 when the child is null or has no parent; the
     * parent is cast to ViewGroup.
     */
    public static int removeFromParentAndGetIndex(View child) {
        if (child == null) {
            return -1;
        }
        int index = -1;
        ViewGroup group = (ViewGroup) child.getParent();
        if (group != null) {
            index = group.indexOfChild(child);
            group.removeView(child);
        }
        return index;
    }

    /**
     * Logs and returns on a null view instead of throwing.
     */
    public static void setBackgroundSafely(View view, Drawable drawable) {
        if (view == null) {
            logger.error("setBackground - view is null; aborting!", null);
            return;
        }
        view.setBackground(drawable);
    }
}
