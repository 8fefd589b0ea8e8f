/*
 * Sends work chat analytics events, each tagged with whether the active account is a business or a
 * personal account. Sending a message is classified by its first shared-note attachment (note,
 * notebook or none), by the permission level granted, by whether it starts a new thread, and by a
 * bucketed recipient count. Viewing a note or notebook can include a permission label read from
 * local share settings. The class also provides a static helper that injects a MessageManager into
 * a ClaimContactUriBrokerActivity.
 */
package com.evernote.messaging;

import com.evernote.client.AbstractAccount;
import com.evernote.client.MessageSyncService;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.message.AttachmentType;
import com.evernote.message.Message;
import com.evernote.message.MessageAttachment;
import com.evernote.sharing2.PrivilegeLevel;
import com.evernote.model.type.NoteShareSettings;
import com.evernote.account.Notebook;
import com.evernote.account.Privilege;
import com.evernote.render.DbSchedulers;
import com.evernote.shared.tracking.analytics.AnalyticsKey;
import com.evernote.util.AppLocator;

import java.util.HashMap;
import java.util.Map;

public final class WorkChatAnalytics implements f.b<ClaimContactUriBrokerActivity> {

    /**
     * Assigns the manager directly to the activity's field; no other setup is done.
     */
    public static void injectClaimContactHelper(ClaimContactUriBrokerActivity object, MessageManager messageManager) {
        object.messageManager = messageManager;
    }

    /**
     * The context comes from the globally active account, not from any account passed to the
     * tracking methods.
     */
    private static Map<AnalyticsKey, String> buildUserContext() {
        final boolean business = AppLocator.accountManager().getActiveAccount().getSessionInfo().isBusiness();
        Map<AnalyticsKey, String> params = new HashMap<AnalyticsKey, String>();
        params.put(AnalyticsKey.USER_CONTEXT, business ? "business" : "personal");
        return params;
    }

