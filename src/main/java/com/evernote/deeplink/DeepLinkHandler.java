/*
 * Turns custom-scheme deep-link strings into either a coarse action or a ready-to-start Intent,
 * using plain String.startsWith prefix checks against the constants below. getActionForLink
 * classifies close, logout and purchase links, and canHandleLink reduces that result to a boolean.
 * getIntentForDeepLink runs a long if/else chain: for the first matching prefix it parses query
 * parameters with UrlUtils.getQueryParamsSafe and builds an Intent, or returns null.
 * isSupportedUrl is a separate whitelist of prefixes with a few extra conditions.
 * overrideUrlLoading ties these to the message engine: it preprocesses a URL, hands it to
 * OemUrlHandler, and dismisses the message when nothing handles it.
 */
package com.evernote.deeplink;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.net.Uri;
import android.os.UserManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.account.ServiceLevel;
import com.evernote.billing.BillingFragmentInterface;
import com.evernote.billing.GoogleBillingFragment;
import com.evernote.billing.TransparentBillingActivity;
import com.evernote.billing.WebBilling;
import com.evernote.billing.provider.BillingProvider;
import com.evernote.client.AbstractAccount;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.clipper.ClipperEducationDialogActivity;
import com.evernote.engine.comm.CommEngine;
import com.evernote.inappmessage.Placement;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.messages.ExploreEvernoteActivity;
import com.evernote.publicinterface.source.NoteCreationSource;
import com.evernote.ui.HomePageActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.ui.phone.ActivityRouter;
import com.evernote.ui.templates.gallery.TemplateGalleryActivity;
import com.evernote.util.AppLocator;
import com.evernote.util.AppNavigation;
import com.evernote.util.UrlUtils;
import com.evernote.config.ConfigManager;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.EverhubTopicListActivity;
import com.obnevio.login.LoginActions;
import com.obnevio.main.activity.VoiceMainActivity;
import com.obnevio.promotion.AddCalendarEventActivity;
import com.obnevio.wallet.TranscriptionsPaymentActivity;
import com.obnevio.wallet.WalletRechargeActivity;
import app.text.TextHelpers;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Every member is static and the only shared field is the logger, so the methods keep no state
 * between calls and can be called in any order.
 */
public class DeepLinkHandler {

    protected static final TaggedLogger log = TaggedLogger.create(DeepLinkHandler.class);

    /**
     * Each prefix is matched with startsWith, so any path or query string after it is accepted;
     * each _YX constant is tested alongside its partner wherever the pair appears.
     */
    public static final String OPEN_WEB_ACTIVITY_PREFIX = "evervoicenote://openWebActivity";
    public static final String OPEN_WEB_ACTIVITY_PREFIX_YX = "evervoicenote://openWebActivity";

    /**
     * Handled by launching the home component directly instead of returning an Intent; see the
     * openApp branch of getIntentForDeepLink.
     */
    private static final String OPEN_APP_PREFIX = "evervoicenote://openApp";

    private static final String REGISTER_PREFIX = "evervoicenote://register";
    private static final String REGISTER_PREFIX_YX = "evervoicenote://register";

    private static final String UPGRADE_TO_PROFESSIONAL_PREFIX = "evervoicenote://upgradeToProfessional";
    private static final String UPGRADE_TO_PROFESSIONAL_PREFIX_YX = "evervoicenote://upgradeToProfessional";
    private static final String UPGRADE_TO_PREMIUM_PREFIX = "evervoicenote://upgradeToPremium";
    private static final String UPGRADE_TO_PREMIUM_PREFIX_YX = "evervoicenote://upgradeToPremium";
    private static final String UPGRADE_TO_PLUS_PREFIX = "evervoicenote://upgradeToPlus";
    private static final String UPGRADE_TO_PLUS_PREFIX_YX = "evervoicenote://upgradeToPlus";

    private static final String CREATE_SUPER_PREFIX = "evervoicenote://create_supernote";
    private static final String CREATE_SUPER_PREFIX_YX = "evervoicenote://create_supernote";

    private static final String UPGRADE_VIA_WEB_ACTIVITY_PREFIX = "evervoicenote://upgradeViaWebActivity";
    private static final String UPGRADE_VIA_WEB_ACTIVITY_PREFIX_YX = "evervoicenote://upgradeViaWebActivity";

    private static final String NEW_NOTE_PREFIX = "evervoicenote://newNote";
    private static final String CAMERA_PREFIX = "evervoicenote://camera";
    private static final String CAMERA_PREFIX_YX = "evervoicenote://camera";
    private static final String ALL_NOTES_PREFIX = "evervoicenote://allNotes";
    private static final String ALL_NOTES_PREFIX_YX = "evervoicenote://allNotes";
    private static final String NOTEBOOKS_PREFIX = "evervoicenote://notebooks";
    private static final String NOTEBOOKS_PREFIX_YX = "evervoicenote://notebooks";
    private static final String CLIPPER_EDUCATION_PREFIX = "evervoicenote://clipperEducation";
    private static final String CLIPPER_EDUCATION_PREFIX_YX = "evervoicenote://clipperEducation";
    private static final String DISCOVER_PUBLIC_NOTEBOOK_PREFIX = "evervoicenote://discoverPublicNotebook";
    private static final String DISCOVER_PUBLIC_NOTEBOOK_PREFIX_YX = "evervoicenote://discoverPublicNotebook";
    private static final String TODO_LISTS_PREFIX = "evervoicenote://todoLists";
    private static final String EXPLORE_EVERNOTE_PREFIX = "evervoicenote://exploreEvernote";
    private static final String EXPLORE_EVERNOTE_PREFIX_YX = "evervoicenote://exploreEvernote";
    private static final String MINDMAP_PREFIX = "evervoicenote://mindmap";
    private static final String INVITE_PREFIX = "evervoicenote://invite";

    private static final String CE_CHECKOUT_PREFIX = "evervoicenote://commeng/purchase";
    private static final String CE_CHECKOUT_PREFIX_YX = "evervoicenote://commeng/purchase";

