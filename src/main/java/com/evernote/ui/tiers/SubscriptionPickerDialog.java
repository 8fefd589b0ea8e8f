/*
 * Builds a two-option dialog for choosing monthly or yearly billing, given a service level and two
 * prices. The constructor inflates the layout and fills the first option with the monthly price
 * and the second with the yearly per-month price and savings. It preselects the second option and
 * wires the radio buttons and the cancel and next buttons to package listener classes, which read
 * firstOption, secondOption, isMonthlySubscription and listener directly. A caller sets a
 * SubscriptionPickerListener and then calls readjustWidth, which fits the width to the screen and
 * shows the dialog.
 */
package com.evernote.ui.tiers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.evernote.account.ServiceLevel;
import com.evernote.billing.prices.Price;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.ViewUtils;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

/**
 * A dialog that should allow users to pick monthly/yearly versions of their upcoming subscriptions, while displaying
 * the actual price thereof.
 */
public class SubscriptionPickerDialog extends Dialog {

    /**
     * Receives the user's choice: onPlanSelected from the next button, with the chosen price and
     * billing flag, and onCancel from the cancel button. Neither button dismisses the dialog
     * itself.
     */
    public interface SubscriptionPickerListener {
        void onPlanSelected(Price selectedPrice, boolean isMonthly);

        void onCancel();
    }

    /**
     * Groups the views of one billing option; freeTrialView is looked up only for the first option
     * and stays null in the second.
     */
    class PriceOptionViews {
        RadioButton radioButton;
        TextView pricePerPeriodView;
        TextView billedPeriodView;
        TextView billedWhenView;
        TextView freeTrialView;

        public PriceOptionViews() {}
    }

    /**
     * Shared with the package listener classes, which log through SubscriptionPickerDialog.LOG.
     */
    protected static final TaggedLogger LOG;

    static {
        String simpleName = SubscriptionPickerDialog.class.getSimpleName();
        LOG = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
    }

    private View rootView;
    private View titleView;
    private TextView billingCycleTextView;
    private View bottomView;

    /**
     * After construction, the first option shows the monthly price and the second the yearly one.
     */
    protected PriceOptionViews firstOption;
    protected PriceOptionViews secondOption;

    private TextView cancelButton;
    private TextView nextButton;

    protected boolean isMonthlySubscription;
    /**
     * Null until setListener is called; while it is null, the button listeners log a warning and
     * ignore clicks.
     */
    protected SubscriptionPickerListener listener;

    /* 
     * Constructor
     */

