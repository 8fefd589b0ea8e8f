/*
 * Shows one partner promotion, filling in its title, description, colours and tier feature list,
 * and lets the user activate or dismiss it. Activation starts in startActivation, either through
 * PromoWebActivity, whose result goes through onActivityResult to PromoUtil, or directly through
 * PromoUtil. onActivationDone switches the page to its finished state, and is also called for test
 * promos and when a saved activated state is restored. The activity hands itself over as its
 * non-configuration instance, so a recreated copy keeps the PromoUtil and the in-progress flag,
 * and it saves the activated flag in its state. The destroyed and activationInProgress flags stop
 * late callbacks and repeated presses.
 */
package com.evernote.ui.landing

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.evernote.Evernote
import com.evernote.account.ServiceLevel
import com.evernote.android.component.ComponentResolver
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralsProvider
import com.evernote.client.AppAccountInfo
import com.evernote.client.SyncService
import com.evernote.client.analytics.EventTracker2
import com.evernote.font.FontFace
import com.evernote.help.PromoWebActivity
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.messages.MessageCard
import com.evernote.messages.MessageManager
import com.evernote.pricing.PricingTiers
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.tiers.BaseFeatureListItem
import com.evernote.util.PromoManager
import com.evernote.util.PromoUtil
import com.evernote.util.ThreadHelper
import com.evernote.util.ToastUtils
import com.evernote.util.ToolbarUtils
import com.obnevio.voicenote.R
import java.util.Timer

open class PromoEducationActivity : BetterFragmentActivity() {

    private lateinit var titleView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var benefitsView: LinearLayout
    private lateinit var remindLaterButton: TextView
    private lateinit var activateButton: TextView
    private lateinit var baseLayout: View
    private lateinit var actionViewSeparator: View
    private lateinit var headerSeparator: View
    private lateinit var allSetView: View

    /**
     * Carried over from the previous instance on recreation and pointed at the new one through
     * setActivity; dialog 827 takes its title and message from it.
     */
    protected var promoUtil: PromoUtil? = null
    /**
     * Set in onDestroy; onActivityResult and the retry button check it, so late callbacks do
     * nothing on a destroyed activity.
     */
    protected var destroyed: Boolean = false
    private var timer: Timer? = null
    private var isPlus: Boolean = false
    private lateinit var pluralFormatter: PluralFormatter

    protected var promo: PromoManager.Promo? = null
    private lateinit var promoManager: PromoManager

    /**
     * True once onActivationDone has run; it is saved across recreation and makes onStop finish
     * the activity.
     */
    private var activated: Boolean = false

    /**
     * Blocks repeated startActivation calls; it is cleared by onActivationDone, by a non-OK web
     * result and by the retry button.
     */
    private var activationInProgress: Boolean = false

