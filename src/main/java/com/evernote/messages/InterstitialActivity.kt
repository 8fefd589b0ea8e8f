package com.evernote.messages

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider
import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.billing.BillingUtil
import com.evernote.billing.TransparentBillingActivity
import com.evernote.billing.prices.Price
import com.evernote.billing.provider.BillingProvider
import com.evernote.ui.BetterFragmentActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Base of the full-screen offers of the premium subscription (the free trial screen). It shows the
 * subclass's layout and follows the states of its model: the offer is shown with its price, the
 * plan picker opens and closes, a chosen plan goes to the billing screen (which here ends unpaid),
 * and the screen closes. The offer code comes with the intent.
 */
abstract class InterstitialActivity : BetterFragmentActivity() {

    companion object {
        const val MONTHLY_SKU = "premium_1mon"
        const val YEARLY_SKU = "premium_1year"
    }

    protected abstract val layoutId: Int

    /** Makes the screen's model. */
    protected val factory: ViewModelProvider.Factory = ViewModelProvider.NewInstanceFactory()

    private var planPicker: AlertDialog.Builder? = null
    private var planDialog: AlertDialog? = null
    private var states: Disposable? = null

    abstract fun getViewModel(): ObservableViewModel<InterstitialState, UiEvent>

    /** Fills the layout's views; called when the offer is shown. */
    protected abstract fun initViews()

    /** Shows the price of the offer; called after initViews. */
    protected abstract fun updatePrice()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        val model = getViewModel()
        model.create()
        states = model.states().observeOn(AndroidSchedulers.mainThread()).subscribe { onState(it) }
        model.accept(UiEvent.ShowInterstitialEvent)
    }

    override fun onDestroy() {
        states?.dispose()
        planDialog?.dismiss()
        super.onDestroy()
    }

    private fun onState(state: InterstitialState) {
        when (state.state) {
            InterstitialState.InterstitialAction.SHOW_INTERSTITIAL,
            InterstitialState.InterstitialAction.SHOW_INTERSTITIAL_VARIANT -> {
                initViews()
                updatePrice()
            }
            InterstitialState.InterstitialAction.SHOW_DIALOG -> planDialog = getPlanPicker().show()
            InterstitialState.InterstitialAction.CLOSE_DIALOG -> planDialog?.dismiss()
            InterstitialState.InterstitialAction.PURCHASE -> state.subscriptionInfo?.let { startPurchase(it) }
            InterstitialState.InterstitialAction.CLOSE_INTERSTITIAL -> dismiss()
        }
    }

    /** Hands the chosen subscription to the billing screen with the offer code. */
    private fun startPurchase(info: SubscriptionInfo) {
        planDialog?.dismiss()
        startActivity(TransparentBillingActivity.createIntent(this, BillingUtil.getWebBillingItemCode(info.sku),
                InterstitialOfferCodeProvider.getOfferCode(this)))
    }

    /** Opens the plan picker, where the user chooses a monthly or a yearly subscription. */
    fun continueToPurchaseFlow() {
        getViewModel().accept(UiEvent.ShowDialogEvent)
    }

    /** The plan picker: the monthly plan first, then the yearly one, each with its price if known. */
    fun getPlanPicker(): AlertDialog.Builder {
        return planPicker ?: AlertDialog.Builder(this)
                .setItems(arrayOf(getPrice()?.priceString ?: MONTHLY_SKU, getYearlyPrice()?.priceString ?: YEARLY_SKU)) { _, which ->
                    getViewModel().accept(UiEvent.Purchase(isMonthlySubscription = which == 0, trackCtaClick = true))
                }
                .setOnCancelListener { getViewModel().accept(UiEvent.CloseDialogEvent) }
                .also { planPicker = it }
    }

    /** The monthly price of the offered subscription, or null while the prices are not known. */
    fun getPrice(): Price? = prices()?.get(MONTHLY_SKU)

    fun getYearlyPrice(): Price? = prices()?.get(YEARLY_SKU)

    private fun prices(): Map<String, Price>? {
        val billingUtil = account?.billingUtil ?: return null
        return if (billingUtil.getBillingProviderType(this) == BillingProvider.WEB) {
            billingUtil.internalSkuToWebPriceMap
        } else {
            billingUtil.skuToPriceMap
        }
    }

    /** The string with its arguments, its markup applied. */
    fun getFormattedText(resId: Int, vararg args: Any): CharSequence =
            HtmlCompat.fromHtml(getString(resId, *args), HtmlCompat.FROM_HTML_MODE_LEGACY)

    fun dismiss() {
        finish()
    }
}
