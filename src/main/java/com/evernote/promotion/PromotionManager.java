/*
 * Calls the promotion and marketing endpoints for an account and turns the replies into app state.
 * Status lookups and shown-marks run synchronously off the main thread. promotionsShownAsync runs
 * the shown-mark on a worker thread and, on failure, queues a PromotionsShownSyncTask with
 * SyncTaskManager for a later retry. refreshMarketingInfo copies a JSON reply into the
 * SessionState singleton. refreshMarketingCard stores the first unclicked card in the
 * AuthInfoHolder singleton, then either opens a dialog or forces the promotion message card.
 * refreshMarketingPromotionList holds back update-link entries until a dialog is answered.
 */
package com.evernote.promotion;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AuthInfoHolder;
import com.evernote.client.ClientVersionGate;
import com.evernote.client.EvernoteService;
import com.evernote.client.SessionState;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.render.EvernoteStoreUtils;
import com.evernote.deeplink.DeepLinkHandler;
import com.evernote.auth.MarketingPromotionCardRequest;
import com.evernote.service.auth.MarketingPromotionListRequest;
import com.evernote.auth.PromotionCardOrListReturn;
import com.evernote.auth.UserStoreClient;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.messages2.PromotionStatusEntry;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.thrift.TException;
import com.evernote.net.http.HttpRequestException;
import com.evernote.sync.PromotionsShownSyncTask;
import com.evernote.sync.SyncTaskManager;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.AppLocator;
import com.evernote.util.AppNavigation;
import com.evernote.util.ClipboardUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.RequestUtil;
import com.evernote.util.condition.UserAgentInterceptor;

