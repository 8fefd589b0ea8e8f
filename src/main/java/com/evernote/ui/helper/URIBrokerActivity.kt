/*
 * Receives URI-based and action-based intents sent to the app, decides where each should go, and
 * launches the matching screen before finishing itself. onCreate switches on the intent action. A
 * few fixed actions are retargeted straight to activities. Every other action is handled as a URI
 * and tested against join, push, scannable, bootstrap, email-verification, business-setup, tier
 * deep-link, communication, and note, space or notebook link patterns, in a fixed order where the
 * first match wins. Note-opening paths go through startNoteActivity, which either starts the note
 * at once or resolves the right account on a worker thread and then routes through the main
 * activity. Its return value tells onCreate whether to finish now or leave finishing to that
 * worker thread.
 */
package com.evernote.ui.helper

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.evernote.Evernote
import com.evernote.billing.BillingUtil
import com.evernote.client.AbstractAccount
import com.evernote.client.AccountUtils
import com.evernote.client.SyncService
import com.evernote.client.analytics.EventTracker2
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.messages.promo.ChurnReductionProducer
import com.evernote.messaging.MessageThreadActivity
import com.evernote.messaging.notesoverview.SharedWithMeActivity
import com.evernote.note.NoteIntentParser
import com.evernote.account.ServiceLevel
import com.evernote.publicinterface.NoteLinkUtils
import com.evernote.publicinterface.NoteLinkUtils.NoteLinkTarget
import com.evernote.publicinterface.NoteProviderUris
import com.evernote.publicinterface.PublicNoteUrl
import com.evernote.publicinterface.SpaceLinks
import com.evernote.config.ConfigManager
import com.evernote.deeplink.DeepLinkHandler
import com.evernote.ui.ContractNoUiActivity
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.EvernoteNotePickerActivity
import com.evernote.ui.TierCarouselActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.note.SharedTemplateData
import com.evernote.ui.phone.ActivityRouter
import com.evernote.ui.pinlock.PinLockHelper
import com.evernote.ui.splash.SplashPresenter
import com.evernote.util.AppLocator
import com.evernote.util.AppUsageTracker
import com.evernote.util.ErrorReporter
import com.evernote.util.DiagnosticsReporter
import com.evernote.util.Features
import com.evernote.util.ToastUtils
import com.evernote.util.WidgetUtils
import com.evernote.weburl.WebUrls
import app.bootstrap.BootstrapDeeplinkHandler
import app.common.util.logging.tagFor
import app.scannable.SchemeScannableLauncher
import app.scheme.SchemeHandler
import app.space.startSpaceActivity
import com.obnevio.main.activity.VoiceMainActivity
import com.obnevio.voicenote.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import java.util.Locale

/**
 * Broker for all of the URI-based intents.  This also contains a
 * substantial amount of business logic---it's not just a broker.
 */
class URIBrokerActivity : EvernoteActivity() {

