package com.evernote.ui.pinlock;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * Covers an activity's content with a blank view while the pin screen is over it, so that the
 * content does not show before the pin is entered.
 */
public class LockedActivityHider {

    private final Activity activity;

    private View blackoutView;

    public LockedActivityHider(Activity activity) {
        this.activity = activity;
    }

    public void addBlackoutView() {
        if (activity == null || blackoutView != null) {
            return;
        }
        blackoutView = new View(activity);
        blackoutView.setBackgroundColor(Color.BLACK);
        blackoutView.setClickable(true);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(blackoutView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void removeBlackoutView() {
        if (blackoutView != null && blackoutView.getParent() != null) {
            ((ViewGroup) blackoutView.getParent()).removeView(blackoutView);
        }
        blackoutView = null;
    }
}
