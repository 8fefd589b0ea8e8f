package com.evernote.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * A screen whose fragment slides in as a panel on the right side of the screen (a right drawer
 * over the screen that opened it): the panel takes the full height and most of the width on a
 * phone, less on a tablet. Subclasses name the fragment and may drop the title bar.
 */
public abstract class RightDrawerPopupActivity extends EvernoteFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!isTitleBarEnabled()) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.END | Gravity.TOP;
            params.width = (int) (getResources().getDisplayMetrics().widthPixels * getPanelWidthFraction());
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    /** The share of the screen's width that the panel takes. */
    protected float getPanelWidthFraction() {
        return 0.85f;
    }

    /** Whether the panel keeps the screen's title bar. */
    protected boolean isTitleBarEnabled() {
        return true;
    }
}