    /**
     * Routes the incoming intent in one pass. The finish decision, the deep-link notification and
     * the churn-reduction suppression after the intent block run on every path, including the
     * early exit from inside it.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The loading layout is shown only when the "deeplink_loading" config value is true, which
        // is also its default; otherwise the activity has no content while it routes.
        if (ConfigManager.getInstance().getValue("deeplink_loading", true)) {
            log.info("URIBrokerActivity visible = true", null)
            setContentView(R.layout.activity_uri_broker)
        } else {
            log.info("URIBrokerActivity visible = false", null)
        }

        // get the requested action parsed
        val intent = intent
        log.debug("URI broker invoked:" + DiagnosticsReporter.describeIntent(intent), null)

        // A deep link is tracked only on first creation, so a recreated activity with saved state
        // does not count the same URI again.
        if (null == savedInstanceState) {
            intent?.data?.let {
                EventTracker2.trackDeepLink(it.toString())
            }
        }

        // Defaults to true so the activity finishes after routing; only startNoteActivity can make
        // it false, meaning its worker thread will call finish() itself.
        var invokerExited = true
        intent?.let { nnIntent ->
            // The "canUserIntent" is used to check whether we allow user to
            // call the intent.
            fun canUserIntent(): Boolean {
                // True only when WidgetUtils.finishIfNotOwnedByCurrentUser returns false. Branches
                // guarded by it launch nothing otherwise, but still set invokerExited and so still
                // finish.
                return !(WidgetUtils.finishIfNotOwnedByCurrentUser(nnIntent, this))
            }

            // Each named action copies the incoming intent so its extras and data carry over; any
            // other action, including a null one, falls to the URI handling in the else branch.
            when (nnIntent.action) {
                "com.obnevio.voicenote.action.VIEW_NOTE_TABLET" -> {
                    // Only the target class changes, so the note activity reads the same data and
                    // extras the caller sent.
                    val theIntent = Intent(nnIntent).apply { setClass(this@URIBrokerActivity, ActivityRouter.getNewNoteAloneActivity()) }
                    invokerExited = startNoteActivity(theIntent)
                }

                "com.obnevio.voicenote.action.VIEW_NOTELIST", "com.obnevio.voicenote.action.VIEW_NOTELIST_TABLET" -> {
                    if (canUserIntent()) {
                        Intent(nnIntent).apply {
                            setClass(this@URIBrokerActivity, VoiceMainActivity::class.java)
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            putExtra("CLOSE_DRAWER_IMMEDIATE", true)
                            // FRAGMENT_ID is filled in only when it is missing or 0; a nonzero
                            // value supplied by the caller is kept.
                            if (getIntExtra("FRAGMENT_ID", 0) == 0) {
                                putExtra("FRAGMENT_ID", 2100)
                            }

                            // We now select account first and then jump to the target activity.
                            val accountObs = if (nnIntent.hasExtra("EXTRA_ACCOUNT_ID")) {
                                // Account choice goes in this order: an explicit EXTRA_ACCOUNT_ID;
                                // then, when FILTER_BY is 2 and LINKED_NB is non-empty, the result
                                // of AccountLoadCallable on the io scheduler; otherwise the user
                                // id of the active or default account. For example, FILTER_BY 2
                                // with an empty LINKED_NB falls back to the active account.
                                Single.just(nnIntent.getIntExtra("EXTRA_ACCOUNT_ID", 0))
                            } else {
                                when {
                                    nnIntent.getIntExtra("FILTER_BY", -1) == 2 && nnIntent.hasExtra("LINKED_NB") -> {
                                        val linkedNb = nnIntent.getStringExtra("LINKED_NB")
                                        if (!TextUtils.isEmpty(linkedNb)) {
                                            Single.fromCallable(AccountLoadCallable(this@URIBrokerActivity, linkedNb)).map { it as Int }
                                                    .subscribeOn(Schedulers.io())
                                        } else {
                                            Single.just(AccountUtils.getUserId(AppLocator.accountManager().activeOrDefaultAccount))
                                        }
                                    }
                                    else -> Single.just(AccountUtils.getUserId(AppLocator.accountManager().activeOrDefaultAccount))
                                }
                            }

                            // The chosen id and the prepared intent, the receiver of apply, go to
                            // AccountSwitchConsumer together with this activity; errors go to
                            // RxJava's ON_ERROR_MISSING consumer.
                            accountObs.subscribeOn(AndroidSchedulers.mainThread())
                                .subscribe(AccountSwitchConsumer(this@URIBrokerActivity, this), Functions.ON_ERROR_MISSING)
                        }
                    }
                    // Set whatever the account lookup does, so the activity finishes while the
                    // Single above may still be running.
                    invokerExited = true
                }

                "com.obnevio.voicenote.action.NOTE_PICKER" -> {
                    val noteIntent = Intent(nnIntent)
                    noteIntent.setClass(this, EvernoteNotePickerActivity::class.java)
                    // Assigning flags replaces every flag copied from the incoming intent with
                    // FLAG_ACTIVITY_FORWARD_RESULT, so the picker's result goes to whoever started
                    // this activity rather than to this one.
                    noteIntent.flags = Intent.FLAG_ACTIVITY_FORWARD_RESULT
                    noteIntent.putExtra("IS_PICKER_MODE", true)
                    startActivity(noteIntent)
                    invokerExited = true
                }
                "com.obnevio.voicenote.action.VIEW_MESSAGE_NOTES_OVERVIEW" -> {
                    if (canUserIntent()) {
                        Intent(nnIntent).apply {
                            setClass(this@URIBrokerActivity, SharedWithMeActivity::class.java)
                            startActivity(this)
                        }
                    }
                    invokerExited = true
                }
                "com.obnevio.voicenote.action.VIEW_MESSAGE_HOME" -> {
                    if (canUserIntent()) {
                        Intent(nnIntent).apply {
                            setClass(this@URIBrokerActivity, VoiceMainActivity::class.java)
                            putExtra("FRAGMENT_ID", 3750)
                            startActivity(this)
                        }
                    }
                    invokerExited = true
                }
                "com.obnevio.voicenote.action.VIEW_MESSAGE_THREAD" -> {
                    if (canUserIntent()) {
                        // If account is different, then jump in #MessageThreadActivity
                        // or else just jump in VoiceMainActivity with message fragment as front page.
                        fun getAccountFromUrl(): AbstractAccount? {
                            // Reads the account the incoming intent is tagged with, or null when
                            // none is attached.
                            return AppLocator.accountManager().getAccountFromIntent(nnIntent)
                        }

                        val myAccount = AppLocator.accountManager().activeOrDefaultAccount
                        val specificAccount = getAccountFromUrl()
                        val theIntent = Intent(nnIntent)

                        theIntent.putExtra("FRAGMENT_ID", 3750)
                        // MessageThreadActivity is used only when the intent names an account
                        // whose userId differs from the active one; a missing or matching account
                        // goes to the class ActivityRouter returns.
                        if (specificAccount != null && specificAccount.userId != myAccount.userId) {
                            theIntent.setClass(this, MessageThreadActivity::class.java)
                        } else {
                            theIntent.setClass(this, ActivityRouter.getMessageThreadActivity())
                        }
                        startActivity(theIntent)
                    }
                    invokerExited = true
                }
                else -> {
                    invokerExited = true
                    // This local copy starts as the activity's account and only feeds SpaceLinks
                    // below; later calls still use getAccount().
                    var account = account

                    val businessAccount = AccountUtils.getBusinessAccount()
                    // When a business account exists and has WORKSPACES enabled, space links are
                    // read against that account instead.
                    if (businessAccount != null && AppLocator.features().isEnabled(Features.Feature.WORKSPACES, businessAccount)) {
                        account = businessAccount
                    }

                    val spaceLinks = SpaceLinks(account)

                    var uri = nnIntent.data
                    // Some checks for scheme && deeplink which starts the app
                    if (uri != null) {
                        // SchemeHandler keeps one shared instance, created lazily under a class
                        // lock when none exists; the same check is repeated before each later use.
                        if (SchemeHandler.getInstance() == null) {
                            synchronized(SchemeHandler::class.java) { SchemeHandler.setInstance(SchemeHandler()) }
                        }
                        val schemeHandler = SchemeHandler.getInstance()
                        val schemeStr = uri.toString()
                        val logTag = tagFor(schemeHandler!!)
                        if (Log.isLoggable(logTag, Log.INFO)) {
                            Log.i(logTag, "the scheme url is: $schemeStr")
                        }
                        var isSchemeUri = false
                        // For any non-empty URI, the account's isVelviTraEnabled flag decides.
                        // When it is enabled, only the three join markers below count as a join
                        // scheme. When it is disabled, a toast is shown and the URI still
                        // continues through the checks that follow.
                        if (!TextUtils.isEmpty(schemeStr)) {
                            val acc = AppLocator.accountManager().activeOrDefaultAccount.info()
                            if (acc.isVelviTraEnabled()) {
                                if (schemeStr.contains("yxbj://profile/joinGroup") || schemeStr.contains("yinxiangbiji://velvitra/join") || schemeStr.contains("yinxiangbiji://velvitra/apply")) {
                                    isSchemeUri = true
                                }
                            } else {
                                // 如果登录账号不是COSPACE，则不能处理
                                ToastUtils.showToast(R.string.dialog_en_account_message_velvitra_toast)
                            }
                        }

                        // Join URIs go to handleJoinScheme, and nothing else in this chain runs
                        // for them.
                        if (isSchemeUri) {
                            if (SchemeHandler.getInstance() == null) {
                                synchronized(SchemeHandler::class.java) { SchemeHandler.setInstance(SchemeHandler()) }
                            }
                            SchemeHandler.getInstance()!!.handleJoinScheme(uri.toString())
                        } else {
                            if (SchemeHandler.getInstance() == null) {
                                synchronized(SchemeHandler::class.java) { SchemeHandler.setInstance(SchemeHandler()) }
                            }
                            // All three strings hold the same text, uri.toString().
                            val notifyStr = uri.toString()
                            val scannableStr = uri.toString()
                            val bootstrapStr = uri.toString()
                            // The remaining patterns are tried in this order and the first match
                            // wins, so a URI that also contains a later marker is still handled by
                            // the earlier branch.
                            if (!TextUtils.isEmpty(notifyStr) && notifyStr.contains("xg_voicenote://com.xg.push/notify_detail")) {
                                if (SchemeHandler.getInstance() == null) {
                                    synchronized(SchemeHandler::class.java) { SchemeHandler.setInstance(SchemeHandler()) }
                                }
                                SchemeHandler.getInstance()!!.handleNotifyScheme(uri)
                            } else if (!TextUtils.isEmpty(scannableStr) && scannableStr.contains("evervoicenote://openWithScannable")) {
                                SchemeScannableLauncher.handleScannableScheme(uri)
                            } else if (!TextUtils.isEmpty(bootstrapStr) && bootstrapStr.contains("evervoicenote://openWithBoots7rap")) {
                                BootstrapDeeplinkHandler.onSchemeUri(uri)
                            } else if (WebUrls.isEmailVerificationUrl(uri.toString())) {
                                // Email-verification links open in WebActivity with the dummy
                                // action and the fit-to-view extra set.
                                val intent = WebActivity.createPlainIntent(this, uri)
                                intent.action = "com.obnevio.voicenote.action.DUMMY_ACTION"
                                intent.putExtra("EXTRA_FIT_WEB_PAGE_TO_VIEW", true)
                                startActivity(intent)
                                Evernote.onDeepLink(getAccount())
                            } else if (uri.toString().contains("evernote://business/tsp-setup-complete")) {
                                // The business setup completion link hands control to BillingUtil,
                                // which starts its success screen from this activity.
                                BillingUtil.startActivityOnBusinessSetupSuccess(this)
                                Evernote.onDeepLink(getAccount())
                            } else if ((uri.toString()
                                            .startsWith(NoteProviderUris.evernoteUri.toString())
                                            || uri.toString()
                                            .startsWith(NoteProviderUris.evervoiceNoteUri.toString()))
                                    && !NoteLinkUtils.isEvernoteNoteLink(uri) && !spaceLinks.isSpaceLink(uri)) {
                                // Evernote URL Scheme
                                val launchedFromEvernote = nnIntent.getBooleanExtra("EXTRA_LAUNCHED_FROM_EVERNOTE", false)
                                // Stays null when the host is empty or no DeepLink prefix matches.
                                // A null intent later leads either to the communication-link check
                                // or to the bare main activity.
                                var intent: Intent? = null

                                if (TextUtils.isEmpty(uri.host)) {
                                    log.warn("handleDeepLinkUri - uri is empty; returning null", null)
                                } else {
                                    val deepLink = DeepLink.fromUri(uri)
                                    if (deepLink != null) {
                                        var offerCode: String? = null
                                        // Find the offer code parameter name, ignoring case.
                                        for (param in uri.queryParameterNames) {
                                            if (param.equals("offerCode", true)) {
                                                offerCode = param
                                                break
                                            }
                                        }

                                        // The loop above keeps the parameter name exactly as
                                        // written so getQueryParameter, which matches names
                                        // exactly, can read it. For "?OfferCode=ABC" the name
                                        // "OfferCode" is found and the value "ABC" keeps its case.
                                        offerCode = offerCode?.let { uri!!.getQueryParameter(it) }

                                        // A missing or empty offer code is only reported; the
                                        // carousel is still built with that null or empty code.
                                        if (TextUtils.isEmpty(offerCode)) {
                                            log.warn("handleDeepLinkUri - offercode is null", null)
                                            ErrorReporter.reportException(Throwable("Offer code is null: $uri"))
                                        }

                                        val deepLinkToScreen: DeepLink
                                        // Without isVelviTraEnabled, a request for PRO_SCREEN is
                                        // shown as PREMIUM_SCREEN; other screens pass through
                                        // unchanged.
                                        if (!getAccount().info().isVelviTraEnabled() && deepLink == DeepLink.PRO_SCREEN) {
                                            deepLinkToScreen = DeepLink.PREMIUM_SCREEN
                                        } else {
                                            deepLinkToScreen = deepLink
                                        }

                                        when (deepLinkToScreen) {
                                            DeepLink.PLUS_SCREEN -> {
                                                // All three tier screens use the same carousel
                                                // builder with the default account and differ only
                                                // in the ServiceLevel passed.
                                                intent = TierCarouselActivity.buildCarouselIntent(AppLocator.defaultAccount(), this, true, ServiceLevel.PLUS, offerCode)
                                            }
                                            DeepLink.PREMIUM_SCREEN -> {
                                                intent = TierCarouselActivity.buildCarouselIntent(AppLocator.defaultAccount(), this, true, ServiceLevel.PREMIUM, offerCode)
                                            }
                                            DeepLink.PRO_SCREEN -> {
                                                intent = TierCarouselActivity.buildCarouselIntent(AppLocator.defaultAccount(), this, true, ServiceLevel.PRO, offerCode)
                                            }
                                            else -> log.warn("handleDeepLinkUri - no valid case found; returning null", null)
                                        }
                                        // When launched from Evernote the intent is used as it is,
                                        // otherwise it is preserved inside an intent for the main activity.
                                        intent = if (launchedFromEvernote) {
                                            Intent(intent)
                                        } else {
                                            Intent("com.obnevio.voicenote.action.DUMMY_ACTION")
                                                    .setClass(this, VoiceMainActivity::class.java)
                                                    .apply {
                                                        // If no carousel intent was built, the wrapper is
                                                        // still created, only without the preserved extra.
                                                        intent?.let { putExtra("EXTRA_PRESERVED_INTENT", it) }
                                                    }
                                        }
                                    } else {
                                        log.warn("handleDeepLinkUri - DeepLink.fromUri() returned null; returning null", null)
                                    }
                                }

                                // Check if it's communication deep link
                                if (intent == null && DeepLinkHandler.isCommUrl(uri.toString()) && AppLocator.accountManager().activeOrDefaultAccount.isLoggedIn()) {
                                    // Communication links are handled only when no tier intent was
                                    // built and the active or default account is logged in; the
                                    // splash flag is set before anything is launched.
                                    SplashPresenter.isShown = true
                                    // The discovery-note-detail link skips the launch intent;
                                    // every other communication link first starts the package's
                                    // launch intent.
                                    if (uri.toString().startsWith("evervoicenote://openDiscoveryNoteDetail")) {
                                        // Do Nothing
                                    } else {
                                        startActivity(packageManager.getLaunchIntentForPackage(Evernote.getAppContext().packageName))
                                    }

                                    val intent = DeepLinkHandler.getIntentForDeepLink(
                                            AppLocator.accountManager().activeOrDefaultAccount, this, uri.toString())
                                    // The link's own intent is started through StartActivityTask
                                    // 500 ms after this point, after the launch intent started
                                    // just above.
                                    Handler().postDelayed(StartActivityTask(this, intent), 500L)
                                } else {
                                    // When nothing was built, the main activity is started with
                                    // only the dummy action; a built intent that
                                    // DeviceHelper.canStartIntent rejects is dropped.
                                    if (intent == null) {
                                        intent = Intent("com.obnevio.voicenote.action.DUMMY_ACTION")
                                                .setClass(this, VoiceMainActivity::class.java)
                                    } else if (!DeviceHelper.canStartIntent(this, 0, false, intent)) {
                                        Evernote.onDeepLink(getAccount())
                                        // return@let leaves only the intent block; finish(),
                                        // onDeepLink and the churn-reduction call after it still
                                        // run.
                                        return@let
                                    }
                                    if (!launchedFromEvernote) {
                                        // The deep-link marker is added only for intents that did
                                        // not arrive with EXTRA_LAUNCHED_FROM_EVERNOTE set.
                                        intent.putExtra("EXTRA_LAUNCHED_FROM_DEEP_LINK", true)
                                    }
                                    startActivity(intent)
                                    Evernote.onDeepLink(getAccount())
                                }
                            } else if (nnIntent.action == Intent.ACTION_VIEW) {

                                // View action from a uri
                                val uriString = uri.toString()
                                // Convert a native note link to its public URL before the checks below.
                                if (NoteLinkUtils.isEvernoteNoteLink(uri)) {
                                    // uriString keeps the link as received: the shared-template
                                    // check and the four-segment pattern below read it, while the
                                    // other checks read the possibly converted uri. On conversion
                                    // the intent's data is replaced so later copies of nnIntent
                                    // carry the public URL; a null result leaves both unchanged.
                                    val convertedPublicUrl = NoteLinkUtils.convertNoteLinkToPublicUrl(
                                            AppLocator.accountManager().activeOrDefaultAccount, uriString)
                                    if (convertedPublicUrl != null) {
                                        uri = Uri.parse(convertedPublicUrl)
                                        nnIntent.data = uri
                                    }
                                }

                                if (spaceLinks.isSpaceLink(uri)) {
                                    // The native space link is turned into its web form by waiting
                                    // on the Single, and is also written back into the intent's
                                    // data.
                                    uri = Uri.parse(spaceLinks.convertNativeToWebLink(uriString).blockingGet())
                                    nnIntent.data = uri
                                }

                                // The checks below are tried in order and only one branch runs:
                                // public note URL, shard or short note link, four-segment path,
                                // then space URL. A URI matching none of them launches nothing
                                // here.
                                if (PublicNoteUrl.isValidUri(uri)) {
                                    //Found a valid public url
                                    val intent = Intent(nnIntent)
                                    // In order to differentiate template from user's own note, we store this info.
                                    if (SharedTemplateData.parse(Uri.parse(uriString)).isSharedTemplate) {
                                        // Shared templates get the current account attached plus a
                                        // flag that startNoteActivity reads so it keeps that
                                        // account instead of switching to the personal one.
                                        AppLocator.accountManager().putAccountToIntent(intent, getAccount())
                                        intent.putExtra("URIBrokerActivity_IS_TEMPLATES", true)
                                    }
                                    intent.setClass(this, ActivityRouter.getNewNoteAloneActivity())
                                    // The result decides whether onCreate finishes now or leaves
                                    // that to startNoteActivity's worker thread.
                                    invokerExited = startNoteActivity(intent)
                                } else if (NoteLinkUtils.isShardNoteUri(uri) || NoteLinkUtils.isShortLink(uri)) {
                                    val intent = Intent(nnIntent)
                                    // Shard and short links go to ContractNoUiActivity under the
                                    // OPEN_NOTE_LINK action, through the same visibility-dependent
                                    // start.
                                    intent.action = "com.obnevio.voicenote.action.OPEN_NOTE_LINK"
                                    intent.setClass(this, ContractNoUiActivity::class.java)
                                    invokerExited = startNoteActivity(intent)
                                } else if (uriString.matches("([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)".toRegex())) {
                                    // The pattern must match the whole string: four non-empty
                                    // parts joined by single slashes, as in "a/b/c/d". "a/b/c"
                                    // does not match, and neither does any string containing "//".
                                    val intent = Intent("ACTION_LINK_NOTEBOOK")
                                    intent.setData(nnIntent.getData())
                                    intent.setClass(this, VoiceMainActivity::class.java)
                                    intent.putExtra("FRAGMENT_ID", 75)
                                    startActivity(intent)
                                } else if (spaceLinks.matchesSpaceUrl(uri)) {
                                    // this is a space invitation
                                    startSpaceActivity(nnIntent)
                                }
                            }
                        }
                    }
                }
            }
        }

        // False only when startNoteActivity handed the intent to its worker thread, which finishes
        // the activity when it is done.
        if (invokerExited) {
            finish()
        }
        Evernote.onDeepLink(account)
        ChurnReductionProducer.dontShowChurnReductionForThisSession(true)
    }

    override fun onResume() {
        super.onResume()
        // Records a login for the activity's account on every resume, not only on creation.
        AppUsageTracker.getInstance().recordLogin(account)
    }

    /**
     * Starts the given note intent directly when the application is visible or the
     * PIN lock is enabled. Otherwise the best account for the note is looked up on a
     * worker thread (syncing once if the note type is unknown) and the note is opened
     * through the main activity.
     *
     * @param intent a non-null intent
     * @return true if the intent was started directly.
     */
    fun startNoteActivity(intent: Intent): Boolean {
        log.debug("startNoteActivity entered: ", null)

        var result = true
        // Either condition takes the direct path: a visible app or an enabled PIN lock starts the
        // note at once and returns true.
        if (AppLocator.visibility().isVisible() || PinLockHelper.isFeatureEnabled()) {
            // If the application is in foreground, we just directly open the note.
            log.debug("application is visible or pinlock is enabled. Just start note activity", null)
            startActivity(intent)
        } else {
            log.debug("application is not visible, checking if sync and/" +
                    "or account change is needed ...", null)
            // Just in case that sync or find account will take a while, let's use dialog
            // to prevent letting user be blank too long.
            val waitFindTargetAccountDialog = ProgressDialog(this)
            waitFindTargetAccountDialog.setMessage(getString(R.string.syncing))
            waitFindTargetAccountDialog.setCanceledOnTouchOutside(false)
            // The user cannot cancel the dialog; it goes away only in the worker's finally block.
            waitFindTargetAccountDialog.setCancelable(false)
            waitFindTargetAccountDialog.isIndeterminate = true
            waitFindTargetAccountDialog.show()
            val thread = object : Thread() {
                override fun run() {
                    try {
                        // The GUID comes from the intent's parsed note data. If that has none and
                        // the data is a short link, the link is parsed against the current
                        // account; in any other case the GUID is null.
                        val noteGuid = NoteIntentParser.fromIntent(intent)
                                .guid
                                ?: if (NoteLinkUtils.isShortLink(intent.data)) {
                            val id: NoteLinkTarget? = NoteLinkUtils.parseNoteLink(getAccount(), intent.data)
                            id?.noteGuid
                        } else {
                            null
                        }

                        if (noteGuid == null) {
                            // The data is empty; abort resuming
                            ToastUtils.showToast(R.string.note_not_found)
                            // Returning here still runs the finally block, so the dialog is
                            // dismissed and the activity finished without opening anything.
                            return
                        }

                        // Starts from the account tagged on the intent; only a null account
                        // triggers the lookup, which falls back to the current account on error.
                        var account: AbstractAccount? = AppLocator.accountManager().getAccountFromIntent(intent)
                        var retryCount = 0
                        // Runs at most twice. On the first pass, an unknown type clears the
                        // account and syncs; the null account then moves retryCount from 0 to 1
                        // and loops. The second pass looks the account up again and, even if the
                        // type is still unknown, keeps an account and breaks.
                        while (true) {
                            //suppose to find correct account
                            if (account == null) {
                                account = NotePermissions.findAccountForNote(noteGuid, getAccount()).onErrorReturnItem(getAccount()).blockingGet()
                            }
                            try {
                                val type = account!!.notes().getNoteListType(noteGuid)
                                log.debug("startNoteActivity()::noteType=" + type.name, null)
                                // Ordinal 0 means the note type isn't known yet.
                                val ordinal = type.ordinal
                                // The first unknown result starts a foreground sync and waits for
                                // it on this worker thread before the retry.
                                if (ordinal == 0 && retryCount == 0) {
                                    account = null
                                    log.warn("Best account not found... Let's try to sync", null)
                                    SyncService.start(SyncService.SyncOptions(false, SyncService.SyncType.FOREGROUND), "auto sync after failing to find note type for note " + javaClass.name)
                                    SyncService.awaitSync()
                                    log.warn("Sync done!", null)
                                } else if (ordinal == 3) {
                                    // For ordinal 3, the business account for the current
                                    // candidate replaces it when one exists.
                                    val bestAccount = AccountUtils.getBusinessAccountFor(account)
                                    if (bestAccount != null) {
                                        account = bestAccount
                                    }
                                } else {
                                    if (ordinal == 0) {
                                        log.warn("Note type still unknown... Let's resign ourselves to fate", null)
                                    }
                                    // For any other type the personal account is preferred, except
                                    // for shared templates, which keep their attached account.
                                    if (!intent.getBooleanExtra("URIBrokerActivity_IS_TEMPLATES", false)) {
                                        val bestAccount = AccountUtils.getPersonalAccountFor(account)
                                        if (bestAccount != null) {
                                            account = bestAccount
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                // An exception while reading the type leaves the account as it was
                                // and falls through to the retry check.
                                log.error("Couldn't get note type", e)
                            }

                            // The post-increment compares the old value: 0 < 1 allows one retry,
                            // after which retryCount is 1 and the next pass breaks.
                            if (account == null && retryCount++ < 1) {
                                continue
                            }
                            break
                        }

                        // If the best account for the note is not the one that is selected as the main one,
                        // we better switch it right now.
                        if (!getAccount().equals(account)) {
                            log.debug("Best account for the note is different from current account. Switching...", null)
                            // The active account is switched before the main activity starts, so
                            // it opens under the note's account.
                            AppLocator.accountManager().setActiveAccount(account)
                        }
                        // Whatever, let's just tie account with intent
                        AppLocator.accountManager().putAccountToIntent(intent, account)
                        // The note intent is tagged with the account and then wrapped, as
                        // EXTRA_PRESERVED_INTENT, inside a main-activity intent tagged with the
                        // same account.
                        val accountAwareIntent = AppLocator.accountManager().putAccountToIntent(Intent("com.obnevio.voicenote.action.DUMMY_ACTION")
                                .setClass(this@URIBrokerActivity, VoiceMainActivity::class.java)
                                .putExtra("EXTRA_PRESERVED_INTENT", intent), account)
                        // no matter what accounts it belongs to, let's provide a post interception to jump in VoiceMainActivity
                        Handler(Looper.getMainLooper()).post(object : Runnable {
                            // Posted to the main looper because the start is requested from the
                            // worker thread.
                            override fun run() {
                                log.debug("...starting main and then opening the note", null)
                                startActivity(accountAwareIntent)
                            }
                        })
                    } finally {
                        // The dialog is dismissed only when isExited is false; finish() runs in
                        // every case, including the early return and a thrown exception.
                        if (!isExited) {
                            waitFindTargetAccountDialog.dismiss()
                        }
                        this@URIBrokerActivity.finish()
                    }
                }
            }
            thread.start()
            // False tells onCreate not to finish, since the worker thread will do it.
            result = false
        }
        return result
    }

    /**
     * Each constant holds one lowercase prefix that canHandle checks a lowercased URI string
     * against.
     */
    private enum class DeepLink private constructor(private val mLink: String?) {
        PLUS_SCREEN("evervoicenote://show-tiers/plus"),
        PREMIUM_SCREEN("evervoicenote://show-tiers/premium"),
        PRO_SCREEN("evervoicenote://show-tiers/professional");

        private val mLinks: Array<out String>? = null
        private val mHasMultiple = false

        /**
         * With mHasMultiple false, the single prefix decides; a null mLink never matches.
         */
        fun canHandle(uri: String): Boolean {
            if (mLink == null) {
                return false
            }

            if (mHasMultiple) {
                for (i in mLinks!!.indices) {
                    if (uri.startsWith(mLinks[i])) {
                        return true
                    }
                }
            } else {
                return uri.startsWith(mLink)
            }

            return false
        }

        companion object {

            /**
             * Constants are tried in declaration order and the first prefix match wins; a null
             * URI, or one matching no prefix, gives null. Locale.US keeps the lowercasing
             * independent of the device locale.
             */
            fun fromUri(uri: Uri?): DeepLink? {
                if (uri == null) {
                    return null
                }
                val deepLinkStr = uri.toString().toLowerCase(Locale.US)
                for (deepLink in values()) {
                    if (deepLink.canHandle(deepLinkStr)) {
                        return deepLink
                    }
                }
                return null
            }
        }
    }


    companion object {

        /**
         * The one tagged logger shared by onCreate, startNoteActivity and its worker thread.
         */
        private val log = TaggedLogger.forClass(URIBrokerActivity::class.java)
    }
}