import app.text.TextHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionManager {
    protected static final TaggedLogger LOG;

    static {
        String simpleName = PromotionManager.class.getSimpleName();
        LOG = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
    }

    /**
     * Sets the promotion card to BLOCKED and asks for a card refresh. Both steps are skipped when
     * the card is already BLOCKED, so repeated negative answers or dismissals from the listeners
     * cause no extra refresh.
     */
    static void resetPromotionCard() {
        MessageCard.CardState state = MessageManager.getInstance2().getState(MessageCard.CardId.PROMOTION_CARD);
        if (state != MessageCard.CardState.BLOCKED) {
            MessageManager.getInstance2().setState(MessageCard.CardId.PROMOTION_CARD, MessageCard.CardState.BLOCKED, false);
            MessageManager.getInstance2().refreshCards();
        }
    }

    /**
     * Blocking call that asks the account's session for the status of the given promotion ids. It
     * returns null, not an empty list, when ClipboardUtils.isEmpty reports the ids empty, when the
     * account is null or closed, or on any exception. A ContentDecodeException also has its error
     * code name logged. The id list is checked before the account, so an empty list logs that
     * warning even for a closed account.
     */
    @Nullable
    public static List<PromotionStatusEntry> fetchPromotionStatus(AbstractAccount accountInfo, List<String> promotionsIds) {
        DeviceHelper.assertNotMainThread();
        if (ClipboardUtils.isEmpty(promotionsIds)) {
            LOG.w("getPromotionStatusSynchronous - promotionsIds list is empty; returning null", null);
            return null;
        }

        if (accountInfo != null && accountInfo.isOpen()) {
            try {
                return EvernoteService.getSession2(Evernote.getAppContext(), accountInfo.getSessionInfo()).getPromotionStatus(promotionsIds);
            } catch (ContentDecodeException e) {
                LOG.e("getPromotionStatusSynchronous - EDAMSystemException thrown: ", e);
                LOG.e("getPromotionStatusSynchronous - EDAMSystemException.errorCode =  " + e.getErrorCode().name(), null);
            } catch (Exception e) {
                LOG.e("getPromotionStatusSynchronous - exception thrown: ", e);
            }
        } else {
            LOG.w("getPromotionStatusSynchronous - accountInfo is null; returning null", null);
        }
        return null;
    }

    /**
     * Each of these three getters builds a new mutable list on every call, so a caller may change
     * the returned list without affecting later calls.
     */
    public static List<String> getPlanSelectedIds() {
        return new ArrayList<>(Arrays.asList("selected_plus", "selected_premium", "selected_plus_mo", "selected_plus_yr", "selected_premium_mo", "selected_premium_yr"));
    }

    public static List<String> getTargetUpsellIds() {
        return new ArrayList<>(Arrays.asList("targetupsell_android", "targetupsell_shared"));
    }

    public static List<String> getTierDisplayIds() {
        return new ArrayList<>(Arrays.asList("tierdisplay_android", "tierdisplay_shared"));
    }

    /**
     * Exact, case-sensitive match against a list rebuilt on each call. A null selectionType yields
     * false, since the list holds no null.
     */
    public static boolean isPlusSelection(String selectionType) {
        List<String> plusSelectIds = new ArrayList<>(Arrays.asList("selected_plus", "selected_plus_mo", "selected_plus_yr"));
        return plusSelectIds.contains(selectionType);
    }

    /**
     * Same membership test as isPlusSelection, using its own fixed list.
     */
    public static boolean isPremiumSelection(String selectionType) {
        List<String> premiumSelectIds = new ArrayList<>(Arrays.asList("selected_premium", "selected_plus_mo", "selected_plus_yr", "selected_premium_mo", "selected_premium_yr"));
        return premiumSelectIds.contains(selectionType);
    }

    /**
     * Single-id form with no callback. The outcome shows only in logs, or as the retry task
     * scheduled on failure.
     */
    public static void promotionShown(final AbstractAccount accountInfo, final String promotionId) {
        promotionsShownAsync(accountInfo, Collections.singletonList(promotionId), null);
    }

    /**
     * Runs markPromotionsShown on a new thread, so it may be called from the main thread. The
     * callback is held only through a WeakReference. If nothing else references the callback
     * object, it can be collected and then gets no result.
     */
    public static void promotionsShownAsync(final AbstractAccount accountInfo,
                                             final List<String> promotionIds,
                                             PromotionListCallback promotionListCallback) {
        final WeakReference<PromotionListCallback> callbackRef = new WeakReference<>(promotionListCallback);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PromotionStatusEntry> promotionStatusList = markPromotionsShown(accountInfo, promotionIds);
                // A null result covers every failure path of markPromotionsShown, including an
                // empty id list or a closed account. Each of these queues a retry task built from
                // the ids and the account.
                boolean failMarkingShown = (promotionStatusList == null);
                if (failMarkingShown) {
                    LOG.e("promotionsShown() - promotionsShown API call failed, creating SyncTask", null);
                    JSONObject json2build = new JSONObject();
                    PromotionsShownSyncTask promotionsShownSyncTask = new PromotionsShownSyncTask(PromotionsShownSyncTask.constructJSON(json2build, promotionIds, accountInfo));
                    SyncTaskManager.schedule(promotionsShownSyncTask);
                }
                // The callback is looked up only after any retry task is scheduled, so scheduling
                // happens whether or not a callback remains. Callbacks run on this worker thread.
                PromotionListCallback promotionListCallback = callbackRef.get();
                if (promotionListCallback != null) {
                    if (promotionStatusList != null) {
                        promotionListCallback.onSuccess(promotionStatusList);
                    } else {
                        promotionListCallback.onFailure();
                    }
                }
            }
        }).start();
    }

    /**
     * Blocking call that reports the given promotions as shown through the account's session and
     * returns the server's status entries, or null on any failure. Unlike fetchPromotionStatus, it
     * checks the account before the id list. It also sends every caught failure to ErrorReporter.
     */
    public static List<PromotionStatusEntry> markPromotionsShown(final AbstractAccount accountInfo, List<String> promotionsIds) {
        DeviceHelper.assertNotMainThread();
        if (accountInfo != null && accountInfo.isOpen()) {
            if (ClipboardUtils.isEmpty(promotionsIds)) {
                LOG.w("promotionsShownSynchronous - promotionsIds list is empty; returning null", null);
                return null;
            }
            try {
                // When the test preference alwaysFailPromotionsShown is on, the method throws
                // before the server call. The catch below turns that into a null return, so
                // callers take their failure path.
                if (AppPrefs.TestPrefs.alwaysFailPromotionsShown.value()) {
                    throw new Exception("Deliberately failing promotions shown.");
                }
                return EvernoteService.getSession2(Evernote.getAppContext(), accountInfo.getSessionInfo()).promotionsShown(promotionsIds);
            } catch (ContentDecodeException e) {
                LOG.e("promotionsShownSynchronous - EDAMSystemException thrown: ", e);
                LOG.e("promotionsShownSynchronous - EDAMSystemException.errorCode =  " + e.getErrorCode().name(), null);
                ErrorReporter.reportException(e);
            } catch (Throwable e) {
                LOG.e("promotionsShownSynchronous - exception thrown: ", e);
                ErrorReporter.reportException(e);
            }
        } else {
            LOG.w("promotionsShownSynchronous - accountInfo is null; returning null", null);
        }
        return null;
    }

    /**
     * Posts the device identifier and the account's auth token as a form to the service URL's
     * marketing endpoint, then stores fields of the JSON reply in SessionState. Returns false when
     * marketing is off for the session, the service URL is empty, or no JSON comes back. Returns
     * true once the fields are stored.
     */
    public static boolean refreshMarketingInfo(final AbstractAccount acct) {
        if (!acct.getSessionInfo().isMarketingEnabled()) {
            return false;
        }
        PromotionManager.LOG.d("refreshAndSaveMarketingInfo", null);
        if (TextUtils.isEmpty(acct.getSessionInfo().getServiceUrl())) {
            return false;
        }
        JSONObject jSONObject = null;
        okhttp3.Request.Builder request = RequestUtil.createLocalizedRequest(acct.getSessionInfo().getServiceUrl() + "/" + "GoldFishInterface.action?getMarketingPromotionActivityEntry=true");
        FormBody.Builder add = new FormBody.Builder();
        add.add("deviceIdentifier", DeviceHelper.getDeviceIdentifier());
        // If getting the token fails, the error is only printed and the request is still sent
        // without the auth field.
        try {
            add.add("auth", EvernoteService.getSessionForAccount(acct).getAuthenticationToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.method("POST", add.build());
        // Any request or parse failure leaves jSONObject null, is tracked as a list_miss event,
        // and makes the method return false below.
        try {
            jSONObject = RequestUtil.requestJson(request.build());
        } catch (Exception e2) {
            e2.printStackTrace();
            EventTracker2.trackEvent("list_miss", "list_miss_request", "goldfish_miss_event", null);
            PromotionManager.LOG.e("get marketing Info data error", null);
        }
        if (jSONObject == null) {
            return false;
        }
        SessionState sessionState = SessionState.getInstance();
        // optBoolean and optString do not throw on missing keys. An absent key stores false or an
        // empty string into SessionState.
        sessionState.setDebugEnabled(jSONObject.optBoolean("IsShow"));
        jSONObject.optBoolean("IsShowNew");
        sessionState.setNoteStoreUrl(jSONObject.optString("Text"));
        sessionState.setUserStoreUrl(jSONObject.optString("PicUrl"));
        sessionState.setAuthToken(jSONObject.optString("PicX2Url"));
        sessionState.setWebApiUrl(jSONObject.optString("EntryEvent"));
        return true;
    }

    /**
     * Fetches marketing cards through a user-store client built for the service URL, stores the
     * first card not yet clicked into AuthInfoHolder, then acts on whatever AuthInfoHolder holds.
     * Returns false early when marketing is off or the URL is empty. Otherwise the result depends
     * only on whether the stored expiration flag is nonzero. A failed fetch therefore still acts
     * on, and returns true for, a card stored earlier.
     */
    public static boolean refreshMarketingCard(AbstractAccount acct) {
        if (!acct.getSessionInfo().isMarketingEnabled()) {
            return false;
        }
        PromotionManager.LOG.d("refreshAndSaveMarketingCard", null);
        String cardString = acct.getSessionInfo().getServiceUrl();
        if (TextUtils.isEmpty(cardString)) {
            return false;
        }
        List<PromotionCardOrListReturn> promotionCardOrListReturns = null;
        try {
            UserStoreClient createDefaultUserStoreClient = EvernoteStoreUtils.createDefaultUserStoreClient(cardString, new File(AppLocator.file().getPath()));
            MarketingPromotionCardRequest marketingPromotionCardRequest = new MarketingPromotionCardRequest();
            marketingPromotionCardRequest.setDeviceIdentifier(DeviceHelper.getDeviceIdentifier());
            marketingPromotionCardRequest.setUserAgent(UserAgentInterceptor.createDefaultUserAgent());
            marketingPromotionCardRequest.setAuthToken(EvernoteService.getSessionForAccount(acct).getAuthenticationToken());
            marketingPromotionCardRequest.setVersion("1.0.17");
            promotionCardOrListReturns = createDefaultUserStoreClient.getMarketingPromotionCardV4(marketingPromotionCardRequest);
        } catch (Exception e2) {
            e2.printStackTrace();
            if (e2 instanceof PackageManager.NameNotFoundException) {
                EventTracker2.trackEvent("card_miss", "card_miss_version", "goldfish_miss_event", null);
                e2.printStackTrace();
                PromotionManager.LOG.e("refreshAndSaveMarketingCard PackageManager NameNotFoundException" + e2, null);
            } else if (!(e2 instanceof HttpRequestException) && !(e2 instanceof IOException) && !(e2 instanceof JSONException)) {
                e2.printStackTrace();
                EventTracker2.trackEvent("card_miss", "card_miss_token", "goldfish_miss_event", null);
                PromotionManager.LOG.e("refreshAndSaveMarketingCard authenticationToken error " + e2, null);
            } else {
                EventTracker2.trackEvent("card_miss", "card_miss_request", "goldfish_miss_event", null);
                PromotionManager.LOG.e("get marketingCard data error", null);
            }
        }
        PromotionManager.LOG.d("promo_clicked_ids: " + AppPrefs.promoClickedIdsTable.value(), null);
        // Skipped when the fetch failed or returned an empty list.
        if (!(promotionCardOrListReturns == null || promotionCardOrListReturns.size() <= 0)) {
            Iterator<PromotionCardOrListReturn> it = promotionCardOrListReturns.iterator();
            // Store the first card that has not been clicked yet
            while (it.hasNext()) {
                PromotionCardOrListReturn next = it.next();
                PromotionManager.LOG.d("return_result_pid: " + next.getPid(), null);
                // The pid is checked against the clicked-ids table as a string, then parsed with
                // Integer.parseInt to become the expiration flag. A pid that is not a decimal int
                // throws NumberFormatException, which this method does not catch.
                if (!AppPrefs.promoClickedIdsTable.value().contains(next.getPid())) {
                    // The card's fields go into AuthInfoHolder through setters with other names.
                    // Later readers use the same mapping: the card id is read from the expiration
                    // flag and the card link is checked via getAuthToken.
                    AuthInfoHolder instance = AuthInfoHolder.getInstance();
                    instance.setExpirationFlag(Integer.parseInt(next.getPid()));
                    instance.setAuthToken(next.getBackGroundColor());
                    instance.setUserName(next.getDueDate());
                    instance.setShardId(next.getPageBannerUrl());
                    instance.setSessionKey(next.getPageBannerX2Url());
                    instance.setUserEmail(next.getUrl());
                    instance.setUserId(next.getEventLabel());
                    instance.setWebPrefixUrl(next.getDarkModePageBannerUrl());
                    instance.setNoteStoreUrl(next.getDarkModePageBannerX2Url());
                    instance.setUserStoreUrl(next.getDarkModebackGroundColor());
                    // Only the first unclicked card is stored; later cards in the reply are
                    // ignored.
                    break;
                }
            }
        }
        // These two branches exclude each other. If the stored value passes isUpdateUrl, a dialog
        // asks the user and PromotionCardListener decides the card state. Otherwise the card is
        // forced shown directly, unless its id is already in the clicked-ids table.
        if (AuthInfoHolder.getInstance() != null && DeepLinkHandler.isUpdateUrl(AuthInfoHolder.getInstance().getAuthToken())) {
            AppNavigation.showDialog(Evernote.getAppContext(), new PromotionCardListener(acct));
        }
        if (!(AuthInfoHolder.getInstance() == null || DeepLinkHandler.isUpdateUrl(AuthInfoHolder.getInstance().getAuthToken()) || AppPrefs.promoClickedIdsTable.value().contains(String.valueOf(AuthInfoHolder.getInstance().getExpirationFlag())))) {
            MessageManager.getInstance2().setState(MessageCard.CardId.PROMOTION_CARD, MessageCard.CardState.FORCE_SHOWN, false);
            MessageManager.getInstance2().refreshCards();
        }
        // A stored pid of "12" leaves the flag at 12, so this returns true. A flag of 0 returns
        // false.
        if (AuthInfoHolder.getInstance().getExpirationFlag() != 0) {
            return true;
        }
        return false;
    }

    /**
     * Fetches the promotion list through the account session's user-store client and returns it
     * with update-link entries removed. Exceptions from the session or the call propagate to the
     * caller. A null or empty reply returns null. When entries were removed, the dialog's listener
     * may later reinsert them into this same returned list, so the caller's list can change after
     * this method returns.
     */
    public static List<PromotionCardOrListReturn> refreshMarketingPromotionList(final AbstractAccount acct, final PromotionCallback callback) throws Exception {
        PromotionManager.LOG.d("refreshAndSaveMarketingPromotionList", null);
        MarketingPromotionListRequest marketingPromotionListRequest = new MarketingPromotionListRequest();
        marketingPromotionListRequest.setAuthToken(EvernoteService.getSessionForAccount(acct).getAuthenticationToken());
        marketingPromotionListRequest.setDeviceIdentifier(DeviceHelper.getDeviceIdentifier());
        marketingPromotionListRequest.setUserAgent(UserAgentInterceptor.createDefaultUserAgent());
        marketingPromotionListRequest.setVersion("1.0.17");
        List<PromotionCardOrListReturn> marketingPromotionActivityListV3 = EvernoteService.getSessionForAccount(acct).getUserStoreClient().getMarketingPromotionActivityListV3(marketingPromotionListRequest);
        if (marketingPromotionActivityListV3 == null || marketingPromotionActivityListV3.size() == 0) {
            return null;
        }
        if (marketingPromotionActivityListV3 == null || marketingPromotionActivityListV3.size() == 0) {
            return marketingPromotionActivityListV3;
        }
        // Entries pointing to an update URL are taken out and kept by position until the user answers
        SparseArray sparseArray = new SparseArray();
        // Walks from the end so that remove(i) does not shift indices still to be visited. Each
        // key therefore records the entry's index in the original list. For example, with update
        // entries at 1 and 3, index 3 is removed first, then index 1.
        for (int i = marketingPromotionActivityListV3.size() - 1; i >= 0; i--) {
            PromotionCardOrListReturn promotionCardOrListReturn = marketingPromotionActivityListV3.get(i);
            if (promotionCardOrListReturn != null && DeepLinkHandler.isUpdateUrl(promotionCardOrListReturn.getUrl())) {
                sparseArray.put(i, promotionCardOrListReturn);
                marketingPromotionActivityListV3.remove(i);
            }
        }
        // No dialog opens when nothing was removed, and then the callback is never invoked.
        if (sparseArray.size() <= 0) {
            return marketingPromotionActivityListV3;
        }
        AppNavigation.showDialog(Evernote.getAppContext(), new PromotionListListener(sparseArray, marketingPromotionActivityListV3, callback));
        return marketingPromotionActivityListV3;
    }

    /**
     * Failure hook only. PromotionListListener calls it after either dialog answer and after a
     * dismissal.
     */
    public interface PromotionCallback {
        void onFailure();
    }

    /**
     * Receives the outcome of promotionsShownAsync on that method's worker thread, not on the
     * caller's thread.
     */
    public interface PromotionListCallback {
        void onFailure();

        void onSuccess(List<PromotionStatusEntry> promotionStatusList);
    }
}
