package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.evernote.help.Tutorial;
import com.evernote.logging.tagged.TaggedLogger;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer of DrawerAbstractActivity: its toolbar above the list of the drawer's
 * sections (groups), each of which expands into its entries.
 */
public class HomeDrawerFragment extends EvernoteFragment implements Tutorial.TutorialHost {

    public static final TaggedLogger LOGGER = TaggedLogger.forClass(HomeDrawerFragment.class);

    /** The sections of the drawer. */
    public enum DrawerSection {
        COLLECT
    }

    /** The kinds of the list's entries: a section's, the promotion's; UNKNOWN for none. */
    public enum ItemType {
        COLLECT, PROMOTION, UNKNOWN
    }

    /** One section of the list: expanded, it shows its children below it. */
    public static class DrawerGroup {
        public DrawerSection section;
        public boolean expanded;
        public List<ChildItem> children;

        public DrawerGroup(DrawerSection section) {
            this.section = section;
        }
    }

    /** An entry that a section expands into: its title and the intent that it opens (null once access was revoked). */
    public static class ChildItem {
        public String title;
        public Intent intent;
    }

    /** An entry of the list as PopulateGroupListTask builds it: its title and icon, and a badge text. */
    public class GroupItem extends DrawerGroup {
        public ItemType type = ItemType.UNKNOWN;
        public String title;
        public int iconRes;
        public boolean showCount;
        public boolean showNewBadge;
        public String badgeText;

        public GroupItem() {
            super(null);
        }
    }

    /** The rows that the list shows (the entries that GroupListUpdater installed). */
    public final List<DrawerGroup> groups = new ArrayList<>();
    public List<GroupItem> groupItems = new ArrayList<>();
    /** The entry whose count BadgeCountListener shows; null when none does. */
    public GroupItem badgeItem;
    public ItemType selectedItemType = ItemType.UNKNOWN;
    public Object selectedItemData;
    /** The marketing entry was refreshed (PromotionManager). */
    public boolean hasMarketingInfo;
    public Toolbar drawerToolbar;
    public ExpandableListView drawerList;
    /** The list under the name that GroupListUpdater uses. */
    public ExpandableListView groupListView;
    /** Made by GroupListUpdater once the entries are there. */
    public GroupAdapter groupAdapter;
    /** The host's drawer and the view that it slides in (the container of this fragment). */
    public DrawerLayout drawerLayout;
    public View drawerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        drawerToolbar = new Toolbar(context);
        root.addView(drawerToolbar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        drawerList = new ExpandableListView(context);
        root.addView(drawerList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        init();
        return root;
    }

    /** Builds the drawer's entries off the main thread (PopulateGroupListTask); GroupListUpdater binds them. */
    public void init() {
        groupListView = drawerList;
        drawerList.setOnGroupExpandListener(position -> groups.get(position).expanded = true);
        drawerList.setOnGroupCollapseListener(position -> groups.get(position).expanded = false);
        drawerList.setOnChildClickListener(new HomeDrawerChildClickListener(this));
        new Thread(new PopulateGroupListTask(this, false), "PopulateGroupList").start();
    }

    /** The drawer's sections, collapsed, one entry each. */
    public List<GroupItem> buildGroupList() {
        List<GroupItem> items = new ArrayList<>();
        for (DrawerSection section : DrawerSection.values()) {
            GroupItem item = new GroupItem();
            item.section = section;
            item.type = ItemType.valueOf(section.name());
            item.title = section.name();
            items.add(item);
        }
        return items;
    }

    /** Keeps the entry of the type (with its data) as the selected one. */
    public void selectItem(ItemType type, Object data, boolean fromUser) {
        selectedItemType = type;
        selectedItemData = data;
    }

    /** The list's rows become the installed entries. */
    public void updateDrawerState() {
        groups.clear();
        if (groupItems != null) {
            groups.addAll(groupItems);
        }
    }

    public void notifyGroupsChanged() {
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        drawerLayout = mActivity.findViewById(R.id.drawer_layout);
        drawerView = mActivity.findViewById(R.id.drawer_frag_container);
    }

    /** The account's single sign-on state changed: the drawer's entries are shown again. */
    public void refreshSsoState() {
        LOGGER.debug("refreshSsoState", null);
        notifyGroupsChanged();
    }

    /** The drawer has no mask over its list. */
    @Override
    public void setMaskVisibility(boolean hide) {
    }

    /** A step built for the drawer earlier (kept in tutorialStates), else none. */
    @Override
    public Tutorial.TutorialStep loadTutorialStep(Tutorial.TutorialStepId id, Bundle args) {
        return tutorialStates.get(id);
    }

    /** Closes the host's drawer (the view that holds this fragment). */
    public void closeDrawer() {
        if (drawerLayout != null && drawerView != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    /** The entry that opens the intent becomes the selected one. */
    public void handleIntent(Intent intent, boolean fromUser) {
        selectItem(selectedItemType, intent, fromUser);
    }

    /** Shows the drawer's entries again. */
    public void refreshDrawerItems() {
        notifyGroupsChanged();
    }

    /** Shows the dialog of dialogId on the drawer's fragment once the onboarding sync asks for it. */
    public static class OnboardingSyncCallback {
        public final HomeDrawerFragment fragment;
        public final int dialogId;

        public OnboardingSyncCallback(HomeDrawerFragment fragment, int dialogId) {
            this.fragment = fragment;
            this.dialogId = dialogId;
        }
    }

    /** The drawer list's adapter as its rows' handlers name it: the fragment whose list it shows. */
    public abstract static class DrawerAdapter extends BaseExpandableListAdapter {
        public final HomeDrawerFragment fragment;

        protected DrawerAdapter(HomeDrawerFragment fragment) {
            this.fragment = fragment;
        }

        /** The views of a row: its image (the account's avatar in the top row). */
        public static class DrawerItemHolder {
            public final DrawerAdapter parent;
            public ImageView imageView;

            public DrawerItemHolder(DrawerAdapter parent) {
                this.parent = parent;
            }
        }
    }

    public class GroupAdapter extends DrawerAdapter {
        public GroupAdapter() {
            super(HomeDrawerFragment.this);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            List<ChildItem> children = groups.get(groupPosition).children;
            return children == null ? 0 : children.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).children.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            DrawerGroup group = groups.get(groupPosition);
            if (!(group instanceof GroupItem)) {
                return textView(convertView, parent, group.section.name());
            }
            GroupItem item = (GroupItem) group;
            TextView view = textView(convertView, parent, item.badgeText == null ? item.title : item.title + " " + item.badgeText);
            view.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            return textView(convertView, parent, ((ChildItem) getChild(groupPosition, childPosition)).title);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private TextView textView(View convertView, ViewGroup parent, String text) {
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            view.setText(text);
            return view;
        }
    }
}
