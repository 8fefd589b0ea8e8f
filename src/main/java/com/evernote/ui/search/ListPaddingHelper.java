/*
 * Pads the left and right sides of a list so that its content stays within a maximum width on
 * large screens. A static block checks for a tablet and reads two dimension resources, once per
 * class load. Each instance then works out the padding from the window's decor-view width whenever
 * the host calls onStart, onResume or onConfigurationChanged. It skips the work when the width has
 * not changed since the last call. Padding is applied only when the host activity is a
 * SearchActivity that has a window.
 */
package com.evernote.ui.search;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import app.text.TextHelpers;
import com.evernote.Evernote;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.SearchActivity;
import com.evernote.util.TabletDetector;
import com.obnevio.voicenote.R;

public class ListPaddingHelper {


    protected static final TaggedLogger TAG;
    private Activity activity;
    private View listView;
    /**
     * Width used for the last padding calculation. It starts at 0, so a first call with width 0
     * counts as unchanged and does nothing.
     */
    private int lastWidth;


    static boolean isLargeScreen;

    /**
     * Stays 0 unless the tablet check passes and the resource read succeeds.
     */
    static int maxListWidth;

    static int listMargin;


    static {
        String simpleName = ListPaddingHelper.class.getSimpleName();
        TAG = TextHelpers.createLogger(simpleName, "tag", simpleName, null);

        // A failure here is only logged, which leaves any dimensions not yet read at 0.
        try {
            Context context = Evernote.getAppContext();
            isLargeScreen = TabletDetector.isTablet2();

            if (isLargeScreen) {
                maxListWidth = (int) context.getResources().getDimension(R.dimen.max_general_list_width);
                listMargin = (int) context.getResources().getDimension(R.dimen.snippet_listview_margin);
            }
        } catch (Exception e) {
            TAG.error("dimension check failed", e);
        }
    }

    public ListPaddingHelper(Activity activity, View listView) {
        this.activity = activity;
        this.listView = listView;
    }

    protected void updatePadding(int width) {
        if (!(activity instanceof SearchActivity)) {
            return;
        }
        if (activity.getWindow() == null) {
            return;
        }
        // Non-tablets never get padding because isLargeScreen gates the whole calculation.
        if (listView != null && isLargeScreen) {
            if (width == lastWidth) {
                return;
            } else {
                lastWidth = width;
            }

            final int top = listView.getPaddingTop();
            final int bottom = listView.getPaddingBottom();
            final int padding;

            // Example: with maxListWidth 600 and width 1000, each side gets (1000 - 600) / 2 =
            // 200, which leaves 600 for content. At width 500 the fixed listMargin is used
            // instead.
            if (lastWidth <= maxListWidth) {
                padding = listMargin;
            } else {
                padding = (lastWidth - maxListWidth) / 2;
            }
            // Top and bottom padding are written back as they were read, so only the horizontal
            // padding changes.
            listView.setPadding(padding, top, padding, bottom);
            // Invalidating the views makes existing rows redraw with the new padding.
            if (listView instanceof ListView) {
                ((ListView) listView).invalidateViews();
            }
        }
    }

    public void onStart() {
        // Before the first layout the decor width can be 0, which the first call treats as
        // unchanged.
        updatePadding(activity.getWindow().getDecorView().getWidth());
    }

    public void onResume() {
        updatePadding(activity.getWindow().getDecorView().getWidth());
    }

    public void onConfigurationChanged() {
        updatePadding(activity.getWindow().getDecorView().getWidth());
    }

}
