/*
 * Builds the banner in code as a horizontal row: icon, weighted message, a right-side container
 * holding a spinner, and four text buttons. The constructor ends with reset, so every banner
 * starts cleared. Callers then set a message, a text color and whichever buttons they want. Each
 * setter for a button shows that button with its listener, and setTextColor colors the message and
 * all four buttons together.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnevio.voicenote.R;

/**
 * A one-line banner across the top of a screen: an optional icon, a message, an optional
 * progress spinner on the right, and up to four text buttons. {@link #reset()} clears what the
 * last use set.
 */
public class TopStaticBannerView extends LinearLayout {

    private final ImageView leftIcon;

    private final TextView message;

    private final LinearLayout rightSide;

    private final TextView negativeButton;

    private final TextView positiveButton;

    private final TextView normalButton;

    private final TextView largeButton;

    public TopStaticBannerView(Context context) {
        this(context, null);
    }

    public TopStaticBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopStaticBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The 8 dp padding is used on all four sides and again as the message's left margin.
        int padding = dp(8);
        setPadding(padding, padding, padding, padding);

        leftIcon = new ImageView(context);
        leftIcon.setId(R.id.left_icon);
        leftIcon.setImageResource(android.R.drawable.ic_dialog_alert);
        // The icon is a 24 dp square with the platform alert icon; reset hides it.
        addView(leftIcon, new LayoutParams(dp(24), dp(24)));

        message = new TextView(context);
        // Width 0 with weight 1 gives the message whatever width the icon, the right side and the
        // buttons leave over.
        LayoutParams messageParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        messageParams.leftMargin = padding;
        addView(message, messageParams);

        rightSide = new LinearLayout(context);
        rightSide.setId(R.id.right_side);
        rightSide.setGravity(Gravity.CENTER_VERTICAL);
        ProgressBar spinner = new ProgressBar(context);
        spinner.setId(R.id.progress_spinner);
        // The spinner sits inside rightSide, and reset finds it there by its id.
        rightSide.addView(spinner, new LayoutParams(dp(24), dp(24)));
        addView(rightSide);

        // The buttons are appended after rightSide in this order, so they appear left to right as
        // negative, positive, normal, large.
        negativeButton = button(context);
        positiveButton = button(context);
        normalButton = button(context);
        largeButton = button(context);
        // This size is in sp, so the large button's text is 16 sp.
        largeButton.setTextSize(16);
        // Running reset here hides the icon, the right side and all buttons before the first
        // display.
        reset();
    }

    private TextView button(Context context) {
        TextView button = new TextView(context);
        button.setAllCaps(true);
        button.setPadding(dp(8), dp(4), dp(8), dp(4));
        // Each button adds itself to the banner as a side effect of being made.
        addView(button);
        return button;
    }

    /** Shows the banner with nothing but its white message on black; callers then set what they need. */
    public void reset() {
        setVisibility(VISIBLE);
        setBackgroundColor(Color.BLACK);
        leftIcon.setVisibility(GONE);
        rightSide.setVisibility(GONE);
        // Both the right-side container and the spinner inside it are hidden.
        rightSide.findViewById(R.id.progress_spinner).setVisibility(GONE);
        message.setText(null);
        // White applies to the message and all four buttons.
        setTextColor(Color.WHITE);
        for (TextView button : new TextView[]{negativeButton, positiveButton, normalButton, largeButton}) {
            button.setVisibility(GONE);
            // Clearing the listener means a hidden button keeps no click handler from its last
            // use.
            button.setOnClickListener(null);
        }
    }

    public void setMessage(int textRes) {
        message.setText(textRes);
    }

    public void setTextColor(int color) {
        message.setTextColor(color);
        for (TextView button : new TextView[]{negativeButton, positiveButton, normalButton, largeButton}) {
            button.setTextColor(color);
        }
    }

    public void setNegativeButton(int textRes, View.OnClickListener listener) {
        showButton(negativeButton, textRes, listener);
    }

    public void setPositiveButton(int textRes, View.OnClickListener listener) {
        showButton(positiveButton, textRes, listener);
    }

    public void setNormalButton(int textRes, View.OnClickListener listener) {
        showButton(normalButton, textRes, listener);
    }

    public void setLargeButton(int textRes, View.OnClickListener listener) {
        showButton(largeButton, textRes, listener);
    }

    private void showButton(TextView button, int textRes, View.OnClickListener listener) {
        button.setText(textRes);
        button.setOnClickListener(listener);
        // The button becomes visible only after its text and listener are in place.
        button.setVisibility(VISIBLE);
    }

    public void setHidden(boolean hidden) {
        // GONE rather than INVISIBLE, so a hidden banner takes no space in its parent.
        setVisibility(hidden ? GONE : VISIBLE);
    }

    private int dp(int value) {
        // Rounds to whole pixels; at density 1.5, 8 dp becomes 12 px and 24 dp becomes 36 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
