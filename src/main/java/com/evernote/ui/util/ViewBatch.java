/*
 * Collects views into one list and applies the same click, touch, clickable or visibility setting
 * to each of them; every setter returns this, so calls can be chained.
 */
package com.evernote.ui.util;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;

public class ViewBatch {

    final ArrayList<View> views = new ArrayList<View>();

    public ViewBatch() {
    }

    public ViewBatch(View... views) {
        this.views.addAll(Arrays.asList(views));
    }

    /**
     * Adds each given view and, for a ViewGroup, all its descendants depth-first, parent before
     * children. A LinearLayout holding two TextViews adds three entries. Duplicates are not
     * checked.
     */
    public ViewBatch addViewTree(View... viewList) {
        for (View v : viewList) {
            views.add(v);
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    addViewTree(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        return this;
    }

    public ViewBatch addViews(View... views) {
        this.views.addAll(Arrays.asList(views));
        return this;
    }

    public ViewBatch setClickableAll(boolean clickable) {
        for (View v : views) {
            v.setClickable(clickable);
        }
        return this;
    }

    public ViewBatch setTouchSyncTarget(View view) {
        // One listener is shared by all the views, so a touch on any of them is forwarded to view,
        // which need not be in the batch itself.
        SyncTouchListener listener = new SyncTouchListener(this, view, false);
        for (View v : views) {
            v.setOnTouchListener(listener);
        }
        return this;
    }

    public ViewBatch setClickListenerAll(View.OnClickListener listener) {
        for (View v : views) {
            v.setOnClickListener(listener);
        }
        return this;
    }

    public ViewBatch setVisibilityAll( int visibility) {
        for (View v : views) {
            v.setVisibility(visibility);
        }
        return this;
    }

}
