/*
 * Shows a free-trial interstitial and fills in the InterstitialActivity hooks for layout, views,
 * price and view model. initViews builds the feature list and wires the close button, the start
 * button and an optional continue-with-basic label to ButtonClickListener indexes. updatePrice and
 * startFreeTrial both branch on BillingPresentationExperiment, so the price text and the purchase
 * path change together. User choices reach the lazily created view model as UiEvent values or go
 * to the plan-picker flow.
 */
package com.evernote.messages.freetrial

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.billing.prices.Price
import com.evernote.client.gtm.tests.BillingPresentationExperiment
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment
import com.evernote.messages.InterstitialActivity
import com.evernote.messages.InterstitialState
import com.evernote.messages.UiEvent
import com.evernote.Prefs
import com.evernote.util.TabletDetector
import com.evernote.account.ServiceLevel
import com.obnevio.voicenote.R
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class FreeTrialInterstitialActivity : InterstitialActivity() {
    override val layoutId = R.layout.free_trials_modal_layout

    // Created once through the inherited factory and bound to the activity's lifecycle
    private val viewModel by object : ReadOnlyProperty<FragmentActivity, FreeTrialInterstitialViewModel> {
        // This holds the created model so that later reads return the same instance without adding
        // a second lifecycle observer.
        private var model: FreeTrialInterstitialViewModel? = null

        override fun getValue(thisRef: FragmentActivity, property: KProperty<*>): FreeTrialInterstitialViewModel {
            if (model == null) {
                val created = ViewModelProviders.of(thisRef, factory).get(FreeTrialInterstitialViewModel::class.java)
                thisRef.lifecycle.addObserver(ObservableViewModelInstructor(created))
                model = created
            }
            return model!!
        }
    }

    override fun getViewModel(): ObservableViewModel<InterstitialState, UiEvent> = viewModel

    override fun initViews() {
        // The length text is passed as a format argument, so the trial line reads from
        // R.string.try_free_trial with that value filled in.
        val text7_days = getString(R.string.free_7_days)
        val features = listOf(
            getString(R.string.sync_devices),
            getString(R.string.upload_limit, Prefs.AccountLimitsCache.formatUploadLimit(ServiceLevel.PREMIUM)),
            getString(R.string.access_notebooks_offline),
            getFormattedText(R.string.try_free_trial, text7_days)
        )

        val layout = findViewById<LinearLayout>(R.id.feature_list)!!
        val inflater = LayoutInflater.from(this)
        features.forEach {
            // Inflating with attachToRoot false keeps the parent's layout params without adding
            // the view, and addView then adds each row in list order.
            val textView = inflater.inflate(R.layout.free_trials_feature_item, layout, false) as TextView
            textView.text = it
            layout.addView(textView)
        }

        findViewById<Button>(R.id.start_free_trial_button)!!.setOnClickListener(ButtonClickListener(0, (this)))
        findViewById<ImageView>(R.id.close)!!.setOnClickListener(ButtonClickListener(1, (this)))

        // The continue-with-basic label gets a listener and becomes visible only when the
        // experiment allows it; otherwise the layout's default visibility stays.
        if (FreeTrialPlacementWithBasicExperiment.showContinueWithBasic()) {
            findViewById<TextView>(R.id.continue_with_basic)!!.setOnClickListener(ButtonClickListener(2, (this)))
            findViewById<TextView>(R.id.continue_with_basic)!!.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!TabletDetector.isTablet()) {
            // Phones are locked to portrait, with sensor flip allowed, while tablets keep any
            // orientation.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
    }

    override fun updatePrice() {
        // The first matching experiment wins, so showMonthly takes precedence over
        // showAnnualAndMonthly.
        when {
            BillingPresentationExperiment.showMonthly() -> {
                findViewById<TextView>(R.id.price_info)!!.visibility = View.VISIBLE
                // Shows the monthly price from getPrice(); with the safe call, a null price passes
                // null into the format.
                findViewById<TextView>(R.id.price_info)!!.text = getString(R.string.per_month_longer, getPrice()?.priceString)
            }
            BillingPresentationExperiment.showAnnualAndMonthly() -> {
                // Do nothing
            }
            else -> {
                findViewById<TextView>(R.id.price_info)!!.visibility = View.VISIBLE
                // Converts the yearly price to a per-month amount and shows it as billed annually.
                findViewById<TextView>(R.id.price_info)!!.text = getString(R.string.monthly_billed_annualy, Price.getPerMonthPriceOfYearlyPrice(getYearlyPrice()))
            }
        }
    }

    fun startFreeTrial() {
        // With showAnnualAndMonthly on, the plan picker opens instead of buying the default plan.
        if (BillingPresentationExperiment.showAnnualAndMonthly()) {
            getPlanPicker().setTitle(R.string.select_billing_after_trial)
            continueToPurchaseFlow()
        } else {
            // Buys the monthly plan when showMonthly is on and the default plan otherwise;
            // trackCtaClick is true in both cases.
            viewModel.accept(UiEvent.Purchase(isMonthlySubscription = BillingPresentationExperiment.showMonthly(), trackCtaClick = true))
        }
    }

    /**
     * Maps the index to an action: 0 starts the trial, 1 dismisses the interstitial, and 2 sends
     * CloseInterstitial(true). Any other index does nothing.
     */
    private class ButtonClickListener(private val index: Int, activity: FreeTrialInterstitialActivity) : View.OnClickListener {
        private val activity: FreeTrialInterstitialActivity = activity

        override fun onClick(v: View) {
            val activity = activity
            when (index) {
                0 -> activity.startFreeTrial()
                1 -> activity.dismiss()
                2 -> activity.viewModel.accept(UiEvent.CloseInterstitial(true))
            }
        }
    }
}
