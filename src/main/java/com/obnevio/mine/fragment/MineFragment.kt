/*
 * Drives the account screen: it inflates one layout, wires its click targets once in
 * onViewCreated, and redraws the name, start date, storage quota, plan label, sync status, version
 * text, advert banner and background on every onResume. All taps go through one listener that maps
 * view ids to helpers, most of which log an event and start an activity. Wallet balance and
 * transcription quota arrive later through WalletManager callbacks, which are registered in
 * onActivityCreated and removed in onDestroy. A manual-sync subscription is kept in syncDisposable
 * and disposed in onDestroyView. The toolbar fades in as the scroll view moves past the user name.
 */
package com.obnevio.mine.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceActivity
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evernote.Evernote
import com.evernote.buildprops.ReleaseProperties
import com.evernote.bezier.ClientUtils
import com.evernote.client.AbstractAccount
import com.evernote.client.SyncEvent
import com.evernote.client.SyncService
import com.evernote.client.analytics.EventTracker2
import com.evernote.config.ConfigManager as ConfigurationManager
import com.evernote.deeplink.DeepLinkHandler
import com.evernote.render.DbSchedulers
import com.evernote.ui.AboutPreferenceFragment
import com.evernote.ui.AccountInfoPreferenceFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.HelpPreferenceFragment
import com.evernote.ui.HomePageActivity
import com.evernote.ui.PromotionListActivity
import com.evernote.ui.PromotionPreferenceFragment
import com.evernote.ui.WebActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.DeviceHelper
import com.evernote.ui.widget.RoundedFrameLayout
import com.evernote.util.AppNavigation
import com.evernote.util.BillingHelper2
import com.evernote.util.DaylightSpec as DrawableUtils
import com.evernote.util.AppLocator as Global
import com.evernote.util.SystemUtils
import com.obnevio.base.BaseFragment
import com.obnevio.discoveryinxiang.pagemanager.UserProfileManager as CommonUserInfoManager
import com.obnevio.mine.activity.MineMessageActivity
import com.obnevio.mine.util.AvatarHelper
import com.obnevio.mine.view.AccountItemComponent
import com.obnevio.mine.view.FixedYCropXImageView
import com.obnevio.voicenote.R
import com.obnevio.wallet.TranscriptionsPaymentActivity
import com.obnevio.wallet.WalletActivity
import com.obnevio.wallet.WalletManager
import app.data.meta.FileInfo
import app.http.HttpManager
import app.websocket.store.WebSocketStore
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONObject

class MineFragment : BaseFragment(), View.OnClickListener, WalletManager.BalanceListener, WalletManager.ErrorListener {

    /**
     * Balance callback from WalletManager. A null balance is ignored, and so is a callback that
     * arrives when no view exists. The balance gets the coin unit string appended, is placed into
     * the current_balance resource, and is rendered as HTML. The code argument is not used.
     */
    override fun onBalanceChanged(balance: String?, code: String?) {
        if (balance == null) {
            return
        }
        val root = view ?: return
        root.findViewById<TextView>(R.id.wallet_desc)!!.text = Html.fromHtml(
                resources.getString(R.string.current_balance,
                        balance + resources.getString(R.string.ever_coin)))
    }

    override fun onError(code: Int, msg: String?) {
        // A callback that arrives after the view is destroyed is ignored, while the
        // listeners stay registered until onDestroy.
        val root = view ?: return
        // The message text, not the numeric code, fills the transcriptions_quota resource and is
        // rendered as HTML into the transcription description row.
        root.findViewById<TextView>(R.id.transcriptions_desc)!!.text = Html.fromHtml(
                resources.getString(R.string.transcriptions_quota, msg))
    }

    /**
     * An account switch re-runs only the account-dependent views: avatar, plan label, account list
     * and homepage entry. Quota, advert and version text wait for the next onResume.
     */
    override fun onActiveAccountChanged(account: AbstractAccount) {
        updateAccountViews()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registration happens here and removal in onDestroy, so the fragment stays a listener
        // across view recreation. This is why both callbacks check for a view before touching it.
        WalletManager.getInstance().addBalanceListener(this)
        WalletManager.getInstance().addErrorListener(this)
    }

