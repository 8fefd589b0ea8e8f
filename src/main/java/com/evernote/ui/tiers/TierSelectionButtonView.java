/*
 * A LinearLayout button that shows a price line and a sub-text line. setPriceText is the only
 * method that looks up and assigns the two TextViews, so it must run before setFromItunesTips or
 * setTextColor, which use them. setFromItunesTips turns the button into a rounded tip that hides
 * the price and shows text naming either the iOS or the Mac store.
 */
package com.evernote.ui.tiers;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.ViewUtils;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

public class TierSelectionButtonView extends LinearLayout {
    static {
        String simpleName = TierSelectionButtonView.class.getSimpleName();
        TextHelpers.createLogger(simpleName, "tag", simpleName, null);
    }

    private TextView priceTextView;
    private TextView subTextView;
    /*
     * region CONSTRUCTORS
     */

    public TierSelectionButtonView(Context context) {
        super(context);
    }

    public TierSelectionButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TierSelectionButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /*
     * region PUBLIC METHODS
     */

    public void setFromItunesTips(boolean isIos) {
        ViewUtils.setRoundedBackground(this,
                this.getContext().getResources().getColor(R.color.black_54_alpha));
        // These padding values are raw pixels, not converted from dp.
        setPadding(4, 0, 4, 0);
        priceTextView.setVisibility(GONE);
        subTextView.setVisibility(VISIBLE);
        // The chosen platform string fills the placeholder in the itunes_tip format.
        subTextView.setText(getResources().getString(R.string.itunes_tip, getResources().getString
                (isIos ? R.string.itunes_ios : R.string.itunes_mac)));
    }

    /**
     * Binds the String parameter to the price field of this button view.
     */
    public void setPriceText(String priceText) {
        priceTextView = (TextView) findViewById(R.id.price_text_view);
        subTextView = (TextView) findViewById(R.id.sub_text_view);
        // spToPx already yields pixels, so the size is set with COMPLEX_UNIT_PX to avoid scaling
        // twice. Each call also makes both lines visible again, undoing the hidden price from
        // setFromItunesTips.
        priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceHelper.spToPx(20));
        priceTextView.setVisibility(VISIBLE);
        subTextView.setVisibility(VISIBLE);
        priceTextView.setText(priceText);
    }

    public void setTextColor(@ColorRes int id) {
        priceTextView.setTextColor(getResources().getColor(id));
        subTextView.setTextColor(getResources().getColor(id));
    }
}