    private static final String PREFIX_UPDATE = "evervoicenote://update";
    private static final String PREFIX_UPDATE_YX = "evervoicenote://update";

    private static final String MOBILE_BINDING_PREFIX = "evervoicenote://mobileBinding";
    private static final String MOBILE_BINDING_PREFIX_YX = "evervoicenote://mobileBinding";

    private static final String OPEN_DISCOVERY_NOTE_DETAIL = "evervoicenote://openDiscoveryNoteDetail";
    private static final String OPEN_DISCOVERY_LIST = "evervoicenote://openDiscoveryList";
    private static final String OPEN_DISCOVERY_HOME_PAGE = "evervoicenote://openDiscoveryHomePage";
    private static final String TOPIC_LIST_PREFIX = "evervoicenote://discovery/subject";
    /**
     * This constant carries its query string, so only links that begin with exactly
     * "?from=calendar" after the path match; a link with the parameters in another order or with
     * extra parameters first will not.
     */
    private static final String ADD_CALENDAR_EVENT= "evervoicenote://addCalendarEvent?from=calendar";

    private static final String SUPER_TEMPLATE_PATH = "evervoicenote://superTemplate";

    private static final String TRANSCRIPTIONS_PATH = "evervoicenote://voice/transcriptions";

    private static final String WALLET_RECHARGE = "evervoicenote://wallet/recharge";

    private static final String CLOSE_PREFIX = "evervoicenote://close";
    private static final String CLOSE_PREFIX_YX = "evervoicenote://close";

    /**
     * These use other schemes than the evervoicenote prefixes and are only consulted by
     * getActionForLink when the source is GNOME.
     */
    private static final String GNOME_CLOSE_MODAL_PREFIX = "evernote://choice/close";
    private static final String GNOME_CLOSE_MODAL_PREFIX_YX = "obnevio://choice/close";

    private static final String GNOME_LOGOUT_PREFIX = "evernote://choice/logout";
    private static final String GNOME_LOGOUT_PREFIX_YX = "obnevio://choice/logout";

    /**
     * Parameter names, not prefixes; isCloseUrl and isSyncUrl look for them anywhere in a URL's
     * query.
     */
    private static final String CLOSE_URL_PARAM = "close";
    private static final String SYNC_URL_PARAM = "sync";

    public static final String OFFER_CODE_QUERY_PARAM_KEY = "offerCode";
    private static final String PROMO_CODE_QUERY_PARAM_KEY = "promoCode";
    private static final String ACTIVITY_CODE_QUERY_PARAM_KEY = "activityCode";
    private static final String INCENTIVE_REVOKABLE_QUERY_PARAM_KEY = "incentiveRevokable";

    /**
     * Where a link came from; GNOME is the only value that unlocks the choice-screen close, logout
     * and purchase handling in getActionForLink and isSupportedUrl.
     */
    public enum UrlSource {
        COMM,
        GNOME,
        OEM
    }

    /**
     * UNKNOWN_ACTION is both the default result and the value canHandleLink treats as "not
     * handled"; any other constant counts as handled.
     */
    public enum DeepLinkAction {
        FINISH_ACTIVITY,
        LOG_OUT,
        START_PURCHASE,
        UNKNOWN_ACTION
    }

    /**
     * Determine the DeepLinkAction (if any) that should be taken for the passed link.
     */
    @NonNull
    public static DeepLinkAction getActionForLink(@NonNull String link,
                                                  @Nullable BillingFragmentInterface billingFragment,
                                                  @Nullable BillingProvider billingProvider,
                                                  @NonNull UrlSource urlSource) {

        // Stays UNKNOWN_ACTION unless a branch below recognises the link, including a purchase
        // link whose billing setup matches neither path.
        DeepLinkAction action = DeepLinkAction.UNKNOWN_ACTION;

        // The close prefix is checked before the source, so it yields FINISH_ACTIVITY for every
        // UrlSource, while the choice-screen prefixes below only count for GNOME.
        if (link.startsWith(CLOSE_PREFIX) || link.startsWith(CLOSE_PREFIX_YX)) {
            action = DeepLinkAction.FINISH_ACTIVITY;
        } else if (UrlSource.GNOME.equals(urlSource)) {
            if (link.startsWith(GNOME_CLOSE_MODAL_PREFIX) || link.startsWith(GNOME_CLOSE_MODAL_PREFIX_YX)) {
                action = DeepLinkAction.FINISH_ACTIVITY;
            } else if (link.startsWith(GNOME_LOGOUT_PREFIX) || link.startsWith(GNOME_LOGOUT_PREFIX_YX)) {
                action = DeepLinkAction.LOG_OUT;
            } else if (link.startsWith("evernote://choice/purchase") || link.startsWith("obnevio://choice/purchase")) {
                // The SKU path is tried first; it needs both a valid serviceLevel and
                // subscriptionPeriod in the query, otherwise getInternalSkuForPurchaseFromUrl
                // returns null and this block is skipped.
                final String internalSku = getInternalSkuForPurchaseFromUrl(link);
                if (!TextUtils.isEmpty(internalSku)) {
                    // Both the fragment type and the provider must agree; a Google fragment with a
                    // WEB provider only logs a warning and falls through to the item-code check.
                    if (billingFragment instanceof GoogleBillingFragment && BillingProvider.GOOGLE.equals(billingProvider)) {
                        log.debug("getActionForLink - returning START_PURCHASE for GOOGLE", null);
                        // Returning here means a link carrying both a SKU and an itemCode never
                        // reaches the web check when Google billing is active.
                        return DeepLinkAction.START_PURCHASE;
                    } else {
                        log.warn("getActionForLink - found purchaseSku but not GOOGLE billing", null);
                    }
                }

                // Example: a GNOME link ".../choice/purchase?itemCode=abc" has no serviceLevel, so
                // the SKU is null; with a WebBilling fragment and BillingProvider.WEB this sets
                // START_PURCHASE, otherwise the action stays UNKNOWN_ACTION.
                final String webItemCode = getItemCodeFromUrl(link);
                if (!TextUtils.isEmpty(webItemCode)) {
                    if (billingFragment instanceof WebBilling && BillingProvider.WEB.equals(billingProvider)) {
                        action = DeepLinkAction.START_PURCHASE;
                        log.debug("getActionForLink - returning START_PURCHASE for WEB", null);
                    } else {
                        log.warn("getActionForLink - found itemCode but not WEB billing", null);
                    }
                }
            }
        }

        return action;
    }

