/*
 * View contract for sending a share message, as a ThirtyInch view. onSendComplete takes
 * ShareActionException kinds such as blocked or external recipients. showSendError takes
 * recipient-list errors such as an empty list or too many recipients.
 */
package com.evernote.sharing;

import androidx.annotation.NonNull;

import com.evernote.messaging.MessageCallback;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.message.MessageAttachment;

import net.grandcentrix.thirtyinch.TiView;

import java.util.List;

public interface ShareMessageView extends MessageCallback, TiView {
    boolean isInputValid();

    @NonNull
    List<RecipientItem> getRecipients();

    void setShareTarget(MessageAttachment target);

    void showErrorRes(int errorResId);

    void onSendComplete(ThreadMessageSender.ShareActionException error);

    void showSendError(ThreadMessageSender.ShareRecipientException error);
}
