/*
 * Bottom bar of the collect gallery: it holds save and ignore buttons plus a two-tab switcher that
 * sets the current image's mode to DOCUMENT (tab 0) or PHOTO (tab 1). The mode and a screenshot
 * flag come from the arguments or the saved state; in screenshot mode, PHOTO is forced and the
 * left tab is disabled. A pre-draw listener fades the switcher out while the button container
 * overlaps it. Pending deletions in the host activity trigger an undo prompt once the view is
 * ready. The host must be a CollectGalleryActivity.
 */
package com.evernote.android.collect.gallery;

import app.util.ThemeUtils;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.evernote.android.collect.availability.CollectImageTypeCopyGroup;
import com.evernote.android.collect.image.CollectImage;
import com.evernote.android.collect.image.CollectImageMode;
import com.evernote.android.collect.view.ModeSwitcherLayout;
import com.evernote.client.gtm.tests.CollectImageTypeCopyTest;
import com.obnevio.voicenote.R;

public class CollectBottomBarFragment extends Fragment {

    /**
     * The same key is used for both the arguments and the saved state, so onCreate can read either
     * bundle.
     */
    private static final String EXTRA_MODE = "EXTRA_MODE";
    private static final String IS_SCREENSHOT = "IS_SCREENSHOT";
    private CollectGalleryActivity activity;
    private ModeSwitcherLayout modeSwitcher;
    private ViewGroup container;
    private CollectImageMode mode;
    private boolean screenshot;
    private TextView firstTabText;
    /**
     * A single listener per fragment, so its visible flag and animator persist across draws.
     */
    private final PreDrawListener preDrawListener = new PreDrawListener();

