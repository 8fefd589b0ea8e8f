/*
 * Sends a share message carrying a note or notebook attachment into a message thread. Its static
 * helpers take the sender as an explicit owner and are called from the Rx function objects in this
 * package. recipientItemToContact turns picker items into contact identities. validateRecipients
 * and checkAccessForRecipients reject bad recipient sets by throwing the nested exceptions, and
 * buildMessage writes the message to the store. The account, contact resolver and store passed to
 * the constructor are shared by all of them.
 */
package com.evernote.sharing;

import android.text.TextUtils;

import com.evernote.client.AbstractAccount;
import com.evernote.client.MessageSyncService;
import com.evernote.messaging.ContactIdentity;
import com.evernote.messaging.MessageUtil;
import com.evernote.messaging.MessageThreadInfoSource;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.recipient.sources.UserProfileSuggester;
import com.evernote.message.AttachmentType;
import com.evernote.message.Message;
import com.evernote.message.MessageAttachment;
import com.evernote.message.MessageThread;
import com.evernote.account.Contact;
import com.evernote.account.ContactType;
import com.evernote.android.room.notebook.NotebookPrivilege;
import com.evernote.account.Privilege;
import com.evernote.note.composer.richtext.NoteHtmlWriter;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.NoteListHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import app.text.TextHelpers;

public class ThreadMessageSender {
    protected static final TaggedLogger logger = TaggedLogger.forClass(ThreadMessageSender.class);

    /**
     * Length of the <pre>&lt;msg></msg></pre> tag in the Message body.
     */
    private static final int wrapperLength;
    /**
     * Used by recipientItemToContact to learn, through a profile lookup, whether a contact is in
     * the user's business.
     */
    UserProfileSuggester contactResolver;
    final AbstractAccount account;
    /**
     * Receives each message built by buildMessage, either appended to a queued thread or stored
     * with a new thread.
     */
    MessageUtil messageStore;

    /**
     * Thrown by validateRecipients when the one remaining recipient is blocked.
     * unblockBlockedContact reads the carried contact to lift the block.
     */
    public static class BlockedContactException extends ShareActionException {
        public ContactIdentity mBlockedContact;
        public BlockedContactException(ContactIdentity blockedContact) {
            super();
            mBlockedContact = blockedContact;
        }
    }
    /**
     * Thrown when every recipient was pending and has been removed.
     */
    public static class NoNewRecipientsException extends ShareRecipientException { }
    // Thrown by buildMessage when the body exceeds the size limit
    public static class BodyTooLongException extends ShareRecipientException { }
    /**
     * Thrown when the list is already empty on entry to validateRecipients.
     */
    public static class EmptyRecipientsException extends ShareRecipientException { }
    /**
     * Thrown when more than 49 recipients remain after pending ones are removed.
     */
    public static class TooManyParticipantsException extends ShareRecipientException { }
    /**
     * Base for errors about the share action as a whole. ThreadCreateMapper passes one to
     * unblockBlockedContact.
     */
    public static class ShareActionException extends ShareException { }
    /**
     * Thrown by checkAccessForRecipients. The name list is empty when the target has no guid or
     * when no contact was found lacking access.
     */
    public static class RecipientNamesException extends ShareActionException {
        List<String> recipients;
        public RecipientNamesException(List<String> recipients) {
            this.recipients = recipients;
        }
        public List<String> getRecipients() {
            return recipients;
        }
    }
    /**
     * Root of both exception families, so a single catch covers every exception nested here.
     */
    public static class ShareException extends Exception { }
    /**
     * Thrown by validateRecipients with the display names of recipients outside the business.
     */
    public static class ExternalUsersException extends ShareActionException {
        List<String> mNamesOfExternalUsers;
        public ExternalUsersException(List<String> names) {
            super();
            mNamesOfExternalUsers = names;
        }
        public List<String> getNamesOfExternalUsers() {
            return mNamesOfExternalUsers;
        }
    }


    /**
     * Base for errors about the recipient list or message body, as opposed to
     * ShareActionException.
     */
    public static class ShareRecipientException extends ShareException { }

    static {
        int length;

        try {
            length = "<msg></msg>".getBytes("UTF-8").length;
        } catch (Exception e) {
            length = 10;
        }
        wrapperLength = length;
    }

    public ThreadMessageSender(AbstractAccount account, UserProfileSuggester resolver, MessageUtil store) {
        this.contactResolver = resolver;
        this.account = account;
        this.messageStore = store;
    }

    /**
     * Returns the budget in UTF-8 bytes, the same bound that buildMessage enforces: 2048 minus the
     * 11-byte wrapper gives 2037.
     */
    public int getMaxBodyLength() {
        return (2048 - wrapperLength);
    }

