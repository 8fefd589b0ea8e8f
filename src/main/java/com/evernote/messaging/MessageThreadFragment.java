package com.evernote.messaging;

import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evernote.model.messages.ThreadState;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The message thread screen (MessageThreadActivity, SlideUpMessageThreadActivity): the thread's
 * chat under a title, the thread's name or else the names of the people in it.
 */
public class MessageThreadFragment extends MessageThreadChatFragment {

    private TextView titleView;

    @Override
    protected void onThreadLoaded(ThreadState state) {
        String name = state != null && state.isSetMessageThread() ? state.getMessageThread().getName() : null;
        if (TextUtils.isEmpty(name)) {
            List<String> names = new ArrayList<String>();
            for (ContactIdentity member : members) {
                if (member.userId != getAccount().getUserId()) {
                    names.add(member.contact == null ? null : member.contact.getName());
                }
            }
            name = MessageThreadInfoSource.joinNames(mActivity, names);
        }
        if (titleView != null) {
            titleView.setText(name);
        }
        setToolbarTitle(name);
    }

    /** The title as a view, for hosts that place it themselves (SlideUpMessageThreadActivity). */
    @Override
    public View getCustomToolbarView() {
        if (titleView == null && mActivity != null) {
            titleView = new TextView(mActivity);
            titleView.setText(getTitle());
        }
        return titleView;
    }

    @Override
    public int getMenuResId() {
        return R.menu.message_thread;
    }

    /** The info action opens the thread's info screen (MessageThreadInfoFragment). */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.thread_info) {
            startActivity(new Intent(mActivity, MessageThreadActivity.class)
                    .putExtra("ExtraThreadId", threadId)
                    .putExtra(MessageThreadInfoFragment.EXTRA_SHOW_INFO, true));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getFragmentName() {
        return "MessageThreadFragment";
    }
}
