/*
 * Shows a single full-screen winback offer dialog over an activity and keeps it, with its offer
 * data, in process-wide state. showDialog builds the dialog only when a strategy is stored and no
 * dialog exists, wiring the close and discount listeners to its views; the dismiss listener later
 * nulls both fields, so the next call can build a new dialog. Each show and each click is reported
 * to EventTracker2, and each show records the offer's group name per user.
 */
package com.evernote.ui.winback

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import com.evernote.Prefs
import com.evernote.client.analytics.EventTracker2
import com.evernote.note.composer.NewNoteActivity
import com.evernote.ui.widget.AutoFitImageView
import com.evernote.util.AppLocator
import com.obnevio.voicenote.R
import logging.core.Logger

object WinbackOfferController {
    /**
     * Non-null while a dialog exists, which stops showDialog from building a second one.
     */
    private var currentDialog: Dialog? = null
    /**
     * Offer to display; showDialog does nothing while this is null.
     */
    private var currentStrategy: WinbackOfferBaseStrategy? = null
    internal const val TRACT_CLICK = "click"
    private const val TRACT_SHOW = "show"

    fun clearDialog(dialog: Dialog?) {
        currentDialog = null
    }

    fun clearStrategy(strategy: WinbackOfferBaseStrategy?) {
        currentStrategy = null
    }

    /**
     * Dismisses only a visible dialog; the dismiss listener then clears the stored state.
     */
    fun dismissDialog() {
        if (currentDialog?.isShowing == true) {
            currentDialog?.dismiss()
        }
    }

    fun trackClick(TractName: String) {
        trackEvent(TractName)
    }

    private fun trackEvent(TractName: String) {
        val params = HashMap<String, String>()
        // The user id is attached only when an account is active; otherwise the event carries
        // empty params.
        if (AppLocator.accountManager().hasActiveAccount()) {
            params["userid"] = AppLocator.accountManager().activeOrDefaultAccount.userId.toString()
        }
        EventTracker2.track("winback_offer", "alert_frame", TractName, null, params)
    }

    fun showDialog(activity: Activity?) {
        if (activity == null || activity.isFinishing) return
        if (activity is NewNoteActivity) return

        if (currentStrategy == null) {
            return
        }

        if (Logger.isLoggable(4, null)) {
            Logger.log(
                4,
                null,
                null,
                "WinbackOfferController alert \n discountImageUrl:${currentStrategy?.discountImageUrl} \n discountUrl:${currentStrategy?.discountUrl}"
            )
        }

        // Prevents stacking dialogs when showDialog runs again before the current one is
        // dismissed.
        if (currentDialog == null) {
            currentDialog = if (activity.isFinishing) null else Dialog(activity).apply {
                val view = (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                    .inflate(R.layout.dialog_winback_offer, null)

                window?.run {
                    setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent)
                    clearFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                }

                // Window features must be requested before setContentView, so this call has to
                // stay ahead of it.
                requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
                setContentView(view)

                window?.apply {
                    setLayout(
                        android.view.WindowManager.LayoutParams.MATCH_PARENT,
                        android.view.WindowManager.LayoutParams.MATCH_PARENT
                    )
                }

                view.findViewById<ImageView>(R.id.iv_close)!!.run {
                    setOnClickListener(WinbackCloseClickListener)
                }

                currentStrategy?.run strategy@{
                    view.findViewById<AutoFitImageView>(R.id.iv_winback_offer)!!.run {

                        // A null image URL falls back to the bundled default drawable, which is
                        // also passed as the second argument.
                        setImg(this@strategy.discountImageUrl ?: R.drawable.icon_winback_default, R.drawable.icon_winback_default)
                        setOnClickListener(WinbackDiscountClickListener(this@strategy, view, activity))
                    }
                }
            }

            currentDialog?.apply { setOnDismissListener(WinbackDismissListener) }
            currentDialog
                ?.show()

            trackEvent(TRACT_SHOW)
            // The key joins the user id and a suffix, so user 42 gives
            // 42_last_alert_winback_offer_grade; the value is the offer's group name.
            Prefs.writeStringToFile(
                "winback_offer_prefe",
                AppLocator.accountManager().activeOrDefaultAccount.userId.toString() + "_last_alert_winback_offer_grade",
                currentStrategy?.groupName ?: ""
            )
        }
    }
}