    /**
     * Builds the Intent for a link from the first matching prefix in the chain below; the caller
     * starts it. Null comes back when no prefix matches and also from branches that act directly
     * or fail to build (openApp, update, discovery home page with its flag off, a checkout link
     * without itemCode, a bad userID). The account is dereferenced in the upgrade branches, so it
     * must be non-null for those links.
     */
    @Nullable
    public static Intent getIntentForDeepLink(final AbstractAccount account, final Context context,
                                              @NonNull final String link) {
        Intent intent = null;

        // Checkout needs an itemCode query parameter; without it the error is logged and null is
        // returned.
        if (link.startsWith(CE_CHECKOUT_PREFIX) || link.startsWith(CE_CHECKOUT_PREFIX_YX)) {
            final Map<String, String> queryParams = UrlUtils.getQueryParamsSafe(link);
            if (queryParams.containsKey("itemCode")) {
                intent = TransparentBillingActivity.createIntent(context,
                        queryParams.get("itemCode"), null);
            } else {
                log.error("No itemCode found when handling CE_CHECKOUT", null);
            }
        } else if (link.startsWith(OPEN_APP_PREFIX)) {
            // Starts the launcher main activity for the first user profile right here and leaves
            // the result null; any failure, such as a missing system service or an empty profile
            // list, is caught and printed rather than propagated.
            try {
                LauncherApps launcher = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
                launcher.startMainActivity(
                        new ComponentName(context.getPackageName(), "com.evernote.ui.HomeActivity"),
                        userManager.getUserProfiles().get(0),
                        null,
                        null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        else if (link.startsWith(UPGRADE_TO_PROFESSIONAL_PREFIX) || link.startsWith(UPGRADE_TO_PROFESSIONAL_PREFIX_YX)
                || link.startsWith(UPGRADE_TO_PREMIUM_PREFIX) || link.startsWith(UPGRADE_TO_PREMIUM_PREFIX_YX)
                || link.startsWith(UPGRADE_TO_PLUS_PREFIX) || link.startsWith(UPGRADE_TO_PLUS_PREFIX_YX)) {

            // Parsed once up front because every upgrade variant below reads the offer, promo,
            // activity and revocation codes from this same map.
            Map<String, String> queryParams = UrlUtils.getQueryParamsSafe(link);

            ServiceLevel targetServiceLevel;
            // The prefix alone picks the target level; any upgrade link that is neither
            // professional nor premium ends up as PLUS.
            if (link.startsWith(UPGRADE_TO_PROFESSIONAL_PREFIX) || link.startsWith(UPGRADE_TO_PROFESSIONAL_PREFIX_YX)) {
                targetServiceLevel = ServiceLevel.PRO;
            } else if (link.startsWith(UPGRADE_TO_PREMIUM_PREFIX) || link.startsWith(UPGRADE_TO_PREMIUM_PREFIX_YX)) {
                targetServiceLevel = ServiceLevel.PREMIUM;
            } else {
                targetServiceLevel = ServiceLevel.PLUS;
            }

            //PRO is only offered with the new tier carousel; fall back to PREMIUM otherwise
            if (targetServiceLevel == ServiceLevel.PRO && !account.getSessionInfo().isNewTierCarouselEnabled()) {
                targetServiceLevel = ServiceLevel.PREMIUM;
            }

            // With an offer code present, the new or old carousel is chosen by the session flag,
            // and only the new carousel reads promo and activity codes.
            if (queryParams.containsKey(OFFER_CODE_QUERY_PARAM_KEY)) {
                //offercode specified in query params, use it
                if (account.getSessionInfo().isNewTierCarouselEnabled()) {
                    // The full variant needs all three extra keys. incentiveRevokable is compared
                    // with case-sensitive equals, so
                    // "?offerCode=a&promoCode=b&activityCode=c&incentiveRevokable=TRUE" passes
                    // false.
                    if (queryParams.containsKey(PROMO_CODE_QUERY_PARAM_KEY)
                            && queryParams.containsKey(ACTIVITY_CODE_QUERY_PARAM_KEY)
                            && queryParams.containsKey(INCENTIVE_REVOKABLE_QUERY_PARAM_KEY)) {
                        intent = NewTierCarouselActivity.createIntentWithFlag(account, context, true,
                                targetServiceLevel,
                                queryParams.get(OFFER_CODE_QUERY_PARAM_KEY),
                                queryParams.get(PROMO_CODE_QUERY_PARAM_KEY),
                                queryParams.get(ACTIVITY_CODE_QUERY_PARAM_KEY),
                                queryParams.get(INCENTIVE_REVOKABLE_QUERY_PARAM_KEY).equals("true")
                        );
                    } else if (queryParams.containsKey(PROMO_CODE_QUERY_PARAM_KEY)) {
                        // A promo code without the activity or revocation keys still uses the
                        // flagged builder, with a null activity code and a non-revokable
                        // incentive.
                        intent = NewTierCarouselActivity.createIntentWithFlag(account, context, true,
                                targetServiceLevel,
                                queryParams.get(OFFER_CODE_QUERY_PARAM_KEY),
                                queryParams.get(PROMO_CODE_QUERY_PARAM_KEY),
                                null, false);
                    } else {
                        // Offer code alone, or offer code with an activity code but no promo code,
                        // lands here and drops the extra codes.
                        intent = NewTierCarouselActivity.createBasicIntent(account, context, true, targetServiceLevel, queryParams.get(OFFER_CODE_QUERY_PARAM_KEY));
                    }
                } else {
                    // The old carousel takes only the offer code; promo and activity parameters
                    // are ignored on this path.
                    intent = TierCarouselActivity.buildCarouselIntentCopy(
                            account,
                            context,
                            true,
                            targetServiceLevel,
                            queryParams.get(OFFER_CODE_QUERY_PARAM_KEY));
                }
            } else {
                //no offer code included in query params, use "engine" instead
                log.warn("getIntentForDeepLink - UPGRADE_TO_PREMIUM_PREFIX url missing offer code query param", null);
                // Without an offer code the literal "engine" is passed in its place, on both the
                // new and old carousel paths.
                if (account.getSessionInfo().isNewTierCarouselEnabled()) {
                    intent = NewTierCarouselActivity.createBasicIntent(account, context, true, targetServiceLevel, "engine");
                } else {
                    intent = TierCarouselActivity.buildCarouselIntentCopy(
                            account,
                            context,
                            true,
                            targetServiceLevel,
                            "engine");
                }
            }
        } else if (link.startsWith(OPEN_WEB_ACTIVITY_PREFIX) || link.startsWith(OPEN_WEB_ACTIVITY_PREFIX_YX)) {
            // The "url" parameter is handed to Uri.parse as is; isSupportedUrl is the place that
            // checks it with UrlUtils.hasValidUrlParam.
            Map<String, String> queryParams = UrlUtils.getQueryParamsSafe(link);
            intent = WebActivity.createWebActivityIntent(
                    context,
                    Uri.parse(queryParams.get("url")),
                    true,
                    true
            );

            // A header is forced for redeem pages; the null check guards the contains call when
            // the parameter is absent.
            if (queryParams.get("url") != null && queryParams.get("url").contains("/redeem/index.html")) {
                intent.putExtra("EXTRA_SHOW_HEADER", true);
            }
            if (queryParams.containsKey("title")){
                intent.putExtra("title_extra",queryParams.get("title"));
            }

            // Any can_share value turns the header on, but the share flag is true only for "true"
            // in any letter case; "?can_share=no" still shows the header with sharing off.
            if (queryParams.containsKey("can_share")){
                intent.putExtra("can_share_extra", queryParams.get("can_share").equalsIgnoreCase("true"));
                intent.putExtra("EXTRA_SHOW_HEADER", true);
            }
        } else if (link.startsWith(UPGRADE_VIA_WEB_ACTIVITY_PREFIX) || link.startsWith(UPGRADE_VIA_WEB_ACTIVITY_PREFIX_YX)) {
            // An itemCode is used only together with an offer code; "?itemCode=x" alone falls
            // through to the generic upgrade intent with a null offer code.
            Map<String, String> queryParams = UrlUtils.getQueryParamsSafe(link);
            String itemCode = queryParams.get("itemCode");
            String offerCode = queryParams.get(OFFER_CODE_QUERY_PARAM_KEY);
            if (!TextUtils.isEmpty(itemCode) && !TextUtils.isEmpty(offerCode)) {
                intent = WebActivity.createUpgradeIntentForItem(account,
                        context, itemCode, offerCode);
            } else if (!TextUtils.isEmpty(offerCode)) {
                intent = WebActivity.createUpgradeIntent(account,
                        context, offerCode);
            } else {
                intent = WebActivity.createUpgradeIntent(account,
                        context, null);
            }
        } else if (link.startsWith(NEW_NOTE_PREFIX)) {
            // This branch and the super-note and camera branches return implicit Intents
            // identified by an action string, so the target is resolved by the system when the
            // Intent is started.
            intent = new Intent("com.obnevio.voicenote.action.CREATE_NEW_NOTE");
        } else if (link.startsWith(CREATE_SUPER_PREFIX) || link.startsWith(CREATE_SUPER_PREFIX_YX)) {
            intent = new Intent("com.obnevio.voicenote.action.SUPER_NOTE");
            // Tags the new note with the deep-link creation source so its origin can be told apart
            // from other creation paths.
            intent.putExtra("SOURCE", NoteCreationSource.DEEP_LINK);
        } else if (link.startsWith(EXPLORE_EVERNOTE_PREFIX) || link.startsWith(EXPLORE_EVERNOTE_PREFIX_YX)) {
            intent = new Intent(context, ExploreEvernoteActivity.class);
        } else if (link.startsWith(CAMERA_PREFIX) || link.startsWith(CAMERA_PREFIX_YX)) {
            // The optional "type" parameter is forwarded untouched as the camera extra; absent
            // means no extra.
            Map<String, String> queryParams = UrlUtils.getQueryParamsSafe(link);
            intent = new Intent("com.obnevio.voicenote.action.NEW_PAGE_CAMERA_SNAPSHOT");
            if (queryParams.containsKey("type")){
                intent.putExtra("CAMERA_OCR_KEY", queryParams.get("type"));
            }
        } else if (link.startsWith(CLIPPER_EDUCATION_PREFIX) || link.startsWith(CLIPPER_EDUCATION_PREFIX_YX)) {
            intent = new Intent(context, ClipperEducationDialogActivity.class);
        } else if (link.startsWith(REGISTER_PREFIX) || link.startsWith(REGISTER_PREFIX_YX)) {
            intent = new Intent(context, LandingActivityV7.class);
            // Marks the landing screen as opened from a link rather than from normal app start.
            intent.putExtra("FROM_ENGINE_HELPER_EXTRA", true);

            Map<String, String> queryParams = UrlUtils.getQueryParamsSafe(link);
            if (queryParams.containsKey("action")) {
                String registerAction = queryParams.get("action");

                // Only "login" and "register" set a landing extra; any other action value is
                // logged and the screen opens with its default.
                if ("login".equals(registerAction)) {
                    intent.putExtra("EXTRA_LAND_ON_LOGIN", true);
                } else if ("register".equals(registerAction)) {
                    intent.putExtra("EXTRA_LAND_ON_REGISTER", true);
                } else {
                    log.warn("getIntentForDeepLink - unsupported value for REGISTER_ACTION_QUERY_PARAM_KEY: " + registerAction, null);
                }
            }
            if (queryParams.containsKey("group")) {
                // A non-numeric group such as "?group=abc" throws, is logged, and the extra is
                // simply omitted; the landing Intent is still returned.
                try {
                    int landingGroup = Integer.parseInt(queryParams.get("group"));
                    intent.putExtra("EXTRA_OVERRIDE_LANDING_GROUP", landingGroup);
                } catch (Exception ex) {
                    log.warn("getIntentForDeepLink - exception thrown parsing REGISTER_LANDING_GROUP_QUERY_PARAM_KEY: ", ex);
                }
            }
        } else if (link.startsWith(ALL_NOTES_PREFIX) || link.startsWith(NOTEBOOKS_PREFIX)
                || link.startsWith(ALL_NOTES_PREFIX_YX) || link.startsWith(NOTEBOOKS_PREFIX_YX)) {

            // allNotes and notebooks links both open the main voice screen, differing only in
            // which ActivityRouter factory builds the Intent.
            intent = link.startsWith(ALL_NOTES_PREFIX) || link.startsWith(ALL_NOTES_PREFIX_YX) ? ActivityRouter.createVoiceMainIntent2100(context) : ActivityRouter.createVoiceMainIntent75(context);

            Map<String, String> queryParams = UrlUtils.getQueryParamsSafe(link);
            // The notebook name is honoured only when the link does not start with
            // ALL_NOTES_PREFIX, e.g. "notebooks?notebookName=Work".
            if (!link.startsWith(ALL_NOTES_PREFIX) && queryParams.containsKey("notebookName")) {
                intent.putExtra("AUTO_OPEN_NOTEBOOK_NAME", queryParams.get("notebookName"));

                // Nested under the notebook name: "skittle=open" records true and any other value
                // records false for the notebook auto-open.
                if (queryParams.containsKey("skittle")) {
                    intent.putExtra("AUTO_OPEN_NOTEBOOK_WITH_SKITTLE", "open".equals(queryParams.get("skittle")));
                }
            }
            // Independent of the notebook name, so "?skittle=open" sets this extra for both
            // allNotes and notebooks links.
            if (queryParams.containsKey("skittle") && "open".equals(queryParams.get("skittle"))) {
                intent.putExtra("AUTO_OPEN_SKITTLE_EXTRA", true);
            }
            // When "_from" is exactly "calendar" an analytics event is sent as a side effect
            // before the Intent is returned.
            if (queryParams.containsKey("_from")) {
                String deepLinkFrom = queryParams.get("_from");
                if (!TextUtils.isEmpty(deepLinkFrom) && deepLinkFrom.equals("calendar")) {
                    EventTracker2.trackEvent("2020_double_11_promotion", "click_calendar_open_app", "", null);
                }
            }
            // Set on every allNotes or notebooks Intent, after the optional extras above.
            intent.putExtra("FROM_ENGINE_HELPER_EXTRA", true);
        } else if (link.startsWith(DISCOVER_PUBLIC_NOTEBOOK_PREFIX) || link.startsWith(DISCOVER_PUBLIC_NOTEBOOK_PREFIX_YX)){
            // Clears activities above an existing main screen and suppresses the transition, with
            // a fixed fragment id telling the screen what to show.
            intent = new Intent(context, VoiceMainActivity.class).
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION)
            .putExtra("FRAGMENT_ID",6375);
        } else if (link.startsWith("evernote://choice/purchase") || link.startsWith("obnevio://choice/purchase")) {
            // Offer code resolution: "offerCode" from the query, else "choice_screen"; an empty
            // value is replaced with "choice_screen" too, so a non-empty code always reaches the
            // carousel.
            Map<String, String> queryParams = UrlUtils.getQueryParamsSafe(link);
            String offerCode;
            if (queryParams.containsKey(OFFER_CODE_QUERY_PARAM_KEY)) {
                offerCode = queryParams.get(OFFER_CODE_QUERY_PARAM_KEY);
            } else {
                offerCode = "choice_screen";
            }
            if (TextUtils.isEmpty(offerCode)) {
                log.warn("getIntentForDeepLink - offer code pulled from url is empty; defaulting to stub", null);
                offerCode = "choice_screen";
            }
            ServiceLevel targetServiceLevel = null;
            if (!TextUtils.isEmpty(offerCode)) {
                // contextual offer codes ignore the service level query param
                if (!offerCode.startsWith("ctxt_")) {
                    // Contextual codes skip this step. Example:
                    // "?offerCode=ctxt_x&serviceLevel=premium" leaves the level null, while
                    // "?serviceLevel=Premium" with no offer code gives PREMIUM, since comparisons
                    // ignore case.
                    String serviceLevel = getServiceLevelFromUrl(link);
                    if (!TextUtils.isEmpty(serviceLevel)) {
                        if ("plus".equalsIgnoreCase(serviceLevel)) {
                            targetServiceLevel = ServiceLevel.PLUS;
                        } else if ("premium".equalsIgnoreCase(serviceLevel)) {
                            targetServiceLevel = ServiceLevel.PREMIUM;
                        } else if ("professional".equalsIgnoreCase(serviceLevel)) {
                            targetServiceLevel = ServiceLevel.PRO;
                        } else {
                            log.warn("getIntentForDeepLink - unhandled service level in url = " + serviceLevel, null);
                        }
                    }
                } else {
                    log.debug("getIntentForDeepLink - offer code is contextual; ignoring service level query param", null);
                }
            }
            // A null level is passed on when the link named none or named one
            // getServiceLevelFromUrl rejected; deep-link extras are then added to the built
            // Intent.
            intent = TierCarouselActivity.buildCarouselIntentCopy(account, context, true, targetServiceLevel, offerCode);
            TierCarouselActivity.addDeepLinkExtras(intent);
        } else if (link.startsWith(MOBILE_BINDING_PREFIX) || link.startsWith(MOBILE_BINDING_PREFIX_YX)) {
            // Default source tag for the phone-binding screen, replaced only by a non-empty "from"
            // value.
            String src = "deeplink";
            Map<String, String> queryParams = UrlUtils.getQueryParamsSafe(link);
            if (queryParams.containsKey("from")) {
                String from = queryParams.get("from");
                if (!TextUtils.isEmpty(from)) {
                    src = from;
                }
            }
            intent = LoginActions.buildPhoneNumberIntent(context, src);
        } else if (link.startsWith(PREFIX_UPDATE) || link.startsWith(PREFIX_UPDATE_YX)) {
            Map<String, String> queryParams = UrlUtils.getQueryParamsSafe(link);
            String pkgName = queryParams.get("pkg");
            // Opens the store page for the fixed app package directly and returns null, so callers
            // must not expect an Intent from update links.
            AppNavigation.openStoreForPackage(context, "com.obnevio.voicenote",1);
        } else if (link.startsWith(OPEN_DISCOVERY_NOTE_DETAIL)){
            Map<String, String> queryParams = UrlUtils.getQueryParamsSafe(link);
            String noteGuid = queryParams.get("noteGuid");
            String userId = queryParams.get("userId");
            String widgetUrl = queryParams.get("widgetUrl");
            // Without a widgetUrl the origin-note Intent is built and also receives the whole
            // link; with one, the clipper Intent is used instead. noteGuid may be null if the
            // parameter is absent.
            if (TextUtils.isEmpty(widgetUrl)){
                intent = EverHubNoteDetailWebActivity.createOriginNoteIntent(context, noteGuid, 3,link);
            }else {
                intent = EverHubNoteDetailWebActivity.createClipperIntent(context, noteGuid, widgetUrl, 3);
            }
        } else if (link.startsWith(OPEN_DISCOVERY_LIST)){
            // Same main screen and fragment id as the discover-public-notebook branch, but without
            // its clear-top and no-animation flags.
            intent = new Intent();
            intent.putExtra("FRAGMENT_ID",6375);
            intent.setClass(context, VoiceMainActivity.class);
        } else if (link.startsWith(OPEN_DISCOVERY_HOME_PAGE)){
            // With the config flag off (its default is false) nothing is built and null is
            // returned.
            boolean isDiscoveryPreload = ConfigManager.getInstance().getValue("discovery_homepage_visible", false);
            if (isDiscoveryPreload){
                Map<String, String> queryParams = UrlUtils.getQueryParamsSafe(link);
                String userID = queryParams.get("userID");
                // Without a userID parameter the logged-in account's id is used; a value that
                // cannot be parsed as an int is logged and leaves the result null.
                if (TextUtils.isEmpty(userID)){
                    userID = String.valueOf(AppLocator.accountManager().getAccount().getUserId());
                }
                try {
                    intent = HomePageActivity.createIntent(context,Integer.parseInt(userID));
                } catch (NumberFormatException ex) {
                    log.warn("getIntentForDeepLink - exception thrown parsing userID: ", ex);
                }
            }
        }
        else if (link.startsWith(TOPIC_LIST_PREFIX)){
            Map<String, String> queryParams = UrlUtils.getQueryParamsSafe(link);
            // A missing guid is passed on as null.
            String guid = queryParams.get("guid");
            intent = EverhubTopicListActivity.createIntent(context,guid);

        }else if(link.startsWith(ADD_CALENDAR_EVENT)){
                // Only the calendar-source prefix is matched, and no query parameters are read.
                intent = AddCalendarEventActivity.createIntent(context);
        }
        else if(link.startsWith(SUPER_TEMPLATE_PATH)){
            Map<String ,String> queryParams = UrlUtils.getQueryParamsSafe(link);
            // promo is true only for the exact string "true"; absent or any other value, including
            // "TRUE", gives false.
            boolean mPromo = queryParams.get("promo") == null? false: queryParams.get("promo").equals("true");
            String seriesId = queryParams.get("seriesId");
            String subseriesId = queryParams.get("subseriesId");
            // The templateId parameter is passed as the last argument; each of the three ids may
            // be null when absent.
            String buttnoncode = queryParams.get("templateId");
            intent = TemplateGalleryActivity.Companion.createIntent(context ,mPromo ,seriesId ,subseriesId ,buttnoncode);

        }else if(link.startsWith(WALLET_RECHARGE)){
            Map<String, String> queryParams = UrlUtils.getQueryParamsSafe(link);
            // The promo code is optional and may be passed as null; the flag argument is always
            // true on this path.
            String promosCode = queryParams.get("promoCode");
            intent = WalletRechargeActivity.createIntent(context,promosCode,true);
        }else if (link.startsWith(TRANSCRIPTIONS_PATH)){
            intent = TranscriptionsPaymentActivity.createIntent(context);
        }
        return intent;
    }

    /**
     * Maps serviceLevel plus subscriptionPeriod to an internal SKU, both compared ignoring case.
     * Example: "?serviceLevel=Premium&subscriptionPeriod=Yearly" gives "premium_1year"; missing or
     * unrecognised values give null.
     */
    @Nullable
    public static String getInternalSkuForPurchaseFromUrl(@Nullable String url) {
        String toReturn = null;
        if (TextUtils.isEmpty(url)) {
            log.warn("getInternalSkuForPurchaseFromUrl - url is empty; returning null", null);
            return toReturn;
        }

        Map<String, String> queryParams = UrlUtils.getQueryParamsSafe(url);
        // An empty map means the URL had no usable query string, so no SKU can be derived.
        if (queryParams.isEmpty()) {
            log.warn("getInternalSkuForPurchaseFromUrl - queryParams is null or empty; returning null", null);
            return toReturn;
        }

        String serviceLevel = getServiceLevelFromUrl(url);
        String period = null;

        if (queryParams.containsKey("subscriptionPeriod")) {
            period = queryParams.get("subscriptionPeriod");
            // Only monthly or yearly survive; "?subscriptionPeriod=weekly" is cleared to null and
            // the method returns null below.
            if (period != null && !(period.equalsIgnoreCase("monthly") || period.equalsIgnoreCase("yearly"))) {
                log.warn("getInternalSkuForPurchaseFromUrl - clearing bad period = " + period, null);
                period = null;
            }
        }

        // serviceLevel is already limited to plus, premium or professional by
        // getServiceLevelFromUrl, so both inputs are known-good past this point.
        if (TextUtils.isEmpty(serviceLevel) || TextUtils.isEmpty(period)) {
            log.warn("getInternalSkuForPurchaseFromUrl - serviceLevel and/or period are empty; returning null", null);
            // no need to continue; toReturn==null already.
            return toReturn;
        }

        // map service level and period to the internal sku
        if (serviceLevel.equalsIgnoreCase("plus")) {
            if (period.equalsIgnoreCase("monthly")) {
                toReturn = "plus_1mon";
            } else if (period.equalsIgnoreCase("yearly")) {
                toReturn = "plus_1year";
            }
        } else if (serviceLevel.equalsIgnoreCase("premium")) {
            if (period.equalsIgnoreCase("monthly")) {
                toReturn = "premium_1mon";
            } else if (period.equalsIgnoreCase("yearly")) {
                toReturn = "premium_1year";
            }
        } else if (serviceLevel.equalsIgnoreCase("professional")) {
            if (period.equalsIgnoreCase("monthly")) {
                toReturn = "pro_one_1mon";
            } else if (period.equalsIgnoreCase("yearly")) {
                toReturn = "pro_one_1year";
            }
        }

        if (TextUtils.isEmpty(toReturn)) {
            log.warn("getInternalSkuForPurchaseFromUrl - no match found for serviceLevel = " + serviceLevel
                    + "; period = " + period, null);
        }
        TextHelpers.logConcatError("getInternalSkuForPurchaseFromUrl - returning ", toReturn, log, null);
        return toReturn;
    }

    /**
     * Returns the raw "itemCode" query value; null for an empty URL, a URL without query
     * parameters, or a query lacking that key.
     */
    @Nullable
    public static String getItemCodeFromUrl(@Nullable String url) {
        String toReturn = null;
        if (TextUtils.isEmpty(url)) {
            log.warn("getItemCodeFromUrl - url is empty; returning null", null);
            return toReturn;
        }

        Map<String, String> queryParams = UrlUtils.getQueryParamsSafe(url);
        if (queryParams.isEmpty()) {
            log.warn("getItemCodeFromUrl - queryParams is null or empty; returning null", null);
            return toReturn;
        }

        toReturn = queryParams.get("itemCode");
        TextHelpers.logConcatError("getItemCodeFromUrl - itemCode = ", toReturn, log, null);

        return toReturn;
    }

    /**
     * Unlike the other getters, an absent offerCode gives "choice_screen" rather than null; null
     * comes back only for an empty URL, and a present key returns whatever value the map holds.
     */
    @Nullable
    public static String getOfferCodeFromUrl(@Nullable String url) {
        String toReturn = "choice_screen";
        if (TextUtils.isEmpty(url)) {
            log.warn("getServiceLevelFromUrl - url is empty; returning null", null);
            return null;
        }

        Map<String, String> queryParams = UrlUtils.getQueryParamsSafe(url);
        if (queryParams.containsKey(OFFER_CODE_QUERY_PARAM_KEY)) {
            toReturn = queryParams.get(OFFER_CODE_QUERY_PARAM_KEY);
        }

        TextHelpers.logConcatError("getOfferCodeFromUrl - returning offer code = ", toReturn, log, null);
        return toReturn;
    }

    /**
     * Returns the serviceLevel value only if it is plus, premium or professional in any case,
     * keeping the caller's casing; "?serviceLevel=Basic" gives null.
     */
    @Nullable
    private static String getServiceLevelFromUrl(@Nullable String url) {
        String toReturn = null;
        if (TextUtils.isEmpty(url)) {
            log.warn("getServiceLevelFromUrl - url is empty; returning null", null);
            return null;
        }

        Map<String, String> queryParams = UrlUtils.getQueryParamsSafe(url);
        if (queryParams.containsKey("serviceLevel")) {
            toReturn = queryParams.get("serviceLevel");
        }

        if (toReturn != null && (!(toReturn.equalsIgnoreCase("plus")
                || toReturn.equalsIgnoreCase("premium")
                || toReturn.equalsIgnoreCase("professional")))) {
            log.warn("getServiceLevelFromUrl - clearing bad service level = " + toReturn, null);
            toReturn = null;
        }
        TextHelpers.logConcatError("getOfferCodeFromUrl - returning service level = ", toReturn, log, null);
        return toReturn;
    }

    /**
     * Empty or null input returns false before startsWith is reached.
     */
    public static boolean isUpdateUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith(PREFIX_UPDATE) || url.startsWith(PREFIX_UPDATE_YX);
    }

    public static boolean canHandleLink(@Nullable String link,
                                        @Nullable BillingFragmentInterface billingFragment,
                                        @Nullable BillingProvider billingProvider,
                                        @NonNull UrlSource urlSource) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }

        return getActionForLink(link, billingFragment, billingProvider, urlSource) != DeepLinkAction.UNKNOWN_ACTION;
    }

    /**
     * Uses the COMM source, so choice-screen purchase links are rejected by this check.
     */
    public static boolean isCommUrl(@Nullable String url) {
        return isSupportedUrl(url, UrlSource.COMM);
    }

    /**
     * Checks run in order: GNOME purchase links, then web links needing a valid "url" parameter,
     * then register links allowed only while logged out, then a plain prefix list. The close
     * prefix is not listed, so close links return false here.
     */
    public static boolean isSupportedUrl(@Nullable String link, @NonNull UrlSource urlSource) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }

        //purchase links are only supported from GNOME
        if (UrlSource.GNOME.equals(urlSource)
                && (link.startsWith("evernote://choice/purchase")
                || link.startsWith("obnevio://choice/purchase"))) {
            return true;
        }

        if (link.startsWith(OPEN_WEB_ACTIVITY_PREFIX) || link.startsWith(OPEN_WEB_ACTIVITY_PREFIX_YX)) {
            // The answer depends only on the url parameter, so a web link without one is
            // unsupported even though its prefix matches.
            return UrlUtils.hasValidUrlParam(UrlUtils.getQueryParamsSafe(link), "url");
        }

        if (link.startsWith(REGISTER_PREFIX) || link.startsWith(REGISTER_PREFIX_YX)) {
            // Register links are supported only while no account is logged in, which is decided at
            // call time.
            return (!AppLocator.accountManager().hasLoggedInAccount());
        }

        return (link.startsWith(OPEN_APP_PREFIX)
                || link.startsWith(UPGRADE_TO_PROFESSIONAL_PREFIX) || link.startsWith(UPGRADE_TO_PROFESSIONAL_PREFIX_YX)
                || link.startsWith(UPGRADE_TO_PREMIUM_PREFIX) || link.startsWith(UPGRADE_TO_PREMIUM_PREFIX_YX)
                || link.startsWith(UPGRADE_TO_PLUS_PREFIX) || link.startsWith(UPGRADE_TO_PLUS_PREFIX_YX)
                || link.startsWith(UPGRADE_VIA_WEB_ACTIVITY_PREFIX) || link.startsWith(UPGRADE_VIA_WEB_ACTIVITY_PREFIX_YX)
                || link.startsWith(NEW_NOTE_PREFIX)
                || link.startsWith(CAMERA_PREFIX) || link.startsWith(CAMERA_PREFIX_YX)
                || link.startsWith(CLIPPER_EDUCATION_PREFIX) || link.startsWith(CLIPPER_EDUCATION_PREFIX_YX)
                || link.startsWith(ALL_NOTES_PREFIX) || link.startsWith(NOTEBOOKS_PREFIX)
                || link.startsWith(ALL_NOTES_PREFIX_YX) || link.startsWith(NOTEBOOKS_PREFIX_YX)
                || link.startsWith(DISCOVER_PUBLIC_NOTEBOOK_PREFIX) || link.startsWith(DISCOVER_PUBLIC_NOTEBOOK_PREFIX_YX)
                || link.startsWith(TODO_LISTS_PREFIX)
                || link.startsWith(EXPLORE_EVERNOTE_PREFIX) || link.startsWith(EXPLORE_EVERNOTE_PREFIX_YX)
                || link.startsWith(MINDMAP_PREFIX)
                || link.startsWith(CREATE_SUPER_PREFIX) || link.startsWith(CREATE_SUPER_PREFIX_YX)
                || link.startsWith(INVITE_PREFIX)
                || link.startsWith(CE_CHECKOUT_PREFIX) || link.startsWith(CE_CHECKOUT_PREFIX_YX)
                || link.startsWith(MOBILE_BINDING_PREFIX) || link.startsWith(MOBILE_BINDING_PREFIX_YX)
                || link.startsWith(PREFIX_UPDATE) || link.startsWith(PREFIX_UPDATE_YX)
                || link.startsWith(OPEN_DISCOVERY_NOTE_DETAIL)
                || link.startsWith(OPEN_DISCOVERY_LIST)
                || link.startsWith(OPEN_DISCOVERY_HOME_PAGE)
                || link.startsWith(TOPIC_LIST_PREFIX)
                || link.startsWith(ADD_CALENDAR_EVENT)
                || link.startsWith(SUPER_TEMPLATE_PATH)
                || link.startsWith(WALLET_RECHARGE)
                || link.startsWith(TRANSCRIPTIONS_PATH)
        );
    }

    /**
     * Preprocesses the URL and offers it to OemUrlHandler as a COMM link. If the activity is null
     * or the handler declines, the message at commPlacement is dismissed and an exception is
     * reported. Every path returns true, so callers always treat the URL as consumed.
     */
    public static boolean overrideUrlLoading(String caller,
                                             @Nullable AbstractAccount account,
                                             @Nullable Activity activity,
                                             @NonNull Placement commPlacement,
                                             String url){
        log.debug("overrideUrlLoading - caller = " + caller + "placement = " + commPlacement + "; url = " + url, null);

        // The engine may rewrite the URL for this placement, so the handler and logs use the
        // processed value, not the raw one.
        String urlToHandle = CommEngine.getInstance().preprocessUrl(commPlacement, url);
        TextHelpers.logConcatError("overrideUrlLoading - url after processing = ", urlToHandle, log, null);

        if (activity != null) {
            if (OemUrlHandler.handleUrl(activity, urlToHandle, account, UrlSource.COMM, log)) {
                return true;
            }
        } else {
            log.warn("overrideUrlLoadingForCommEngine - activity param is null so unable to call handleUrl", null);
        }

        //the URL was not handled, so dismiss the message and report it
        CommEngine.getInstance().dismissMessage(commPlacement);
        // The exception is created only to be passed to the engine's cleanup and is never thrown.
        CommEngine.getInstance().cleanUpFollowingException(new Exception(TextHelpers.concatTwo(caller, " - unhandled URL")), commPlacement);
        return true;
    }

    /**
     * Unwraps the weak reference and delegates; a cleared reference gives a null activity, which
     * sends overrideUrlLoading down the dismissal path.
     */
    public static boolean overrideUrlLoadingForCommEngine(String caller,
                                                          @Nullable AbstractAccount account,
                                                          @Nullable WeakReference<? extends Activity> activityWeakReference,
                                                          @NonNull Placement commPlacement,
                                                          String url) {
        final Activity myActivity = activityWeakReference != null
                ? activityWeakReference.get()
                : null;
        // Only a null reference is logged here; a cleared one passes through silently and is
        // logged by overrideUrlLoading.
        if (activityWeakReference == null) {
            log.warn("overrideUrlLoadingForCommEngine - activityWeakReference param is null", null);
        }
        return overrideUrlLoading(caller,
                account,
                myActivity,
                commPlacement,
                url);
    }

    /**
     * Looks for a query parameter named "close" anywhere in the URL, unlike the close prefix test
     * in getActionForLink.
     */
    public static boolean isCloseUrl(@Nullable String url) {
        return UrlUtils.urlContainsQueryParam(url, CLOSE_URL_PARAM);
    }

    /**
     * Same parameter-presence test as isCloseUrl, using the "sync" parameter name.
     */
    public static boolean isSyncUrl(@Nullable String url) {
        return UrlUtils.urlContainsQueryParam(url, SYNC_URL_PARAM);
    }

}
