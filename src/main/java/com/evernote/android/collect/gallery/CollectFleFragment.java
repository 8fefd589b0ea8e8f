/*
 * Base class for the collect first-launch style screens. It inflates a shared layout, looks up its
 * title, description, legal text, button, image and container views for subclasses, and attaches a
 * SnackbarBehavior that is given the button container and the scroll view. Subclasses set text and
 * click handling after calling super.onViewCreated, which CallSuper requires.
 */
package com.evernote.android.collect.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.obnevio.voicenote.R;

public abstract class CollectFleFragment extends Fragment {

    /**
     * These views are null until onViewCreated runs.
     */
    protected TextView titleView;
    protected TextView descriptionView;
    protected TextView legalView;
    protected TextView yesButton;
    protected ImageView image;
    private SnackbarBehavior behavior;
    protected ViewGroup container;
    private CoordinatorLayout coordinatorLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.collect_fragment_fle, container, false);
    }

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        titleView = view.findViewById(R.id.collect_textView_title);
        descriptionView = view.findViewById(R.id.collect_textView_description);
        legalView = view.findViewById(R.id.collect_textView_legal);
        yesButton = view.findViewById(R.id.collect_textView_yes);
        image = view.findViewById(R.id.collect_svgImageView);
        container = view.findViewById(R.id.collect_container);
        coordinatorLayout = view.findViewById(R.id.collect_coordinator_layout);

        View buttonContainer = view.findViewById(R.id.collect_button_container);
        View scrollView = view.findViewById(R.id.collect_scrollView);

        // The behavior is set on collect_container, whose parent must be a CoordinatorLayout for
        // the cast below to succeed.
        behavior = new SnackbarBehavior(buttonContainer, scrollView);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) container.getLayoutParams();
        layoutParams.setBehavior(behavior);
    }

    /**
     * Returns null before onViewCreated.
     */
    public CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }
}
