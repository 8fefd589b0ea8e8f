package com.evernote.ui.tiers;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.Prefs;
import com.evernote.account.ServiceLevel;
import com.evernote.font.FontFace;
import com.evernote.pricing.Feature;
import com.evernote.ui.helper.DeviceHelper;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

/**
 * Shared class for list items that show a single feature of a tier.
 */

public class BaseFeatureListItem extends LinearLayout {
    /*
     * region PRIVATE VARIABLES
     */
    private static final int HORIZONTAL_PADDING = DeviceHelper.dpToPx(26f);
    /**
     * Cached by bindFeature on every call, since the views are looked up there and not at
     * inflation.
     */
    private TextView descriptionTextView;
    private TextView iconTextView;
    private TextView verboseDescriptionTextView;
    private TextView newBadgeView;

    /*
     * region CONSTRUCTORS
     */

    public BaseFeatureListItem(Context context) {
        super(context);
    }

    public BaseFeatureListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFeatureListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /*
     * region PRIVATE METHODS
     */
    private void applyTierColors(Context context, Feature feature, String userFeatureClass, int genericTextColor,
                                 int emphasizedTextColor) {
        // A null userFeatureClass never matches, so the description always gets the generic color;
        // every caller here passes null.
        if (userFeatureClass != null && TextUtils.equals(feature.featureClass, userFeatureClass)) {
            TextHelpers.setTextColorFromRes(context, emphasizedTextColor, descriptionTextView);
        } else {
            TextHelpers.setTextColorFromRes(context, genericTextColor, descriptionTextView);
        }
        // The icon, when the layout has one, always takes the tier's emphasized color and the PUCK
        // typeface.
        if (iconTextView != null) {
            TextHelpers.setTextColorFromRes(context, emphasizedTextColor, iconTextView);
            iconTextView.setTypeface(FontFace.PUCK.getTypeface(context));
        }
    }

    /*
     * region PUBLIC METHODS
     */

    /**
     * Binds a single feature to this item and styles it for the given
     * service level.
     */
    public void bindFeature(ServiceLevel serviceLevel, Feature feature, String userFeatureClass) {
        // Views are looked up on every bind, so bindFeature must run after the layout is inflated;
        // a layout without the description view fails on the setText calls below.
        descriptionTextView = (TextView) findViewById(R.id.feature_description_text_view);
        iconTextView = (TextView) findViewById(R.id.feature_icon_text_view);
        // Not all views that extend BaseFeatureListItem have a verbose
        // description text view. Be careful!
        verboseDescriptionTextView = (TextView) findViewById(R.id.feature_verbose_description_text_view);
        newBadgeView = (TextView) findViewById(R.id.feature_description_new);
        Context context = this.getContext();

        // Change the text of the description if it is Customized item (e.g. upload limit).
        if (feature.featureClass.equals("QUOTA_LEVEL")) {
            descriptionTextView.setText(context.getString(feature.titleRes,
                    Prefs.AccountLimitsCache.formatUploadLimit(serviceLevel)));
        } else {
            descriptionTextView.setText(context.getString(feature.titleRes));
        }

        if (iconTextView != null) {
            iconTextView.setText(context.getString(feature.iconRes));
        }

        // Background and padding are reapplied on each bind, overriding whatever the layout set.
        setBackgroundColor(context.getResources()
                .getColor(R.color.yxcommon_day_ffffff));

        setPadding(HORIZONTAL_PADDING, 0, HORIZONTAL_PADDING, 0);

        if (verboseDescriptionTextView != null) {
            // A descriptionRes of zero or below means there is no verbose text, and the view is
            // hidden rather than left showing stale text.
            if (feature.descriptionRes > 0) {
                // Change the text of the description if it is a Customized item (e.g. upload limit).
                if (feature.featureClass.equals("QUOTA_LEVEL")) {
                    // For QUOTA_LEVEL the verbose text takes the maximum note size instead of the
                    // upload limit.
                    verboseDescriptionTextView.setText(context.getString(feature.descriptionRes,
                            Prefs.AccountLimitsCache.formatNoteSizeMax(serviceLevel)));
                } else {
                    verboseDescriptionTextView.setText(context.getString(feature.descriptionRes));
                }
                TextHelpers.setTextColorFromRes(context, R.color.black_54_alpha,
                        verboseDescriptionTextView);
                verboseDescriptionTextView.setVisibility(VISIBLE);
            } else {
                verboseDescriptionTextView.setVisibility(GONE);
            }
        }
        // The badge is shown only for stackable features and hidden otherwise, so recycled items
        // do not keep an old badge.
        if (newBadgeView != null && feature.stackable) {
            newBadgeView.setVisibility(VISIBLE);
        } else if (newBadgeView != null) newBadgeView.setVisibility(GONE);

        // Change the color of the icon and description based on the tier
        // this feature is shown for (ordinals of ServiceLevel)
        switch (serviceLevel.ordinal()) {
            // Cases depend on the declaration order of ServiceLevel; ordinal 3 and any ordinal
            // above 4 get no tier coloring and keep the colors from the layout or a previous bind.
            case 0:
                applyTierColors(context, feature, null, R.color.black_87_alpha, R.color.basic_tier_black);
                break;
            case 1:
                applyTierColors(context, feature, null, R.color.black_87_alpha, R.color.plus_tier_blue);
                break;
            case 2:
                applyTierColors(context, feature, null, R.color.black_87_alpha, R
                        .color.premium_tier_green);
                break;
            case 4:
                applyTierColors(context, feature, null, R.color.black_87_alpha, R.color.pro_tier_ship_gray);
                break;
        }
    }
}