    override fun getTitle() = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // mActivity is taken from the host activity. The cast throws ClassCastException if the
        // host is not an EvernoteFragmentActivity, and later methods cast mActivity back to that
        // type.
        mActivity = activity as EvernoteFragmentActivity
    }

    init {
        // Touches the WalletManager singleton when the fragment is constructed; the returned
        // instance is discarded.
        WalletManager.getInstance()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        WalletManager.getInstance().removeBalanceListener(this)
        WalletManager.getInstance().removeErrorListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing together with the view stops the sync-done handler from calling requireView on
        // a destroyed view. Resetting to null lets a later tap start a fresh subscription.
        syncDisposable?.dispose()
        syncDisposable = null
    }

    @SuppressLint("SimpleDateFormat")
    override fun onResume() {
        super.onResume()
        // The avatar is refreshed here and again inside updateAccountViews further down.
        updateAvatarSection()
        requireView().findViewById<TextView>(R.id.mine_user_name)!!.text = CommonUserInfoManager.getInstance().nickname
        // The account creation date is formatted with a pattern read from a string resource and
        // the default locale, then inserted into the start-time string.
        requireView().findViewById<TextView>(R.id.mine_user_start_time)!!.text = getString(R.string.redesign_mine_start_use_time, SimpleDateFormat(getString(R.string.expunge_user_account_create_time_format), Locale.getDefault()).format(account.info().getAccountCreatedDate()))
        // Local-only accounts count the business uploaded size as used space, while other accounts
        // use the personal uploaded size. Both are measured against the same upload limit.
        val usedSpace: Long = if (account.isLocalOnly()) {
            account.info().getBizUploadedSize()
        } else {
            account.info().getUploaded()
        }
        val totalSpace: Long = account.info().getUploadLimit()
        val days: Int = BillingHelper2.getDaysUntilRenewal(account.info().getUploadResetDate())
        val totalSpaceStr = SystemUtils.formatSizeDecimal(totalSpace)
        // Remaining space is limit minus used. For example, a limit of 1,000,000,000 and usage of
        // 250,000,000 pass 750,000,000 to formatSizeDecimal.
        val remainStr = SystemUtils.formatSizeDecimal(totalSpace - usedSpace)
        val capacityStr: String = (mActivity as EvernoteFragmentActivity).resources.getString(R.string.redesign_mine_remain_summary, remainStr)
        val summayPrefix = getString(R.string.redesign_mine_remain_summary_prefix)
        val size15 = (mActivity as EvernoteFragmentActivity).resources.getDimensionPixelSize(R.dimen.size_15_sp)
        val size12 = (mActivity as EvernoteFragmentActivity).resources.getDimensionPixelSize(R.dimen.size_12_sp)
        val spannableTextSpace = SpannableString(capacityStr)
        // The summary is split around its prefix: the text before the prefix gets 15sp, the prefix
        // gets 12sp, the text after it gets 15sp, and the whole string gets one gray colour. For a
        // 20-char summary with a 4-char prefix at index 6, the spans are [0,6), [6,10) and
        // [10,20). If the translated string lacks the prefix, indexOf gives -1 and no spans are
        // set.
        val remainStrIndex: Int = capacityStr.indexOf(summayPrefix)
        if (remainStrIndex > -1) {
            spannableTextSpace.setSpan(AbsoluteSizeSpan(size15), 0, remainStrIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableTextSpace.setSpan(AbsoluteSizeSpan(size12), remainStrIndex, remainStrIndex + summayPrefix.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableTextSpace.setSpan(AbsoluteSizeSpan(size15), remainStrIndex + summayPrefix.length, capacityStr.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            val fontColor = (mActivity as EvernoteFragmentActivity).resources.getColor(R.color.gray_33)
            spannableTextSpace.setSpan(ForegroundColorSpan(fontColor), 0, capacityStr.length, 0)
        }
        // The total is appended as " / total" in 12sp with its own colour. TextUtils.concat keeps
        // the spans of both parts, so the label reads as a large remaining value followed by a
        // smaller total.
        val spannableTextTotal = SpannableString(" / " + totalSpaceStr)
        val fontColor = (mActivity as EvernoteFragmentActivity).resources.getColor(R.color.yxcommon_day_ff7a8083_4)
        spannableTextTotal.setSpan(ForegroundColorSpan(fontColor), 0, spannableTextTotal.length, 0)
        spannableTextTotal.setSpan(AbsoluteSizeSpan(size12), 0, spannableTextTotal.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.mine_account_remain_space)!!.text = TextUtils.concat(spannableTextSpace, "", spannableTextTotal)
        // days counts the time until the upload reset date and is inserted with String.format into
        // the usage description.
        requireView().findViewById<TextView>(R.id.mine_account_usage_desc)!!.text = String.format((mActivity as EvernoteFragmentActivity).resources.getString(R.string.redesign_mine_usage_desc), days)
        val backgroundUrl = CommonUserInfoManager.getInstance().backgroundUrl
        // The background is fetched over the network only when the profile user is logged in, the
        // discovery feed is enabled in config and no background URL is cached; the response goes
        // to HomePageBgCallback. In every other case loadBackground runs at once, and it shows the
        // default drawable when the URL is empty.
        if (CommonUserInfoManager.isLoggedIn() && ConfigurationManager.getInstance().getValue("discovery_feed_visible", false) && TextUtils.isEmpty(backgroundUrl)) {
            val url: String = account.info().getServiceUrl() + "/third/discovery/client/restful/public/blog-user/homepage"
            val request = HttpManager.getInstance().newGetRequest()
            request.setUrl(url)
            // The request carries the account auth token as a header, plus a page size of 10 and
            // the numeric user id as parameters.
            request.addHeader("auth", account.info().getAuthToken())
            request.addParam("notePageSize", 10.toString())
            request.addParam("userId", account.userId.toString())
            request.execute(HomePageBgCallback(this))
        } else {
            loadBackground(backgroundUrl)
        }

        updateAccountViews()

        // The upgrade button shows only while the account reports itself as upgradable.
        requireView().findViewById<TextView>(R.id.mine_btn_account_upgrade)!!.visibility = if (account.info().isUpgradable()) View.VISIBLE else View.GONE
        updateSyncDescription()

        // Advert banner. Only paid users read the JSON config. optString returns empty strings for
        // missing keys, and a parse failure leaves info null. The FileInfo fields are reused: name
        // holds the image URL, path holds the purchase URL and mimeType holds the background
        // colour.
        var info: FileInfo? = null
        if (Global.accountManager().account.info().isPaidUser()) {
            val config = ConfigurationManager.getInstance().getValue("personal_center_ad_info_plus_deeplink", "")
            if (!TextUtils.isEmpty(config)) {
                try {
                    val json = JSONObject(config)
                    info = FileInfo()
                    info.name = json.optString("imgUrl")
                    info.path = json.optString("purchaseUrl")
                    info.mimeType = json.optString("backgroundColor")
                } catch (error: Exception) {
                    error.printStackTrace()
                }
            }
        }
        // The banner is hidden both when there is no usable config and when the image URL is
        // empty.
        if (info == null) {
            requireView().findViewById<LinearLayout>(R.id.mine_area_ad)!!.visibility = View.GONE
        } else {
            if (TextUtils.isEmpty(info.name)) {
                requireView().findViewById<LinearLayout>(R.id.mine_area_ad)!!.visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.mine_area_ad)!!.visibility = View.VISIBLE

                val ivPic = requireView().findViewById<FixedYCropXImageView>(R.id.mine_area_ad_image)!!
                val src = info.name ?: ""
                Glide.with(ivPic)
                        .load(src)
                        .apply(RequestOptions()
                                .placeholder(R.drawable.vd_album_default)
                                .error(R.drawable.vd_album_default))
                        .into(ivPic)

                // 颜色处理
                var color = info.mimeType
                // An empty colour is replaced by a fixed default before parsing, so color always
                // has a first character for the index check below.
                if (TextUtils.isEmpty(color)) {
                    color = "#1A00B548"
                }
                var bgColor: Int
                try {
                    // A colour starting with '#' is parsed directly. A "0x" prefix is rewritten to
                    // '#', so "0xFF112233" becomes "#FF112233". Anything else, and any parse
                    // failure such as a malformed hex string, falls back to the green alpha
                    // resource.
                    if (color!![0] == '#') {
                        bgColor = Color.parseColor(color)
                    } else if (color.startsWith("0x")) {
                        bgColor = Color.parseColor(color.replace("0x", "#"))
                    } else {
                        bgColor = resources.getColor(R.color.redesign_color_green_alpha_10)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    bgColor = resources.getColor(R.color.redesign_color_green_alpha_10)
                }
                requireView().findViewById<RoundedFrameLayout>(R.id.mine_area_ad_image_bg)!!.setBackgroundColor(bgColor)
            }
            // A non-null reference is captured for the click lambda. The lambda logs the purchase
            // URL and hands it to openUrl, which ignores empty values.
            val adInfo: FileInfo = info
            requireView().findViewById<LinearLayout>(R.id.mine_area_ad)!!.setOnClickListener { v ->
                EventTracker2.trackEventWithExtras("page_account", "personal_center_ad_click", adInfo.path, null)
                openUrl(this, adInfo.path)
            }
        }

        // Version text is rebuilt on every resume and again after each manual sync finishes.
        updateVersionText()

        // The unread message count is requested on each resume and delivered to
        // MineMsgCountListener.
        WebSocketStore.countUnread(MineMsgCountListener(this))
        // Wallet and transcription data are fetched only for paid non-business accounts, the same
        // condition that shows their rows in onViewCreated. The results come back through
        // onBalanceChanged and onError.
        if (!account.info().isBusinessUser() && account.info().isPaidUser()) {
            WalletManager.getInstance().fetchBalance()
            WalletManager.getInstance().fetchTranscriptionAvailableTime(null)
            WalletManager.getInstance().fetchTradePasscodeSetting()
            WalletManager.getInstance().fetchAccountInfo()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()

        // Tints a right-arrow drawable with the homepage colour and places it at the end of the
        // homepage entry.
        val arrowRight = resources.getDrawable(R.drawable.redesign_vd_arrow_right)
        DrawableUtils.applyColorFilter(arrowRight, resources.getColor(R.color.redesign_yx_homepage_color), true)
        requireView().findViewById<TextView>(R.id.mine_yx_homepage)!!.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowRight, null)

        val promotionActivityLogo = ConfigurationManager.getInstance().getValue<String>("promotion_activity_logo", "")
        val promotionIcon = requireView().findViewById<ImageView>(R.id.promotion_icon)!!
        // The promotion icon is hidden unless all of these hold: a logo URL is configured, the
        // account is paid and not business, the entrance flag is on and a promotion is active.
        // When shown, the logo loads through Glide and a show event is logged each time the view
        // is created.
        if (TextUtils.isEmpty(promotionActivityLogo) || account.info().isBusinessUser() || !account.info().isPaidUser() ||
            !(ConfigurationManager.getInstance().getValue("promotion_entrance_enable", false) && DbSchedulers.isPromotionActive()))  {
            promotionIcon.visibility = View.GONE
        } else {
            promotionIcon.visibility = View.VISIBLE
            Glide
                .with(promotionIcon)
                .load(promotionActivityLogo)
                .into(promotionIcon)
            EventTracker2.trackEventWithExtras("2020_double_11_promotion", "show_home_lottery_4", "", null)
        }

        val isShowMyRewards = ConfigurationManager.getInstance().getValue("my_rewards_entrance", false)
        requireView().findViewById<TextView>(R.id.my_rewards)!!
                .run {
                    // The rewards row needs five conditions to be true. The tracking call sits
                    // inside the visible branch, so the show event fires once per view creation,
                    // and only when the row is actually shown.
                    visibility =
                        if (isShowMyRewards
                            && DbSchedulers.isPromotionActive()
                            && !account.info().isBusinessUser() && account.info().isPaidUser() && PromotionPreferenceFragment.isFloatPromotionEnabled()) {
                            EventTracker2.trackEventWithExtras("2020_double_11_promotion", "show_home_lottery_5", "", null)
                            View.VISIBLE
                        } else
                            View.GONE
            }

        // The wallet and transcription rows share one condition, which matches the one guarding
        // the wallet fetches in onResume.
        if (!account.info().isBusinessUser() && account.info().isPaidUser()) {
            requireView().findViewById<RelativeLayout>(R.id.wallet_layout)!!.visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.transcriptions_layout)!!.visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.wallet_layout)!!.visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.transcriptions_layout)!!.visibility = View.GONE
        }

        // 设置点击事件
        requireView().findViewById<AvatarImageView>(R.id.mine_user_avatar)!!.setOnClickListener(viewClickListener)
        requireView().findViewById<TextView>(R.id.mine_user_name)!!.setOnClickListener(viewClickListener)
        requireView().findViewById<TextView>(R.id.mine_user_start_time)!!.setOnClickListener(viewClickListener)
        requireView().findViewById<ConstraintLayout>(R.id.mine_area_account_info)!!.setOnClickListener(viewClickListener)
        requireView().findViewById<TextView>(R.id.mine_account_type)!!.setOnClickListener(viewClickListener)
        requireView().findViewById<TextView>(R.id.mine_yx_homepage)!!.setOnClickListener(viewClickListener)
        requireView().findViewById<ConstraintLayout>(R.id.mine_msg_container)!!.setOnClickListener(viewClickListener)
        requireView().findViewById<TextView>(R.id.my_rewards)!!.setOnClickListener(viewClickListener)
        requireView().findViewById<TextView>(R.id.mine_btn_account_upgrade)!!.setOnClickListener(viewClickListener)
        requireView().findViewById<TextView>(R.id.wallet)!!.setOnClickListener(viewClickListener)
        requireView().findViewById<TextView>(R.id.transcriptions)!!.setOnClickListener(viewClickListener)
        requireView().findViewById<TextView>(R.id.mine_activities)!!.setOnClickListener(viewClickListener)
        requireView().findViewById<TextView>(R.id.mine_settings)!!.setOnClickListener(viewClickListener)
        requireView().findViewById<TextView>(R.id.mine_help)!!.setOnClickListener(viewClickListener)
        requireView().findViewById<TextView>(R.id.mine_about)!!.setOnClickListener(viewClickListener)
        requireView().findViewById<LinearLayout>(R.id.mine_update_check_layout)!!.setOnClickListener(viewClickListener)
        requireView().findViewById<ConstraintLayout>(R.id.mine_area_sync)!!.setOnClickListener(viewClickListener)
    }

    /**
     * Every clickable area routes here by view id. Five ids (avatar, account area, name, start
     * time and account type) all open the same account info page, and unlisted ids do nothing.
     * This property initializer runs during construction, so the listener already exists when
     * onViewCreated attaches it.
     */
    private val viewClickListener: View.OnClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.mine_user_avatar, R.id.mine_area_account_info,
            R.id.mine_user_name, R.id.mine_user_start_time, R.id.mine_account_type -> openAccountInfoPage(this)
            R.id.mine_yx_homepage -> openHomepage(this)
            R.id.mine_msg_container -> openMessageCenter(this)
            R.id.my_rewards -> openMyRewards(this)
            R.id.mine_btn_account_upgrade -> openAccountUpgrade(this)
            R.id.wallet -> openWallet(this)
            R.id.transcriptions -> openTranscriptions(this)
            R.id.mine_activities -> openPromotionList(this)
            R.id.mine_settings -> openSettings(this)
            R.id.mine_help -> openHelpPage(this)
            R.id.mine_about -> openAboutPage(this)
            R.id.mine_update_check_layout -> checkForUpdates(this)
            R.id.mine_area_sync -> startManualSync(this)
        }
    }

    /**
     * Shows a checking message first. When the network is unreachable it replaces that with the
     * unreachable message and logs a support event. Otherwise it hands off to
     * AppNavigation.checkForUpdate with a MineUpgradeCallback.
     */
    private fun checkForUpdates(mineFragment: MineFragment) {
        EventTracker2.trackEvent("update", "click_update", "update_entrance", 1)
        requireView().findViewById<TextView>(R.id.mine_current_version)!!.text = getString(R.string.checking_for_updates)
        if (DeviceHelper.isNetworkUnreachable(mActivity)) {
            requireView().findViewById<TextView>(R.id.mine_current_version)!!.text = getString(R.string.network_is_unreachable)
            EventTracker2.trackEvent("settings", "support", "check_update", 0)
        } else {
            AppNavigation.checkForUpdate(mineFragment.activity, MineUpgradeCallback(mineFragment), 2)
        }
    }

    /**
     * 打开网页或应用内链接
     */
    private fun openUrl(mineFragment: MineFragment, url: String?) {
        // Empty or null URLs do nothing. Links that DeepLinkHandler.isCommUrl accepts are resolved
        // into a deep-link intent for the current account, and all others open as a promo web
        // page. Any exception from parsing or starting the activity is printed and swallowed, so
        // the user stays on this screen.
        if (!TextUtils.isEmpty(url)) {
            try {
                if (!DeepLinkHandler.isCommUrl(url)) {
                    mineFragment.startActivity(WebActivity.createPromoIntent(mActivity, Uri.parse(url), null))
                } else {
                    mineFragment.startActivity(DeepLinkHandler.getIntentForDeepLink(account, mActivity, url!!))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun openAboutPage(mineFragment: MineFragment) {
        EventTracker2.trackEventWithExtras("redesign", "my_account", "about_click", null)

        val intent = Intent()
        // Opens the preference activity directly on the about fragment and passes the current
        // account. CLEAR_TOP clears activities above an existing instance in the task instead of
        // stacking another one.
        intent.setClass(mineFragment.context!!, EvernotePreferenceActivity::class.java)
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
            AboutPreferenceFragment::class.java.name)
        Global.accountManager().putAccountToIntent(intent, account)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        mineFragment.startActivity(intent)
    }

    /**
     * Uses the same preference-activity pattern as the about page, opening on the account info
     * fragment. The click event is logged before the activity starts.
     */
    private fun openAccountInfoPage(mineFragment: MineFragment) {
        val intent = Intent()
        intent.setClass(mineFragment.context!!, EvernotePreferenceActivity::class.java)
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
            AccountInfoPreferenceFragment::class.java.name)
        Global.accountManager().putAccountToIntent(intent, account)
        EventTracker2.trackEvent("internal_android_click", "NoteListFragment", "accountInfo", 0)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        mineFragment.startActivity(intent)
    }

    /**
     * Uses the same pattern again for the help fragment.
     */
    private fun openHelpPage(mineFragment: MineFragment) {
        EventTracker2.trackEventWithExtras("redesign", "my_account", "help_click", null)

        val intent = Intent()
        intent.setClass(mineFragment.context!!, EvernotePreferenceActivity::class.java)
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
            HelpPreferenceFragment::class.java.name)
        Global.accountManager().putAccountToIntent(intent, account)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        mineFragment.startActivity(intent)
    }

    private fun openMessageCenter(mineFragment: MineFragment) {
        // The fragment argument is unused here; the message activity is started from mActivity.
        MineMessageActivity.start(mActivity)
    }

    private fun openPromotionList(mineFragment: MineFragment) {
        EventTracker2.trackEventWithExtras("internal_android_click", "enter_perk_list", "promotions", null)

        val intent = Intent()
        // This uses mineFragment.activity with !!, so it throws when the fragment is detached.
        intent.setClass(mineFragment.activity!!, PromotionListActivity::class.java)
        mineFragment.startActivity(intent)
    }

    private fun openSettings(mineFragment: MineFragment) {
        EventTracker2.trackEvent("internal_android_click", "HomeDrawerFragment", "settings", 0)

        val preferenceIntent = Intent()
        // Unlike the other preference entries, this opens the preference activity with no fragment
        // extra, no account and no flags.
        preferenceIntent.setClass(mineFragment.activity!!, EvernotePreferenceActivity::class.java)
        mineFragment.startActivity(preferenceIntent)
    }

    private fun openAccountUpgrade(mineFragment: MineFragment) {
        // The location tag is "pro" only for a paid pro-tier account; every other case, paid or
        // not, gets the "perm" tag. The tag is passed to ClientUtils.createTierIntent.
        var location : String;
        if (account.info().isPaidUser()) {
            if (account.info().isProTier()) {
                location = "pro_account_button_settings"
            } else {
                location = "perm_account_button_settings"
            }
        }
        else  {
            location = "perm_account_button_settings"
        }
        mineFragment.startActivity(ClientUtils.createTierIntent(account, mActivity, null, location))
    }

    private fun openHomepage(mineFragment: MineFragment) {
        // The click is logged whether or not the homepage opens. The homepage itself opens only
        // for a logged-in profile user, with 0 passed as the second argument.
        EventTracker2.trackEventWithExtras("redesign", "my_account", "my_homepage_click", null)
        if (CommonUserInfoManager.isLoggedIn()) {
            HomePageActivity.startForUser(mineFragment.activity, 0);
        }
    }

    private fun refreshSyncState(mineFragment: MineFragment) {
        // Thin wrapper that the sync subscription calls on the captured fragment.
        mineFragment.updateSyncDescription()
    }

    private fun refreshVersionInfo(mineFragment: MineFragment) {
        // Thin wrapper that the sync subscription calls on the captured fragment.
        mineFragment.updateVersionText()
    }

    private fun openMyRewards(mineFragment: MineFragment) {
        // An empty configured URL means nothing opens and no click event is logged. Otherwise a
        // cookie-carrying web page opens first, and then the event is logged.
        val url = ConfigurationManager.getInstance().getValue<String>("my_rewards_url", "")
        if (!TextUtils.isEmpty(url)) {
            startActivity(WebActivity.createCookieIntent(mActivity, Uri.parse(url), true, true))
            EventTracker2.trackEventWithExtras("2020_double_11_promotion", "click_home_lottery_5", "", null)
        }
    }

    private fun openTranscriptions(mineFragment: MineFragment) {
        // Starts the transcription payment screen from mActivity; the argument is unused.
        TranscriptionsPaymentActivity.start(mActivity)
    }

    private fun openWallet(mineFragment: MineFragment) {
        // Starts the wallet screen from mActivity; the argument is unused.
        WalletActivity.start(mActivity)
    }

    /**
     * Holds at most one SyncDone subscription. It is replaced on each manual sync and disposed in
     * onDestroyView.
     */
    private var syncDisposable: Disposable? = null

    private fun startManualSync(mineFragment: MineFragment) {
        // Progress shows immediately. updateSyncDescription hides it again when a SyncDone event
        // or a stream error arrives.
        requireView().findViewById<ProgressBar>(R.id.mine_btn_sync_pb)!!.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.mine_btn_sync_desc)!!.text = getString(R.string.redesign_mine_syncing)
        val accountManager = Global.accountManager()
        // A sync that is already running is restarted rather than started a second time through
        // the service.
        if (SyncService.isSyncInProgress(accountManager.account)) {
            SyncService.restartSync()
        } else {
            Log.d(className, "startManualSync()")
            SyncService.startSyncService(context,
                    SyncService.SyncOptions(false, SyncService.SyncType.MANUAL),
                    "manual sync via redesign mime," + MineFragment::class.java.name)
        }

        // The sync event sender is notified on both branches, after the restart or start request.
        Global.syncEventSender().notifyManualSync()

        // Each tap replaces the previous subscription, which is also disposed with the view.
        // Both the done and the error paths reset the progress UI.
        syncDisposable?.dispose()
        syncDisposable = SyncService.observe(SyncEvent.SyncDone::class.java).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ syncDone ->
            // 刷新
            mineFragment.requireActivity().runOnUiThread {
                run {
                    // Both refreshes run on every SyncDone event, not just the first, until the
                    // subscription is disposed.
                    mineFragment.refreshVersionInfo(mineFragment)
                    mineFragment.refreshSyncState(mineFragment)
                }
            }
        }, {
            // 刷新
            mineFragment.requireActivity().runOnUiThread {
                run {
                    mineFragment.refreshVersionInfo(mineFragment)
                    mineFragment.refreshSyncState(mineFragment)
                }
            }
        })
    }

    /**
     * Toolbar 初始隐藏，随页面滚动渐显
     */
    private fun setupToolbar() {
        // The toolbar starts hidden, fully transparent and without a title; the scroll listener
        // below reveals it.
        val toolbar = requireView().findViewById<Toolbar>(R.id.mine_toolbar)!!
        setToolbar2(toolbar)
        getToolbar().visibility = View.GONE
        getToolbar().title = ""
        getToolbar().findViewById<TextView>(R.id.mine_toolbar_title)!!.text = ""
        getToolbar().alpha = 0f
        requireView().findViewById<NestedScrollView>(R.id.mine_scroll_view)!!.setOnScrollChangeListener { v: NestedScrollView, scrollX, scrollY: Int, oldScrollX, oldScrollY ->
            // 使用从上到下变化明显，先透明后不透明的动画
            val percent = scrollY * 1f / requireView().findViewById<TextView>(R.id.mine_user_name)!!.y
            if (percent > 0.5f) {
                // Alpha reaches 1 at about 0.83 and is clamped beyond that. Below 0.5 only the
                // visibility changes, so alpha keeps its last value until the toolbar shows again.
                val progress = (percent - 0.5f) * 3
                getToolbar().alpha = if (progress > 1) 1f else progress
                getToolbar().title = ""
            }
            getToolbar().visibility = if (percent > 0.5f) View.VISIBLE else View.GONE

            // 调整图标是否为暗色
            if (percent >= 0.6f) {
                requireView().findViewById<ImageView>(R.id.mine_msg_icon)!!
                        .setImageResource(R.drawable.redesign_vd_mine_message_black)
                requireView().findViewById<TextView>(R.id.mine_msg_count)!!
                        .setBackgroundResource(R.drawable.redesign_bg_circle_black)
            } else {
                requireView().findViewById<ImageView>(R.id.mine_msg_icon)!!
                        .setImageResource(R.drawable.redesign_vd_mine_message_white)
                requireView().findViewById<TextView>(R.id.mine_msg_count)!!
                        .setBackgroundResource(R.drawable.redesign_bg_circle_mime)
            }
            if (percent >= 0.84f) {
                // The display name appears in the toolbar title only from 0.84 onward, after alpha
                // has already reached full opacity.
                getToolbar().findViewById<TextView>(R.id.mine_toolbar_title)!!.text =
                    Global.accountManager().account.info().getUserDisplayNameOrEmail()
            } else {
                getToolbar().findViewById<TextView>(R.id.mine_toolbar_title)!!.text = ""
            }
        }
    }

    /**
     * Mine头像区域
     */
    private fun updateAvatarSection() {
        val imageView = requireView().findViewById<AvatarImageView>(R.id.mine_user_avatar)!!
        // The avatar image is drawn by AvatarHelper. The badge shows only for a business account
        // that is local-only.
        AvatarHelper.showAvatar(imageView)
        val avatarBadge = requireView().findViewById<ImageView>(R.id.mine_user_avatar_badge)!!
        avatarBadge.visibility =
            if (account.info().isBusinessUser() && account.isLocalOnly()) View.VISIBLE
            else View.GONE
    }

    private fun updateAccountViews() {
        updateAvatarSection()
        // 按账户服务等级的序号选择文案
        requireView().findViewById<TextView>(R.id.mine_account_type)!!.text =
                when (account.info().getServiceLevel().ordinal) {
                    0 -> getString(R.string.redesign_account_basic)
                    1 -> getString(R.string.redesign_account_plus)
                    2 -> {
                        if (account.info().isBusinessUser() && account.isLocalOnly()) {
                            account.info().getBusinessName()
                        } else {
                            getString(R.string.redesign_account_premium)
                        }
                    }
                    3 -> getString(R.string.redesign_account_business)
                    4 -> getString(R.string.redesign_account_pro)
                    5 -> getString(R.string.redesign_account_basic)
                    else -> throw NoWhenBranchMatchedException()
                }
        // The icon comes from Global.defaultAccount() rather than this fragment's account.
        // Ordinals 3 and 5 give no icon, so the label's compound drawables are left as they were.
        val icon = when (Global.defaultAccount().info().getServiceLevel().ordinal) {
            0 -> R.drawable.ic_account_basic
            1 -> R.drawable.ic_account_plus
            2 -> R.drawable.ic_account_premium
            4 -> R.drawable.ic_account_pro
            else -> null
        }
        icon?.let {
            val arrowDownDrawable = resources.getDrawable(R.drawable.redesign_vd_arrow_right)
            // A local-only business account gets no left icon but still gets the right arrow.
            val accountTypeIc = if (account.info().isBusinessUser() && account.isLocalOnly()) {
                null
            } else resources.getDrawable(icon, null).apply {
                setBounds(0, 0, minimumWidth, minimumHeight)
            }
            requireView().findViewById<TextView>(R.id.mine_account_type)!!
                    .setCompoundDrawablesWithIntrinsicBounds(accountTypeIc, null, arrowDownDrawable, null)
        }

        // Only business users see the two-row account switcher.
        if (account.info().isBusinessUser()) {
            requireView().findViewById<ConstraintLayout>(R.id.mine_area_account_list)!!.visibility = View.VISIBLE
            // The business row is checked when the account is local-only, and the personal row
            // when it is personal. Both rows show the same display name. The side values 1 and 0
            // tell the click listener which row it belongs to.
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business)!!.run {
                mName = account.info().getUserDisplayNameOrEmail()
                mAvatar = ""
                mEmail = account.info().getBusinessName()
                checked = account.isLocalOnly()
                business = true
                refresh()

                setOnClickListener(AccountItemClickListener(1, this@MineFragment))
            }
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal)!!.run {
                mName = account.info().getUserDisplayNameOrEmail()
                mAvatar = ""
                mEmail = account.info().getEmail()
                checked = account.isPersonal()
                business = false
                refresh()

                setOnClickListener(AccountItemClickListener(0, this@MineFragment))
            }
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.mine_area_account_list)!!.visibility = View.GONE
        }

        // The homepage entry uses the same login and feed-flag condition as the background fetch,
        // without the cached-URL check.
        requireView().findViewById<TextView>(R.id.mine_yx_homepage)!!.visibility = if(CommonUserInfoManager.isLoggedIn() &&
                ConfigurationManager.getInstance().getValue("discovery_feed_visible", false)){
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun updateSyncDescription() {
        // Hides the sync progress and shows the status message of the account's sync state. It
        // runs on resume and after each manual sync.
        requireView().findViewById<ProgressBar>(R.id.mine_btn_sync_pb)!!.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.mine_btn_sync_desc)!!.text = account.info().getSyncState().statusMsg
    }

    /**
     * The suffix is taken from the first true flag in the order CI, Dev, Beta. The build revision
     * and hash are appended in angle brackets when the first or third flag is true, giving for
     * example "name Beta <revision/hash>". An exception keeps whatever was built so far; if
     * getPackageInfo throws, the name stays empty. The text is written in every case.
     */
    internal fun updateVersionText() {
        var versionName = ""
        try {
            val packageManager: PackageManager = (mActivity as EvernoteFragmentActivity).packageManager
            val info = packageManager.getPackageInfo((mActivity as EvernoteFragmentActivity).packageName, 0)
            versionName = info.versionName!!
            if (Global.features()!!.isEnabledNow()) {
                versionName += " CI"
            } else if (Global.features()!!.isLoggingEnabled()) {
                versionName += " Dev"
            } else if (Global.features()!!.isAvailable()) {
                versionName += " Beta"
            }
            if (Global.features()!!.isEnabledNow() || Global.features().isAvailable()) {
                val properties: ReleaseProperties = ReleaseProperties.getInstance(Evernote.getAppContext())
                val buildInfo = (mActivity as EvernoteFragmentActivity).resources.getString(R.string.build,
                        properties.getFileInfoValue(ReleaseProperties.PropertyFile.BUILD, ReleaseProperties.InfoKey.REVISION))
                versionName += " <$buildInfo/" +
                        properties.getFileInfoValue(ReleaseProperties.PropertyFile.BUILD, ReleaseProperties.InfoKey.GIT_HASH) + ">"
            }
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
        requireView().findViewById<TextView>(R.id.mine_current_version)!!.text = (mActivity as EvernoteFragmentActivity).resources.getString(R.string.version_number, versionName)
    }

    /**
     * A non-empty URL is loaded through Glide with the default drawable as both placeholder and
     * error image. An empty or null URL sets the default as the view background instead of its
     * image.
     */
    internal fun loadBackground(url: String?) {
        // 使用用户设置的背景
        if (!TextUtils.isEmpty(url)) {
            val options = RequestOptions()
                    .placeholder(R.drawable.homepage_default_bg)
                    .error(R.drawable.homepage_default_bg)
            Glide.with(requireView().findViewById<ImageView>(R.id.mine_bg_image)!!)
                    .load(url)
                    .apply(options)
                    .into(requireView().findViewById<ImageView>(R.id.mine_bg_image)!!)
        } else {
            // 没有设置使用默认
            requireView().findViewById<ImageView>(R.id.mine_bg_image)!!
                    .setBackgroundResource(R.drawable.homepage_default_bg)
        }
    }

    private fun switchToCurrentAccount() {
        // The next account is asked for relative to the current one. If the manager already has it
        // as the active account, only the activity is told through setAccount; otherwise the
        // manager switches its active account. Either way RefreshRunnable.instance is posted to
        // mHandler.
        val nextAccount = Global.accountManager().getNextAccount(account)
        if (Global.accountManager().account == nextAccount) {
            mActivity!!.setAccount(nextAccount, true)
        } else {
            Global.accountManager().setActiveAccount(nextAccount)
        }
        mHandler!!.post(RefreshRunnable.instance)
    }

    /**
     * Row of the account switcher (1 business, 0 personal): tapping the row of the side that is not
     * active switches to the other account; the checked row does nothing.
     */
    private class AccountItemClickListener(private val side: Int, private val fragment: MineFragment) : View.OnClickListener {
        override fun onClick(view: View?) {
            // The row is looked up again by side instead of being taken from the view argument, so
            // its current checked state decides whether a switch happens.
            val row = fragment.requireView().findViewById<AccountItemComponent>(
                if (side == 1) R.id.mine_account_list_item_business else R.id.mine_account_list_item_personal)!!
            if (!row.checked) {
                fragment.switchToCurrentAccount()
            }
        }
    }
}