    /**
     * Acts only on a BlockedContactException whose contact has a positive userId; null and other
     * exceptions are ignored. It clears the block in the messaging provider, then starts a sync
     * that sends block updates.
     */
    static void unblockBlockedContact(ThreadMessageSender owner, ShareActionException result) {
        if (owner == null) {
            throw null;
        }
        if (result instanceof BlockedContactException) {
            ContactIdentity contactResult = ((BlockedContactException) result).mBlockedContact;
            if (contactResult != null && contactResult.userId > 0) {
                owner.account.getMessagingProvider().setBlocked(contactResult.userId, false);
                MessageSyncService.startWithAction(owner.account, "com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION", null);
            }
        }
    }
    /**
     * Builds the message, stores it and returns it with the id the store assigned. cardTS is an
     * existing thread id or negative, and queueTS is a queued thread id or negative.
     */
    static Message buildMessage(ThreadMessageSender owner, List itemsRaw, String text, long cardTS, long queueTS, MessageAttachment target, Privilege notePrivilege, NotebookPrivilege notebookPrivilege) throws Exception {
        if (owner == null) {
            throw null;
        }
        MessageThread thread = new MessageThread();
        // With no existing thread, the new thread gets the recipients' contacts, so itemsRaw must
        // hold ContactIdentity objects here.
        if (cardTS < 0) {
            ArrayList<Contact> contacts = new ArrayList(itemsRaw.size());
            for (ContactIdentity recipient : (List<ContactIdentity>) itemsRaw) {
                contacts.add(recipient.contact);
            }
            thread.setRecipients(contacts);
        } else {
            thread.setId(cardTS);
        }
        Message localMessage = new Message();
        localMessage.setSenderId(owner.account.getUserId());
        localMessage.setSentAt(System.currentTimeMillis());
        // A null text gives an empty body instead of failing.
        if (text == null) {
            text = "";
        }
        // Existing <br/> tags become newlines before escaping so they come back as line breaks
        // afterwards. Any &nbsp; left after escaping is rewritten as the numeric &#160;.
        String innerBody = NoteHtmlWriter.escapeHtml(text.replaceAll("<br/>", "\n")).replaceAll("\n", "<br/>").replaceAll("&nbsp;", "&#160;");

        // The limit counts UTF-8 bytes of the final inner body, after escaping and <br/>
        // substitution: 2037 bytes pass and 2038 throw.
        byte[] bytes = innerBody.getBytes("UTF-8");
        if (bytes != null && bytes.length > 2048 - wrapperLength) {
            throw new BodyTooLongException();
        }
        localMessage.setBody("<msg>" + innerBody + "</msg>");
        if (cardTS >= 0) {
            localMessage.setMessageThreadId(cardTS);
        }

        // target must be non-null; its type drives both the guid lookup and the attachment.
        AttachmentType type = target.getType();
        String guid = target.getGuid();
        // A notebook guid is swapped for its linked notebook guid when one is found; otherwise the
        // local guid is kept.
        if (type == AttachmentType.NOTEBOOK) {
            String linkedGuid = owner.account.getLinkedProvider().findLinkedNotebookGuid(guid);
            if (linkedGuid != null) {
                guid = linkedGuid;
            }
        }
        String title = target.getTitle();
        // With a null type, the message is stored without an attachment.
        if (type != null) {
            MessageSyncService.SharedNote attachmentToBeShared = new MessageSyncService.SharedNote();
            attachmentToBeShared.setGuid(guid);
            attachmentToBeShared.setType(type);
            attachmentToBeShared.setTitle(title);
            // Each target type takes its own privilege. A null privilege, or any other type,
            // leaves the attachment privilege unset.
            if (attachmentToBeShared.getType() == AttachmentType.NOTE && notePrivilege != null) {
                attachmentToBeShared.privilege = notePrivilege.getValue();
            } else if (attachmentToBeShared.getType() == AttachmentType.NOTEBOOK && notebookPrivilege != null) {
                attachmentToBeShared.privilege = notebookPrivilege.getValue();
            }
            if (type == AttachmentType.NOTE) {
                owner.account.getMessageUtil().fillNoteAttachment(attachmentToBeShared, guid);
            } else if (type == AttachmentType.NOTEBOOK) {
                owner.account.getMessageUtil().fillNotebookAttachment(attachmentToBeShared, guid);
            } else {
                logger.error("Don't know how to attach type: " + type, null);
            }
            // The attachment is added only if filling it set a user id; otherwise the message is
            // still stored, without it.
            if (!attachmentToBeShared.isSetUserId() || !attachmentToBeShared.isSetUserId()) {
                logger.error("Couldn't attach to message because didn't find the shard id", null);
            } else {
                localMessage.addToAttachments(attachmentToBeShared);
            }
        }
        // cardTS -1 with queueTS 7 appends to queued thread 7. cardTS -1 with queueTS -1 creates a
        // thread with the recipients. Any cardTS of 0 or more goes to createThreadWithMessage with
        // the thread carrying that id.
        if (cardTS < 0 && queueTS >= 0) {
            queueTS = owner.messageStore.addMessageToThread(localMessage, queueTS);
        } else {
            queueTS = owner.messageStore.createThreadWithMessage(localMessage, thread);
        }
        // The id returned by the store replaces queueTS and becomes the message id.
        localMessage.setId(queueTS);
        return localMessage;
    }

