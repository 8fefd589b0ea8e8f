package com.evernote.messaging;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evernote.model.messages.ThreadState;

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
    protected String getFragmentName() {
        return "MessageThreadFragment";
    }
}
