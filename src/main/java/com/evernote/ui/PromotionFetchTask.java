/*
 * Refreshes the static PromotionListActivity.promotionList and reports the outcome to the
 * activity's handler by message code. Code 1 is sent when the list is non-null afterwards. Code 2
 * is sent on failure, on a missing account, on a null list or on any exception. The failure
 * callback sends code 3 when the list is non-empty at that moment. With an account and all
 * promotion conditions met, a top promotion built from config may be inserted first.
 */
package com.evernote.ui;

import android.os.Message;

import com.evernote.auth.PromotionCardOrListReturn;
import com.evernote.client.AbstractAccount;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.render.DbSchedulers;
import com.evernote.config.ConfigManager;
import com.evernote.promotion.PromotionManager;

import org.json.JSONObject;

class PromotionFetchTask implements Runnable {
    final PromotionListActivity activity;

    PromotionFetchTask(PromotionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            AbstractAccount account = this.activity.getAccount();
            // Code 2 message obtained once and shared by the no-account branch, the null-list
            // check and the failure callback.
            final Message errorMessage = Message.obtain(this.activity.messageHandler, 2);
            if (account != null) {
                PromotionListActivity.promotionList = PromotionManager.refreshMarketingPromotionList(account, new PromotionManager.PromotionCallback() {
                    @Override
                    public void onFailure() {
                        // A failure with a null or empty list is reported as code 2. A failure
                        // while entries exist is reported as code 3 instead.
                        if (PromotionListActivity.promotionList == null) {
                            BetterFragmentActivity.LOGGER.error("Promotions is empty or fetching error", null);
                            PromotionFetchTask.this.activity.messageHandler.sendMessage(errorMessage);
                        } else if (PromotionListActivity.promotionList.size() == 0) {
                            PromotionFetchTask.this.activity.messageHandler.sendMessage(errorMessage);
                        } else {
                            Message message = Message.obtain(PromotionFetchTask.this.activity.messageHandler, 3);
                            PromotionFetchTask.this.activity.messageHandler.sendMessage(message);
                        }
                    }
                });
                // The top promotion is considered only when all four promotion checks pass.
                if (DbSchedulers.isPromotionActive() && !activity.getAccount().getSessionInfo().isPromotionExcluded() && activity.getAccount().getSessionInfo().isPromotionEligible() && PromotionPreferenceFragment.isTopPromotionEnabled()) {
                    PromotionCardOrListReturn promotionCardOrListReturn = new PromotionCardOrListReturn();
                    // The config value defaults to an empty string, which JSONObject cannot parse.
                    // The resulting JSONException reaches the catch below and sends code 2.
                    JSONObject obj = new JSONObject(ConfigManager.getInstance().getValue("promotion_top_activity", ""));
                    // optBoolean yields false when "enable" is absent, so the card is added only
                    // when enabled explicitly. Missing string fields become empty strings through
                    // optString.
                    if (obj.optBoolean("enable")) {
                        promotionCardOrListReturn.setBackGroundColor(obj.optString("backGroundColor"));
                        promotionCardOrListReturn.setDueDate(obj.optString("dueDate"));
                        promotionCardOrListReturn.setPageBannerUrl(obj.optString("pageBannerUrl"));
                        promotionCardOrListReturn.setPageBannerX2Url(obj.optString("pageBannerX2Url"));
                        promotionCardOrListReturn.setUrl(obj.optString("url"));
                        promotionCardOrListReturn.setEventLabel(obj.optString("event_label"));
                        // Inserted at index 0, so it comes before all fetched promotions.
                        PromotionListActivity.promotionList.add(0, promotionCardOrListReturn);
                    }
                    // Both events are tracked whenever the four checks pass, even when "enable" is
                    // false and no card was added.
                    EventTracker2.trackEventWithExtras("2020_double_11_promotion", "click_home_lottery_4", "", null);
                    EventTracker2.trackEventWithExtras("2020_double_11_promotion", "show_home_lottery_6", "", null);
                }
            } else {
                this.activity.messageHandler.sendMessage(errorMessage);
            }
            // Checked after both branches. With no account, the list keeps whatever value it
            // already held.
            if (PromotionListActivity.promotionList == null) {
                BetterFragmentActivity.LOGGER.error("Promotions is empty or fetching error", null);
                this.activity.messageHandler.sendMessage(errorMessage);
                return;
            }
            Message message = Message.obtain(this.activity.messageHandler, 1);
            BetterFragmentActivity.LOGGER.error("PROMOTION Message send", null);
            this.activity.messageHandler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            BetterFragmentActivity.LOGGER.error("Promotions fetch error", null);
            Message message2 = Message.obtain(this.activity.messageHandler, 2);
            this.activity.messageHandler.sendMessage(message2);
        }
    }

}