    public static CollectBottomBarFragment newInstance(CollectImageMode mode, boolean isScreenshot) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_MODE, mode);
        args.putBoolean(IS_SCREENSHOT, isScreenshot);

        CollectBottomBarFragment f = new CollectBottomBarFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Maps a mode to its switcher tab and must stay the inverse of the tab listener's switch;
     * other modes throw, and a null mode throws NullPointerException, so callers check for null
     * first.
     */
    private int modeToIndex(CollectImageMode mode) {
        switch (mode) {
            case DOCUMENT:
                return 0;
            case PHOTO:
                return 1;
            default:
                throw new IllegalStateException("not implemented");
        }
    }

    /**
     * The flag is stored even before the view exists, so that onViewCreated can apply it later.
     */
    public void applyScreenshotState(boolean isScreenshot) {
        if (this.screenshot != isScreenshot) {
            this.screenshot = isScreenshot;
        }
        isScreenshot = screenshot;

        // modeSwitcher is null until onViewCreated, so before then only the flag is recorded.
        if (modeSwitcher != null) {
            if (isScreenshot) {
                firstTabText.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.typeTertiary));
                // In screenshot mode, the first tab's text is dimmed to the tertiary colour, PHOTO
                // is selected and the left view is disabled.
                modeSwitcher.setSelectedIndex(modeToIndex(CollectImageMode.PHOTO));
                modeSwitcher.setLeftViewEnabled(false);
            } else {
                // Leaving screenshot mode restores the colour and re-enables the left view, but
                // keeps whichever tab is currently selected.
                firstTabText.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.typeSecondary));
                modeSwitcher.setLeftViewEnabled(true);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a CollectGalleryActivity.
        activity = (CollectGalleryActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the arguments, so a tab the user picked survives
        // recreation; if both bundles are null, mode stays null and screenshot stays false.
        Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        if (state != null) {
            mode = (CollectImageMode) state.getSerializable(EXTRA_MODE);
            screenshot = state.getBoolean(IS_SCREENSHOT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.collect_fragment_bottom_bar, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // A null mode is left out, so it is restored as null and no tab gets preselected.
        if (mode != null) {
            outState.putSerializable(EXTRA_MODE, mode);
        }
        outState.putBoolean(IS_SCREENSHOT, screenshot);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // This local is the outer collect_container, whose layout params receive the behavior; the
        // field holds the inner button container.
        View container = view.findViewById(R.id.collect_container);

        this.container = view.findViewById(R.id.collect_button_container);
        ((TextView) view.findViewById(R.id.collect_save_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save button completes the pending deletions through the activity.
                activity.finishDeleting();
            }
        });
        ((TextView) view.findViewById(R.id.collect_ignore_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ignore button asks the activity to reload its images.
                activity.reloadImages();
            }
        });

        modeSwitcher = view.findViewById(R.id.collect_mode_switcher_layout);
        modeSwitcher.setTabSelectedListener(new ModeSwitcherLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int tabIndex) {
                CollectGalleryActivity activity = CollectBottomBarFragment.this.activity;

                CollectImageMode mode;
                // Tab indices must match modeToIndex: 0 is DOCUMENT and 1 is PHOTO.
                switch (tabIndex) {
                    case 0:
                        mode = CollectImageMode.DOCUMENT;
                        break;
                    case 1:
                        mode = CollectImageMode.PHOTO;
                        break;
                    default:
                        throw new IllegalStateException("not implemented");
                }
                CollectBottomBarFragment.this.mode = mode;

                // In the empty state there is no current image, so only the field is updated.
                if (!activity.isEmptyState()) {
                    CollectImage image = activity.getImage(activity.getCurrentPosition());
                    // Only an image whose mode differs is edited, so reselecting the same tab
                    // leaves the image alone.
                    if (mode != image.getMode()) {
                        CollectImage.Builder builder = image.edit();
                        builder.setMode(mode);
                        builder.build();
                    }
                }
            }
        });

        // The tab labels come from the active copy test group, so their text depends on that
        // group.
        CollectImageTypeCopyGroup group = CollectImageTypeCopyTest.getCollectTestGroup().getCollectImageTypeCopyGroup();
        ((TextView) modeSwitcher.findViewById(R.id.image_mode_switcher_tab_1)).setText(group.getFirstTabStringRes());
        ((TextView) modeSwitcher.findViewById(R.id.image_mode_switcher_tab_2)).setText(group.getSecondTabStringRes());
        firstTabText = modeSwitcher.findViewById(R.id.image_mode_switcher_tab_1);

        // Applied after selecting the mode tab, so in screenshot mode the forced PHOTO selection
        // wins over a stored DOCUMENT mode.
        if (mode != null) {
            // modeToIndex would throw on a null mode, hence the guard.
            modeSwitcher.setSelectedIndex(modeToIndex(mode));
        }
        applyScreenshotState(screenshot);

        // The cast assumes collect_container's parent is a CoordinatorLayout.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) container.getLayoutParams();
        // Unlike CollectFleFragment, which passes its scroll view, this behavior gets no second
        // view.
        layoutParams.setBehavior(new SnackbarBehavior(this.container, null));
        // The listener reads the current container and modeSwitcher fields each frame.
        this.container.getViewTreeObserver().addOnPreDrawListener(preDrawListener);


        final int pendingDeletedCount = activity.getPendingDeletedCount();
        if (pendingDeletedCount > 0) {

            // Posting defers the prompt until after view setup finishes; with 3 pending deletions,
            // for example, showUndoOptionImage(3) runs on a later main-loop turn.
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            activity.showUndoOptionImage(pendingDeletedCount);
                        }
                    });
        }
    }

    public ViewGroup getContainer() {
        return container;
    }

    /**
     * Before onViewCreated this does nothing, not even store the mode; calls with the current mode
     * are ignored too.
     */
    public void setMode(CollectImageMode mode) {
        if (modeSwitcher != null && this.mode != mode) {
            this.mode = mode;
            modeSwitcher.setSelectedIndex(modeToIndex(mode));
        }
    }

    private class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        private ObjectAnimator animator;
        private boolean visible;

        @Override
        public boolean onPreDraw() {
            // hide the mode switcher while the button container overlaps it
            final boolean draw = ViewUtil.isOverlapping(container, modeSwitcher);
            // visible holds the last overlap result, so an animation starts only when the overlap
            // changes, not on every frame.
            if (visible != draw) {
                visible = draw;
                // Disabled while faded so that the hidden tabs take no taps.
                modeSwitcher.setEnabled(!draw);

                // Cancels a running fade so that two animators never drive alpha at once.
                if (animator != null && animator.isRunning()) {
                    animator.cancel();
                }
                // Fades to 0 while the views overlap and back to 1 otherwise, over 250 ms.
                animator = ObjectAnimator.ofFloat(modeSwitcher, "alpha", (draw ? 0f : 1f));
                animator.setDuration(250);
                animator.setInterpolator(SnackbarBehavior.INTERPOLATOR);
                animator.start();
            }

            // Returning true lets the current frame draw.
            return true;
        }
    }
}
