package com.evernote.sharing.profile;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The add-members screen: the recent contacts, groups and spaces, each with an add action; the ones
 * added become the invitees, and the sharing settings give the role they are invited with.
 */
public class ProfileStartSharingFragment extends ProfileBaseFragment {
    /** The roles an invitee may get: 0 may view, 1 may edit. */
    static final int ROLE_VIEW = 0;
    static final int ROLE_EDIT = 1;

    /** The recent people and places that may be added. */
    final List<InviteeItem> recents = new ArrayList<>();
    /** The ones added so far. */
    final List<InviteeItem> invitees = new ArrayList<>();
    int role = ROLE_VIEW;
    ProfileRecentAdapter adapter;
    TextView settingsView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.profile_start_sharing_fragment, container, false);
        RecyclerView list = root.findViewById(R.id.profile_recent_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ProfileRecentAdapter(this);
        list.setAdapter(adapter);
        settingsView = root.findViewById(R.id.profile_sharing_settings);
        settingsView.setOnClickListener(new StartSharingSettingsClickListener(this, true));
        updateViews();
        return root;
    }

    @Override
    void refreshData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateViews();
    }

    void setItemSelected(ProfileBaseViewHolder holder, boolean selected) {
        holder.itemView.setSelected(selected);
    }

    /** Adds the recent at the position to the invitees, with the role chosen now. */
    void addRecentMember(int position, ProfileBaseViewHolder holder) {
        InviteeItem item = recents.get(position);
        if (!invitees.contains(item)) {
            item.role = role;
            invitees.add(item);
        }
    }

    /** Shows the role the invitees get. */
    void updateViews() {
        if (settingsView != null) {
            settingsView.setText(role == ROLE_EDIT ? R.string.can_edit : R.string.can_view);
        }
    }

    /** Offers the roles; when not enabled the role is shown but cannot be changed. */
    void showSharingSettings(boolean enabled) {
        CharSequence[] roles = {getString(R.string.can_view), getString(R.string.can_edit)};
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.share_permissions);
        if (enabled) {
            builder.setSingleChoiceItems(roles, role, (dialog, which) -> {
                role = which;
                updateViews();
                dialog.dismiss();
            });
        } else {
            builder.setMessage(roles[role]);
        }
        builder.show();
    }

    /** A person to invite: who they are and the role they get. */
    public static class InviteeItem {
        public final Invitee contact;
        public int role;
        /** 0 contact, 1 group, 2 space: which row shows it. */
        final int type;

        public InviteeItem(Invitee contact, int type) {
            this.contact = contact;
            this.type = type;
        }
    }

    /** The user id and the email or phone number that an invitation goes to. */
    public static class Invitee {
        public final int userId;
        public final String identifier;
        public final String name;

        public Invitee(int userId, String identifier, String name) {
            this.userId = userId;
            this.identifier = identifier;
            this.name = name;
        }
    }

    /** The recent contacts, groups and spaces, each row with its add action. */
    public class ProfileRecentAdapter extends RecyclerView.Adapter<ProfileRecentAdapter.ItemViewHolder> {
        final ProfileStartSharingFragment fragment;

        ProfileRecentAdapter(ProfileStartSharingFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public int getItemViewType(int position) {
            return recents.get(position).type;
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            if (viewType == 1) {
                return new RecentGroupViewHolder(this, view, viewType);
            } else if (viewType == 2) {
                return new RecentSpaceViewHolder(this, view, viewType);
            }
            return new RecentContactViewHolder(this, view, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            InviteeItem item = recents.get(position);
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(item.contact.name);
            setItemSelected(holder, invitees.contains(item));
            holder.itemView.setOnClickListener(new AddMemberClickListener(this, holder, position));
        }

        @Override
        public int getItemCount() {
            return recents.size();
        }

        /** A row of one kind of recent. */
        public class ItemViewHolder extends ProfileBaseViewHolder {
            final int viewType;

            public ItemViewHolder(View view, int viewType) {
                super(view);
                this.viewType = viewType;
            }
        }
    }
}
