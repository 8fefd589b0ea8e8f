package com.evernote.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.MessageSyncService;
import com.evernote.client.PendingMessage;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.message.AttachmentType;
import com.evernote.message.Message;
import com.evernote.message.MessageAttachment;
import com.evernote.model.messages.ThreadState;
import com.evernote.publicinterface.NoteLinkUtils;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.ClipboardUtils;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat of one message thread (the intent's "ExtraThreadId"): its messages, changes and the
 * messages still being sent, grouped by MessagesAdapter, and a box to write a new message. The
 * thread is read again whenever the message store reports a change.
 */
public class MessageThreadChatFragment extends EvernoteFragment {

    public static final TaggedLogger LOGGER = TaggedLogger.forClass(MessageThreadChatFragment.class);

    /** A message body holds at most this many bytes of UTF-8 with its <msg> markup. */
    private static final int MAX_BODY_BYTES = 2048 - "<msg></msg>".length();

    /**
     * Gives what a character of the input stands for in the sent body (null: itself), to count
     * the body's bytes as it will be sent; next is the character after it, '\0' at the end.
     */
    public interface InputCharMapper extends MaxLengthInputFilter.CharMapper {
        char[] mapChars(char c, char next);
    }

    /** The body escapes markup characters and turns line breaks into <br/> (MessageUtil.toBody). */
    static final InputCharMapper BODY_CHAR_MAPPER = new InputCharMapper() {
        @Override
        public char[] mapChars(char c, char next) {
            switch (c) {
                case '\n':
                    return "<br/>".toCharArray();
                case '<':
                    return "&lt;".toCharArray();
                case '>':
                    return "&gt;".toCharArray();
                case '&':
                    return "&amp;".toCharArray();
                case '"':
                    return "&quot;".toCharArray();
                case '\'':
                    return "&#39;".toCharArray();
                default:
                    return null;
            }
        }
    };

    protected long threadId = -1;
    protected ThreadState threadState;
    protected List<ContactIdentity> members = new ArrayList<ContactIdentity>();
    protected ListView listView;
    protected EditText input;
    protected MessagesAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getCurrentIntent();
        if (intent != null) {
            threadId = intent.getLongExtra("ExtraThreadId", -1L);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.message_thread_chat, container, false);
        listView = root.findViewById(R.id.message_list);
        input = root.findViewById(R.id.message_input);
        input.setFilters(new InputFilter[]{new MaxLengthInputFilter(MAX_BODY_BYTES, true, BODY_CHAR_MAPPER)});
        root.findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(input.getText().toString());
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshMessages(true);
        MessageSyncService.syncMessages(getAccount());
    }

    @Override
    public void configureSyncFilter(@NonNull IntentFilter filter) {
        if (filter != null) {
            filter.addAction(MessageSyncService.ACTION_MESSAGES_UPDATED);
        }
    }

    @Override
    public boolean handleExternalIntent(Context context, Intent intent) {
        if (MessageSyncService.ACTION_MESSAGES_UPDATED.equals(intent.getAction())) {
            refreshMessages(false);
            return true;
        }
        return super.handleExternalIntent(context, intent);
    }

    /** The fragment that opens the notes and notebooks of the thread's messages. */
    public EvernoteFragment getHostFragment() {
        return this;
    }

    /**
     * Reads the thread again off the main thread and shows it; may be called from any thread.
     * With scrollToEnd the list moves to its last row.
     */
    public void refreshMessages(final boolean scrollToEnd) {
        final AbstractAccount account = getAccount();
        final long id = threadId;
        new Thread() {
            @Override
            public void run() {
                MessageUtil util = account.getMessageUtil();
                final ThreadState state = util.getThreadState(id);
                final List<MessageGroup> groups = group(util, util.getThreadItems(id));
                final List<PendingMessage> pending = util.getPendingMessages(id);
                final List<ContactIdentity> threadMembers = util.getThreadMembers(id);
                final List<ContactIdentity> others = util.getOtherThreadIdentities(id);
                final List<String> names = new ArrayList<String>();
                for (ContactIdentity member : threadMembers) {
                    names.add(util.getContactDisplayName(Evernote.getAppContext(), member));
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAttachedToActivity() && listView != null) {
                            show(state, groups, pending, threadMembers, names, others, scrollToEnd);
                        }
                    }
                });
            }
        }.start();
    }

    /** Consecutive items go in one group until MessageUtil.startsNewGroup says otherwise. */
    static List<MessageGroup> group(MessageUtil util, List<MessageItem> items) {
        List<MessageGroup> groups = new ArrayList<MessageGroup>();
        MessageItem previous = null;
        for (MessageItem item : items) {
            if (previous == null || util.startsNewGroup(previous, item)) {
                groups.add(new MessageGroup(item.getGroupKey()));
            }
            groups.get(groups.size() - 1).items.add(item);
            previous = item;
        }
        return groups;
    }

    protected void show(ThreadState state, List<MessageGroup> groups, List<PendingMessage> pending,
            List<ContactIdentity> threadMembers, List<String> names, List<ContactIdentity> others,
            boolean scrollToEnd) {
        threadState = state;
        members = threadMembers;
        if (adapter == null) {
            adapter = new MessagesAdapter(this, mActivity, state, groups, pending, threadMembers, names,
                    getAccount().getAccountInfo().workChat.isEnabled(), others);
            listView.setAdapter(adapter);
        } else {
            adapter.updateData(state, groups, pending, threadMembers, names, others);
        }
        if (scrollToEnd && adapter.getCount() > 0) {
            listView.setSelection(adapter.getCount() - 1);
        }
        onThreadLoaded(state);
    }

    /** A subclass shows the thread's name and people once it is read. */
    protected void onThreadLoaded(ThreadState state) {
    }

    /** Queues the text as a message of the thread and asks the message service to send it. */
    protected void sendMessage(String text) {
        if (TextUtils.isEmpty(text.trim()) || threadId < 0) {
            return;
        }
        input.setText("");
        final AbstractAccount account = getAccount();
        final Message message = new Message();
        message.setMessageThreadId(threadId);
        message.setSenderId(account.getUserId());
        message.setSentAt(System.currentTimeMillis());
        message.setBody(MessageUtil.toBody(text));
        new Thread() {
            @Override
            public void run() {
                if (account.getMessageUtil().addMessageToThread(message, -1) < 0) {
                    LOGGER.error("sendMessage - the message could not be queued", null);
                }
                sendPendingMessage();
            }
        }.start();
    }

    /** Has the message service send what the thread still holds unsent, then shows the thread. */
    public void sendPendingMessage() {
        MessageSyncService.runAction(getAccount(), MessageSyncService.SEND_MESSAGE_ACTION, null);
        refreshMessages(true);
    }

    /** The task that copies where a message's note or notebook is to the clipboard. */
    public AsyncTask<Void, Void, String> getReferent(MessageAttachment attachment, View view) {
        return new ReferentTask(attachment);
    }

    /**
     * A note gives its link (the view uri of the shared note), a notebook its name.
     */
    static class ReferentTask extends AsyncTask<Void, Void, String> {
        private final MessageAttachment attachment;

        ReferentTask(MessageAttachment attachment) {
            this.attachment = attachment;
        }

        @Override
        protected String doInBackground(Void... voids) {
            if (attachment.getType() == AttachmentType.NOTE) {
                return NoteLinkUtils.buildViewUri(attachment.getGuid(), null,
                        Integer.toString(attachment.getUserId()), attachment.getShardId()).toString();
            }
            return attachment.getTitle();
        }

        @Override
        protected void onPostExecute(String referent) {
            if (!TextUtils.isEmpty(referent)) {
                ClipboardUtils.copy(referent, true);
            }
        }
    }
}
