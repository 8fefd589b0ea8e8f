/*
 * Shows the post-purchase welcome screen for a service level and makes sure the account's level
 * and the analytics catch up. createIntent packs the level, internal SKU, offer code and account
 * into an Intent. onCreate reads them back, from saved state when re-created, then calls refresh,
 * which styles the screen for the level and orientation and checks the account's current level. On
 * a mismatch, refresh starts RefreshSubscriptionTask on a new thread, which forces a sync and may
 * then call sendConfirmationAnalytics. Analytics and screen tracking run only on first creation.
 */
package com.evernote.ui.tiers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.account.ServiceLevel;
import com.evernote.android.permission.PermissionHelper;
import com.evernote.billing.BillingUtil;
import com.evernote.client.AbstractAccount;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.font.FontFace;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.AppLocator;
import com.evernote.util.SvgImageLoader;
import com.evernote.util.ToolbarUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

/**
 * This class will be the confirmation page
 * after the user has successfully purchased a tier.
 */
public class TierSuccessConfirmationActivity extends FragmentActivity {
    /**
     * Mismatch details are logged only when this is true, that is, outside custom builds.
     */
    private static final boolean verboseLogging = !Evernote.isCustomBuild();
    protected static final TaggedLogger LOG;

    static {
        String simpleName = TierSuccessConfirmationActivity.class.getSimpleName();
        LOG = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
    }

    /**
     * SVG sizes for each orientation, converted from dp to pixels once when the class loads.
     */
    private static final int PORTRAIT_WIDTH = DeviceHelper.dpToPx(220f);

    private static final int PORTRAIT_HEIGHT = DeviceHelper.dpToPx(220f);

    private static final int HORIZONTAL_WIDTH = DeviceHelper.dpToPx(350f);

    private static final int HORIZONTAL_HEIGHT = DeviceHelper.dpToPx(130f);

    private View rootView;
    private ImageView tierImageView;
    private TextView welcomeTextView;
    private TextView explanationTextView;
    private Button getStartedButton;

    /**
     * Package-private so RefreshSubscriptionTask can read it; onCreate sets it from the intent.
     */
    AbstractAccount account;
    protected ServiceLevel serviceLevel;
    private String offerCode;
    private String internalSku;

    /**
     * This will be true if the device is in landscape and false if
     * the device is in portrait.
     */
    private boolean isHorizontal;

    /**
     * startingServiceLevel must be non-null because its integer value is stored. onCreate and
     * onSaveInstanceState use the same three extra keys, so renaming a key means changing it in
     * all three places.
     */
    public static Intent createIntent(final Context context,
                                      final AbstractAccount account,
                                      final ServiceLevel startingServiceLevel,
                                      @Nullable final String internalSku,
                                      final String offerCode) {

        final Intent intent = new Intent(context, TierSuccessConfirmationActivity.class);
        intent.putExtra("EXTRA_SERVICE_LEVEL", startingServiceLevel.getValue());
        intent.putExtra("EXTRA_INTERNAL_SKU", internalSku);
        intent.putExtra("EXTRA_OFFER_CODE", offerCode);
        AppLocator.accountManager().putAccount(intent, account);

        return intent;
    }

    /**
     * Called by onCreate and the OnConfiguration changed function to reset the view based on orientation of the device
     */
    private void refresh(boolean trackConfirmationAnalytics) {
        // Checks whether the device is in landscape
        isHorizontal = this.getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_LANDSCAPE;

        LOG.debug("refresh - mIsHorizontal = " + isHorizontal, null);

        // refresh reads the account's session info here and below, so onCreate must set account
        // and find the views before calling it.
        ToolbarUtils.applySystemBarColors(this, getResources().getColor(account.getSessionInfo().getThemeColorRes()));

        // Each handled ordinal sets the background, welcome text, description and a portrait or
        // landscape SVG. Any other ordinal keeps the layout's texts and background and passes -1
        // as the image resource.
        final int svgResourceId;
        // Cases follow the ordinals of ServiceLevel
        switch (serviceLevel.ordinal()) {
            case 0:
                rootView.setBackgroundColor(getResources().getColor(R.color
                        .tier_confirmation_background_basic));
                welcomeTextView.setText(getResources().getString(R.string.welcome_to_basic));
                explanationTextView.setText(getResources().getString(R.string
                        .welcome_to_basic_desc));
                svgResourceId = isHorizontal ? R.raw.tiers_basic_horizontal : R.raw.tiers_basic;
                break;
            case 1:
                rootView.setBackgroundColor(getResources().getColor(R.color
                        .tier_confirmation_background_plus));
                welcomeTextView.setText(getResources().getString(R.string.welcome_to_plus));
                // The plus description embeds the upload limit formatted for PLUS, not for the
                // account's own level.
                explanationTextView.setText(getResources().getString(R.string
                        .welcome_to_plus_desc, Prefs.AccountLimitsCache.formatUploadLimit(ServiceLevel.PLUS)));
                svgResourceId = isHorizontal ? R.raw.tiers_plus_horizontal : R.raw.tiers_plus;
                break;
            case 2:
                rootView.setBackgroundColor(getResources().getColor(R.color
                        .tier_confirmation_background_premium));
                welcomeTextView.setText(getResources().getString(R.string.welcome_to_premium));
                explanationTextView.setText(getResources().getString(R.string
                        .welcome_to_premium_desc));
                svgResourceId = isHorizontal ? R.raw.tiers_premium_horizontal : R.raw.tiers_premium;
                break;
            default:
                svgResourceId = -1;
                break;
        }

        // The size matches the SVG variant chosen above: 350 by 130 dp in landscape and 220 by 220
        // dp in portrait.
        SvgImageLoader.loadSvgImage(tierImageView,
                svgResourceId,
                isHorizontal ? HORIZONTAL_WIDTH : PORTRAIT_WIDTH,
                isHorizontal ? HORIZONTAL_HEIGHT : PORTRAIT_HEIGHT,
                this
        );

        // Finishing through this button sets no result, unlike onBackPressed.
        getStartedButton.setOnClickListener(v -> finish());

        // Compare the purchased level against the account's current level
        final ServiceLevel userShouldBeAtTierNow = serviceLevel;
        // When the account already reports the purchased level, analytics are sent right away.
        // Otherwise RefreshSubscriptionTask forces a sync on a new thread and, if
        // trackConfirmationAnalytics is true, sends them afterwards even if the level still
        // differs.
        final ServiceLevel currentLevel = account.getSessionInfo().getServiceLevel();
        if (currentLevel.equals(userShouldBeAtTierNow)) {
            LOG.debug("refreshSubscriptionInfo - everything looks good with service levels!", null);
            if (trackConfirmationAnalytics) {
                sendConfirmationAnalytics();
            }
        } else {
            if (verboseLogging) {
                LOG.debug("refreshSubscriptionInfo - mistach -> serviceLevelOfConfirmation = "
                        + userShouldBeAtTierNow + " != userCurrentLevel = " + currentLevel, null);
            }

            new Thread(new RefreshSubscriptionTask(this, userShouldBeAtTierNow,
                    currentLevel, trackConfirmationAnalytics)).start();
        }
    }