    /**
     * Checks a list of ContactIdentity objects and removes pending ones in place. The checks run
     * in this order: empty list, no new recipients, too many recipients, then, only when
     * checkAccess is set, external recipients and a single blocked recipient. Returns true or
     * throws the matching exception.
     */
    static boolean validateRecipients(ThreadMessageSender owner, List recipients, List itemsRaw, MessageAttachment target, boolean checkAccess) throws ShareException {
        if (owner == null) {
            throw null;
        }
        if (recipients.isEmpty()) {
            throw new EmptyRecipientsException();
        }
        boolean hasNewRecipients = false;
        ListIterator<ContactIdentity> iterator = recipients.listIterator();
        while (iterator.hasNext()) {
            ContactIdentity contactIdentity = iterator.next();
            ContactType contactType = contactIdentity.contact.getType();
            String contactId = contactIdentity.contact.getId();
            if (owner.account.getMessagingProvider().isContactPending(contactId, contactType)) {
                iterator.remove();
            } else {
                hasNewRecipients = true;
            }
        }
        if (!hasNewRecipients) {
            throw new NoNewRecipientsException();
        }
        // 49 remaining recipients pass and 50 throw, which keeps the thread within 50 people
        // including the sender.
        if (recipients.size() > 49) {
            logger.warn("Thread can't have greater than 50 participants (including you)", null);
            throw new TooManyParticipantsException();
        }
        if (checkAccess) {
            boolean showExternalDialog = false;
            // Only a note with a guid can raise the external-users error. It does so when the note
            // lists as business or unknown, or when the lookup fails.
            if (target.getGuid() != null && target.getType() == AttachmentType.NOTE) {
                try {
                    NoteListHelper.NoteListType sharedListType = owner.account.getHelperStore().getNoteListType(target.getGuid());
                    if (sharedListType == NoteListHelper.NoteListType.BUSINESS || sharedListType == NoteListHelper.NoteListType.UNKNOWN) {
                        showExternalDialog = true;
                    }
                } catch (Exception e) {
                    logger.error(e, null);
                    showExternalDialog = true;
                }
            }
            // This error needs both a business account with an outside recipient and a note
            // flagged above. It takes priority over the blocked check.
            if (owner.hasExternalRecipients(recipients, itemsRaw) && showExternalDialog) {
                // write into list the namesOfExternalUsers
                ArrayList<String> namesOfExternalUsers = new ArrayList();
                if (owner.hasExternalRecipients(recipients, itemsRaw)) {
                    MessageThreadInfoSource.UserIdentifier idfr = new MessageThreadInfoSource.UserIdentifier();
                    if (!recipients.isEmpty()) {
                        for (ContactIdentity identity : (List<ContactIdentity>) recipients) {
                            // Names are gathered only for recipients outside the business. An
                            // empty name is looked up by the contact's id and type.
                            if (!identity.inAccount) {
                                String name = identity.contact.getName();
                                if (TextUtils.isEmpty(name)) {
                                    idfr.id = identity.contact.getId() + "";
                                    idfr.serviceType = identity.contact.getType();
                                    name = owner.account.getMessagingProvider().getUserNameForUser(idfr);
                                }
                                namesOfExternalUsers.add(name);
                            }
                        }
                    } else if (itemsRaw != null && !itemsRaw.isEmpty()) {
                        for (RecipientItem recipient : (List<RecipientItem>) itemsRaw) {
                            if (!owner.account.getMessagingProvider().isContactBlocked(recipient.contactId, recipient.source)) {
                                idfr.id = TextHelpers.appendTwoStrings(new StringBuilder(), recipient.contactId, "");
                                idfr.serviceType = recipient.source;
                                namesOfExternalUsers.add(owner.account.getMessagingProvider().getUserNameForUser(idfr));
                            }
                        }
                    }
                }
                throw new ExternalUsersException(namesOfExternalUsers);
            } else if (recipients.size() == 1) {
                int userId = ((ContactIdentity) recipients.get(0)).userId;
                if (owner.account.getMessagingProvider().isBlocked(userId)) {
                    throw new BlockedContactException((ContactIdentity) recipients.get(0));

                }

            }
        }
        return true;
    }

