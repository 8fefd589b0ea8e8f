/*
 * Shows one message thread's other participants and the notes and notebooks its messages carry, in
 * one list. Each resume reads the thread on a worker thread. It checks that the thread exists,
 * keeps the members other than the current user, and gathers attachments deduplicated by guid.
 * Then it posts back to the main thread, which either shows the not-found dialog or fills two
 * ThreadInfoAdapter sections merged by SectionsAdapter. When people are marked in
 * selectedParticipants, the home button opens a removal confirmation, and confirming runs
 * UpdateParticipantsAsyncTask. Its callback clears the marks, restores the navigation icon and
 * rereads. Listener classes are handed the fragment itself and work with its package-private
 * fields.
 */
package com.evernote.messaging;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.evernote.asynctask.AsyncCallback;
import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.message.AttachmentType;
import com.evernote.message.Message;
import com.evernote.message.MessageAttachment;
import com.evernote.ui.EvernoteFragment;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The info screen of one message thread (the intent's "ExtraThreadId"): the people in the thread and the
 * notes and notebooks its messages carry. Tapping a note or notebook opens it; tapping a person's
 * remove button marks them, and the navigation button then asks to remove the marked people.
 */
public class MessageThreadInfoFragment extends EvernoteFragment {

    static final TaggedLogger LOG = TaggedLogger.forClass(MessageThreadInfoFragment.class);

    /** The first id of this fragment's dialog group. */
    static final int DIALOG_GROUP = 4725;
    /** Asks to remove the marked participants (RemoveDialogListener). */
    static final int DIALOG_REMOVE = 4726;
    /** The thread could not be read; confirming or cancelling leaves the screen. */
    static final int DIALOG_NO_THREAD = 4727;

    /** The thread, passed as messageThreadId to the note and notebook openers. */
    long callback = -1;
    /** The fragment whose toolbar shows remove mode and that starts the opened note or notebook. */
    EvernoteFragment toolbarHost = this;
    /** Guids of the notes and notebooks being opened, so a second tap is ignored. */
    final Set<String> pendingOpens = new HashSet<String>();
    /**
     * Empty means no removal is pending. It is cleared after every removal result, whether or not
     * it failed.
     */
    final List<ContactIdentity> selectedParticipants = new ArrayList<ContactIdentity>();
    /**
     * Resolved once in onCreate; onRemoveConfirmed puts defaultIcon back on the host toolbar.
     */
    int normalTextColor;
    int selectedTextColor;
    Drawable removeModeIcon;
    Drawable defaultIcon;

    /**
     * Null until onCreateView runs; the worker's posted runnable checks it before touching the
     * list.
     */
    ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getCurrentIntent();
        if (intent != null) {
            // Stays -1 when there is no intent or no extra.
            callback = intent.getLongExtra("ExtraThreadId", -1L);
        }
        normalTextColor = getResources().getColor(R.color.gray_33);
        selectedTextColor = getResources().getColor(R.color.primary_rule_line);
        removeModeIcon = getResources().getDrawable(R.drawable.ic_close, null);
        defaultIcon = getResources().getDrawable(R.drawable.ic_back_white, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.message_thread_info, container, false);
        listView = root.findViewById(R.id.list);
        // The click listener receives the fragment, so taps can read the fragment's fields.
        listView.setOnItemClickListener(new MessageThreadInfoItemClickListener(this));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereading on every resume picks up changes made while another screen was in front.
        refreshParticipants();
    }

    /** Reads the thread's people and attachments off the main thread and shows them. */
    void refreshParticipants() {
        // Account and thread id are captured on the main thread, so the worker never reads the
        // fragment's fields.
        final AbstractAccount account = getAccount();
        final long threadId = callback;
        new Thread() {
            @Override
            public void run() {
                MessageUtil util = account.getMessageUtil();
                // The thread state is used only as an existence test; null makes the screen show
                // DIALOG_NO_THREAD.
                final boolean found = util.getThreadState(threadId) != null;
                final List<ContactIdentity> people = new ArrayList<ContactIdentity>();
                for (ContactIdentity member : util.getThreadMembers(threadId)) {
                    // The current user is filtered out, so the participants section lists only the
                    // others.
                    if (member.userId != account.getUserId()) {
                        people.add(member);
                    }
                }
                final List<ThreadInfoAdapter.ThreadItem> attachments = readAttachments(account, util, threadId);
                // Views are touched only in this runnable, on the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached or its view destroyed while the
                        // worker ran, so the result is dropped.
                        if (!isAttachedToActivity() || listView == null) {
                            return;
                        }
                        if (!found) {
                            betterShowDialog(DIALOG_NO_THREAD);
                            return;
                        }
                        show(account, people, attachments);
                    }
                });
            }
        }.start();
    }

    /** The notes and notebooks of the thread's messages, each guid once. */
    static List<ThreadInfoAdapter.ThreadItem> readAttachments(AbstractAccount account, MessageUtil util, long threadId) {
        // Rows follow the order of getThreadItems, with notes and notebooks mixed.
        List<ThreadInfoAdapter.ThreadItem> items = new ArrayList<ThreadInfoAdapter.ThreadItem>();
        Set<String> seen = new HashSet<String>();
        for (MessageItem item : util.getThreadItems(threadId)) {
            Message message = item.getMessage();
            if (message == null || message.getAttachments() == null) {
                continue;
            }
            for (MessageAttachment a : message.getAttachments()) {
                // seen.add returns false for a guid already met, so only the first occurrence is
                // kept. If one note is attached to three messages, it yields one row carrying the
                // first message's id. Null guids are skipped.
                if (a.getGuid() == null || !seen.add(a.getGuid())) {
                    continue;
                }
                // Attachments of any other type are skipped, though their guid is still recorded
                // in seen.
                if (a.getType() == AttachmentType.NOTE) {
                    items.add(new ThreadInfoAdapter.ThreadItem(new MessageThreadNote(a.getGuid(), a.getTitle(),
                            a.getNoteStoreUrl(), a.getWebApiUrlPrefix(), a.getShardId(), a.getUserId(),
                            (int) message.getId())));
                } else if (a.getType() == AttachmentType.NOTEBOOK) {
                    items.add(new ThreadInfoAdapter.ThreadItem(account, new MessageThreadNotebook(a.getGuid(),
                            a.getTitle(), a.getNoteStoreUrl(), a.getWebApiUrlPrefix(), a.getShardId(),
                            a.getUserId(), null, false)));
                }
            }
        }
        return items;
    }

    private void show(AbstractAccount account, List<ContactIdentity> people,
            List<ThreadInfoAdapter.ThreadItem> attachments) {
        // Fresh adapters replace the old ones on every refresh. The participants section comes
        // first, so its rows take positions 0 to n-1 of the list.
        ThreadInfoAdapter participants = new ThreadInfoAdapter(mActivity, account,
                getString(R.string.thread_info_participants), people);
        participants.setShowRemoveButtons(true);
        ThreadInfoAdapter items = new ThreadInfoAdapter(mActivity, account,
                getString(R.string.thread_info_attachments), attachments);
        items.setShowLastDivider(true);
        listView.setAdapter(new SectionsAdapter(participants, items));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With people marked, home asks for confirmation instead of navigating; with none marked
        // it falls through to the default handling.
        if (item.getItemId() == android.R.id.home && !selectedParticipants.isEmpty()) {
            betterShowDialog(DIALOG_REMOVE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getDialogId() {
        // DIALOG_REMOVE and DIALOG_NO_THREAD follow this id as 4726 and 4727.
        return DIALOG_GROUP;
    }

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_REMOVE:
                // The count of marked people is formatted into the message when the dialog is
                // created.
                return new AlertDialog.Builder(mActivity)
                        .setMessage(getString(R.string.thread_info_remove_confirm, selectedParticipants.size()))
                        .setPositiveButton(R.string.remove, new RemoveDialogListener(this))
                        .setNegativeButton(R.string.cancel, new MessageThreadInfoDialogListener(this))
                        .create();
            case DIALOG_NO_THREAD:
                // Both OK and cancelling reach the fragment through their listeners, which lead to
                // onDialogConfirmed.
                return new AlertDialog.Builder(mActivity)
                        .setMessage(R.string.thread_info_not_found)
                        .setPositiveButton(R.string.ok, new ThreadInfoDialogListener(this))
                        .setOnCancelListener(new MessageThreadInfoCancelListener(this))
                        .create();
            default:
                return super.onCreateDialog(id);
        }
    }

    void betterRemoveAllDialogs() {
        // Does nothing once the fragment is detached.
        if (mActivity != null) {
            mActivity.betterRemoveAllDialogs();
        }
    }

    /** The thread could not be read: the screen has nothing to show. */
    void onDialogConfirmed() {
        mActivity.finish();
    }

    /** Removes the marked people from the thread on the service, then reads the thread again. */
    void onRemoveConfirmed() {
        // The task receives the identityId of each marked person.
        List<Long> ids = new ArrayList<Long>();
        for (ContactIdentity participant : selectedParticipants) {
            ids.add(participant.identityId);
        }
        UpdateParticipantsAsyncTask task = new UpdateParticipantsAsyncTask(getAccount(), callback,
                new AsyncCallback<Object>() {
                    @Override
                    public void onResult(Exception error, Object result) {
                        // An error is only logged. The marks are still cleared and the list is
                        // reread, so the screen shows whatever the store now holds.
                        if (error != null) {
                            LOG.error("onRemoveConfirmed - the participants were not removed", error);
                        }
                        selectedParticipants.clear();
                        // toolbarHost may be another fragment whose toolbar is not built yet,
                        // hence the null check.
                        if (toolbarHost.getToolbar() != null) {
                            toolbarHost.getToolbar().setNavigationIcon(defaultIcon);
                        }
                        refreshParticipants();
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
        // The ids must be set before execute starts the task.
        task.setParticipantsToRemove(ids);
        task.execute();
    }

    @Override
    protected String getFragmentName() {
        return "MessageThreadInfoFragment";
    }

    /**
     * Shows the sections one after another. Before a section draws a row, the list is tagged
     * (R.id.tag_merge_adapter_position) with the row's position in the whole list, which the
     * participant rows' remove buttons click.
     */
    static class SectionsAdapter extends BaseAdapter {
        /**
         * Order matters: positions run through the sections in the order given to the constructor.
         */
        private final ThreadInfoAdapter[] sections;

        SectionsAdapter(ThreadInfoAdapter... sections) {
            this.sections = sections;
        }

        @Override
        public int getCount() {
            int count = 0;
            for (ThreadInfoAdapter section : sections) {
                count += section.getCount();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Subtracts each section's count until the position falls inside one. With sections of
            // 3 and 4 rows, position 5 becomes row 2 of the second section.
            for (ThreadInfoAdapter section : sections) {
                if (position < section.getCount()) {
                    return section.getItem(position);
                }
                position -= section.getCount();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions and change when rows move.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Each section is given three view types of its own, which assumes a section's
            // getItemViewType returns only 0 to 2.
            return 3 * sections.length;
        }

        @Override
        public int getItemViewType(int position) {
            for (int i = 0; i < sections.length; i++) {
                if (position < sections[i].getCount()) {
                    // Offsets a section's local type by 3 per section, so type 1 of the second
                    // section becomes 4 and never clashes with the first.
                    return 3 * i + sections[i].getItemViewType(position);
                }
                position -= sections[i].getCount();
            }
            // Positions past the end get a type the list does not recycle.
            return IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows for which their section returns a null item, for example rows without data,
            // cannot be tapped.
            return getItem(position) != null;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // The tag holds the position in the whole list, while the section below receives its
            // local position. For example, global row 5 is drawn as local row 2.
            parent.setTag(R.id.tag_merge_adapter_position, position);
            int local = position;
            for (ThreadInfoAdapter section : sections) {
                if (local < section.getCount()) {
                    return section.getView(local, view, parent);
                }
                local -= section.getCount();
            }
            // Reached only for a position at or past getCount().
            throw new IllegalArgumentException("No row at " + position);
        }
    }
}
