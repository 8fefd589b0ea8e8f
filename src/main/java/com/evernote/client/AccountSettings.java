/*
 * Per-account settings, each field a typed preference object built from a key, a default and this
 * object, which exposes the account's SharedPreferences through getPreferences. One setting,
 * canAccessWorkspace, is a periodic task whose value comes from the account's session feature
 * flags rather than from user input. clear wipes the whole preference file at once, and loadAll
 * bulk-writes a map of values into it.
 */
package com.evernote.client;

import android.content.SharedPreferences;

import com.evernote.messages2.FeatureKey;
import com.evernote.BooleanPref;
import com.evernote.IntPref;
import com.evernote.LongPref;
import com.evernote.PeriodicTask;
import com.evernote.StringPref;
import com.evernote.TimestampPref;

import java.util.concurrent.TimeUnit;

public class AccountSettings {
    /**
     * Field initializers run before the constructor body, so this task is built while account is
     * still null. compute reads account only when it is called, so it must not run before
     * construction finishes. The period handed to PeriodicTask is TimeUnit.DAYS.toMillis(1) =
     * 86,400,000 ms, and the stored value defaults to false.
     */
    public final PeriodicTask<Boolean> canAccessWorkspace = new PeriodicTask<Boolean>(new BooleanPref("CAN_ACCESS_WORKSPACE", false, this), TimeUnit.DAYS.toMillis(1)) {
        @Override
        public Boolean compute() throws Exception {
            // Asks the account's current session whether the workspaces feature is on; any
            // exception from the session lookup or the call propagates out of compute.
            return EvernoteService.getSessionForAccount(account).isFeatureEnabled(FeatureKey.WORKSPACES);
        }
    };
    public final StringPref pendingBlockedUsers;
    public final BooleanPref aggressiveMessagePolling;
    public final BooleanPref aggressiveMessagePollingLong;
    public final IntPref messagePollSyncIteration;
    public final LongPref firstNotifiedMsgId;
    public final LongPref lastNotifiedMsgId;
    public final BooleanPref userRegisteredThroughMessaging;
    public final BooleanPref inMessageThread;
    public final TimestampPref firstMsgSentTimestampMs;
    public final BooleanPref showedFullNameCard;
    public final BooleanPref attachedNoteOrNotebookInWorkChat;
    /** Whether work chat was opened from its loading screen once. */
    public final BooleanPref workChatOpened;
    public final IntPref desktopEducationFollowupEmailSentCount;
    public final LongPref lastUserProfileSyncMs;
    public final StringPref userWechatNickname;
    public final StringPref userAppleIdNickname;
    public final LongPref snPaywallInfoUpdateTime;
    private final AbstractAccount account;

    AccountSettings(AbstractAccount abstractAccount) {
        new BooleanPref("WAIT_FOR_SSO_CACHE_UPDATE", false, this);
        pendingBlockedUsers = new StringPref("PENDING_BLOCKED_USERS", "[]", this);
        aggressiveMessagePolling = new BooleanPref("aggressiveMessagePolling", false, this);
        aggressiveMessagePollingLong = new BooleanPref("aggressiveMessagePollingLong", false, this);
        messagePollSyncIteration = new IntPref("messagePollSyncIteration", -1, this);
        firstNotifiedMsgId = new LongPref("FIRST_NOTIFIED_MSG_ID", 0L, this);
        lastNotifiedMsgId = new LongPref("LAST_NOTIFIED_MSG_ID", 0L, this);
        userRegisteredThroughMessaging = new BooleanPref("USER_REGISTERED_THROUGH_MESSAGING", false, this);
        inMessageThread = new BooleanPref("IN_MESSAGE_THREAD", false, this);
        new BooleanPref("FIRST_TIME_MESSAGE_FLE_SHOWN", false, this);
        firstMsgSentTimestampMs = new TimestampPref("FIRST_MSG_SENT_TIMESTAMP_MS", 0L, this);
        new BooleanPref("NOTEVIEW_FIRST_MSG_SHARE_SHOWN", false, this);
        showedFullNameCard = new BooleanPref("SHOWED_FULL_NAME_CARD", false, this);
        attachedNoteOrNotebookInWorkChat = new BooleanPref("ATTACHED_A_NOTE_OR_NOTEBOOK_IN_WORK_CHAT", false, this);
        workChatOpened = new BooleanPref("WORK_CHAT_OPENED", false, this);
        new BooleanPref("message_invite_checked", false, this);
        desktopEducationFollowupEmailSentCount = new IntPref("DESKTOP_EDUCATION_FOLLOWUP_EMAIL_SENT_COUNT", 0, this);
        lastUserProfileSyncMs = new LongPref("last_user_profile_sync_ms", 0L, this);
        new LongPref("current_task_available", -1L, this);
        new LongPref("current_task_list_available", -1L, this);
        new LongPref("task_pay_wall_basic", -1L, this);
        new LongPref("task_pay_wall_plus", -1L, this);
        new LongPref("task_pay_wall_premium", -1L, this);
        new LongPref("task_pay_wall_pro", -1L, this);
        new LongPref("task_list_pay_wall_basic", -1L, this);
        new LongPref("task_list_pay_wall_plus", -1L, this);
        new LongPref("task_list_pay_wall_premium", -1L, this);
        new LongPref("task_list_pay_wall_pro", -1L, this);
        new StringPref("temp_task_info", null, this);
        userWechatNickname = new StringPref("user_wechat_nickname", null, this);
        userAppleIdNickname = new StringPref("user_appleid_nickname", null, this);
        snPaywallInfoUpdateTime = new LongPref("sn_paywall_info_update_time", -1L, this);
        // account is assigned last, after every preference object has been created with this, so
        // getPreferences cannot be used until the constructor has finished.
        this.account = abstractAccount;
    }

    /**
     * Removes every key in the account's preference file, including keys not declared in this
     * class. apply changes memory at once and writes to disk in the background.
     */
    public void clear() {
        this.account.getPreferences().edit().clear().apply();
    }

    /** Stores each value (int, long, float, boolean, string or string set) under its key. */
    public void loadAll(java.util.Map<String, ?> values) {
        com.evernote.util.AppUpgrader.copyToPreferences(getPreferences(), values);
    }

    /**
     * Fetched from the account on each call rather than cached, so it always reflects what the
     * account returns at that moment.
     */
    public SharedPreferences getPreferences() {
        return this.account.getPreferences();
    }
}
