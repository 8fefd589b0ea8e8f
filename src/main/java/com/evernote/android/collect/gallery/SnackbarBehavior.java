package com.evernote.android.collect.gallery;

import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

/**
 * Keeps a bottom bar above a snackbar: while one shows in the coordinator layout, the bar is moved
 * up by the snackbar's visible height, and the optional scroll view gets that much bottom padding.
 */
public class SnackbarBehavior extends CoordinatorLayout.Behavior<View> {

    /** The fast-out, slow-in curve of material motion. */
    public static final Interpolator INTERPOLATOR = new PathInterpolator(0.4f, 0f, 0.2f, 1f);

    private final View movedView;
    @Nullable
    private final View paddedView;
    private final int paddingBottom;

    public SnackbarBehavior(@NonNull View movedView, @Nullable View paddedView) {
        this.movedView = movedView;
        this.paddedView = paddedView;
        this.paddingBottom = paddedView == null ? 0 : paddedView.getPaddingBottom();
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        float shown = Math.max(0f, dependency.getHeight() - dependency.getTranslationY());
        offset(shown);
        return true;
    }

    @Override
    public void onDependentViewRemoved(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        offset(0f);
    }

    private void offset(float shown) {
        movedView.setTranslationY(-shown);
        if (paddedView != null) {
            paddedView.setPadding(paddedView.getPaddingLeft(), paddedView.getPaddingTop(),
                    paddedView.getPaddingRight(), paddingBottom + (int) shown);
        }
    }
}