    private fun init(savedInstanceState: Bundle?) {
        // Non-null only when the activity is recreated after a configuration change, because
        // onRetainCustomNonConfigurationInstance returns the old instance.
        val pTemp = lastCustomNonConfigurationInstance as PromoEducationActivity?
        if (pTemp != null) {
            promoUtil = pTemp.promoUtil
            activationInProgress = pTemp.activationInProgress

            if (promoUtil != null) {
                promoUtil!!.setActivity(this)
            }
        } else {
            promoUtil = PromoUtil()
        }

        promoManager = PromoManager.getInstance(applicationContext)

        val intent = intent
        // The promo_prefix extra is the id looked up among the known promos.
        val promoId = intent.getStringExtra("promo_prefix")

        promo = promoManager.findPromo(promoId)

        // Fallback order: first the promo named by the intent, then a test promo for the level in
        // the intent when the intent asks for one outside custom builds, then the first unused
        // verified promo of the account.
        if (promo == null && intent.hasExtra("TEST_SERVICE_LEVEL_EXTRA") && !Evernote.isCustomBuild()) {
            val testLevel = ServiceLevel.findByValue(intent.getIntExtra("TEST_SERVICE_LEVEL_EXTRA", ServiceLevel.PLUS.getValue()))
            promo = PromoManager.getInstance(this).createTestPromo(testLevel)
        } else if (promo == null) {
            val promos = PromoManager.getInstance(this).getUnusedVerifiedPromos(account)
            promo = promos[0]
        }

        // if the promo is null at this point, we have a problem
        if (promo == null) {
            logger.error("init - mPromo is null; finishing activity", null)
            // Thrown so that onCreate's catch shows an error toast and finishes; any other
            // exception in init takes the same path.
            throw Exception("mPromo is null")
        }

        isPlus = promo!!.isPlus

        // Init activity content
        titleView = findViewById<TextView>(R.id.offer_title)!!
        descriptionView = findViewById<TextView>(R.id.offer_desc)!!
        activateButton = findViewById<TextView>(R.id.activate_button)!!
        remindLaterButton = findViewById<TextView>(R.id.remind_later_button)!!
        baseLayout = findViewById<View>(R.id.base_layout)!!
        actionViewSeparator = findViewById<View>(R.id.feature_list_action_view_separator)!!
        headerSeparator = findViewById<View>(R.id.header_feature_list_separator)!!
        allSetView = findViewById<View>(R.id.all_set)!!
        benefitsView = findViewById<LinearLayout>(R.id.list_of_benefits_view)!!

        // Point promos use the points title and button strings; other promos choose their title by
        // plus or premium, and their button string by whether the promo is an email promo.
        if (promo!!.hasPoints()) {
            titleView.text = getString(R.string.offer_education_title_points)
            // Example: a promo of 500 points fills N with "500" and PARTNER with the promo's
            // description.
            descriptionView.text = pluralFormatter.format(R.string.plural_offer_education_desc_points,
                    "N", Integer.toString(promo!!.points),
                    "PARTNER", promo!!.description.toString())
            activateButton.text = getString(R.string.get_points)
        } else {
            val plus = promo!!.isPlus
            val titleId = if (plus) R.string.offer_education_title_plus else R.string.offer_education_title_premium
            titleView.setText(titleId)

            // A plus promo of 3 months passes N="3", SUBSCRIPTION="0" and the partner description,
            // while premium passes SUBSCRIPTION="1"; email promos format the email plural string
            // instead of the premium one.
            descriptionView.text = pluralFormatter.format(getString(if (promo!!.isEmail) R.string.plural_offer_education_desc_email else R.string.plural_offer_education_desc_premium),
                    "N", Integer.toString(promo!!.months),
                    "SUBSCRIPTION", if (plus) "0" else "1",
                    "PARTNER", promo!!.description.toString())

            activateButton.text = getString(if (promo!!.isEmail) R.string.got_it else R.string.activate)
        }

        if (promo!!.isEmail) {
            // Email promos offer no remind-later option.
            remindLaterButton.visibility = View.GONE
        }

        remindLaterButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Not now hides the promo, logs the dismissal and closes the page.
                promo!!.hide()
                EventTracker2.trackEvent("promotion", "partnership_offer", "not_now", 0L)
                PromoUtil.sendUpgradeEvent(promo, "dismissed_promotion", false)
                finish()
            }
        })

        activateButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                EventTracker2.trackEvent("promotion", "partnership_offer", "activate", 0L)
                PromoUtil.sendUpgradeEvent(promo, "accepted_promotion", false)

                startActivation()
            }
        })

        destroyed = false
        // Restores the activated flag so that a recreated page redraws its finished state further
        // down.
        if (savedInstanceState != null) {
            activated = savedInstanceState.getBoolean("promo_activated", false)
        }

        val color: Int
        val colorDark: Int
        // Plus promos use blue and others green; the darker shade goes only to the header
        // separator here and to the system bars in onResume.
        if (isPlus) {
            color = R.color.plus_tier_blue
            colorDark = R.color.plus_tier_blue_darker
        } else {
            color = R.color.premium_tier_green
            colorDark = R.color.premium_tier_green_darker
        }
        baseLayout.setBackgroundResource(color)
        actionViewSeparator.setBackgroundResource(color)
        headerSeparator.setBackgroundResource(colorDark)
        allSetView.setBackgroundResource(color)

        activateButton.typeface = FontFace.ROBOTO_MEDIUM.getTypeface(this)
        activateButton.setTextColor(resources.getColor(color))
        remindLaterButton.typeface = FontFace.ROBOTO_MEDIUM.getTypeface(this)
        remindLaterButton.setTextColor(resources.getColor(color))

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val features = if (isPlus) PricingTiers.getPlusTier() else PricingTiers.getPremiumTier()
        // One list row for each feature of the promo's tier, each bound to the matching service
        // level and appended in order.
        for (feature in features) {
            val featureView = inflater.inflate(R.layout.tier_feature_new_list_item, benefitsView, false) as BaseFeatureListItem

            val userType = if (isPlus) ServiceLevel.PLUS else ServiceLevel.PREMIUM
            featureView.bindFeature(userType, feature, null)
            benefitsView.addView(featureView)
        }

        if (activated) {
            // Running onActivationDone again redraws the finished state, and it also marks the
            // promo and refreshes account info and cards again.
            onActivationDone(account.info())
        } else {
            // send log
            PromoUtil.sendUpgradeEvent(promo, "saw_promotion", true)
        }
    }

    /**
     * Marks the promo activated, refreshes user and premium info in the background, refreshes
     * message cards, clears the in-progress flag, turns the activate button into a Done button and
     * shows the all-set view.
     */
    fun onActivationDone(outcome: AppAccountInfo) {
        if (PromoUtil.verbose) {
            logger.debug("activationDone - called", null)
        }

        PromoUtil.markActivated(promo)

        // Runs off the main thread; a failure is logged only when verbose and does not undo the
        // activation already marked.
        ThreadHelper.runOnBackgroundThread(object : Runnable {
            override fun run() {
                try {
                    SyncService.refreshUserAndPremiumInfo(this@PromoEducationActivity, outcome.getAccount())
                } catch (e: Exception) {
                    if (PromoUtil.verbose) {
                        logger.error("activationDone - exception thrown calling refreshUserAndPremiumInfo: ", e)
                    }
                }
            }
        })

        val messageManager = MessageManager.getInstance2()
        messageManager.refreshCards()

        activated = true
        activationInProgress = false

        // Update activity views to "Activated"
        remindLaterButton.visibility = View.GONE
        activateButton.setText(R.string.done)

        val params = LinearLayout.LayoutParams(
                resources.getDimension(R.dimen.promo_done_button_width).toInt(),
                ViewGroup.LayoutParams.MATCH_PARENT)

        params.width = resources.getDimension(R.dimen.promo_done_button_width).toInt()
        activateButton.layoutParams = params

        // Replaces the activate listener, so later presses only close the page.
        activateButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        allSetView.visibility = View.VISIBLE
    }

    protected fun startActivation() {
        // Returns at once while an activation is running.
        if (activationInProgress) {
            return
        }

        val p = promo!!
        // Test promos make no request and report success one second later, without setting
        // activationInProgress.
        if (p.isTest) {
            mParentHandler.postDelayed(object : Runnable {
                override fun run() {
                    onActivationDone(account.info())
                }
            }, 1000)
            return
        }

        activationInProgress = true
        // The promo name is used as the URL for PromoWebActivity under request code 1, which
        // onActivityResult matches; with no name the promo is activated directly with a null
        // response status.
        if (!TextUtils.isEmpty(p.name)) {
            val intent = Intent(this, PromoWebActivity::class.java)
            intent.putExtra("URL", p.name)
            // launch the url
            startActivityForResult(intent, 1)
        } else {
            // if the url is empty, activate directly
            promoUtil!!.activatePromo(this, p, null)
        }
    }

    fun isDestroyedState(): Boolean {
        return destroyed
    }

    /**
     * Every way out of the page marks the promo page card COMPLETE before finishing.
     */
    override fun finish() {
        val messageManager = MessageManager.getInstance2()
        messageManager.setDialogState(MessageCard.CardKey.PROMO_PAGE, MessageCard.CardState.COMPLETE)
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or failed web page clears the in-progress flag so Activate can be pressed
        // again.
        if (Activity.RESULT_OK != resultCode) {
            activationInProgress = false
            return
        }

        // Only request code 1 from startActivation is handled, and only while the page is neither
        // finishing nor destroyed.
        if (requestCode == 1 && !isFinishing && !destroyed) {
            if (data!!.hasExtra("URL_RESPONSE")) {
                // URL_RESPONSE holds an ActivateResponse ordinal, which indexes the constants in
                // declaration order, so 0 maps to the first; the status found is passed to
                // PromoUtil.
                val statusOrdinal = data.getIntExtra("URL_RESPONSE", 2)
                val responseStatus = PromoManager.ActivateResponse.values()[statusOrdinal]
                promoUtil!!.activatePromo(this, promo, responseStatus)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must be set before init runs, because init reads this lateinit formatter while filling
        // in the description.
        pluralFormatter = ComponentResolver.instance.find(this, PluralsProvider::class.java).formatter
        super.onCreate(savedInstanceState)

        setContentView(R.layout.promo_education_layout)

        try {
            // Any exception from init, including a missing promo, ends in an error toast and
            // finish.
            init(savedInstanceState)
        } catch (e: Exception) {
            logger.error("onCreate - exception thrown in init: ", e)
            ToastUtils.showToast(R.string.error, 0, 0)
            finish()
        }

    }

    override fun onCreateDialog(id: Int): Dialog? {
        val builder: AlertDialog.Builder
        var btn: Int? = null
        when (id) {
            // Dialog 827 shows PromoUtil's title and message; when the message is the
            // network-unreachable string it offers Retry and Cancel, otherwise only OK.
            827 -> {
                builder = AlertDialog.Builder(this)
                val title: String?
                val message: String?
                title = promoUtil!!.title
                message = promoUtil!!.message
                var positiveBtn = R.string.ok
                builder.setTitle(title)
                        .setMessage(message)
                if (getString(R.string.network_is_unreachable) == message) {
                    // Retry clears the message and restarts activation; activationInProgress is
                    // cleared first because startActivation returns early while it is set.
                    positiveBtn = R.string.retry
                    builder.setPositiveButton(positiveBtn, object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, which: Int) {
                            promoUtil!!.message = null
                            if (!isFinishing && !destroyed) {
                                activationInProgress = false
                                startActivation()
                            }
                        }
                    })
                    btn = R.string.cancel
                }
                builder.setOnCancelListener(object : DialogInterface.OnCancelListener {
                    // Cancelling clears the message, removes the dialog so it is built fresh next
                    // time, and finishes the page; any exception here is swallowed.
                    override fun onCancel(di: DialogInterface) {
                        promoUtil!!.message = null
                        try {
                            removeDialog(827)
                            finish()
                        } catch (e: Exception) {
                        }

                    }
                })

                // The negative button cancels the dialog, which runs the cancel listener above and
                // so finishes the page.
                builder.setNegativeButton(if (btn == null) R.string.ok else btn, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, which: Int) {
                        di.cancel()
                        promoUtil!!.message = null
                    }
                })
                return builder.create()
            }
            // Dialog 828 is an indeterminate progress dialog that neither back nor an outside
            // touch can dismiss.
            828 -> {
                val pd = ProgressDialog(this)
                pd.setMessage(getString(R.string.processing))
                pd.isIndeterminate = true
                pd.setCanceledOnTouchOutside(false)
                pd.setCancelable(false)
                return pd
            }
            else -> return super.onCreateDialog(id)
        }

    }

    public override fun onDestroy() {
        // Set before teardown so that callbacks checking destroyed stop acting on this instance.
        destroyed = true
        try {
            if (timer != null) {
                timer!!.cancel()
                timer = null
            }
        } catch (t: Throwable) {
            logger.error("", t)
        }

        super.onDestroy()

    }

    override fun onPause() {
        super.onPause()
    }

    override fun onRetainCustomNonConfigurationInstance(): Any {
        // Handing over this instance lets init in the recreated activity take over its PromoUtil
        // and in-progress flag.
        return this
    }

    override fun onResume() {
        super.onResume()

        // The darker tier shade colours the system bars each time the page resumes.
        if (isPlus) {
            ToolbarUtils.applySystemBarColors(this, resources.getColor(R.color.plus_tier_blue_darker))

        } else {
            ToolbarUtils.applySystemBarColors(this, resources.getColor(R.color.premium_tier_green_darker))
        }

        // finish if this promo has already been activated
        if (promo != null && PromoUtil.hasBeenActivated(promo)) {
            if (PromoUtil.verbose) {
                logger.warn("onResume - user hit sanity check with already activated promo; finishing activity", null)
            }
            ToastUtils.showSimpleToast(R.string.promotion_already_activated)
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Read back in init to restore the finished state.
        outState.putBoolean("promo_activated", activated)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        EventTracker2.trackPageView("/partnership")
    }

    override fun onStop() {
        super.onStop()
        // Once the promo is activated, the page finishes as soon as it is stopped.
        if (activated) {
            if (PromoUtil.verbose) {
                logger.debug("onStop - mActivated is true so finishing activity", null)
            }
            finish()
        }
    }

    companion object {
        @JvmField
        protected val logger = TaggedLogger(PromoEducationActivity::class.java.simpleName, null)
    }
}
