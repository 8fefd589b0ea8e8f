/*
 * Builds the home-screen header: a greeting with the nickname, an avatar, a tier or promotion
 * icon, an OCR button, and a row of shortcut cards that exists twice, once in a horizontal scroll
 * strip and once in a separate landscape grid. Each constructor inflates the layout, registers
 * this view as click listener, and calls setCardLP, which sizes the cards and then calls
 * updateHeader. updateHeader reads the account manager and remote config on every call to decide
 * which icons, cards and grid are visible. tierDeepLink is shared state: updateHeader and
 * updateTireIcon write it, and onClick reads it when the tier icon is tapped.
 */
package com.obnevio.home.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.core.AccountTypes.AccountType
import app.core.QuickNoteLauncher
import app.core.ThemeUtil
import app.core.isRapidTap
import app.ocr.OcrManager
import app.shared.util.env.isAvailable
import base.ui.view.ext.dip
import base.ui.view.ext.windowManager
import com.bumptech.glide.Glide
import com.evernote.Evernote
import com.evernote.Prefs
import com.evernote.account.ServiceLevel
import com.evernote.bezier.ClientUtils
import com.evernote.client.AbstractAccount
import com.evernote.client.analytics.EventTracker2
import com.evernote.config.ConfigManager
import com.evernote.deeplink.DeepLinkHandler
import com.evernote.ui.AccountInfoPreferenceFragment
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.HomePageActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.skittles.QuickNoteSkittle
import com.evernote.ui.templates.gallery.TemplateGalleryActivity
import com.evernote.util.ActivityTracker
import com.evernote.util.AppLocator as Global
import com.evernote.util.TabletDetector
import com.obnevio.common.views.ReboundHorizontalScrollView
import com.obnevio.discoveryinxiang.pagemanager.UserProfileManager as CommonUserInfoManager
import com.obnevio.main.activity.MainActivity
import com.obnevio.mine.util.AvatarHelper
import com.obnevio.space.VelviTraActivity
import com.obnevio.voicenote.R
import helper.android.screen.isLandscape
import org.json.JSONException
import org.json.JSONObject

@SuppressLint("SetTextI18n")
class HomeHeaderView : RelativeLayout, View.OnClickListener {

    private val logTag = "HomeHeaderView"

    /**
     * Link opened by the tier icon. It is set from the "url" field of the homepage_topbar config
     * when that banner is shown, and set to "" by updateTireIcon so that a tap falls back to
     * startUpgrade.
     */
    private var tierDeepLink: String? = null
    /**
     * Card width in pixels, computed by setCardLP. updateGridVisibility reads it to estimate the
     * grid height, so setCardLP computes it before it calls updateHeader.
     */
    private var cardWidth: Int = 0

    /**
     * Key in the default prefs for the time in milliseconds that the entrance animation is
     * compared against. A missing value reads as 0, so the animation runs.
     */
    val animTimeKey = "HOME_HEADER_ANIM_TIME"

