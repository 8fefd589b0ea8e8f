package com.evernote.help;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The dimmed layer of a tutorial step (SpotlightDialog) with holes over the views it points at.
 * Each hole follows a view of the screen below (a SpotlightController); the holes may pulse and
 * have an outline, and a tap may dismiss the step.
 */
public class SpotlightView extends View {

    private static final int MASK_COLOR = 0xb0000000;

    protected final List<SpotlightController> spotlights = new ArrayList<>();
    /** Paints the dim mask over everything but the spotlights drawn before it. */
    protected final Paint backgroundPaint = new Paint();
    protected boolean borderEnabled = true;
    protected boolean spotlightsVisible = true;
    protected boolean firstDraw = true;
    protected SpotlightDialog host;
    private boolean clickAnyWhereToDismiss;
    @Nullable
    private ValueAnimator pulse;

    public SpotlightView(Context context) {
        super(context);
        init();
    }

    public SpotlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpotlightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // the mask clears what was drawn before it, so the view draws into a layer of its own
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        backgroundPaint.setColor(MASK_COLOR);
        backgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
    }

    /** The height of the status bar of the activity's window. */
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    public void setSpotlightDialog(SpotlightDialog dialog) {
        host = dialog;
    }

    public void setClickAnyWhereToDismiss(boolean value) {
        clickAnyWhereToDismiss = value;
        setClickable(value);
    }

    public boolean isClickAnyWhereToDismiss() {
        return clickAnyWhereToDismiss;
    }

    public void setDrawOutline(boolean enabled) {
        borderEnabled = enabled;
        invalidate();
    }

    /** Adds a hole; it finds its view once the screen below has been laid out. */
    public void addSpotlight(SpotlightController spotlight) {
        spotlight.view = this;
        spotlights.add(spotlight);
        spotlight.watchLayout(spotlights.size() - 1);
        invalidate();
    }

    /** The views below may have been replaced (a list refreshed): the holes find them again. */
    public void refindAnchorView() {
        for (int i = 0; i < spotlights.size(); i++) {
            SpotlightController spotlight = spotlights.get(i);
            spotlight.stopWatching();
            spotlight.watchLayout(i);
        }
        invalidate();
    }

    /** The holes pulse until stopAnimation. */
    public void startAnimation() {
        stopAnimation();
        ValueAnimator animator = ValueAnimator.ofInt(255, 120);
        animator.setDuration(800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(animation -> {
            int alpha = (Integer) animation.getAnimatedValue();
            for (SpotlightController spotlight : spotlights) {
                if (spotlight.drawable != null) {
                    spotlight.drawable.setAlpha(alpha);
                }
            }
            invalidate();
        });
        pulse = animator;
        animator.start();
    }

    public void stopAnimation() {
        if (pulse != null) {
            pulse.cancel();
            pulse = null;
        }
        for (SpotlightController spotlight : spotlights) {
            if (spotlight.drawable != null) {
                spotlight.drawable.setAlpha(255);
            }
        }
        invalidate();
    }

    /** Draws one hole; the mask drawn after it leaves its pixels see-through. */
    protected void drawSpotlight(Drawable dr, Canvas canvas) {
        dr.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (spotlightsVisible) {
            for (SpotlightController spotlight : spotlights) {
                if (spotlight.drawable != null && !spotlight.drawable.getBounds().isEmpty()) {
                    drawSpotlight(spotlight.drawable, canvas);
                }
            }
        }
        canvas.drawPaint(backgroundPaint);
        if (firstDraw) {
            firstDraw = false;
            if (!isInEditMode() && host != null) {
                host.hideOnStart = true;
                if (host.isShowing()) {
                    host.notifyCallback(false);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        for (SpotlightController spotlight : spotlights) {
            spotlight.stopWatching();
        }
        super.onDetachedFromWindow();
    }

    /**
     * One hole: the view of the activity below that it points at (found by id, inside the given
     * parent if there is one) and the shape drawn over it, padded around the view.
     */
    public static class SpotlightController {

        protected final Activity activity;
        @Nullable
        protected final View parent;
        @IdRes
        protected final int target;
        @Nullable
        public Drawable drawable;
        /** The view pointed at, once found. */
        @Nullable
        View anchor;
        @Nullable
        ViewTreeObserver.OnGlobalLayoutListener layoutListener;
        @Nullable
        SpotlightView view;
        @Nullable
        private final Rect fixedBounds;
        private int padLeft;
        private int padTop;
        private int padRight;
        private int padBottom;
        private boolean padRelative;

        /**
         * @param parent      the view to look for the target in; null for the whole activity
         * @param drawable    the shape of the hole (an oval when null)
         * @param fixedBounds bounds of the hole on the screen, used when the target is not found
         */
        public SpotlightController(Activity activity, @Nullable View parent, @Nullable Drawable drawable,
                                   @Nullable Rect fixedBounds, @IdRes int target) {
            this.activity = activity;
            this.parent = parent;
            this.drawable = drawable != null ? drawable : new ShapeDrawable(new OvalShape());
            this.fixedBounds = fixedBounds;
            this.target = target;
            computePadding();
        }

        /** The default hole reaches a tenth of the view's size beyond it on each side. */
        protected void computePadding() {
            setPadding(10, 10, 10, 10, true);
        }

        /** Padding around the view, in pixels, or in percent of its size when relative. */
        protected void setPadding(int left, int top, int right, int bottom, boolean relative) {
            padLeft = left;
            padTop = top;
            padRight = right;
            padBottom = bottom;
            padRelative = relative;
        }

        /** The view pointed at by the hole at this position of the spotlight view. */
        @Nullable
        View anchorAt(int index) {
            return parent != null ? parent.findViewById(target) : activity.findViewById(target);
        }

        void watchLayout(int index) {
            anchor = anchorAt(index);
            if (isLayoutDone()) {
                onLayoutSettled();
                return;
            }
            Window window = activity.getWindow();
            layoutListener = new SpotlightLayoutListener(this, index, window);
            window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        void stopWatching() {
            if (layoutListener != null) {
                activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                layoutListener = null;
            }
        }

        /** Whether the hole knows where it is: the bounds follow the laid-out view (or the fixed ones). */
        boolean isLayoutDone() {
            Rect bounds;
            View v = anchor;
            if (v != null && v.getWidth() > 0 && v.getHeight() > 0) {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int top = location[1] - getStatusBarHeight(activity);
                bounds = new Rect(location[0], top, location[0] + v.getWidth(), top + v.getHeight());
            } else if (fixedBounds != null) {
                bounds = new Rect(fixedBounds);
            } else {
                return false;
            }
            int w = bounds.width();
            int h = bounds.height();
            if (padRelative) {
                bounds.set(bounds.left - w * padLeft / 100, bounds.top - h * padTop / 100,
                        bounds.right + w * padRight / 100, bounds.bottom + h * padBottom / 100);
            } else {
                bounds.set(bounds.left - padLeft, bounds.top - padTop, bounds.right + padRight, bounds.bottom + padBottom);
            }
            if (drawable != null) {
                drawable.setBounds(bounds);
            }
            return true;
        }

        /** The hole knows its place: the dialog lays its text out around it. */
        void onLayoutSettled() {
            SpotlightView spotlightView = view;
            if (spotlightView != null) {
                spotlightView.invalidate();
                if (spotlightView.host != null) {
                    spotlightView.host.layoutSpotlight();
                }
            }
        }
    }
}
