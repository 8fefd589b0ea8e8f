package com.evernote.android.multishotcamera.util;

import android.view.View;
import android.view.ViewPropertyAnimator;

/** A view's property animation, built step by step; it starts on its own, like the platform's. */
public final class AnimatorCompat {

    private static final long FADE_DURATION = 150L;

    private final ViewPropertyAnimator animator;

    private AnimatorCompat(View view) {
        animator = view.animate();
    }

    public static AnimatorCompat from(View view) {
        return new AnimatorCompat(view);
    }

    /** Fades the view in for VISIBLE, else fades it out and then sets the visibility. */
    public static void visibility(final View view, final int visibility) {
        view.animate().cancel();
        if (visibility == View.VISIBLE) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
            }
            view.animate().alpha(1f).setDuration(FADE_DURATION);
        } else {
            view.animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(visibility);
                    view.setAlpha(1f);
                }
            });
        }
    }

    public AnimatorCompat withEndAction(Runnable action) {
        animator.withEndAction(action);
        return this;
    }

    public AnimatorCompat alpha(float alpha) {
        animator.alpha(alpha);
        return this;
    }

    public AnimatorCompat setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }
}