    public SubscriptionPickerDialog(Context context,
                                    ServiceLevel serviceLevel,
                                    Price monthlyPrice,
                                    Price yearlyPrice) {
        super(context);

        // On this early return, and on the one below, no content view is set and every view field
        // stays null; setBillingCycleText and readjustWidth check for that.
        if (serviceLevel == null) {
            LOG.error("init - feature is null; aborting and setting mInitializationSuccessful to false", null);
            return;
        }

        if (monthlyPrice == null || yearlyPrice == null) {
            LOG.error("init - monthlyPrice and/or "
                    + "yearlyPrice is null; aborting and setting mInitializationSuccessful to "
                    + "false", null);
            return;
        }


        // Android requires requestWindowFeature to come before setContentView; calling it
        // afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.subscription_picker_dialog);
        rootView = this.findViewById(R.id.subscription_picker_root_view);
        titleView = this.findViewById(R.id.subscription_picker_title_view);
        billingCycleTextView = (TextView) this.findViewById(R.id
                .choose_billing_cycle_text_view);
        bottomView = this.findViewById(R.id.subscription_picker_bottom_view);

        firstOption = new PriceOptionViews();
        firstOption.radioButton = (RadioButton) findViewById(R.id
                .first_radio_button);
        firstOption.pricePerPeriodView = (TextView) findViewById(R.id
                .first_price_per_period_text_view);
        firstOption.billedPeriodView = (TextView) findViewById(R.id
                .first_billed_period_text_view);
        firstOption.billedWhenView=(TextView) findViewById(R.id.first_billed_when_text_view);
        firstOption.freeTrialView = (TextView) findViewById(R.id.start_free_trial_monthly);

        secondOption = new PriceOptionViews();
        secondOption.radioButton = (RadioButton) findViewById(R.id
                .second_radio_button);
        secondOption.pricePerPeriodView = (TextView) findViewById(R.id
                .second_price_per_period_text_view);
        secondOption.billedPeriodView = (TextView) findViewById(R.id
                .second_billed_period_text_view);
        secondOption.billedWhenView = (TextView) findViewById(R.id.second_billed_when_text_view);

        cancelButton = (TextView) findViewById(R.id.cancel_button_text_view);
        nextButton = (TextView) findViewById(R.id.next_button_text_view);

        // Only two ordinals restyle the header, giving the title a top-rounded background with a 4
        // dp radius in the tier's color. Any other level keeps the layout's billing cycle text and
        // title background.
        Resources resources = context.getResources();
        // Cases follow the ordinals of ServiceLevel
        switch (serviceLevel.ordinal()) {
            case 1:
                billingCycleTextView.setText(resources.getString(R.string
                        .choose_plus_billing_cycle));
                ViewUtils.setTopRoundedBackground(titleView, resources.getColor(R.color
                        .plus_tier_blue), DeviceHelper.dpToPx(4f));
                break;
            case 2:
                billingCycleTextView.setText(resources.getString(R.string
                        .choose_premium_billing_cycle));
                ViewUtils.setTopRoundedBackground(titleView, resources.getColor(R.color
                        .premium_tier_green), DeviceHelper.dpToPx(4f));
                break;
        }

        // Initialize list item fields based on passed-in parameters
        firstOption.radioButton.setChecked(false);
        firstOption.pricePerPeriodView.setText(context.getString(R
                .string.per_month_longer, monthlyPrice.getPriceString()));
        // This cast holds only if the price view's parent is a RelativeLayout. Vertical centering
        // suits this option because its billed period line is hidden just below.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) firstOption
                .pricePerPeriodView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        firstOption.pricePerPeriodView.setLayoutParams(layoutParams);
        firstOption.billedWhenView.setText(R.string.billed_monthly);
        firstOption.billedPeriodView.setVisibility(View.GONE);

        // The yearly option is preselected. Its main line shows the yearly price as a per-month
        // figure, and billedPeriodView shows the savings over paying monthly; both values come
        // from Price helpers.
        secondOption.radioButton.setChecked(true);
        secondOption.pricePerPeriodView.setText(context.getString(R.string.per_month_longer,
                Price.getPerMonthPriceOfYearlyPrice(yearlyPrice)));
        String savingsString = context.getString(R.string
                .save_money, Price.getYearlySavings(monthlyPrice, yearlyPrice));
        secondOption.billedPeriodView.setText(savingsString);

        // PLUS gets its own savings color; every other level, including those the header switch
        // ignores, gets the premium color.
        if(serviceLevel.equals(ServiceLevel.PLUS)) {
            TextHelpers.setTextColorFromRes(context, R.color.plus_purchase_button_yearly, secondOption.billedPeriodView);
        }else {
            TextHelpers.setTextColorFromRes(context, R.color.premium_purchase_button_yearly, secondOption.billedPeriodView);
        }
        secondOption.billedWhenView.setText(R.string.billed_annually);
        secondOption.billedPeriodView.setVisibility(View.VISIBLE);

        // Matches the preselected second option; NextButtonClickListener reads this value at click
        // time.
        isMonthlySubscription = false;

        firstOption.billedWhenView.setVisibility(View.VISIBLE);
        secondOption.billedWhenView.setVisibility(View.VISIBLE);

        // Radio buttons are tied together by a shared click listener
        BillingCycleRadioClickListener mBillingCycleListener = new
                BillingCycleRadioClickListener(this);
        firstOption.radioButton.setOnClickListener(mBillingCycleListener);
        secondOption.radioButton.setOnClickListener(mBillingCycleListener);

        // White background with rounded bottom corners
        ViewUtils.setBackgroundWithSomeRoundedCorners(bottomView, resources
                .getColor(R.color.white), DeviceHelper.dpToPx(4f), false, false, true, true);
        // A transparent window background lets only the rounded title and bottom backgrounds show.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // A touch outside cancels the dialog without passing through CancelButtonClickListener, so
        // onCancel is not called in that case.
        setCanceledOnTouchOutside(true);

        // Set listeners that work on the button views
        cancelButton.setOnClickListener(new CancelButtonClickListener(this));
        // The prices are passed yearly first, so the listener's monthlyPrice field holds the
        // yearly price and its yearlyPrice field holds the monthly one. With isMonthlySubscription
        // false, a checked first option reports the monthly price with isMonthly true, and a
        // checked second option reports the yearly price with isMonthly false.
        nextButton.setOnClickListener(new NextButtonClickListener(this,
                yearlyPrice, monthlyPrice));

        if(serviceLevel.equals(ServiceLevel.PLUS)) {
            TextHelpers.setTextColorFromRes(context, R.color.plus_purchase_button_yearly, cancelButton);
            TextHelpers.setTextColorFromRes(context, R.color.plus_purchase_button_yearly, nextButton);
        }else {
            TextHelpers.setTextColorFromRes(context, R.color.premium_purchase_button_yearly, cancelButton);
            TextHelpers.setTextColorFromRes(context, R.color.premium_purchase_button_yearly, nextButton);
        }

        firstOption.freeTrialView.setVisibility(View.GONE);
    }

    /**
     * Give a StringRes Integer, set the text in the billing cycle TextView.
     * Does nothing when there is no billing cycle TextView.
     *
     * @param stringRes The integer or resource id that is required
     */
    public void setBillingCycleText(@StringRes int stringRes) {
        if (billingCycleTextView != null) {
            // Replaces any text that the constructor's service-level switch set.
            billingCycleTextView.setText(stringRes);
        }
    }

    /**
     * Give a String, directly set the text in the billing cycle TextView.
     * Does nothing when there is no billing cycle TextView.
     *
     * @param s The desired text
     */
    public void setBillingCycleText(String s) {
        if (billingCycleTextView != null) {
            billingCycleTextView.setText(s);
        }
    }

    /**
     * The button listeners read this field at click time, so it can be set at any point before a
     * click.
     */
    public void setListener(final SubscriptionPickerListener listener) {
        this.listener = listener;
    }

    /** Narrows the dialog when the screen is not wider than its default width, then shows it. */
    public void readjustWidth(final Activity activity) {
        final int screenWidth = DeviceHelper.getScreenWidth(); //In px
        // getDimension converts the resource to pixels, so both values compare in the same unit.
        final float dialogWidthInDimen = activity.getResources().getDimension(R.dimen.subscription_picker_dialog_width);
        if (screenWidth <= dialogWidthInDimen) {
            //Recalculate new width....
            int newDialogWidth = (int) (screenWidth * 0.96);
            if (titleView != null && bottomView != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                        (newDialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                titleView.setLayoutParams(params);
                bottomView.setLayoutParams(params);
            } else
                LOG.warn("readjustWidth - mSubscriptionTitleView and/or mBottomView is null; " +
                        "aborting!", null);
        }
        // Shows the dialog whether or not the width changed, so calling readjustWidth takes the
        // place of calling show.
        show();
    }
}
