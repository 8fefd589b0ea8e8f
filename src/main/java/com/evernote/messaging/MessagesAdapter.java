/*
 * Adapts a message thread into chat list rows: message groups, sent and received bubbles, group
 * timestamp pills, rename and membership notices, and inbound and outbound reshare cards. Each
 * group covers its items plus one timestamp row, going by the offset arithmetic in getItem.
 * getItemViewType picks one of seven layouts from the item at a position, and getView either
 * builds the row inline or hands sent and received bubbles to buildMessageBubble. Member maps,
 * filled by the constructor and rebuilt by updateData, resolve sender names, avatars and identity
 * names. Binding a row advances lastReadMessageId, and markMessageRead posts at most one pending
 * task to the main thread that reports the highest id on a worker thread. Listeners recover their
 * message, status view, background or resend icon through the TAG_* view tags, and they copy text,
 * resend, delete, unblock or open attachments through ViewOpener.
 */
package com.evernote.messaging;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;

import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralsProvider;
import com.evernote.android.room.types.contact.RecordKind;
import com.evernote.client.MessageSyncService;
import com.evernote.client.PendingMessage;
import com.evernote.message.AttachmentType;
import com.evernote.message.ChangeType;
import com.evernote.message.Message;
import com.evernote.message.MessageAttachment;
import com.evernote.message.MessageThreadChange;
import com.evernote.model.messages.ThreadState;
import com.evernote.publicinterface.NoteLinkUtils.NoteLinkTarget;
import com.evernote.android.component.ComponentResolver;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.dialog.TooltipPopupWindow;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.ClipboardUtils;
import com.evernote.util.TimeUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;
import app.util.ThemeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessagesAdapter
    extends BaseAdapter
{

    /**
     * Tagged logger shared by the adapter and the nested ViewOpener, named after this class's
     * simple name.
     */
    protected static final TaggedLogger LOG;

    static {
        String simpleName = MessagesAdapter.class.getSimpleName();
        LOG = TextHelpers.createLogger(simpleName, "tag", simpleName, null);
    }
    
    /**
     * Computed once per process; it only gates the debug log written when the work chat attachment
     * tooltip is skipped, and it is false for custom builds.
     */
    private static final boolean debugEnabled = !Evernote.isCustomBuild();
    /**
     * Keys for View.setTag(int, Object). Bubbles and buttons carry their status view, status
     * background, resend icon and message under these keys so the shared listeners can find and
     * restyle them after a row has been recycled.
     */
    protected static int TAG_STATUS = R.id.tag_status;
    protected static int TAG_STATUS_BG = R.id.tag_status_bg;
    protected static int TAG_RESEND_ICON = R.id.tag_resend_icon;
    protected static int TAG_MESSAGE = R.id.tag_message;
    /**
     * Ids of blocked senders' messages that the user tapped to reveal. Binding checks this set, so
     * a revealed message stays visible after its row is recycled and rebound. Entries are only
     * ever added.
     */
    @SuppressWarnings("unchecked")
    protected Set<Long> revealedMessageIds = new HashSet();
    /**
     * Owning chat fragment; the listeners use it to send pending messages, refresh after a delete
     * and build the long-press action for an attachment.
     */
    protected MessageThreadChatFragment fragment;
    protected Context context;
    protected ThreadState threadState;
    /**
     * Highest message or change id already handed to markMessageRead. Only larger ids trigger a
     * new report, and updateData only moves it forward.
     */
    protected long lastReadMessageId;
    /**
     * Id of the thread in threadState, or 0 when no thread is set. It is passed along when a note
     * or notebook attachment is opened.
     */
    protected long messageThreadId;
    protected final com.evernote.client.AbstractAccount account;
    private Handler mainHandler;

    // maps from a sender id to the corresponding ContactIdentity
    private Map<Integer, ContactIdentity> membersByIntKey = new HashMap<Integer, ContactIdentity>();
    /**
     * Thread members keyed by identity id, used to name the subject of an identity-change row.
     */
    private LongSparseArray<ContactIdentity> membersByLongId = new LongSparseArray<ContactIdentity>();
    /**
     * Members in the order they were passed in, so that an index here matches the same index in
     * senderNames.
     */
    private List<ContactIdentity> memberList = new ArrayList<ContactIdentity>();
    
    /**
     * Contacts from extraMembers keyed by user id. It is the fallback when a sender is not a
     * thread member; contacts with user id 0 are left out because 0 means no sender.
     */
    private SparseArray<ContactIdentity> membersBySparseId = new SparseArray<ContactIdentity>();
    /**
     * Contacts from extraMembers keyed by identity id, the fallback for identity-change rows.
     */
    private LongSparseArray<ContactIdentity> membersByLongKey = new LongSparseArray<ContactIdentity>();

    /**
     * Click on an ordinary bubble. It reads the Message from TAG_MESSAGE and logs a warning when
     * the tag holds something else or nothing.
     */
    private View.OnClickListener messageClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            Object items = v.getTag(TAG_MESSAGE);
            Message msg = (items instanceof Message) ? (Message) items : null;
            if (msg == null) {
                LOG.warn("onClick() - Message in view tag was null", null);
            } else {
                long messageId = msg.getId();
            }
        }
    };

    /**
     * Long press on a bubble copies the message body as plain text to the clipboard and shows a
     * toast for success or failure.
     */
    private View.OnLongClickListener messageLongClickListener = new View.OnLongClickListener()
    {

        @Override
        public boolean onLongClick(View view)
        {
            Object items = view.getTag(TAG_MESSAGE);
            Message message = (items instanceof Message) ? (Message) items : null;
            if (message == null) {
                LOG.warn("onLongClick() - Message in view tag was null", null);
                return false;
            }

            // formatBody yields a styled Spanned; toString drops the styling so only the plain
            // text is copied.
            String stringMessage = account.getMessageUtil().formatBody(message.getBody()).toString();
            boolean clipboardSuccess = false;
            if (!TextUtils.isEmpty(stringMessage)) {
                ClipboardManager clipboard = ClipboardUtils.getClipboardManager(context);
                if (clipboard != null) {
                    try {
                        clipboard.setText(stringMessage);
                        ToastUtils.show(
                                R.string.clipboard_copy_success,
                                Toast.LENGTH_SHORT, 0);
                        clipboardSuccess = true;
                    } catch (NullPointerException ex) {
                        clipboardSuccess = false;
                    }
                }
            }
            
            // Reached with clipboardSuccess false when the body is empty, the clipboard manager is
            // null or setText threw; each of these shows the failure toast.
            if (!clipboardSuccess) {
                ToastUtils.show(
                        R.string.operation_failed,
                        Toast.LENGTH_SHORT, 0);
            }
            
            // A message was found, so the long press is consumed even when the copy failed, and no
            // click follows it.
            return true;
        }
    };

    /**
     * Top paddings for notice rows, read once per process from the application resources in the
     * static block below.
     */
    private static int topPaddingDefault;
    private static int topPaddingWrtMsg;
    private static int topPaddingWrtTimePill;

    static {
        Context appContext = Evernote.getAppContext();
        topPaddingDefault = appContext.getResources().getDimensionPixelOffset(R.dimen.mtc_top_padding_default);
        topPaddingWrtMsg = appContext.getResources().getDimensionPixelOffset(R.dimen.mtc_top_padding_wrt_msg);
        topPaddingWrtTimePill = appContext.getResources().getDimensionPixelOffset(R.dimen.mtc_top_padding_wrt_time_pill);
    }

    /**
     * Sets the top padding of a notice row from the view type of the row above it. Position 0 is
     * treated as if it followed a received message. For example, a rename notice directly below a
     * timestamp pill gets topPaddingWrtTimePill; one below another notice or a reshare card gets
     * topPaddingDefault.
     */
    private void applyTopPadding(int position, View v) {
        int prevMessageType = position > 0 ?
                getItemViewType(position - 1) : VIEW_TYPE_RECEIVED_MESSAGE;
        
        if(prevMessageType == VIEW_TYPE_SENT_MESSAGE ||
           prevMessageType == VIEW_TYPE_RECEIVED_MESSAGE) {
            v.setPadding(v.getPaddingLeft(), topPaddingWrtMsg, 
                    v.getPaddingRight(), v.getPaddingBottom());
        } else if (prevMessageType == VIEW_TYPE_TIMESTAMP) { 
            v.setPadding(v.getPaddingLeft(), topPaddingWrtTimePill, 
                    v.getPaddingRight(), v.getPaddingBottom());
        } else {
            v.setPadding(v.getPaddingLeft(), topPaddingDefault, 
                    v.getPaddingRight(), v.getPaddingBottom());
        }
    }
    
    /**
     * Resolves a sender user id to a contact, first among thread members and then among extra
     * contacts. Id 0 means no sender and gives null, as does an id found in neither map.
     */
    private ContactIdentity getMember(int senderId) {
        
        if(senderId == 0) {
            return null;
        }
        
        ContactIdentity m = membersByIntKey.get(senderId);

        if (m == null) {
            m = membersBySparseId.get(senderId);
        }

        return m;
    }
    
    /**
     * Display name for a contact as built by the account's message helper. Callers may pass null
     * when the sender could not be resolved.
     */
    private String getSenderName(ContactIdentity sender) {
        return account.getMessageUtil().getContactDisplayName(context, sender);
    }
    
    /**
     * Opens the attachment stored as the view's plain tag. NOTE attachments go through
     * viewOpener.viewNote. NOTEBOOK attachments use the same openingKeys guard inline and then
     * start a NotebookLinkOpenThread. Other attachment types do nothing.
     */
    private View.OnClickListener attachmentClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            MessageAttachment attachment = (MessageAttachment) v.getTag();
            if (attachment == null) {
                LOG.warn("onClick() - Message in view tag was null", null);
            } else {
                if (attachment.getType() == AttachmentType.NOTE) {
                    viewOpener.viewNote(new NoteLinkTarget(attachment.getGuid(), attachment.getShardId(),
                            attachment.getNoteStoreUrl(), attachment.getUserId()), messageThreadId);
                } else if (attachment.getType() == AttachmentType.NOTEBOOK) {
                    ViewOpener opener = viewOpener;
                    long threadId = messageThreadId;
                    NoteLinkTarget target = new NoteLinkTarget(attachment.getGuid(), attachment.getShardId(),
                            attachment.getNoteStoreUrl(), attachment.getUserId());
                    // The guid goes into openingKeys before the thread starts, so a second tap
                    // while the first open is still marked in progress is only logged.
                    if (opener.openingKeys.contains(target.noteGuid)) {
                        LOG.warn("viewNotebook: already attempting to open, ignore", null);
                    } else {
                        TextHelpers.appendAndLog(
                                TextHelpers.newBuilderWith("viewNotebook: "), target.noteGuid, LOG, null);
                        opener.openingKeys.add(target.noteGuid);
                        new NotebookLinkOpenThread(opener, target, threadId).start();
                    }
                }
            }
        }
    };

    /**
     * Long press on an attachment runs the action the fragment builds for that attachment and
     * view. It returns false, not consuming the press, only when the view carries no attachment.
     */
    private View.OnLongClickListener attachmentLongClickListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v)
        {
            MessageAttachment attachment = (MessageAttachment) v.getTag();
            if (attachment == null) {
                LOG.warn("onLongClick() - Message in view tag was null", null);
                return false;
            }
            
            fragment.getReferent(attachment, v).execute();
            
            return true;
        }
    };

    /**
     * Retries a failed send. The row is restyled to "sending" right away: status text, green
     * background with rounded bottom corners, and hidden resend icon. Each step runs only when its
     * tag is present. Sent bubbles set only the status and message tags, while the outbound
     * reshare card sets all four.
     */
    private View.OnClickListener resendClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View view)
        {
            TextView msgStatusView = (TextView) view.getTag(TAG_STATUS);
            if (msgStatusView != null) {
                msgStatusView.setText(R.string.sending);
            }
            View bubbleView = (View) view.getTag(TAG_STATUS_BG);
            if (bubbleView != null) {
                ViewUtils.setBackgroundWithSomeRoundedCorners(
                    bubbleView, ThemeUtils.getThemeColor(context, R.attr.accentGreen),
                        DeviceHelper.dpToPx(4f),
                        false, false, true, true);
            }
            View iconView = (View) view.getTag(TAG_RESEND_ICON);
            if (iconView != null) {
                iconView.setVisibility(View.GONE);
            }

            // Without a tagged message, the fragment is just asked to send whatever is pending.
            PendingMessage msg = (PendingMessage) view.getTag(TAG_MESSAGE);

            if (msg == null) {
                fragment.sendPendingMessage();
            } else {
                // clear pending state on messages
                final long messageId = msg.id;
                // Resetting the send count touches storage, so it runs on a worker thread.
                // sendPendingMessage sits in finally so the send is still attempted when the id is
                // negative or the reset throws.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // A negative id is treated as a message that was never stored, so
                            // there is no count to reset.
                            if (messageId >= 0) {
                                MessageSyncService.resetSendCount(
                                    account, messageId,
                                    0,
                                    RecordKind.NONE,
                                    true);
                            } else {
                                LOG.error("Error resetting send count on message - no message id", null);
                            }
                        } catch (Exception e) {
                            LOG.error("Error resetting send count on message", e);
                        } finally {
                            fragment.sendPendingMessage();
                        }
                    }
                }.start();
            }
        }
    };

    /**
     * Deletes a permanently failed message on a worker thread. A missing message is read as id -1,
     * which skips the delete.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {   
            final PendingMessage pm = (PendingMessage) view.getTag(TAG_MESSAGE);

            final long messageId = pm == null ? -1 : pm.id;
            new Thread() {
                @Override
                public void run() {
                    // Starts true and turns false only when deleteMessage reports at least one
                    // removed row. A missing id or any exception therefore ends in the error
                    // toast.
                    boolean deleteFailed = true;
                    try {
                        if (messageId >= 0) {
                            int deleteCount = MessageSyncService.deleteMessage(account, messageId);
                            // The list is refreshed right after the delete call, before the count
                            // is checked, so the row goes away even when the count shows a
                            // failure.
                            fragment.refreshMessages(false);
                            deleteFailed = deleteCount <= 0;
                        } else {
                            LOG.error("Error delete message, no message id", null);
                        }
                        // Deleting a reshare also clears the stored reshares for that message's
                        // thread.
                        if (pm.isReshareMessage()) {
                            
                            account.getMessageUtil().clearReshares(pm.getMessageThreadId());
                        }
                    } catch (Exception e) {
                        LOG.error("Error delete message", e);
                    } finally {
                        if (deleteFailed) {
                            ToastUtils.show(R.string.error_deleting_message, Toast.LENGTH_SHORT, 0);
                        }
                    }
                }
            }.start();
        }
    };

    /**
     * Avatar click handler for received bubbles; it only logs an error.
     */
    private View.OnClickListener detailsClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            LOG.error("mDetailsClickListener/onClick - unhandled click!!!", null);
        }
    };

    /**
     * Row view types. VIEW_TYPE_COUNT must stay one above the highest type because
     * getViewTypeCount returns it, and the list keeps one recycle pool per type. A new type needs
     * both a new constant and a larger count.
     */
    private static final int VIEW_TYPE_SENT_MESSAGE = 0;
    private static final int VIEW_TYPE_RECEIVED_MESSAGE = 1;
    private static final int VIEW_TYPE_TIMESTAMP = 2;
    private static final int VIEW_TYPE_THREAD_CHANGE = 3;
    private static final int VIEW_TYPE_IDENTITY_CHANGE = 4;
    private static final int VIEW_TYPE_RESHARE_MESSAGE = 5;
    private static final int VIEW_TYPE_OUTBOUND_RESHARE_MESSAGE = 6;
    private static final int VIEW_TYPE_COUNT = 7;

    /**
     * The adapter's own copy of the groups. addPendingMessage appends to it, so the caller's list
     * is never changed.
     */
    private List<MessageGroup> messageGroups;
    /**
     * Names matching memberList index by index. They are used when a member's contact has no name.
     */
    private List<String> senderNames;

    private LayoutInflater inflater;

    /**
     * User id of the account. A message or change whose user id equals it is shown as sent by, or
     * done by, the current user.
     */
    private final int currentUserId;
    /**
     * Left margin a received bubble uses instead of an avatar when the avatar is hidden.
     */
    private final int noAvatarMargin;
    private final int bubbleArrowOffset;

    /**
     * Top padding between a bubble and a message row directly above it within the same list.
     */
    private final int differentContactsMargin;

    /**
     * Height of the one-pixel-wide spacer views placed between attachments and between the text
     * and the first attachment.
     */
    private final int messageAttachmentPadding;
    
    /**
     * Top padding of a timestamp pill, one value for row 0 and another for every later pill.
     */
    private final int firstTimestampPaddingTop;
    private final int otherTimestampPaddingTop;

    protected ViewOpener viewOpener;

    /**
     * Status text colors: the primary type color by default and the error color for permanently
     * failed sends.
     */
    private int typePrimaryColor;
    private int errorColor;
    
    /**
     * Formats the "N notes" and "N notebooks" counts on reshare cards.
     */
    private PluralFormatter pluralsFormatter;
    
    /**
     * Order matters here: account and messageGroups must be set before the pending messages are
     * added, because addPendingMessage reads both and calls notifyDataSetChanged. The plurals
     * formatter comes from the component resolver for this context.
     */
    @SuppressWarnings("unchecked")
    public MessagesAdapter(MessageThreadChatFragment fragment, Context context, ThreadState threadState,
        List<MessageGroup> messageGroups, List<PendingMessage> pendingMessages,
        List<ContactIdentity> members, List<String> senderNames, boolean isWorkChat,
        Collection<ContactIdentity> extraMembers)
    {
        this.fragment = fragment;
        this.account = fragment.getAccount();
        this.context = context;
        ComponentResolver componentResolver = ComponentResolver.instance;
        this.pluralsFormatter = ((PluralsProvider) TextHelpers.invokeWithChecks(
                context, "context", PluralsProvider.class, "clazz", componentResolver,
                context, PluralsProvider.class)).getFormatter();
        // Bound to the main looper, so the mark-read task runs on the UI thread whichever thread
        // built the adapter.
        this.mainHandler = new Handler(Looper.getMainLooper());
        Resources resources = context.getResources();
        typePrimaryColor = ThemeUtils.getThemeColor(this.context, R.attr.typePrimary); 
        errorColor = ThemeUtils.getThemeColor(this.context, R.attr.msgError);
        
        this.threadState = threadState;
        // With a null threadState, lastReadMessageId stays 0 and markMessageRead returns at once,
        // so nothing is reported as read.
        if (threadState != null) {
            lastReadMessageId = threadState.getLastReadMessageId();
            if (threadState.isSetMessageThread()) {
                messageThreadId = threadState.getMessageThread().getId();
            }
        }

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Copied into a new list, so appending pending messages below leaves the caller's list
        // unchanged; null becomes an empty list.
        this.messageGroups = messageGroups == null ? new ArrayList<MessageGroup>() : new ArrayList<MessageGroup>(
            messageGroups);
        // Pending messages are merged in after the server groups, each joining the last group or
        // starting a new one, so local sends appear at the end.
        if (pendingMessages != null) {
            for(PendingMessage pending : pendingMessages) {
                addPendingMessage(pending);
            }
        }
        
        // Each member goes into three structures: by user id, by identity id, and in order for the
        // senderNames index.
        if (members != null) {
            for (ContactIdentity contactIdentity : members) {
                membersByIntKey.put(contactIdentity.userId, contactIdentity);
                membersByLongId.put(contactIdentity.identityId, contactIdentity);
                memberList.add(contactIdentity);
            }
        }
        
        if (extraMembers != null) {
            for (ContactIdentity contact : extraMembers) {
                // User id 0 is skipped because getMember treats 0 as no sender; the identity-id
                // map still gets the contact.
                if (contact.userId != 0) {
                    membersBySparseId.put(contact.userId, contact);
                }
                membersByLongKey.put(contact.identityId, contact);
            }
        }
        
        this.senderNames = senderNames;

        this.currentUserId = account.getUserId();
        this.noAvatarMargin = (int) resources.getDimension(R.dimen.no_avatar_margin);
        this.bubbleArrowOffset = (int) resources.getDimension(R.dimen.bubble_arrow_offset);

        this.differentContactsMargin = (int) resources.getDimension(R.dimen.different_contacts_margin);

        messageAttachmentPadding = (int) resources.getDimension(R.dimen.message_attachment_padding);

        this.firstTimestampPaddingTop = (int) resources.getDimension(R.dimen.message_first_timestamp_padding_top);
        this.otherTimestampPaddingTop = (int) resources.getDimension(R.dimen.message_other_timestamp_padding_top);
        
        // The opener works against the host fragment, and the work chat flag becomes its
        // forceRemoteRefresh option for opening notes.
        this.viewOpener = new ViewOpener(account, fragment.getHostFragment(), mainHandler, isWorkChat);
    }
    
    /**
     * Child views of a bubble looked up once at inflate time and stored as the row's tag, so
     * recycled rows skip findViewById.
     */
    private static class MessageHolder {
        protected TextView messageText;
        protected TextView timestampView;
        protected ViewGroup attachmentsContainer;
        protected View bubbleView;
        protected TextView statusView;
    }
    
    /**
     * Sent bubbles add the button that resends or deletes a failed message, and its glyph.
     */
    private static class SentMessageHolder extends MessageHolder {
        protected View resendButton;
        protected TextView resendIconView;
    }
    
    /**
     * Received bubbles add the sender name, avatar, and the normal and blocked containers that
     * showBlocked switches between.
     */
    private static class ReceivedMessageHolder extends MessageHolder {
        protected TextView senderNameView;
        protected AvatarImageView avatarView;
        protected View messageContainer;
        protected View blockedContainer;
        protected TextView blockIcon;
    }

    /**
     * Binds one sent or received bubble. A recycled existingView comes from the pool for the same
     * view type, so the holder cast is safe. Because views are reused, every visibility, listener
     * and tag set by one branch is reset at the start of the branch. Steps: holder, group
     * position, send status or sender and block state, timestamp, top padding, bubble listeners,
     * body and attachments, and last the read marker.
     */
    private View buildMessageBubble(final int position, View existingView, ViewGroup parent, boolean sent)
    {
        Message message = ((MessageItem) getItem(position)).getMessage();
        PendingMessage pendingMsg = null;
        // A PendingMessage is a locally queued send; its state drives the status line, the resend
        // and delete buttons and the bubble listeners.
        if (message instanceof PendingMessage) {
            pendingMsg = (PendingMessage) message;
        }
        
        View messageView;
        MessageHolder holder;
        if (existingView == null) {
            if (sent) {
                messageView = inflater.inflate(R.layout.message_bubble_send, parent, false);
                SentMessageHolder sentHolder = new SentMessageHolder();
                holder = sentHolder;
                sentHolder.resendButton = messageView.findViewById(R.id.resend_button);
                sentHolder.resendIconView =
                    (TextView) sentHolder.resendButton.findViewById(R.id.resend_icon);
                
                sentHolder.statusView = (TextView) messageView.findViewById(R.id.status);
            } else {
                messageView = inflater.inflate(R.layout.message_bubble_receive, parent, false);
                ReceivedMessageHolder receivedHolder = new ReceivedMessageHolder();
                holder = receivedHolder;
                receivedHolder.senderNameView = (TextView) messageView.findViewById(R.id.sender_name);
                receivedHolder.avatarView = (AvatarImageView) messageView.findViewById(R.id.photo);
                receivedHolder.messageContainer = messageView.findViewById(R.id.message_and_attachment);
                receivedHolder.blockedContainer = messageView.findViewById(R.id.blocked_message);
                receivedHolder.blockIcon = (TextView) messageView.findViewById(R.id.block_icon);
                // Received bubbles have no status line; statusView stays null, so the later
                // TAG_STATUS set on their bubble stores null.
                holder.statusView = null;
                messageView.setTag(holder);
            }
            holder.messageText = (TextView) messageView.findViewById(R.id.message);
            holder.timestampView = (TextView) messageView.findViewById(R.id.timestamp);
            holder.attachmentsContainer = (ViewGroup) messageView.findViewById(R.id.attachments_container);
            holder.bubbleView = messageView.findViewById(R.id.bubble);
            messageView.setTag(holder);
        } else {
            messageView = existingView;
            // The holder was stored as the tag when this view was first inflated.
            holder = (MessageHolder) messageView.getTag();
        }

        // Group position picks the bubble drawable, name and block icon visibility, avatar
        // visibility and margins.
        final boolean isGroupStart = MessageGroup.isFirstInGroup(messageGroups, position);
        final boolean isGroupEnd = MessageGroup.isLastInGroup(messageGroups, position);
        
        // Set when a status line is shown; the last row then hides its time-ago timestamp so only
        // one line appears under the bubble.
        boolean displayedStatus = false;
        if (sent) {
            SentMessageHolder sentHolder = (SentMessageHolder) holder;
            // Reset the color, visibility, listener and tags a recycled row may carry from an
            // earlier failed message before this message's state is applied.
            sentHolder.statusView.setTextColor(typePrimaryColor);
            // clear resend button event listeners and visibility
            sentHolder.resendButton.setVisibility(View.INVISIBLE);
            sentHolder.resendButton.setOnClickListener(null);
            sentHolder.resendButton.setTag(TAG_STATUS, null);
            sentHolder.resendButton.setTag(TAG_MESSAGE, null);

            // The last bubble in a group uses the "above" background variant, and the others use
            // the plain one.
            sentHolder.bubbleView.setBackgroundResource(isGroupEnd ?
                    R.drawable.bg_chat_send_above :
                        R.drawable.bg_chat_send);

            String status = null;
            if (pendingMsg != null) {
                // States are checked in priority order. A permanent failure shows the button with
                // an X glyph that deletes. A failure still pending shows it with a refresh glyph
                // that resends. A message with sendAttemptCount of 0 or more shows "sending".
                // Anything else shows no status.
                if (pendingMsg.isPermFailed()) {
                    // message sending failed permanently
                    status = context.getString(R.string.sending_perm_failed);
                    sentHolder.statusView.setTextColor(errorColor);

                    sentHolder.resendButton.setVisibility(View.VISIBLE);
                    sentHolder.resendButton.setTag(TAG_MESSAGE, pendingMsg);
                    // In the permanent failure case the resend button gets the delete listener;
                    // only TAG_MESSAGE is set because deleting needs no status view.
                    sentHolder.resendButton.setOnClickListener(deleteClickListener);
                    sentHolder.resendIconView.setText(R.string.puck_x);

                } else if (pendingMsg.isPending()) {
                    // message is failing to send
                    status = context.getString(R.string.sending_failed);
                    sentHolder.resendButton.setVisibility(View.VISIBLE);
                    // The status view goes on the button so resendClickListener can switch its
                    // text to "sending" at once.
                    sentHolder.resendButton.setTag(TAG_STATUS, sentHolder.statusView);
                    sentHolder.resendButton.setTag(TAG_MESSAGE, pendingMsg);
                    sentHolder.resendButton.setOnClickListener(resendClickListener);
                    sentHolder.resendIconView.setText(R.string.puck_refresh);

                } else if (pendingMsg.sendAttemptCount >= 0) {
                    // message is still being delivered
                    status = context.getString(R.string.sending);

                } else {
                    // for a 'success' state, display no status text
                }
            }

            // No status text at all hides the line, so sent messages with no pending state take no
            // extra space.
            if (status == null) {
                sentHolder.statusView.setVisibility(View.GONE);
            } else {
                sentHolder.statusView.setText(status);
                sentHolder.statusView.setVisibility(View.VISIBLE);
                displayedStatus = true;
            }
        } else {
            ReceivedMessageHolder receivedHolder = (ReceivedMessageHolder) holder;
            // Senders are looked up among members first and then among extra contacts, the same
            // order getMember uses.
            ContactIdentity sender = membersByIntKey.get(message.getSenderId());

            if (sender == null) {
                sender = membersBySparseId.get(message.getSenderId());
            }
            
            String name = null;
            String avatarSrc = null;
            if (sender != null) {
                // The name is the contact's own name when it is not empty. Otherwise it is the
                // senderNames entry at the member's index, or the message helper's display name
                // for non-members. For example, a member at index 2 with an empty contact name
                // shows senderNames.get(2).
                int memberIndex = memberList.indexOf(sender);
                name = TextUtils.isEmpty(sender.contact.getName()) ?
                    (memberIndex >= 0 ? senderNames.get(memberIndex) : getSenderName(sender))
                    : sender.contact.getName();
                avatarSrc = sender.contact.getPhotoUrl();
            }

            // draw bubble arrow in the correct direction
            receivedHolder.bubbleView.setBackgroundResource(isGroupEnd ?
                    R.drawable.bg_chat_receive_above :
                        R.drawable.bg_chat_receive);

            RelativeLayout.LayoutParams bubbleParams =
                (RelativeLayout.LayoutParams) receivedHolder.bubbleView.getLayoutParams();
            RelativeLayout.LayoutParams nameParams =
                (RelativeLayout.LayoutParams) receivedHolder.senderNameView.getLayoutParams();

            // Read again on every bind, so unblocking followed by notifyDataSetInvalidated takes
            // effect as soon as the rows are rebuilt.
            final boolean senderBlocked =
                account.getMessagingProvider().isBlocked(message.getSenderId());

            // At a group start the name and block icon are hidden; on every other bubble the name
            // is shown and the icon follows the blocked state.
            if (isGroupStart) {
                receivedHolder.blockIcon.setVisibility(View.GONE);
                receivedHolder.senderNameView.setVisibility(View.GONE);
            } else {
                receivedHolder.blockIcon.setVisibility(senderBlocked ? View.VISIBLE : View.GONE);
                receivedHolder.senderNameView.setVisibility(View.VISIBLE);
                receivedHolder.senderNameView.setText(name);
            }

            // set margins for items if this is the last in the series or nah
            if (isGroupEnd) {
                receivedHolder.avatarView.setVisibility(View.GONE);
                // update avatar click listener
                receivedHolder.avatarView.setOnClickListener(detailsClickListener);
                bubbleParams.leftMargin = noAvatarMargin;
            } else {
                receivedHolder.avatarView.setVisibility(View.VISIBLE);
                // set avatar image
                receivedHolder.avatarView.setImageUri((avatarSrc == null ? (Uri) null : Uri.parse(avatarSrc)),
                        receivedHolder.avatarView.getLayoutParams().width);
                // update avatar click listener
                receivedHolder.avatarView.setOnClickListener(detailsClickListener);
                bubbleParams.leftMargin = 0;
            }
            // The name gets the extra noAvatarMargin only on a bubble that is a group end, not a
            // group start, and has no visible block icon; every other bubble uses only the arrow
            // offset.
            if (isGroupStart || !isGroupEnd || receivedHolder.blockIcon.getVisibility() == View.VISIBLE) {
                nameParams.leftMargin = bubbleArrowOffset;
            } else {
                nameParams.leftMargin = noAvatarMargin + bubbleArrowOffset;
            }

            // Finals captured for the listeners below, which run after this method returns.
            final long messageId = message.getId();
            final ContactIdentity capturedSender = sender;
            final Message capturedMessage = message;
            
            // The block icon opens a confirm dialog. Confirming clears the block flag, broadcasts
            // the action that sends blocked-list updates, and invalidates the data set so every
            // row is rebuilt unblocked.
            receivedHolder.blockIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(Html.fromHtml(context.getString(R.string.unblock_contact_confirm,
                        capturedSender != null ? capturedSender.contact.getName() : getSenderName(null))));
                    builder.setPositiveButton(R.string.unblock, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            account.getMessagingProvider().setBlocked(capturedMessage.getSenderId(), false);
                            MessageSyncService.broadcastAction(account,
                                    "com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION", null);
                            notifyDataSetInvalidated();
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();                    
                }
            });
            
            // A blocked sender's message is hidden behind the blocked placeholder only when the
            // thread has more than one member and the user has not revealed it. In a thread with a
            // single member, blocked messages are shown as usual.
            boolean showBlocked = senderBlocked && membersByIntKey.size() > 1
                && !revealedMessageIds.contains(messageId);
            receivedHolder.messageContainer.setVisibility((showBlocked ? View.GONE : View.VISIBLE));
            receivedHolder.blockedContainer.setVisibility((showBlocked ? View.VISIBLE : View.GONE));
            if (showBlocked) {
                // Tapping the placeholder shows the message now and records its id, so later
                // rebinds keep it visible.
                receivedHolder.blockedContainer.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        revealedMessageIds.add(messageId);
                        receivedHolder.messageContainer.setVisibility(View.VISIBLE);
                        receivedHolder.blockedContainer.setVisibility(View.GONE);
                    }
                });
            }
        } 
        
        // only display the timestamp on the last message
        if (position == getCount() - 1 && !displayedStatus) {
            // Only the final row shows its relative send time, and only when no status line is
            // already shown.
            holder.timestampView.setVisibility(View.VISIBLE);
            holder.timestampView.setText(TimeUtils.formatTimeAgo(context, message.getSentAt()));
        } else {
            holder.timestampView.setVisibility(View.GONE);
        }

        // build up the padding for this item
        // use the differentContactsMargin if this isn't the first in its group and the
        // previous row is a message. if not use 0
        if (!isGroupStart &&
                MessageGroup.getItemAt(messageGroups, position - 1) != null) {
            // The first bubble after a timestamp pill has no message row above it, so it gets 0
            // instead of differentContactsMargin.
            messageView.setPadding(messageView.getPaddingLeft(), differentContactsMargin, messageView.getPaddingRight(),
                    messageView.getPaddingBottom());
        } else {
            messageView.setPadding(messageView.getPaddingLeft(), 0, messageView.getPaddingRight(), messageView.getPaddingBottom());
        }

        // Bubble listeners follow the send state. A permanently failed bubble has no click action,
        // since its button deletes. A pending one resends on tap, with the status view tagged so
        // it can be switched to "sending". Any other bubble carries the message for
        // messageClickListener. Long press copies text in every state, and a PendingMessage is a
        // Message, so the copy listener accepts it.
        if (pendingMsg != null && pendingMsg.isPermFailed()) {
            holder.bubbleView.setTag(TAG_STATUS, holder.statusView);
            holder.bubbleView.setTag(TAG_MESSAGE, pendingMsg);
            holder.bubbleView.setOnClickListener(null);
            holder.bubbleView.setOnLongClickListener(messageLongClickListener);
        } else if (pendingMsg != null && pendingMsg.isPending()) {
            // attach the resend listener to the bubble
            holder.bubbleView.setTag(TAG_STATUS, holder.statusView);
            holder.bubbleView.setTag(TAG_MESSAGE, pendingMsg);
            holder.bubbleView.setOnClickListener(resendClickListener);
            holder.bubbleView.setOnLongClickListener(messageLongClickListener);
        } else {
            holder.bubbleView.setTag(TAG_MESSAGE, message);
            holder.bubbleView.setOnClickListener(messageClickListener);
            holder.bubbleView.setOnLongClickListener(messageLongClickListener);
        }
        
        // format the message body
        Spanned messageSpanned = account.getMessageUtil().formatBody(message.getBody());

        // also add any relevant attachments
        ViewGroup attachmentsContainer = holder.attachmentsContainer;
        // hasText decides whether a spacer is needed before the first attachment.
        List<MessageAttachment> attachments = message.getAttachments();
        boolean hasText = !TextUtils.isEmpty(messageSpanned);
        
        // Layouts without an attachments container skip attachments; the body text still uses
        // wrap_content width below.
        if (attachmentsContainer != null) {
            // A message without attachments clears any cards left in a recycled bubble.
            if (attachments == null || attachments.isEmpty()) {
                attachmentsContainer.removeAllViews();
            } else {
                // reuse the existing attachment views that have an icon
                int childCount = attachmentsContainer.getChildCount();
                // Recycled attachment cards are recognised by their icon child and kept for
                // rebinding; spacer views have no icon and are dropped when the container is
                // cleared.
                List<View> existingViews = new ArrayList<View>();
                for (int i=0; i<childCount; i++) {
                    View childView = attachmentsContainer.getChildAt(i);
                    if (childView != null) {
                        View iconView = childView.findViewById(com.obnevio.voicenote.R.id.icon);
                        if (iconView != null) {
                            existingViews.add(childView);
                        }
                    }
                }
                
                // Everything is removed and then re-added in attachment order, with spacers
                // recreated, so the layout matches this message even when the counts differ.
                attachmentsContainer.removeAllViews();
                Iterator<View> iterator = existingViews.iterator();
                int index = 0;
                for (MessageAttachment attachment : attachments) {
                    View v;
                    // Recycled cards are reused first, and new ones are inflated only when there
                    // are more attachments than kept cards.
                    if (iterator.hasNext()) {
                        v = iterator.next();
                    } else {
                        v = inflater.inflate(R.layout.message_attachment_layout,
                                attachmentsContainer, false);
                    }
                    
                    // NOTE attachments get the note glyph; every other type, in practice
                    // notebooks, gets the notebook glyph.
                    int iconId = (attachment.getType() == AttachmentType.NOTE ?
                            R.string.puck_attachment_note : R.string.puck_attachment_notebook);
                    int attachmentBgColor = ContextCompat.getColor(context, R.color.message_attachment_bg);
                    int attachmentTypeColor = ContextCompat.getColor(context, R.color.message_attachment_type);
                    // The attachment is the card's plain tag, which attachmentClickListener and
                    // attachmentLongClickListener read back.
                    v.setTag(attachment);
                    v.setOnClickListener(attachmentClickListener);
                    v.setOnLongClickListener(attachmentLongClickListener);

                    TextView iconView = (TextView) v.findViewById(com.obnevio.voicenote.R.id.icon);
                    iconView.setText(context.getString(iconId));
                    iconView.setTextColor(attachmentTypeColor);
                    TextView titleView = (TextView) v.findViewById(com.obnevio.voicenote.R.id.title);
                    titleView.setText(attachment.getTitle());
                    titleView.setTextColor(attachmentTypeColor);
                    String snippet = attachment.getSnippet();
                    TextView snippetView = (TextView) v.findViewById(R.id.snippet);
                    View snippetDivider = v.findViewById(R.id.snippet_divider);
                    // A non-empty snippet is rendered from HTML with its divider; an empty one
                    // hides both so the card shows only the title.
                    if (!TextUtils.isEmpty(snippet)) {
                        snippetView.setVisibility(View.VISIBLE);
                        snippetView.setText(Html.fromHtml(snippet));
                        snippetDivider.setVisibility(View.VISIBLE);
                    } else {
                        snippetView.setVisibility(View.GONE);
                        snippetDivider.setVisibility(View.GONE);
                    }
                    
                    // A spacer goes before every card except the first card of a bubble with no
                    // text. For example, text plus two attachments gives spacer, card, spacer,
                    // card, while two attachments without text give card, spacer, card.
                    if (index > 0 || hasText) {
                        attachmentsContainer.addView(new View(context), 1, messageAttachmentPadding);
                    }
                    attachmentsContainer.addView(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    
                    // On received attachments, the work chat tooltip is shown at most once: the
                    // preference is written before the popup shows, so later binds skip it. It is
                    // anchored under the card and shifted 20 pixels up.
                    if (!sent) {
                        AttachmentType type = attachment.getType();
                        if (account.getAccountInfo().workChat.isEnabled()
                               && !Prefs.getBoolean2("WORK_CHAT_ATTACHMENT_TOOLTIP_SHOWN", false)) {
                            Prefs.writeBoolean("WORK_CHAT_ATTACHMENT_TOOLTIP_SHOWN", true);
                            View tooltipView = inflater.inflate(R.layout.tool_tip_dialog, null);
                            TextView tipTitle = (TextView) tooltipView.findViewById(com.obnevio.voicenote.R.id.title);
                            if (type == AttachmentType.NOTE) {
                                tipTitle.setText(R.string.note_attachment_tooltip_title);
                            } else {
                                tipTitle.setText(R.string.notebook_attachment_tooltip_title);
                            }
                            TooltipPopupWindow tooltip = new TooltipPopupWindow(context, tooltipView);
                            tooltip.showAsDropDown(v, 0, -20);
                        } else {
                            // Logged only when debugEnabled is true.
                            if (debugEnabled)
                                LOG.debug("User not registered through messaging or WORK_CHAT_ATTACHMENT_TOOLTIP already shown", null);
                        }
                    }
                    
                    index++;
                }
            }
        }

        // Text is as wide as the bubble when attachment cards follow, so it lines up with them;
        // otherwise it wraps its content.
        holder.messageText.setText(messageSpanned);
        if (holder.attachmentsContainer != null) {
            holder.messageText.getLayoutParams().width = holder.attachmentsContainer.getChildCount() > 0 ?
                    ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            holder.messageText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        
        // Only messages that are not pending are marked read; a local pending message has no
        // server id to report.
        if (pendingMsg == null) {
            markMessageRead(message.getId());
        }

        return messageView;
    }

    /**
     * parses existing groups to find the correct place to add a pending message.
     * It differs from the updateData call in that it adds one and calls 'notifyDataSetChanged'
     */
    public void addPendingMessage(PendingMessage pendingMessage) {
        // The previous message is the last item of the last group, or null when there are no
        // groups yet.
        MessageItem previousMessage = null;
        if (messageGroups.size() > 0) {
            MessageGroup group = TextHelpers.getOffsetItem(messageGroups, -1);
            previousMessage = TextHelpers.getOffsetItem(group.items, -1);
        }
        MessageItem newMessage = new MessageItem(pendingMessage);
        
        MessageGroup newGroup;
        // A new group starts when there is nothing before it or the message helper says the two
        // messages belong apart; otherwise the message joins an existing group.
        if (previousMessage == null || account.getMessageUtil().startsNewGroup(previousMessage, newMessage)) {
            newGroup = new MessageGroup(newMessage.getGroupKey());
            messageGroups.add(newGroup);
        } else {
            newGroup = TextHelpers.getLastMinus(messageGroups, 1);
        }
        newGroup.items.add(newMessage);
        // Notifies the list on every call, including each pending message added in the constructor
        // and updateData.
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // Row count including timestamp rows, which getItemAt reports as null items.
        return MessageGroup.countItems(messageGroups);
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the MessageItem at a position, or for a timestamp row the timestamp of the group
        // that row belongs to.
        MessageItem item = MessageGroup.getItemAt(messageGroups, position);
        if (item == null) {
            MessageGroup group = null;
            if (position >= 0) {
                // Each group spans its item count plus one row. For example, with groups of 3 and
                // 2 items, the first spans rows 0 to 3 and the second rows 4 to 6, so position 5
                // falls in the second group.
                int groupOffset = 0;
                for (int i = 0; i < messageGroups.size(); i++) {
                    MessageGroup check = messageGroups.get(i);
                    int itemCount = check.items.size() + 1;
                    if (position < groupOffset + itemCount) {
                        group = check;
                        break;
                    }
                    groupOffset += itemCount;
                }
            }
            return group.getTimestamp();
        }
        return item;
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so they change when rows are inserted above.
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position)
    {
        // No item means a timestamp row. A reshare is outbound when it is a local PendingMessage
        // and inbound otherwise. Other messages are sent when their user id is the current user's.
        // Items without a message are rename notices only for MESSAGE_THREAD_RENAMED, and identity
        // notices for any other change or none.
        MessageItem item = MessageGroup.getItemAt(messageGroups, position);
        if (item == null) {
            return VIEW_TYPE_TIMESTAMP;
        } else {
            if (item.getMessage() != null) {
                Message message = item.getMessage();
                if (message.isReshareMessage()) {
                    return (message instanceof PendingMessage ? VIEW_TYPE_OUTBOUND_RESHARE_MESSAGE : VIEW_TYPE_RESHARE_MESSAGE);
                }
                return item.getUserId() == currentUserId ? VIEW_TYPE_SENT_MESSAGE : VIEW_TYPE_RECEIVED_MESSAGE;
            } else {
                return item.getThreadChange() != null && item.getThreadChange()
                        .getChangeType() == ChangeType.MESSAGE_THREAD_RENAMED ?
                            VIEW_TYPE_THREAD_CHANGE :
                                VIEW_TYPE_IDENTITY_CHANGE;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Notice and timestamp rows reuse convertView as is; the recycle pools guarantee it was
        // inflated for the same type.
        View view = convertView;
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_SENT_MESSAGE:
                return buildMessageBubble(position, convertView, parent, true);
            case VIEW_TYPE_RECEIVED_MESSAGE:
                return buildMessageBubble(position, convertView, parent, false);
            case VIEW_TYPE_TIMESTAMP: {
                if (convertView == null) {
                    view = inflater.inflate(R.layout.message_timestamp, parent, false);
                }
                // Timestamp rows get a Long from getItem, so the unboxing cast matches.
                long timestamp = (Long) getItem(position);
                ((TextView) view.findViewById(R.id.date)).setText(TimeUtils.formatDate(context, timestamp));
                ((TextView) view.findViewById(com.obnevio.voicenote.R.id.time))
                        .setText(DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_TIME));
                // The first row in the list gets its own top padding.
                int topPadding = position == 0 ? firstTimestampPaddingTop : otherTimestampPaddingTop;
                view.setPadding(view.getPaddingLeft(), topPadding, view.getPaddingRight(), view.getPaddingBottom());
                return view;
            }
            case VIEW_TYPE_THREAD_CHANGE: {
                // Rename notices use the thread's current name from threadState, and look up the
                // renamer's name only when someone other than the current user made the change.
                MessageThreadChange change = ((MessageItem) getItem(position)).getThreadChange();
                if (convertView == null) {
                    view = inflater.inflate(R.layout.message_thread_change, parent, false);
                }
                TextView changeView = (TextView) view;
                String threadName = threadState != null && threadState.getMessageThread() != null
                        ? threadState.getMessageThread().getName() : null;
                boolean changedByMe = change.getChangedByUserId() == currentUserId;
                String changedByName = !changedByMe ? getSenderName(getMember(change.getChangedByUserId())) : null;
                changeView.setText(account.getMessageUtil().getThreadRenamedText(context, threadName, changedByMe,
                        changedByName, change.getStringValue(), true));
                applyTopPadding(position, changeView);
                // Change ids are reported through the same read marker as message ids.
                markMessageRead(change.getId());
                return view;
            }
            case VIEW_TYPE_IDENTITY_CHANGE: {
                MessageThreadChange change = ((MessageItem) getItem(position)).getThreadChange();
                if (convertView == null) {
                    view = inflater.inflate(R.layout.message_thread_change, parent, false);
                }
                TextView changeView = (TextView) view;
                // The subject of the change is named only when it is not the current user, found
                // by identity id among members and then extra contacts.
                boolean isMe = change.getIdentityValue().getUserId() == currentUserId;
                boolean changedByMe = change.getChangedByUserId() == currentUserId;
                String changedByName = !changedByMe ? getSenderName(getMember(change.getChangedByUserId())) : null;
                String identityName = null;
                if (!isMe) {
                    long identityId = change.getIdentityValue().getId();
                    ContactIdentity identity = membersByLongId.get(identityId);
                    identityName = getSenderName(identity == null ? membersByLongKey.get(identityId) : identity);
                }
                changeView.setText(account.getMessageUtil().getIdentityChangeText(context, change.getChangeType(),
                        isMe, changedByMe, changedByName, identityName, true));
                applyTopPadding(position, changeView);
                markMessageRead(change.getId());
                return view;
            }
            // Inbound reshare card. It counts NOTE and NOTEBOOK attachments; with neither, the row
            // is hidden. Otherwise it shows a plural line for each non-zero count, with the spacer
            // only when both are shown.
            case VIEW_TYPE_RESHARE_MESSAGE: {
                Message message = ((MessageItem) getItem(position)).getMessage();
                Resources resources = context.getResources();
                ReshareHolder holder;
                if (convertView == null) {
                    view = inflater.inflate(R.layout.reshare_message, parent, false);
                    holder = new ReshareHolder();
                    holder.topText = (TextView) view.findViewById(R.id.top_text);
                    holder.noteIcon = view.findViewById(R.id.note_icon);
                    holder.noteText = (TextView) view.findViewById(R.id.note_text);
                    holder.spaceIfBothVisible = view.findViewById(R.id.space_if_both_visible);
                    holder.notebookIcon = view.findViewById(R.id.notebook_icon);
                    holder.notebookText = (TextView) view.findViewById(R.id.notebook_text);
                    view.setTag(holder);
                } else {
                    holder = (ReshareHolder) convertView.getTag();
                }
                int noteCount = 0;
                int notebookCount = 0;
                if (message != null && message.getAttachments() != null) {
                    for (MessageAttachment attachment : message.getAttachments()) {
                        noteCount += attachment.getType() == AttachmentType.NOTE ? 1 : 0;
                        notebookCount += attachment.getType() == AttachmentType.NOTEBOOK ? 1 : 0;
                    }
                }
                if (noteCount == 0 && notebookCount == 0) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                    holder.noteIcon.setVisibility(noteCount > 0 ? View.VISIBLE : View.GONE);
                    holder.noteText.setVisibility(noteCount > 0 ? View.VISIBLE : View.GONE);
                    // The plurals formatter fills the "N" placeholder with the count as text, so
                    // for example 3 notes gives the three-notes form.
                    holder.noteText.setText(pluralsFormatter.format(R.string.plural_x_notes, "N",
                            Integer.toString(noteCount)));
                    holder.notebookIcon.setVisibility(notebookCount > 0 ? View.VISIBLE : View.GONE);
                    holder.notebookText.setVisibility(notebookCount > 0 ? View.VISIBLE : View.GONE);
                    holder.notebookText.setText(pluralsFormatter.format(R.string.plural_x_notebooks, "N",
                            Integer.toString(notebookCount)));
                    holder.spaceIfBothVisible.setVisibility(notebookCount > 0 && noteCount > 0
                            ? View.VISIBLE : View.GONE);
                }
                // Reshare cards advance the read marker like ordinary bubbles.
                markMessageRead(message.getId());
                // The header says "you included" for the current user, and otherwise names the
                // sender found by getMember.
                String topText = message.getSenderId() == currentUserId
                        ? resources.getString(R.string.you_included)
                        : resources.getString(R.string.x_included, getSenderName(getMember(message.getSenderId())));
                holder.topText.setText(topText);
                return view;
            }
            // Outbound reshare card for a local PendingMessage. The fixed rounded backgrounds are
            // applied once at inflate: top corners on the upper area and bottom corners on the
            // status strip.
            case VIEW_TYPE_OUTBOUND_RESHARE_MESSAGE: {
                PendingMessage pendingMsg = (PendingMessage) ((MessageItem) getItem(position)).getMessage();
                OutboundReshareHolder holder;
                if (convertView == null) {
                    view = inflater.inflate(R.layout.outbound_reshare_message, parent, false);
                    holder = new OutboundReshareHolder();
                    View topBackground = view.findViewById(R.id.top_background);
                    holder.deleteButton = view.findViewById(R.id.delete_btn);
                    holder.resendIcon = (TextView) view.findViewById(R.id.resend_icon);
                    holder.statusBackground = view.findViewById(R.id.status_background);
                    holder.statusText = (TextView) view.findViewById(R.id.status_text);
                    ViewUtils.setBackgroundWithSomeRoundedCorners(
                            topBackground, ThemeUtils.getThemeColor(context, R.attr.bgPrimary),
                            DeviceHelper.dpToPx(4f),
                            true, true, false, false);
                    ViewUtils.setBackgroundWithSomeRoundedCorners(
                            holder.statusBackground, ThemeUtils.getThemeColor(context, R.attr.accentGreen),
                            DeviceHelper.dpToPx(4f),
                            false, false, true, true);
                    view.setTag(holder);
                } else {
                    holder = (OutboundReshareHolder) convertView.getTag();
                }
                if (pendingMsg != null) {
                    // A permanent failure shows the failed text and the delete button and removes
                    // any resend tap.
                    if (pendingMsg.isPermFailed()) {
                        holder.statusText.setText(R.string.reshare_perm_failed);
                        ViewUtils.setBackgroundWithSomeRoundedCorners(
                                holder.statusBackground, ThemeUtils.getThemeColor(context, R.attr.iconsPrimary),
                                DeviceHelper.dpToPx(4f),
                                false, false, true, true);
                        holder.statusText.setOnClickListener(null);
                        holder.deleteButton.setTag(TAG_MESSAGE, pendingMsg);
                        holder.deleteButton.setVisibility(View.VISIBLE);
                        holder.deleteButton.setOnClickListener(deleteClickListener);
                        holder.resendIcon.setVisibility(View.GONE);
                    } else if (pendingMsg.isPending()) {
                        holder.statusText.setText(R.string.sending_failed);
                        ViewUtils.setBackgroundWithSomeRoundedCorners(
                                holder.statusBackground, ThemeUtils.getThemeColor(context, R.attr.iconsTertiary),
                                DeviceHelper.dpToPx(4f),
                                false, false, true, true);
                        TextView statusText = holder.statusText;
                        statusText.setTag(TAG_STATUS, statusText);
                        holder.statusText.setTag(TAG_STATUS_BG, holder.statusBackground);
                        holder.statusText.setTag(TAG_RESEND_ICON, holder.resendIcon);
                        holder.statusText.setTag(TAG_MESSAGE, pendingMsg);
                        holder.statusText.setOnClickListener(resendClickListener);
                        holder.resendIcon.setVisibility(View.VISIBLE);
                        holder.deleteButton.setVisibility(View.GONE);
                    } else {
                        holder.statusText.setText(R.string.sending);
                        ViewUtils.setBackgroundWithSomeRoundedCorners(
                                holder.statusBackground, ThemeUtils.getThemeColor(context, R.attr.accentGreen),
                                DeviceHelper.dpToPx(4f),
                                false, false, true, true);
                        holder.statusText.setOnClickListener(null);
                        holder.resendIcon.setVisibility(View.GONE);
                        holder.deleteButton.setVisibility(View.GONE);
                    }
                }
                return view;
            }
            default:
                // Reached only if getItemViewType returns a value with no case above.
                throw new IllegalArgumentException("Missing view type");
        }
    }

