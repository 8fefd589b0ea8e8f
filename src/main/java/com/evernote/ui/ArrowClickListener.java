/*
 * Handles taps on the formatting bar's arrow by scrolling the bar's scroll view fully to one end,
 * chosen by the bar's scrollDirection. It then disables the arrow and lets the bar's runnable
 * re-enable it 300 ms later, so taps in that window are ignored.
 */
package com.evernote.ui;

import android.view.View;

class ArrowClickListener implements View.OnClickListener
{

    final FormattingBar bar;

    ArrowClickListener(FormattingBar bar)
    {
        this.bar = bar;
    }

    public void onClick(View v)
    {
        int direction;
        // -1 maps to View.FOCUS_LEFT (17) and 1 maps to View.FOCUS_RIGHT (66); any other value
        // means the view can't scroll, so the arrow is hidden and no scroll happens.
        if (bar.scrollDirection == -1) {
            direction = 17;
        } else {
            if (bar.scrollDirection != 1) {
                FormattingBar.LOGGER.error("mArrowView clicked when the scroll view is unscrollable", null);
                bar.arrowView.setVisibility(View.GONE);
                return;
            }
            direction = 66;
        }
        bar.scrollView.fullScroll(direction);
        bar.arrowView.setEnabled(false);
        bar.arrowView.postDelayed(bar.enableArrowRunnable, 300L);
    }
}
