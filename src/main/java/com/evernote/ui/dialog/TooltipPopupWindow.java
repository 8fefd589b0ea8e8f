/*
 * A popup window that shows a tooltip view at its content size, on a dark gray background, and can
 * be dismissed by touching outside it.
 */
package com.evernote.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obnevio.voicenote.R;

public class TooltipPopupWindow extends PopupWindow {

    public TooltipPopupWindow(Context context, View tooltip) {
        super(tooltip);
        setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setFocusable(true);
        // Focusable and outside-touchable together with a background drawable let a tap outside
        // the popup dismiss it.
        setOutsideTouchable(true);

        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_tooltip_dark_gray));

        tooltip.bringToFront();

        // Applies the settings made above to the popup.
        update();
    }
}