/**
 * for holding a reshare view
 */
private static class ReshareHolder {
    protected TextView topText;
    protected View noteIcon;
    protected TextView noteText;
    protected View spaceIfBothVisible;
    protected View notebookIcon;
    protected TextView notebookText;
}


    /**
     * Advances the read marker and reports it. Ids not above lastReadMessageId are ignored, and a
     * null threadState turns reporting off. Only one task is queued at a time; later calls just
     * raise lastReadMessageId, which the task reads when it runs. For example, binding rows with
     * ids 10, 11 and 12 in one layout pass posts one task that reports 12.
     */
    public void markMessageRead(long messageId) {
        if (threadState == null || messageId <= lastReadMessageId) {
            return;
        }
        lastReadMessageId = messageId;

        // A non-null runnable means a report is already queued, so raising lastReadMessageId is
        // enough.
        if (markReadRunnable == null) {
            markReadRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // clear out runnable
                    markReadRunnable = null;
                    // Read the shared state here on the main thread and hand copies to the worker.
                    final ThreadState state = threadState;
                    // Without a thread there is no id to report, so nothing is sent.
                    if (state == null || state.getMessageThread() == null) {
                        return;
                    }
                    // Thread id and maximum read id are copied here, so a later update does not
                    // change what this report sends.
                    final long threadId = state.getMessageThread().getId();
                    final long maxReadId = lastReadMessageId;
                    // mark this thread as read
                    new Thread() {
                        @Override
                        public void run() {
                            LOG.debug(TextHelpers.appendLongString(TextHelpers.newBuilderWith(
                                    "Marked message id: "), maxReadId, " as max"), null);
                            // Uses the values captured on the main thread when the task ran.
                            MessageSyncService.markThreadRead(account,
                                    threadId,
                                    maxReadId,
                                    MessageSyncService.SyncMode.DELAYED);
                        }
                    }.start();
                }
            };
            // Clearing markReadRunnable inside the task lets the next markMessageRead queue a
            // fresh report.
            mainHandler.post(markReadRunnable);
        }
    }

    /**
     * Replaces the thread data and rebuilds the rows. Groups are copied and pending messages are
     * re-appended as in the constructor. The member and sender name structures are cleared and
     * refilled, and the list is notified last.
     */
    public void updateData(ThreadState threadState, List<MessageGroup> messageGroups,
        List<PendingMessage> pendingMessages, List<ContactIdentity> members, List<String> senderNames,
        Collection<ContactIdentity> extraMembers)
    {
        this.threadState = threadState;
        if (threadState != null) {
            if (threadState.isSetMessageThread()) {
                messageThreadId = threadState.getMessageThread().getId();
            }
            // The read marker only moves forward. If lastReadMessageId is 50 and a stale state
            // reports 40, it stays 50.
            if (threadState.getLastReadMessageId() >= lastReadMessageId) {
                lastReadMessageId = threadState.getLastReadMessageId();
            }
        }

        // A fresh copy replaces the previous groups, dropping pending messages added earlier
        // before the given ones are appended again.
        this.messageGroups = messageGroups == null ? new ArrayList<MessageGroup>() : new ArrayList<MessageGroup>(
            messageGroups);
        if (pendingMessages != null) {
            for (PendingMessage pending : pendingMessages) {
                addPendingMessage(pending);
            }
        }

        // Member lookups are cleared before refilling, so contacts no longer in the thread are not
        // found by these lookups.
        membersByIntKey.clear();
        memberList.clear();
        membersByLongId.clear();
        if (members != null) {
            for (ContactIdentity contactIdentity : members) {
                membersByIntKey.put(contactIdentity.userId, contactIdentity);
                membersByLongId.put(contactIdentity.identityId, contactIdentity);
                memberList.add(contactIdentity);
            }
        }

        // Extra contacts are rebuilt under the same rule as in the constructor, skipping user id
        // 0.
        membersBySparseId.clear();
        if (extraMembers != null) {
            for (ContactIdentity contact : extraMembers) {
                if (contact.userId != 0) {
                    membersBySparseId.put(contact.userId, contact);
                }
                membersByLongKey.put(contact.identityId, contact);
            }
        }

        // One final notify after all structures are consistent; each pending message above also
        // notified.
        this.senderNames = senderNames;
        notifyDataSetChanged();
    }
    
    /**
     * view holder for the outbound reshare view
     */
    private static class OutboundReshareHolder {
        /**
         * Views of an outbound reshare card that change with the send state.
         */
        TextView statusText;
        TextView resendIcon;
        View statusBackground;
        View deleteButton;
    }

    // pending mark-read task, posted to the main handler
    protected Runnable markReadRunnable;
    

    /**
     * Opens notes and notebooks on worker threads. openingKeys blocks a second open of the same
     * guid while one is running. The set is touched from both UI and worker threads, so it is
     * synchronized.
     */
    public static class ViewOpener
    {
        /**
         * Account whose message helper does the actual opening.
         */
        protected final com.evernote.client.AbstractAccount account;
        protected final Handler handler;
        protected final EvernoteFragment fragment;
        /** guids currently being opened */
        protected final Set<String> openingKeys;
        /**
         * Passed to openNote; viewNotebook does not use it.
         */
        protected final boolean forceRefresh;
        
        public ViewOpener(com.evernote.client.AbstractAccount account, EvernoteFragment fragment, Handler handler,
                boolean forceRemoteRefresh)
        {
            this.account = account;
            this.handler = handler;
            this.fragment = fragment;
            // Wrapped with Collections.synchronizedSet because the UI thread adds guids while
            // worker threads remove them.
            this.openingKeys = Collections.synchronizedSet(new HashSet<String>());
            this.forceRefresh = forceRemoteRefresh;
        }

        /**
         * Opens a linked note on a worker thread. A guid already in openingKeys is ignored.
         * Otherwise it is recorded before the thread starts and removed in finally, so a failed or
         * throwing open frees it for another try.
         */
        public void viewNote(final NoteLinkTarget target, final long messageThreadId)
        {
            if (openingKeys.contains(target.noteGuid)) {
                LOG.warn("viewNote: already attempting to open, ignore", null);
                return;
            }

            TextHelpers.appendAndLog(
                    TextHelpers.newBuilderWith("viewNote: "), target.noteGuid, LOG, null);

            openingKeys.add(target.noteGuid);

            new Thread() {
                @Override
                public void run()
                {
                    try {
                        // A false result is only logged; the user gets no message.
                        if (!account.getMessageUtil().openNote(fragment, handler, target,
                                messageThreadId, forceRefresh)) {
                            // notify user?
                            LOG.error("Couldn't view note", null);
                        }
                    } finally {
                        openingKeys.remove(target.noteGuid);
                    }
                }
            }.start();
        }

        /**
         * Same guarded worker-thread open as viewNote, for a shared notebook item keyed by its
         * guid, and without the refresh option.
         */
        public void viewNotebook(final SharedWithMeItem target, final long messageThreadId)
        {

            if (openingKeys.contains(target.getGuid())) {
                LOG.warn("viewNotebook: already attempting to open, ignore", null);
                return;
            }

            // Logs the guid being opened at info level.
            LOG.info(TextHelpers.newBuilderWith("viewNotebook: ").append(target.getGuid()).toString(), null);

            openingKeys.add(target.getGuid());

            new Thread() {
                @Override
                public void run() {
                    try {
                        if (!account.getMessageUtil().openNotebook(fragment, handler, target,
                            messageThreadId)) {
                            // notify user?
                            LOG.error("Couldn't view notebook", null);
                        }
                    } finally {
                        openingKeys.remove(target.getGuid());
                    }
                }
            }.start();
        }
    }
}