    /**
     * Counts recipients into slot 0 (inside the business) or slot 1 (outside). Raw items are
     * counted only when recipients is empty, and blocked ones go to slot 0. Returns true only for
     * a business account with a nonzero slot 1; for example, counts {2, 1} give true.
     */
    private boolean hasExternalRecipients(List<ContactIdentity> recipients, List<RecipientItem> itemsRaw) {
        int[] sharesCounts = new int[]{0, 0};
        if (!recipients.isEmpty()) {
            for (ContactIdentity identity : recipients) {
                int i = identity.inAccount ? 0 : 1;
                sharesCounts[i] = sharesCounts[i] + 1;
            }
        } else if (!itemsRaw.isEmpty()) {
            for (RecipientItem recipient : itemsRaw) {
                int i;
                if (this.account.getMessagingProvider().isContactBlocked(recipient.contactId, recipient.source)) {
                    i = 0;
                } else {
                    i = 1;
                }
                sharesCounts[i] = sharesCounts[i] + 1;
            }
        }

        boolean hasExternalRecipients = this.account != null && this.account.getSessionInfo().isBusinessAccount();
        return hasExternalRecipients && sharesCounts[1] > 0;
    }

    /**
     * Asks the message store whether the target may be shared with this text. If not, it collects
     * the trimmed names of recipients lacking the requested access level, using the id when a name
     * is null. It throws RecipientNamesException even if the list stays empty.
     */
    static boolean checkAccessForRecipients(ThreadMessageSender owner, List recipients, MessageAttachment target, String text) throws RecipientNamesException {
        MessageUtil.AccessResult result = owner.account.getMessageUtil().checkAccess(target.getType(), target.getGuid(), text);
        if (!result.allowed) {
            String accessRequested = result.accessLevel;
            String guid = target.getGuid();
            AttachmentType type = target.getType();
            // Names of the recipients that lack the requested access
            List<String> usernames = new ArrayList();
            if (guid != null) {
                List<ContactIdentity> blockedContacts = owner.account.getMessageUtil().findContactsWithoutAccess(recipients, guid, type, accessRequested);
                if (!blockedContacts.isEmpty()) {
                    usernames = new ArrayList();
                    for (ContactIdentity identity : blockedContacts) {
                        Contact contact = identity.contact;
                        String name = contact.getName() != null ? contact.getName() : contact.getId();
                        usernames.add(name.trim());
                    }
                }
            }
            throw new RecipientNamesException(usernames);
        }
        return true;
    }

    /**
     * Builds a ContactIdentity from a picker item by copying name, id and type into a new Contact.
     */
    static ContactIdentity recipientItemToContact(ThreadMessageSender owner, RecipientItem item) {
        if (owner == null) {
            throw null;
        }
        ContactType type = item.source;
        String name = item.name;

        Contact newContact = new Contact();
        newContact.setName(name);
        newContact.setId(item.contactId);
        newContact.setType(type);
        ContactIdentity identity = new ContactIdentity(newContact);
        // Only this contact type gets a numeric userId. A non-numeric contactId logs a warning and
        // leaves userId unset.
        if (newContact.getType() == ContactType.EVERNOTE) {
            try {
                identity.userId = Integer.parseInt(item.contactId);
            } catch (NumberFormatException e) {
                logger.warn("Tried to add non evernote user to chat", e);
            }
        }

        // For business users, inAccount marks a contact as inside the business. It is true if the
        // provider reports the contact blocked, or if item.extra equals the business id as a
        // string (id 42 and extra "42"). For the contact type above, it is also true if the
        // profile lookup reports the same business; a null lookup result leaves it false.
        if (owner.account != null && owner.account.getSessionInfo().isBusinessUser()) {
            identity.inAccount = owner.account.getMessagingProvider().isContactBlocked(item.contactId, item.source);
            if (!identity.inAccount) {
                String id = String.valueOf(owner.account.getSessionInfo().getBusinessId());
                if (!TextUtils.isEmpty(item.extra) && item.extra.equals(id)) {
                    identity.inAccount = true;
                } else if (item.source == ContactType.EVERNOTE) {
                    UserProfileSuggester.UserProfileResult res = owner.contactResolver.findProfile(owner.account, item.contactId);
                    if (res != null) {
                        identity.inAccount = res.sameBusiness;
                    }
                }
            }
        }
        return identity;
    }
}