    /**
     * Runs on the main thread when called from refresh and on the refresh thread when called from
     * RefreshSubscriptionTask. The event comes from the internal SKU, which may be null, and the
     * offer code is passed as the label.
     */
    protected void sendConfirmationAnalytics() {
        EventTracker2.trackEvent(
                EventTracker2.getCategory(account.getSessionInfo()),
                BillingUtil.getAnalyticsEventForInternalSku(internalSku),
                offerCode,
                null);
    }

    @Override
    public void onBackPressed() {
        // Sets a fixed result code before finishing, so the caller can tell a back press from the
        // Get Started button, which sets no result.
        setResult(34216);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LOG.debug("onConfigurationChanged - called", null);
        // Passing false keeps a configuration change from sending confirmation analytics again.
        // This callback runs only when the activity handles the change itself instead of being
        // re-created.
        refresh(false);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tier_success_confirmation_activity);
        rootView = findViewById(R.id.tier_success_confirmation_root_view);
        tierImageView = (ImageView) findViewById(R.id.tier_image_view);
        welcomeTextView = (TextView) findViewById(R.id.welcome_to_tier_text_view);
        explanationTextView = (TextView) findViewById(R.id.tier_explanation_text_view);
        getStartedButton = (Button) findViewById(R.id.get_started_button);
        // The account must come from an intent built by createIntent, because refresh dereferences
        // it.
        account = AppLocator.accountManager().getAccountFromIntent(getIntent());

        @SuppressWarnings("ConstantConditions")
        final Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        offerCode = bundle.getString("EXTRA_OFFER_CODE");
        internalSku = bundle.getString("EXTRA_INTERNAL_SKU");
        // This is the service level that the user just purchased
        final int serviceLevelOfConfirmationInt = bundle.getInt("EXTRA_SERVICE_LEVEL", -1);
        // A missing level reads as -1 and falls back to PREMIUM.
        if (serviceLevelOfConfirmationInt != -1) {
            serviceLevel = ServiceLevel.findByValue(serviceLevelOfConfirmationInt);
        } else {
            LOG.error("onCreate - service level is not defined; defaulting to Premium", null);
            serviceLevel = ServiceLevel.PREMIUM;
        }

        // Analytics are requested only when there is no saved state, so a re-created activity does
        // not send them twice.
        refresh(savedInstanceState == null);

        //set rounded background for button.
        ViewUtils.setRoundedBackground(getStartedButton, getResources().
                getColor(R.color.yxcommon_day_ffffff));

        // When screen rotation occur, we don't want to record the analytics again.
        if (savedInstanceState == null) {
            // Screen tracking also runs only on first creation, and ordinals other than these
            // three are not tracked.
            switch (serviceLevel.ordinal()) {
                case 0:
                    EventTracker2.trackScreen("/confirmation/basic");
                    break;
                case 1:
                    EventTracker2.trackScreen("/confirmation/plus");
                    break;
                case 2:
                    EventTracker2.trackScreen("/confirmation/premium");
                    break;
            }
        }

        getStartedButton.setTypeface(FontFace.ROBOTO_MEDIUM.getTypeface(this));
        // Marks the upgrade on the shared GnomeEngine instance on every creation, including
        // re-creation.
        GnomeEngine.getInstance().setDidUpgrade(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                            @NonNull int[] grantResults) {
        // The permission helper sees the results before the framework's default handling runs.
        PermissionHelper.getInstance().handleRequestPermissionsResult(this, requestCode,
                permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same keys that createIntent uses, so onCreate reads restored state the same
        // way it reads a fresh intent.
        if (serviceLevel != null) {
            outState.putInt("EXTRA_SERVICE_LEVEL", serviceLevel.getValue());
        }
        outState.putString("EXTRA_OFFER_CODE", offerCode);
        outState.putString("EXTRA_INTERNAL_SKU", internalSku);
    }
}
