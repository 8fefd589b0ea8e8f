/*
 * Scrolls the drawer list to a given section's group row once the drawer reports it is opened; any
 * other state is ignored.
 */
package com.evernote.ui;

import io.reactivex.functions.Consumer;

class DrawerExpandScroller implements Consumer<Object> {
    final HomeDrawerFragment fragment;
    final HomeDrawerFragment.DrawerSection section;

    DrawerExpandScroller(HomeDrawerFragment homeDrawerFragment, HomeDrawerFragment.DrawerSection drawerSection) {
        this.fragment = homeDrawerFragment;
        this.section = drawerSection;
    }

    @Override
    public void accept(Object state) throws Exception {
        if (state.equals(DrawerAbstractActivity.DrawerState.OPENED)) {
            // A group's flat list position is its index plus the child rows of expanded groups
            // before it; collapsed groups, or groups with null children, add none. Example: if
            // group 0 is expanded with 3 children and the target is group 2, it scrolls to row 2 +
            // 3 = 5, placed half the list height from the top. If no group matches, nothing
            // scrolls.
            int i = 0;
            int childRowsBefore = 0;
            while (i < this.fragment.groups.size()) {
                HomeDrawerFragment.DrawerGroup group = this.fragment.groups.get(i);
                int childRowsThrough = childRowsBefore + ((!group.expanded || group.children == null) ? 0 : group.children.size());
                if (group.section == this.section) {
                    this.fragment.drawerList.smoothScrollToPositionFromTop(i + childRowsBefore, this.fragment.drawerList.getHeight() / 2);
                    return;
                }
                i++;
                childRowsBefore = childRowsThrough;
            }
        }
    }
}
