package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.Preference;
import android.view.View;

import com.evernote.account.ServiceLevel;
import com.evernote.ui.pinlock.LockablePreferenceActivity;
import com.obnevio.voicenote.wxapi.ProgressHost;

/**
 * The settings screen: it shows the page named by EXTRA_SHOW_FRAGMENT. Rows of a page are drawn as
 * one rounded group: the first row rounds its top corners, the last its bottom ones.
 */
public class EvernotePreferenceActivity extends LockablePreferenceActivity implements ProgressHost {

    /** The text that the next message dialog shows; the pages set it before they show one. */
    public String dialogMessage;
    /** The account kind that the account-deletion dialog names. */
    public String expungeUserType;

    private static final float CORNER_DP = 8f;

    @Override
    public Context getContext() {
        return this;
    }

    /** The pages show their request progress as dialog 8. */
    @Override
    public void hideProgress() {
        removeDialog(8);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return fragmentName != null && fragmentName.startsWith("com.evernote.ui.");
    }

    /** Backgrounds a row by its position in a group of count rows. */
    public static void applyPosition(Context context, View view, int position, int count) {
        float r = CORNER_DP * context.getResources().getDisplayMetrics().density;
        float top = position == 0 ? r : 0f;
        float bottom = position == count - 1 ? r : 0f;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadii(new float[]{top, top, top, top, bottom, bottom, bottom, bottom});
        view.setBackground(background);
    }

    public static void setItemBackground(Context context, View view, int position, int size) {
        applyPosition(context, view, position, size);
    }

    /** Opens the paywall at the tier, under the offer name, with the feature that led there highlighted. */
    public void openPaywall(ServiceLevel tier, String offerName, String feature) {
        Intent intent = TierCarouselActivity.buildCarouselIntent(getAccount(), this, true, tier, offerName);
        TierCarouselActivity.addHighlightedFeature(intent, feature);
        startActivity(intent);
    }

    public static void disablePreference(Preference preference) {
        if (preference != null) {
            preference.setEnabled(false);
            preference.setSelectable(false);
        }
    }
}
