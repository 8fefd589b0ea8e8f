/*
 * The fragment owns the messages list that its adapter reads by position; onCreateView makes the
 * adapter and starts MyMessagesLoader, whose result comes back through showMessages, which
 * replaces the list and redraws. Each bound row gets click listeners carrying the adapter, the
 * message and its position, and the detail action goes through viewDetail, which marks the message
 * read in WebSocketStore. openMessage is a static helper that opens a message's note given the
 * fragment.
 */
package com.evernote.sharing.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.Evernote;
import com.evernote.ui.phone.ActivityRouter;
import com.evernote.util.AppLocator;
import com.evernote.util.CommonUtils;
import com.obnevio.voicenote.R;
import com.obnevio.websocket.bean.WebSocketReceiveBean;

import java.util.ArrayList;
import java.util.List;

import app.websocket.store.WebSocketStore;

/**
 * The list of messages received over the web socket (invitations and notices), newest first. An
 * invitation (types 1, 2 and 4) not yet answered offers agree and decline; an answered one shows
 * its answer; any other message offers its detail, which marks it read and opens it.
 */
public class ProfileMyMessageListFragment extends Fragment {

    /**
     * Package-private and replaced whole by showMessages; the adapter reads it through the
     * fragment, so it starts empty rather than null to give a zero count before loading ends.
     */
    List<WebSocketReceiveBean> messages = new ArrayList<>();
    private ProfileMyMessagesAdapter adapter;
    private View emptyView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.profile_my_message_list_fragment, container, false);
        RecyclerView list = root.findViewById(R.id.profile_my_message_list);
        emptyView = root.findViewById(R.id.profile_my_message_empty);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ProfileMyMessagesAdapter(this);
        list.setAdapter(adapter);
        // The load starts after the adapter exists, since showMessages does nothing while the
        // adapter is null.
        new MyMessagesLoader(this).loadMessages();
        return root;
    }

    /** Shows the messages that the store loaded. */
    void showMessages(ArrayList<WebSocketReceiveBean> beans) {
        // A null adapter means the view was never created, so there is nothing to show into.
        if (adapter == null) {
            return;
        }
        // A null result is shown as an empty list, which makes the empty view appear.
        messages = beans != null ? beans : new ArrayList<>();
        emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /** Opens the shared note of a message, from the note store of its shard. */
    static void openMessage(ProfileMyMessageListFragment fragment, String guid, String shardId) {
        if (TextUtils.isEmpty(guid)) {
            return;
        }
        // The account's note helper gives the intent first; when it gives none, a VIEW_NOTE action
        // intent carrying the guid is built in its place.
        Intent intent = AppLocator.accountManager().getDefaultAccount().noteHelper().getNoteViewIntent(guid, true);
        if (intent == null) {
            intent = new Intent();
            intent.setAction("com.obnevio.voicenote.action.VIEW_NOTE");
            intent.putExtra("note_guid", guid);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // The shard id is passed as a note store URL under NOTE_STOREURL; without one that extra
        // is left out.
        if (shardId != null) {
            intent.putExtra("NOTE_STOREURL", CommonUtils.buildNoteStoreUrl(shardId));
        }
        Activity activity = fragment.getActivity();
        // A detached fragment has no activity, so the app context starts the screen; starting from
        // a non-activity context needs FLAG_ACTIVITY_NEW_TASK, added below.
        Context context = activity != null ? activity : Evernote.getAppContext();
        // setClass replaces any component the intent had, so both intent paths open the note-alone
        // activity.
        intent.setClass(context, ActivityRouter.getNewNoteAloneActivity());
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static boolean isInvitation(WebSocketReceiveBean bean) {
        // The type is compared as a string; null or any other value, such as "3", counts as a
        // notice.
        return "1".equals(bean.type) || "2".equals(bean.type) || "4".equals(bean.type);
    }

    public static class ProfileMyMessagesAdapter extends RecyclerView.Adapter<ProfileMyMessageViewHolder> {
        final ProfileMyMessageListFragment fragment;

        ProfileMyMessagesAdapter(ProfileMyMessageListFragment fragment) {
            this.fragment = fragment;
        }

        /** Marks the message read in the store, then opens it (see ShareActionCallback). */
        static void viewDetail(ProfileMyMessagesAdapter adapter, WebSocketReceiveBean bean, int position) {
            WebSocketStore.INSTANCE.markRead(bean.id, new ShareActionCallback(adapter, position, bean));
        }

        @NonNull
        @Override
        public ProfileMyMessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ProfileMyMessageViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.profile_my_message_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ProfileMyMessageViewHolder holder, int position) {
            WebSocketReceiveBean bean = fragment.messages.get(position);
            WebSocketReceiveBean.Data data = bean.data;
            holder.title.setText(data != null ? data.title : null);
            holder.content.setText(data != null ? data.content : null);
            // Listeners are rebuilt on every bind, so each carries the message and position this
            // row shows now.
            holder.itemView.setOnClickListener(new MessageContainerClickListener(this, bean, position));
            holder.actionView.setOnClickListener(new ViewDetailClickListener(this, bean, position));
            holder.agreeView.setOnClickListener(new AgreeClickListener(this, holder, bean, position));
            holder.declineView.setOnClickListener(new DeclineClickListener(this, holder, bean, position));
            String agree = data != null ? data.agree : null;
            // Only agree "1" or "2" counts as answered; anything else, null included, leaves the
            // invitation open.
            boolean answered = "1".equals(agree) || "2".equals(agree);
            boolean invitation = isInvitation(bean);
            holder.statusView.setVisibility(invitation && answered ? View.VISIBLE : View.GONE);
            // The text is picked even while hidden; "1" reads agreed and any other value declined,
            // which is only seen for "2" since the view shows only when answered.
            holder.statusView.setText("1".equals(agree) ? R.string.profile_message_agreed : R.string.profile_message_declined);
            // Example: a type "2" invitation with agree null shows agree and decline; with agree
            // "1" it shows only "agreed"; a type "3" notice shows only the detail action.
            holder.agreeView.setVisibility(invitation && !answered ? View.VISIBLE : View.GONE);
            holder.declineView.setVisibility(invitation && !answered ? View.VISIBLE : View.GONE);
            holder.actionView.setVisibility(invitation ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return fragment.messages.size();
        }
    }

    public static class ProfileMyMessageViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView content;
        final TextView statusView;
        final View actionView;
        final View agreeView;
        final View declineView;

        ProfileMyMessageViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.profile_my_message_title);
            content = itemView.findViewById(R.id.profile_my_message_content);
            statusView = itemView.findViewById(R.id.profile_my_message_status);
            actionView = itemView.findViewById(R.id.profile_my_message_detail);
            agreeView = itemView.findViewById(R.id.profile_my_message_agree);
            declineView = itemView.findViewById(R.id.profile_my_message_decline);
        }
    }
}