    public static void trackSendMessage(AbstractAccount account, Message newMessage, boolean isNewThread, int recipientCount) {

        AttachmentType attachmentType = null;
        String notebookAttachmentCategory = null;
        String sharedGuid = null;
        String sharePermissions = null;

        // Only the first attachment that is a SharedNote is used. Other attachment kinds are
        // skipped, and the loop stops after the first match.
        if (newMessage.isSetAttachments()) {
            for (MessageAttachment attachment : newMessage.getAttachments()) {
                if (!(attachment instanceof MessageSyncService.SharedNote)) {
                    continue;
                }
                // The guid and type are taken even when the privilege matches none of the levels
                // below; in that case no permission key is added later.
                sharedGuid = attachment.getGuid();
                attachmentType = attachment.getType();
                int privilege = ((MessageSyncService.SharedNote) attachment).privilege;
                AttachmentType type = ((MessageSyncService.SharedNote) attachment).getType();
                // Notes are compared against Privilege values and notebooks against PrivilegeLevel
                // values. For example, a notebook shared at READ_NOTEBOOK is reported as
                // "view_only".
                if (type == AttachmentType.NOTE) {
                    if (privilege == Privilege.READ_NOTE.getValue()) {
                        sharePermissions = "view_only";
                    } else if (privilege == Privilege.MODIFY_NOTE.getValue()) {
                        sharePermissions = "view_edit";
                    } else if (privilege == Privilege.FULL_ACCESS.getValue()) {
                        sharePermissions = "view_edit_invite";
                    }
                } else if (type == AttachmentType.NOTEBOOK) {
                    if (privilege == PrivilegeLevel.READ_NOTEBOOK.getValue()) {
                        sharePermissions = "view_only";
                    } else if (privilege == PrivilegeLevel.MODIFY_NOTEBOOK_PLUS_ACTIVITY.getValue()) {
                        sharePermissions = "view_edit";
                    } else if (privilege == PrivilegeLevel.FULL_ACCESS.getValue()) {
                        sharePermissions = "view_edit_invite";
                    }
                }
                break;
            }
        }

        String actionLabel;
        // A notebook share also records whether the notebook belongs to a business or is personal.
        // The second event below is sent only in this case.
        if (attachmentType == AttachmentType.NOTE) {
            actionLabel = "share_note";
        } else if (attachmentType == AttachmentType.NOTEBOOK) {
            if (account.getNotebookHelper().isBusinessNotebook(sharedGuid)) {
                notebookAttachmentCategory = "share_business_nb";
            } else {
                notebookAttachmentCategory = "share_personal_nb";
            }
            actionLabel = "share_notebook";
        } else {
            actionLabel = "no_content";
        }

        Map<AnalyticsKey, String> params = buildUserContext();

        if (sharePermissions != null) {
            params.put(AnalyticsKey.SHARED_CONTENT_PERMISSION, sharePermissions);
        }

        params.put(AnalyticsKey.MESSAGE_THREAD_TYPE, isNewThread ? "new_thread" : "reply_existing");

        String recipientsCat;
        // Recipients are grouped into buckets: 1 and 2 are reported as themselves, 3–4, 5–9 and
        // 10+ are ranges. For example, 7 gives "5-9". Zero or a negative count stores a null value
        // under MESSAGE_RECIPIENT.
        if (recipientCount == 1 || recipientCount == 2) {
            recipientsCat = Integer.toString(recipientCount);
        } else if (recipientCount == 3 || recipientCount == 4) {
            recipientsCat = "3-4";
        } else if (recipientCount >= 5 && recipientCount <= 9) {
            recipientsCat = "5-9";
        } else if (recipientCount >= 10) {
            recipientsCat = "10+";
        } else {
            recipientsCat = null;
        }
        params.put(AnalyticsKey.MESSAGE_RECIPIENT, recipientsCat);

        EventTracker2.trackEvent(
                "workChat",
                "send_message",
                actionLabel,
                params);

        // This separate event is sent only when a notebook was attached and carries a fixed value
        // of 0.
        if (notebookAttachmentCategory != null) {
            EventTracker2.trackEventValue("workChat",
                    notebookAttachmentCategory,
                    "share_workChat",
                    0L);
        }
    }

    /**
     * @param share_id the permission is only tracked when this is greater than 0
     */
    public static void trackViewNote(int share_id) {
        Map<AnalyticsKey, String> params = buildUserContext();

        // A share id of 0 or below skips the lookup, and the event is sent with only the user
        // context.
        if (share_id > 0) {

            NoteShareSettings ns = DbSchedulers.findNoteShare(share_id);
            // The checks run in order from widest to narrowest: sharing allowed gives
            // "view_edit_invite"; otherwise, content updates allowed gives "view_edit"; if neither
            // is allowed, it gives "view_only".
            String activityLabel = !ns.isNoShare() ? "view_edit_invite" : !ns.isNoUpdateContent() ? "view_edit" : "view_only";

            params.put(AnalyticsKey.SHARED_CONTENT_PERMISSION, activityLabel);
        }

        EventTracker2.trackEvent("workChat",
                "view_content",
                "view_note",
                params);
    }

    /**
     * @param localid the permission is only tracked when this is greater than 0
     */
    public static void trackViewNotebook(int localid) {
        Map<AnalyticsKey, String> params = buildUserContext();

        if (localid > 0) {

            Notebook notebook = DbSchedulers.findNotebook(localid);
            // Uses the same ladder as for notes, based on the notebook's flags: sharing notes
            // allowed gives "view_edit_invite"; otherwise, creating notes allowed gives
            // "view_edit"; if neither is allowed, it gives "view_only".
            String noProc = !notebook.isNoShareNotes() ? "view_edit_invite" : !notebook.isNoCreateNotes() ? "view_edit" : "view_only";

            params.put(AnalyticsKey.SHARED_CONTENT_PERMISSION, noProc);
        }

        EventTracker2.trackEvent("workChat",
                "view_content",
                "view_notebook",
                params);
    }
}
