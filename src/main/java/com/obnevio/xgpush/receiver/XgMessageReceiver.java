/*
 * Receives callbacks from the Tencent XG push SDK and keeps the launcher badge equal to the number
 * of notifications shown but not yet clicked. A show event adds the message to the static pending
 * map and records a tracking event, and a click removes it; both then pass the map's size to
 * updateBadgeCount. The other callbacks only log their results. Because the map is static, the
 * count is shared by every receiver instance in the process.
 */
package com.obnevio.xgpush.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import app.market.MarketLauncher;
import app.text.TextHelpers;

import java.util.concurrent.ConcurrentHashMap;

public class XgMessageReceiver extends XGPushBaseReceiver {

        protected static final TaggedLogger logger = TaggedLogger.forClass(XgMessageReceiver.class);

        // Notifications shown but not yet clicked, keyed by message id; drives the launcher badge count
        private static ConcurrentHashMap<Long, XGPushShowedResult> pendingNotifications = new ConcurrentHashMap<>();

        /**
         * This and the other set and delete callbacks for account, attribute and tag pass only the
         * prefix and str to the error logger; errorCode is never included.
         */
        @Override
        public void onDeleteAccountResult(Context context, int errorCode, String str) {
                TextHelpers.logConcatError("onDeleteAccountResult ", str, logger, null);
        }

        @Override
        public void onDeleteAttributeResult(Context context, int errorCode, String str) {
                TextHelpers.logConcatError("onDeleteAttributeResult ", str, logger, null);
        }

        @Override
        public void onDeleteTagResult(Context context, int errorCode, String str) {
                TextHelpers.logConcatError("onDeleteTagResult ", str, logger, null);
        }

        @Override
        public void onNotificationClickedResult(Context context, XGPushClickedResult result) {
                logger.ifDebug("onNotifactionClickedResult " + result, null);

                // With no context the click is ignored: the message stays pending and the badge
                // keeps its old count.
                if (context == null) {
                        return;
                }

                // A click on an id that was never shown, or was already removed, leaves the map
                // and so the count unchanged.
                Long key = result.getMsgId();
                if (pendingNotifications.containsKey(key)) {
                        pendingNotifications.remove(key);
                }

                // Example: three messages shown and one clicked leaves size 2, so the badge is set
                // to 2.
                int badgeCount = pendingNotifications.size();
                updateBadgeCount(badgeCount);
        }

        @Override
        public void onNotificationShowedResult(Context context, XGPushShowedResult result) {
                if (context == null) {
                        return;
                }

                logger.ifDebug("onNotifactionShowedResult " + result, null);

                // put replaces any entry with the same id, so a message shown twice still counts
                // once.
                pendingNotifications.put(result.getMsgId(), result);

                // Records a push_notification "get" event labelled with the message id as text.
                EventTracker2.trackEvent("push_notification", "get", String.valueOf(result.getMsgId()), null);

                int badgeCount = pendingNotifications.size();
                updateBadgeCount(badgeCount);
        }

        @Override
        public void onQueryTagsResult(Context context, int errorCode, String data, String message) {
                logger.ifDebug(TextHelpers.concatFour("onQueryTagsResult ", data, ",", message), null);
        }

        @Override
        public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result) {
                // Logs at debug level only; no registration state is kept.
                logger.ifDebug("onRegisterResult," + result + "i=" + errorCode, null);
        }

        @Override
        public void onSetAccountResult(Context context, int errorCode, String str) {
                TextHelpers.logConcatError("onSetAccountResult ", str, logger, null);
        }

        @Override
        public void onSetAttributeResult(Context context, int errorCode, String str) {
                TextHelpers.logConcatError("onSetAttributeResult ", str, logger, null);
        }

        @Override
        public void onSetTagResult(Context context, int errorCode, String str) {
                TextHelpers.logConcatError("onSetTagResult ", str, logger, null);
        }

        @Override
        public void onTextMessage(final Context context, final XGPushTextMessage message) {
                logger.ifDebug("onTextMessage " + message, null);
        }

        @Override
        public void onUnregisterResult(Context context, int errorCode) {
                // Unlike the string callbacks, this one logs errorCode, the only detail it
                // receives.
                TextHelpers.logConcatErrorInt("onUnregisterResult ", errorCode, logger, null);
        }

        /**
         * Chooses the badge route by phone brand: a Huawei launcher content-provider call, or a
         * broadcast for other launchers. It uses the application context, so it works from either
         * callback without passing theirs along.
         */
        private void updateBadgeCount(int badgeCount) {
                // The brand check ignores case, so "huawei" also takes this route.
                if ("HUAWEI".equalsIgnoreCase(MarketLauncher.getPhoneBrand())) {
                        Context context = Evernote.getAppContext();

                        try {
                                String launcherClassName = MarketLauncher.getLaunchActivityName(context);
                                // With no launch activity name the provider call is skipped and
                                // the badge keeps its previous count.
                                if (TextUtils.isEmpty(launcherClassName)) {
                                        return;
                                }

                                Bundle extras = new Bundle();
                                extras.putString("package", context.getPackageName());
                                extras.putString("class", launcherClassName);
                                extras.putInt("badgenumber", badgeCount);
                                // ContentResolver.call throws when no provider answers this
                                // authority; the catch only prints the stack trace, so such a
                                // failure leaves the badge as it was.
                                context.getContentResolver().call(
                                                Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                                                "change_badge", null, extras);
                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                } else {
                        Context context = Evernote.getAppContext();
                        // The broadcast needs no listener, so on launchers that ignore this action
                        // it has no effect and raises no error.
                        Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
                        intent.putExtra("packageName", context.getPackageName());
                        intent.putExtra("className", MarketLauncher.getLaunchActivityName(context));
                        intent.putExtra("notificationNum", badgeCount);
                        context.sendBroadcast(intent);
                }
        }

}
