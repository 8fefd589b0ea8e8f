// Stand-in for the ViewTooltip library (not served): a tooltip, a rounded box of text in a
// popup window beside the view it points at.
package com.github.florent37.viewtooltip;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/** Builds a tooltip for a view and shows it. */
public class ViewTooltip {
    public enum Position {
        LEFT, RIGHT, TOP, BOTTOM
    }

    private final Activity activity;
    private final View target;
    private Position position = Position.TOP;
    private int corner;
    private int color;
    private int textColor;
    private CharSequence text = "";
    private boolean autoHide = true;
    private long duration;

    private ViewTooltip(Activity activity, View target) {
        this.activity = activity;
        this.target = target;
    }

    public static ViewTooltip on(Activity activity, View view) {
        return new ViewTooltip(activity, view);
    }

    public ViewTooltip corner(int radius) {
        corner = radius;
        return this;
    }

    public ViewTooltip position(Position position) {
        this.position = position;
        return this;
    }

    public ViewTooltip textColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public ViewTooltip color(int color) {
        this.color = color;
        return this;
    }

    public ViewTooltip text(CharSequence text) {
        this.text = text;
        return this;
    }

    public ViewTooltip autoHide(boolean autoHide, long duration) {
        this.autoHide = autoHide;
        this.duration = duration;
        return this;
    }

    /** Shows the tooltip next to the target, and closes it after the duration when it hides itself. */
    public TooltipView show() {
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextColor(textColor);
        int padding = Math.round(8 * activity.getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(corner);
        label.setBackground(background);

        PopupWindow popup = new PopupWindow(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        label.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] at = new int[2];
        target.getLocationInWindow(at);
        int x = at[0];
        int y = at[1];
        // The box sits against the target's top-left corner and has no arrow, unlike ViewTooltip,
        // which draws an arrow pointing at the target.
        switch (position) {
            case BOTTOM:
                y += target.getHeight();
                break;
            case TOP:
                y -= label.getMeasuredHeight();
                break;
            case LEFT:
                x -= label.getMeasuredWidth();
                break;
            case RIGHT:
                x += target.getWidth();
                break;
        }
        popup.showAtLocation(target, Gravity.NO_GRAVITY, x, y);
        TooltipView tooltip = new TooltipView(popup);
        if (autoHide) {
            target.postDelayed(tooltip::close, duration);
        }
        return tooltip;
    }

    /** A tooltip on screen. */
    public static class TooltipView {
        private final PopupWindow popup;

        TooltipView(PopupWindow popup) {
            this.popup = popup;
        }

        public void close() {
            popup.dismiss();
        }
    }
}