    /**
     * The three constructors run the same steps; only the super call differs.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.home_header_view, this, true)
        // Views that route taps to onClick, portrait and landscape cards alike. The !! makes
        // construction throw if any id is missing from the layout.
        val views = arrayOf(findViewById<ImageView>(R.id.icon_home_header_tire), findViewById<ImageView>(R.id.icon_home_header_ocr), findViewById<AvatarImageView>(R.id.home_header_view_avatar), findViewById<TextView>(R.id.home_header_view_name), findViewById<LinearLayout>(R.id.home_header_view_velvitra), findViewById<LinearLayout>(R.id.home_header_view_supernote), findViewById<LinearLayout>(R.id.home_header_view_template), findViewById<FrameLayout>(R.id.home_header_view_mindmap), findViewById<LinearLayout>(R.id.home_header_view_promotion), findViewById<LinearLayout>(R.id.home_header_view_velvitra_land), findViewById<LinearLayout>(R.id.home_header_view_supernote_land), findViewById<LinearLayout>(R.id.home_header_view_template_land), findViewById<FrameLayout>(R.id.home_header_view_mindmap_land), findViewById<LinearLayout>(R.id.home_header_view_promotion_land))
        views.forEach { it!!.setOnClickListener(this) }
        // Early visibility of the promotion cards from config alone. updateHeader later refines
        // this in loadPromotion, which also requires a paid, non-free account.
        val promotion = if (TextUtils.isEmpty(ConfigManager.getInstance().getValue("home_promotion", ""))) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.home_header_view_promotion)!!.visibility = promotion
        findViewById<LinearLayout>(R.id.home_header_view_promotion_land)!!.visibility = promotion
        // setCardLP ends by calling updateHeader, so the header is filled in during construction.
        setCardLP()
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, which still fits in an Int. The container
        // slides in only when more than a day has passed since the stored time.
        if (System.currentTimeMillis() - Prefs.getDefaultPrefs().getLong(animTimeKey, 0) > 24 * 60 * 60 * 1000) {
            val view: LinearLayout = findViewById(R.id.home_header_container)!!
            // Waits for a pre-draw pass because the start offset needs the container's measured
            // height, which is 0 before layout.
            view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // Passes with height 0 keep the listener attached and try again on the next
                    // frame.
                    if (view.height > 0) {
                        view.alpha = 0f
                        // Starts one full height below its place and fully transparent, then rises
                        // and fades in over 200 ms after a 150 ms delay. For example, a 300 px
                        // container starts at translationY 300 and ends at 0.
                        view.translationY = view.height.toFloat()
                        view.animate().alpha(1f).translationY(0f).setStartDelay(150).setDuration(200L).setInterpolator(DecelerateInterpolator()).start()
                        // Removing the listener makes the animation run once per view instance
                        // instead of on every frame.
                        view.viewTreeObserver.removeOnPreDrawListener(this)
                    }
                    // Returning true lets the current frame draw; returning false would cancel it.
                    return true
                }

            })
        }
    }


    /**
     * Same steps as the one-argument constructor, with XML attributes passed to the superclass.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.home_header_view, this, true)
        val views = arrayOf(findViewById<ImageView>(R.id.icon_home_header_tire), findViewById<ImageView>(R.id.icon_home_header_ocr), findViewById<AvatarImageView>(R.id.home_header_view_avatar), findViewById<TextView>(R.id.home_header_view_name), findViewById<LinearLayout>(R.id.home_header_view_velvitra), findViewById<LinearLayout>(R.id.home_header_view_supernote), findViewById<LinearLayout>(R.id.home_header_view_template), findViewById<FrameLayout>(R.id.home_header_view_mindmap), findViewById<LinearLayout>(R.id.home_header_view_promotion), findViewById<LinearLayout>(R.id.home_header_view_velvitra_land), findViewById<LinearLayout>(R.id.home_header_view_supernote_land), findViewById<LinearLayout>(R.id.home_header_view_template_land), findViewById<FrameLayout>(R.id.home_header_view_mindmap_land), findViewById<LinearLayout>(R.id.home_header_view_promotion_land))
        views.forEach { it!!.setOnClickListener(this) }
        val promotion = if (TextUtils.isEmpty(ConfigManager.getInstance().getValue("home_promotion", ""))) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.home_header_view_promotion)!!.visibility = promotion
        findViewById<LinearLayout>(R.id.home_header_view_promotion_land)!!.visibility = promotion
        setCardLP()
        if (System.currentTimeMillis() - Prefs.getDefaultPrefs().getLong(animTimeKey, 0) > 24 * 60 * 60 * 1000) {
            val view: LinearLayout = findViewById(R.id.home_header_container)!!
            view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    if (view.height > 0) {
                        view.alpha = 0f
                        view.translationY = view.height.toFloat()
                        view.animate().alpha(1f).translationY(0f).setStartDelay(150).setDuration(200L).setInterpolator(DecelerateInterpolator()).start()
                        view.viewTreeObserver.removeOnPreDrawListener(this)
                    }
                    return true
                }

            })
        }
    }

    /**
     * Same steps again, with a default style attribute passed to the superclass as well.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.home_header_view, this, true)
        val views = arrayOf(findViewById<ImageView>(R.id.icon_home_header_tire), findViewById<ImageView>(R.id.icon_home_header_ocr), findViewById<AvatarImageView>(R.id.home_header_view_avatar), findViewById<TextView>(R.id.home_header_view_name), findViewById<LinearLayout>(R.id.home_header_view_velvitra), findViewById<LinearLayout>(R.id.home_header_view_supernote), findViewById<LinearLayout>(R.id.home_header_view_template), findViewById<FrameLayout>(R.id.home_header_view_mindmap), findViewById<LinearLayout>(R.id.home_header_view_promotion), findViewById<LinearLayout>(R.id.home_header_view_velvitra_land), findViewById<LinearLayout>(R.id.home_header_view_supernote_land), findViewById<LinearLayout>(R.id.home_header_view_template_land), findViewById<FrameLayout>(R.id.home_header_view_mindmap_land), findViewById<LinearLayout>(R.id.home_header_view_promotion_land))
        views.forEach { it!!.setOnClickListener(this) }
        val promotion = if (TextUtils.isEmpty(ConfigManager.getInstance().getValue("home_promotion", ""))) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.home_header_view_promotion)!!.visibility = promotion
        findViewById<LinearLayout>(R.id.home_header_view_promotion_land)!!.visibility = promotion
        setCardLP()
        if (System.currentTimeMillis() - Prefs.getDefaultPrefs().getLong(animTimeKey, 0) > 24 * 60 * 60 * 1000) {
            val view: LinearLayout = findViewById(R.id.home_header_container)!!
            view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    if (view.height > 0) {
                        view.alpha = 0f
                        view.translationY = view.height.toFloat()
                        view.animate().alpha(1f).translationY(0f).setStartDelay(150).setDuration(200L).setInterpolator(DecelerateInterpolator()).start()
                        view.viewTreeObserver.removeOnPreDrawListener(this)
                    }
                    return true
                }

            })
        }
    }

    private fun getDefaultAccount(): AbstractAccount = Global.defaultAccount()

    /**
     * Recomputes everything from the current account state and config, so it can be called again
     * after a login, account switch or config change. The account type is derived the same way
     * each time: the active business account gives BUSINESS_BUSINESS, otherwise any business
     * account in the list gives BUSINESS_PERSIONAL, otherwise a non-premium account gives EN, and
     * anything else gives PERSIONAL.
     */
    fun updateHeader() {
        findViewById<TextView>(R.id.home_header_view_name)!!.text = "Hi ${CommonUserInfoManager.getInstance().nickname}"
        // BUSINESS_BUSINESS: the active account is a business one; BUSINESS_PERSIONAL: another linked account is;
        // EN: no business account and not premium
        var accountType = if (Global.accountManager().account.isBusiness) AccountType.BUSINESS_BUSINESS else {
            // The loop doesn't stop at the first match, so one business account in the list has
            // the same effect as several.
            var hasBusinessAccount = false
            for (item in Global.accountManager().accounts) if (item.isBusiness) hasBusinessAccount = true
            if (hasBusinessAccount) AccountType.BUSINESS_PERSIONAL
            else if (!Global.accountManager().account.info().isPremium) AccountType.EN
            else AccountType.PERSIONAL
        }
        // showPersonal stays true for PERSIONAL and EN. It is cleared only for the two business
        // types, which set their views inside the nested branch.
        var showPersonal = true
        // PERSIONAL skips this block and goes straight to the personal branch below.
        if (accountType != AccountType.PERSIONAL) {
            accountType = if (Global.accountManager().account.isBusiness) AccountType.BUSINESS_BUSINESS else {
                var hasBusinessAccount = false
                for (item in Global.accountManager().accounts) if (item.isBusiness) hasBusinessAccount = true
                if (hasBusinessAccount) AccountType.BUSINESS_PERSIONAL
                else if (!Global.accountManager().account.info().isPremium) AccountType.EN
                else AccountType.PERSIONAL
            }
            // EN keeps showPersonal true and falls through, so free users also reach the personal
            // branch, where the grid and OCR button are hidden.
            if (accountType != AccountType.EN) {
                showPersonal = false
                accountType = if (Global.accountManager().account.isBusiness) AccountType.BUSINESS_BUSINESS else {
                    var hasBusinessAccount = false
                    for (item in Global.accountManager().accounts) if (item.isBusiness) hasBusinessAccount = true
                    if (hasBusinessAccount) AccountType.BUSINESS_PERSIONAL
                    else if (!Global.accountManager().account.info().isPremium) AccountType.EN
                    else AccountType.PERSIONAL
                }
                // The active account is business: the service badge is removed, the card grid is
                // hidden, and the business avatar badge and OCR button are shown.
                if (accountType == AccountType.BUSINESS_BUSINESS) {
                    findViewById<TextView>(R.id.home_header_view_name)!!.setCompoundDrawables(null, null, null, null)
                    updateGridVisibility(View.GONE)
                    findViewById<ImageView>(R.id.home_header_view_avatar_business)!!.visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.icon_home_header_ocr)!!.visibility = View.VISIBLE
                } else {
                    accountType = if (Global.accountManager().account.isBusiness) AccountType.BUSINESS_BUSINESS else {
                        var hasBusinessAccount = false
                        for (item in Global.accountManager().accounts) if (item.isBusiness) hasBusinessAccount = true
                        if (hasBusinessAccount) AccountType.BUSINESS_PERSIONAL
                        else if (!Global.accountManager().account.info().isPremium) AccountType.EN
                        else AccountType.PERSIONAL
                    }
                    // A linked business account with a personal active account: the grid and OCR
                    // are shown and the business badge is hidden.
                    if (accountType == AccountType.BUSINESS_PERSIONAL) {
                        findViewById<TextView>(R.id.home_header_view_name)!!.setCompoundDrawables(null, null, null, null)
                        updateGridVisibility(View.VISIBLE)
                        findViewById<ImageView>(R.id.home_header_view_avatar_business)!!.visibility = View.GONE
                        findViewById<ImageView>(R.id.icon_home_header_ocr)!!.visibility = View.VISIBLE
                    }
                }
            }
        }
        if (showPersonal) {
            updateGridVisibility(View.VISIBLE)
            // Badges are chosen by enum ordinal: 0, 1, 2 and 4 map to drawables. Any other
            // ordinal, for example 3, yields null, so the name keeps whatever compound drawable
            // and visibility it already had.
            val serviceDrawableRes: Int? = when (Global.defaultAccount().info().serviceLevel.ordinal) {
                0 -> R.drawable.ic_account_basic
                1 -> R.drawable.ic_account_plus
                2 -> R.drawable.ic_account_premium
                4 -> R.drawable.ic_account_pro
                else -> null
            }
            if (serviceDrawableRes != null) {
                // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds
                // are set to its intrinsic minimum size first.
                val serviceDrawable: Drawable = resources.getDrawable(serviceDrawableRes, null)
                serviceDrawable.setBounds(0, 0, serviceDrawable.minimumWidth, serviceDrawable.minimumHeight)
                findViewById<TextView>(R.id.home_header_view_name)!!.setCompoundDrawables(null, null, serviceDrawable, null)
                findViewById<TextView>(R.id.home_header_view_name)!!.visibility = View.VISIBLE
            }
            findViewById<ImageView>(R.id.home_header_view_avatar_business)!!.visibility = View.GONE
            accountType = if (Global.accountManager().account.isBusiness) AccountType.BUSINESS_BUSINESS else {
                var hasBusinessAccount = false
                for (item in Global.accountManager().accounts) if (item.isBusiness) hasBusinessAccount = true
                if (hasBusinessAccount) AccountType.BUSINESS_PERSIONAL
                else if (!Global.accountManager().account.info().isPremium) AccountType.EN
                else AccountType.PERSIONAL
            }
            // Inside the personal branch only EN and PERSIONAL are possible. EN hides the grid and
            // OCR, and PERSIONAL shows both.
            if (accountType == AccountType.EN) {
                updateGridVisibility(View.GONE)
                findViewById<ImageView>(R.id.icon_home_header_ocr)!!.visibility = View.GONE
            } else {
                updateGridVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.icon_home_header_ocr)!!.visibility = View.VISIBLE
            }
        }
        // The supernote and template cards, in both orientations, appear only for PERSIONAL. The
        // account type is recomputed for each of the four cards.
        listOf(findViewById<LinearLayout>(R.id.home_header_view_supernote), findViewById<LinearLayout>(R.id.home_header_view_supernote_land), findViewById<LinearLayout>(R.id.home_header_view_template), findViewById<LinearLayout>(R.id.home_header_view_template_land)).forEach {
            val itemType = if (Global.accountManager().account.isBusiness) AccountType.BUSINESS_BUSINESS else {
                var hasBusinessAccount = false
                for (item in Global.accountManager().accounts) if (item.isBusiness) hasBusinessAccount = true
                if (hasBusinessAccount) AccountType.BUSINESS_PERSIONAL
                else if (!Global.accountManager().account.info().isPremium) AccountType.EN
                else AccountType.PERSIONAL
            }
            it!!.visibility = if (itemType == AccountType.PERSIONAL) View.VISIBLE else View.GONE
        }
        // The mind-map cards follow the same PERSIONAL-only rule.
        arrayOf(findViewById<FrameLayout>(R.id.home_header_view_mindmap), findViewById<FrameLayout>(R.id.home_header_view_mindmap_land)).forEachIndexed { _, frameLayout ->
            val itemType = if (Global.accountManager().account.isBusiness) AccountType.BUSINESS_BUSINESS else {
                var hasBusinessAccount = false
                for (item in Global.accountManager().accounts) if (item.isBusiness) hasBusinessAccount = true
                if (hasBusinessAccount) AccountType.BUSINESS_PERSIONAL
                else if (!Global.accountManager().account.info().isPremium) AccountType.EN
                else AccountType.PERSIONAL
            }
            frameLayout!!.visibility = if (itemType == AccountType.PERSIONAL) View.VISIBLE else View.GONE
        }
        setAvatar()
        // The app pref is a switch for the config-driven tier banner and defaults to on. When it
        // is off, the plain tier icon logic runs as if no banner config existed.
        if (Prefs.getAppPrefs(Evernote.getEvernoteApplicationContext()).getBoolean("HOME_RECOMMEND_BANNER_ON_OFF", true)) {
            val ivHomeHeaderTire = findViewById<ImageView?>(R.id.icon_home_header_tire)
            val account = Global.accountManager().account
            if (ivHomeHeaderTire != null) {
                // The homepage_topbar config is a JSON string. An empty value means no banner, and
                // that emptiness is later passed to updateTireIcon as hantValid.
                val s = ConfigManager.getInstance().getValue("homepage_topbar", "")
                var show = false
                // The banner is considered only for accounts that are both non-free and premium.
                if (!TextUtils.isEmpty(s) && !account.info().isFree && account.info().isPremium) {
                    try {
                        // The icon is made visible before parsing. If parsing or the checks fail,
                        // show stays false and updateTireIcon then decides the final visibility.
                        ivHomeHeaderTire.visibility = View.VISIBLE
                        val json = JSONObject(s)
                        // optInt returns 0 for a missing key, so a missing android_versioncode
                        // accepts any app version.
                        val invalidVersionCode = json.optInt("android_versioncode")
                        // The banner is valid when the account's service level value is below
                        // invalid_lvl and the installed version code is at least
                        // android_versioncode. Example: invalid_lvl 3, level value 2,
                        // android_versioncode 100 and version 120 pass. A missing invalid_lvl
                        // reads as 0, so the level test fails for any level value of 0 or more.
                        val isValid = if (Global.accountManager().account.info().serviceLevel.value < json.optInt("invalid_lvl")) {
                            Evernote.getEvernoteApplicationContext().packageManager.getPackageInfo(Evernote.getEvernoteApplicationContext().packageName, 0).let {
                                // longVersionCode exists from API 28. Older releases only have the
                                // int versionCode, which is widened here.
                                if (Build.VERSION.SDK_INT >= 28) it.longVersionCode else it.versionCode.toLong()
                            } >= invalidVersionCode
                        } else {
                            false
                        }

                        if (isValid) {
                            val icon = json.optJSONObject("icon")
                            val img_3x = icon?.optJSONObject("3x")
                            // The image URL comes from icon → "3x" → a key named after the current
                            // theme. Any missing level gives a null URL passed to Glide.
                            val img = img_3x?.optString(ThemeUtil.getThemeName())
                            tierDeepLink = json.optString("url")
                            // PromotionTarget receives both this view and the icon.
                            Glide.with(ivHomeHeaderTire).load(img).into(PromotionTarget(this, ivHomeHeaderTire))

                            show = true
                            EventTracker2.trackEvent("2020_double_11_promotion", "show_home_promotion_banner", "", null)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                // Reached when the config is empty, the account is free or not premium, the checks
                // fail, or the JSON throws.
                if (!show) {
                    updateTireIcon(ivHomeHeaderTire, TextUtils.isEmpty(s))
                }
            }
        } else {
            updateTireIcon(findViewById<ImageView?>(R.id.icon_home_header_tire), true)
        }
        // Fills the promotion card in both orientations. Each call hides its card unless the
        // config and the account allow it.
        loadPromotion(findViewById<ImageView?>(R.id.home_header_view_promotion_img), findViewById<LinearLayout?>(R.id.home_header_view_promotion))
        loadPromotion(findViewById<ImageView?>(R.id.home_header_view_promotion_land_img), findViewById<LinearLayout?>(R.id.home_header_view_promotion_land))
    }

    override fun onClick(v: View?) {
        // Taps that isRapidTap rejects are dropped before any navigation, which guards against
        // double launches.
        if (isRapidTap()) {
            return
        }
        if (v != null) {
            when (v.id) {
                // The tier icon opens the banner link when the banner switch is on and a link is
                // stored. Otherwise it opens the upgrade screen. The flash_click event is tracked
                // in every case.
                R.id.icon_home_header_tire -> {
                    if (Prefs.getAppPrefs(Evernote.getEvernoteApplicationContext()).getBoolean("HOME_RECOMMEND_BANNER_ON_OFF", true)) {
                        if (TextUtils.isEmpty(tierDeepLink)) {
                            startUpgrade("", null)
                        } else {
                            // Links that DeepLinkHandler recognises open in the app. Others open
                            // in WebActivity, which gets FLAG_ACTIVITY_NEW_TASK added.
                            val intent: Intent = if (DeepLinkHandler.isCommUrl(tierDeepLink)) {
                                DeepLinkHandler.getIntentForDeepLink(Global.accountManager().account, context, tierDeepLink!!)!!
                            } else {
                                WebActivity.createWebActivityIntent(context, Uri.parse(tierDeepLink)).apply {
                                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                }
                            }
                            context.startActivity(intent)
                            EventTracker2.trackEvent("2020_double_11_promotion", "click_home_promotion_banner", "", null)
                        }
                    } else {
                        startUpgrade("", null)
                    }
                    EventTracker2.trackEvent("redesign", "homepage", "flash_click", null)
                }
                // Walks the chain of ContextWrapper base contexts until it finds an Activity. If
                // none is found, activity stays null and is passed to startOcr as is.
                R.id.icon_home_header_ocr -> {
                    var temp = context
                    var activity: Activity? = null
                    while (temp is ContextWrapper) {
                        if (temp is Activity) {
                            activity = temp
                            break
                        }
                        temp = temp.baseContext
                    }
                    OcrManager.getInstance().startOcr(activity, "", "")
                    EventTracker2.trackEvent("redesign", "homepage", "ocr_click", null)
                }
                R.id.home_header_view_velvitra, R.id.home_header_view_velvitra_land -> {
                    context.startActivity(Intent().apply {
                        setClass(context, VelviTraActivity::class.java)
                    })
                    EventTracker2.trackEvent("redesign", "homepage", "space_click", null)
                }
                // The name and the avatar share one target, chosen in openProfile by login state.
                R.id.home_header_view_name, R.id.home_header_view_avatar -> openProfile()
                R.id.home_header_view_mindmap, R.id.home_header_view_mindmap_land -> {
                    // createSkittleIntent can return null, in which case the tap does nothing.
                    val intent = QuickNoteLauncher.createSkittleIntent(context, Intent(), QuickNoteSkittle.MIND_MAP, false, null, null)
                    if (null != intent) {
                        intent.putExtra("from", "main_page")
                        context.startActivity(intent)
                    }
                }
                R.id.home_header_view_promotion, R.id.home_header_view_promotion_land -> {
                    // The promotion card reads the same home_promotion JSON as loadPromotion, here
                    // using its "deeplink" field. The broad catch covers both bad JSON and
                    // failures to start the activity.
                    val deeplink = ConfigManager.getInstance().getValue("home_promotion", "")
                    if (!TextUtils.isEmpty(deeplink)) {
                        try {
                            val json = JSONObject(deeplink)
                            val url = json.optString("deeplink")
                            if (!TextUtils.isEmpty(url)) {
                                if (DeepLinkHandler.isCommUrl(url)) {
                                    context.startActivity(DeepLinkHandler.getIntentForDeepLink(Global.accountManager().account, context, url))
                                } else {
                                    context.startActivity(WebActivity.createCookieIntent(context, Uri.parse(url), true, false))
                                }
                                EventTracker2.trackEvent("2020_double_11_promotion", "click_home_ad_cube", "", null)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                R.id.home_header_view_supernote, R.id.home_header_view_supernote_land -> {
                    // The intent gets a notebook attached and then the default account stored in
                    // it before the animated start.
                    val intent = QuickNoteLauncher.createSkittleIntent(context, Intent(), QuickNoteSkittle.SUPER_NOTE, true, "", "").apply { QuickNoteLauncher.attachNotebook(this@apply) }.also {
                        Global.accountManager().putAccountToIntent(it, Global.defaultAccount())
                    }
                    EventTracker2.trackEvent("supernote", "new_supernote", "top_entrance", null)
                    ActivityTracker.startActivityWithAnimation(context, intent, this)
                }
                R.id.home_header_view_template, R.id.home_header_view_template_land -> {
                    EventTracker2.trackEvent("s_Templates", "show_yx_templates_entrance", "click_top_templates", null)
                    // This branch casts context to MainActivity without a check, so the view must
                    // be hosted directly by that activity.
                    TemplateGalleryActivity.Launcher.launch((context as MainActivity).homeFragment, "", "", null, null, true, false, false)
                }
            }
        }
    }


    /**
     * Callers in this class pass an empty option, so the fixed launch key is always used from
     * here. serviceLevel is accepted but not read.
     */
    private fun startUpgrade(upgradeOption: String, serviceLevel: ServiceLevel?) {
        EventTracker2.trackValueEvent("internal_android_option", "NoteListFragment", "upgrade", 0L)
        val launchKey: String? =
                if (TextUtils.isEmpty(upgradeOption)) "perm_allnotes_toolbar_1B_DRDNOTE-24261_carousel"
                else upgradeOption
        // The tier intent is built for the default account and also receives the current
        // visibility flag from Global.visibility().
        context.startActivity(ClientUtils.createTierIntent(getDefaultAccount(), Global.visibility().isVisible(), null, launchKey))
    }

    /**
     * Logged-in users open the home page. Others go to the preferences screen with the account
     * info fragment, chosen through the PreferenceActivity show-fragment extra and with the
     * default account in the intent.
     */
    private fun openProfile() {
        if (CommonUserInfoManager.isLoggedIn()) {
            EventTracker2.trackEvent("redesign", "homepage", "profile_click", null)
            HomePageActivity.launch(context, 0)
        } else {
            context.startActivity(Intent().apply {
                setClass(context, EvernotePreferenceActivity::class.java)
                putExtra(":android:show_fragment", AccountInfoPreferenceFragment::class.java.name)
                Global.accountManager().putAccountToIntent(this, getDefaultAccount())
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing preferences activity in the task
                // instead of stacking a new one.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            })
        }
    }

    fun setAvatar() {
        AvatarHelper.showAvatar(findViewById<AvatarImageView>(R.id.home_header_view_avatar))
    }

    /**
     * The base width is context.dip(360) when isAvailable() holds, otherwise the shorter side of
     * the default display. Cards take 10/46 of it, capped at dip(94), and the height is width ×
     * 92/82, all with integer division. Example: if dip(360) is 1080 and dip(94) is 282, the width
     * is 10800/46 = 234 and the height is 21528/82 = 262.
     */
    fun setCardLP() {
        val smallestScreenWidth = if (context.isAvailable()) {
            context.dip(360)
        } else {
            val defaultDisplay = context.windowManager.defaultDisplay
            if (defaultDisplay.width > defaultDisplay.height) defaultDisplay.height else defaultDisplay.width
        }
        cardWidth = smallestScreenWidth * 10 / 46
        val maxCardWidth = context.dip(94)
        // The cap takes effect once the base width exceeds 4.6 × dip(94). For example, a base of
        // 1440 gives 313, which is cut to 282 under the same dip values.
        cardWidth = if (cardWidth > maxCardWidth) maxCardWidth else cardWidth
        val cardHeight = cardWidth * 92 / 82
        // Both orientations' cards get the same size. Their layoutParams are changed in place and
        // not reassigned.
        arrayOf(findViewById<LinearLayout>(R.id.home_header_view_velvitra), findViewById<LinearLayout>(R.id.home_header_view_supernote), findViewById<LinearLayout>(R.id.home_header_view_template), findViewById<FrameLayout>(R.id.home_header_view_mindmap), findViewById<LinearLayout>(R.id.home_header_view_promotion), findViewById<LinearLayout>(R.id.home_header_view_velvitra_land), findViewById<LinearLayout>(R.id.home_header_view_supernote_land), findViewById<LinearLayout>(R.id.home_header_view_template_land), findViewById<FrameLayout>(R.id.home_header_view_mindmap_land), findViewById<LinearLayout>(R.id.home_header_view_promotion_land)).forEach { it!!.layoutParams.width = cardWidth; it.layoutParams.height = cardHeight }
        // updateHeader runs after cardWidth is known because updateGridVisibility uses it.
        updateHeader()
    }

    /**
     * Shows the plain tier icon for non-free premium accounts, unless all of the following hold:
     * the account is subscribed, it has no sku or a recurring sku containing "year", and hantValid
     * is true. Example: a subscribed recurring "year" sku with an empty banner config hides the
     * icon, while the same account with a non-empty config still gets it.
     */
    private fun updateTireIcon(ivHomeHeaderTire: ImageView?, hantValid: Boolean) {
        val currentSku = getDefaultAccount().info().currentSku
        // subscribers without a sku, or on a recurring yearly sku, don't get the icon when hantValid is set
        val isLight = !getDefaultAccount().info().isFree && getDefaultAccount().info().isPremium &&
                !(getDefaultAccount().info().isSubscribed &&
                        (!getDefaultAccount().info().hasSku() || (getDefaultAccount().info().hasSku() && getDefaultAccount().info().isRecurring && !TextUtils.isEmpty(currentSku) && currentSku.contains("year"))) &&
                        hantValid)
        if (isLight) {
            // Clearing the link makes the next tap on the icon go to startUpgrade instead of a
            // banner link.
            tierDeepLink = ""
            // The icon's size is reset to wrap_content before the bundled drawable is set.
            ivHomeHeaderTire?.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            ivHomeHeaderTire?.setImageResource(R.drawable.icon_home_header_tire)
            ivHomeHeaderTire?.visibility = View.VISIBLE
        } else {
            ivHomeHeaderTire?.visibility = View.GONE
        }
    }

    /**
     * Shows a promotion card only when home_promotion config is non-empty and the account is
     * non-free and premium, and hides it otherwise. Nothing happens if either view is null.
     */
    private fun loadPromotion(img: ImageView?, layout: LinearLayout?) {
        if (img != null && layout != null) {
            val deeplink = ConfigManager.getInstance().getValue("home_promotion", "")
            // The show event is tracked, and the card made visible, before the JSON is parsed, so
            // a parse failure still leaves the card visible with no image.
            if (!TextUtils.isEmpty(deeplink) && !getDefaultAccount().info().isFree && getDefaultAccount().info().isPremium) {
                EventTracker2.trackEvent("2020_double_11_promotion", "show_home_ad_cube", "", null)
                layout.visibility = View.VISIBLE
                try {
                    val json = JSONObject(deeplink)
                    val iconUrl = json.optString("icon")
                    val icon_dark = json.optString("icon_dark")
                    // In a dark theme icon_dark is used when present. Otherwise icon is used, and
                    // optString returns "" for a missing key.
                    if (ThemeUtil.isDarkTheme() && icon_dark.isNotEmpty()) Glide.with(context).asDrawable().load(icon_dark).into(img) else Glide.with(context).load(iconUrl).into(img)

                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                // The early return skips the GONE below, which applies only when the config or
                // account checks fail.
                return
            }
            layout.visibility = View.GONE
        }
    }

    /**
     * Applies the visibility to one of the two grids and hides the other one. Only the grid that
     * is chosen receives the visibility argument.
     */
    private fun updateGridVisibility(visibility: Int) {
        // Phones in portrait always use the scroll strip. Landscape, tablets and large screens go
        // through the checks below.
        if (context.isLandscape() || TabletDetector.isTablet() || TabletDetector.isLargeScreen()) {
            // When the host is MainActivity and its home fragment has a space layout, the strip is
            // used regardless of height.
            if (context.isAvailable() && context is MainActivity) {
                if ((context as MainActivity).homeFragment.getIntoSpaceLayout() != null) {
                    findViewById<ReboundHorizontalScrollView>(R.id.home_header_grid).visibility = visibility
                    findViewById<LinearLayout>(R.id.home_header_grid_land)!!.visibility = View.GONE
                    return
                }
            }
            // The grid's needed height is dip(20) plus six card widths. Example: with dip(20) = 60
            // and cardWidth 234, the needed height is 1464. On a 1080 px tall display the strip is
            // hidden and the landscape grid gets the visibility; on a 1600 px display the strip is
            // used.
            val requestGridHeight = context.dip(20) + cardWidth * 6
            val screenHeight = context.windowManager.defaultDisplay.height
            if (requestGridHeight > screenHeight) {//比屏幕高
                findViewById<ReboundHorizontalScrollView>(R.id.home_header_grid).visibility = View.GONE
                findViewById<LinearLayout>(R.id.home_header_grid_land)!!.visibility = visibility
            } else {
                findViewById<ReboundHorizontalScrollView>(R.id.home_header_grid).visibility = visibility
                findViewById<LinearLayout>(R.id.home_header_grid_land)!!.visibility = View.GONE
            }
        } else {
            findViewById<ReboundHorizontalScrollView>(R.id.home_header_grid).visibility = visibility
            findViewById<LinearLayout>(R.id.home_header_grid_land)!!.visibility = View.GONE
        }
    }
}
