/*
 * Shows the members list as plain rows with each member's display name. Nothing here adds members:
 * code with access to the package-private list fills it and calls refreshData, and the inner
 * adapter reads that same list, so each change must be followed by refreshData for the row count
 * to match.
 */
package com.evernote.sharing.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The members a note is shared with, one row each; a member becomes a share recipient through
 * {@link ProfileSharingPresenterCallback}.
 */
public class ProfileSharingListFragment extends ProfileBaseFragment {
    /**
     * Final and owned by the fragment, so callers add to and clear this list rather than replace
     * it; the adapter reads it on every bind and count.
     */
    final List<MemberItem> members = new ArrayList<>();
    ProfileSharedAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is built in code, with no layout, and is the fragment's whole view.
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ProfileSharedAdapter();
        list.setAdapter(adapter);
        return list;
    }

    @Override
    void refreshData() {
        // Before onCreateView the adapter is null and there is no view to redraw; rows read
        // members when they are made, so nothing is lost.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** A member: their name and privilege, and the id that the screen which picked them gave. */
    public static class MemberItem {
        final Member member;
        private final String extra;

        public MemberItem(Member member, String extra) {
            this.member = member;
            this.extra = extra;
        }

        public String getExtra() {
            return extra;
        }
    }

    /** One person a note is shared with and the privilege value they hold. */
    public static class Member {
        private final String displayName;
        /**
         * Kept as the raw int, with no mapping to a level in this class.
         */
        private final int privilege;

        public Member(String displayName, int privilege) {
            this.displayName = displayName;
            this.privilege = privilege;
        }

        public String getDisplayName() {
            return displayName;
        }

        public int getPrivilege() {
            return privilege;
        }
    }

    /** Shows each member's name. */
    public class ProfileSharedAdapter extends RecyclerView.Adapter<ProfileSharedAdapter.ItemViewHolder> {

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            // The view type is handed to the holder, but this adapter does not override
            // getItemViewType, so it is 0, the RecyclerView default.
            return new SharedMemberViewHolder(this, view, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(android.R.id.text1))
                    .setText(members.get(position).member.getDisplayName());
        }

        @Override
        public int getItemCount() {
            return members.size();
        }

        /** A member's row. */
        public class ItemViewHolder extends ProfileBaseViewHolder {
            public ItemViewHolder(View view, int viewType) {
                super(view);
            }
        }
    }
}
