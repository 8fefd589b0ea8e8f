package com.evernote.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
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

    /** One section of the list: expanded, it shows its children below it. */
    public static class DrawerGroup {
        public final DrawerSection section;
        public boolean expanded;
        public List<String> children;

        public DrawerGroup(DrawerSection section) {
            this.section = section;
        }
    }

    public final List<DrawerGroup> groups = new ArrayList<>();
    public Toolbar drawerToolbar;
    public ExpandableListView drawerList;
    /** The host's drawer and the view that it slides in (the container of this fragment). */
    public DrawerLayout drawerLayout;
    public View drawerView;

    private final GroupAdapter adapter = new GroupAdapter();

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

    /** Fills the list with the drawer's sections (collapsed) and binds it. */
    public void init() {
        groups.clear();
        for (DrawerSection section : DrawerSection.values()) {
            groups.add(new DrawerGroup(section));
        }
        drawerList.setAdapter(adapter);
        drawerList.setOnGroupExpandListener(position -> groups.get(position).expanded = true);
        drawerList.setOnGroupCollapseListener(position -> groups.get(position).expanded = false);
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
        adapter.notifyDataSetChanged();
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

    private class GroupAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            List<String> children = groups.get(groupPosition).children;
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
            return textView(convertView, parent, groups.get(groupPosition).section.name());
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            return textView(convertView, parent, (String) getChild(groupPosition, childPosition));
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private View textView(View convertView, ViewGroup parent, String text) {
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            view.setText(text);
            return view;
        }
    }
}
