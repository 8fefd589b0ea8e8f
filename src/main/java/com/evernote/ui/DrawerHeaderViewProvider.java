package com.evernote.ui;

import android.view.View;

import com.evernote.util.ToolbarUtils;

import q.a.a.a.a;

/**
 * Supplies the toolbar's navigation button as the anchor view for the drawer header.
 */
class DrawerHeaderViewProvider
        implements a.m_2 {
    final DrawerAbstractActivity activity;

    DrawerHeaderViewProvider(DrawerAbstractActivity activity) {
        this.activity = activity;
    }

    @Override
    public View a() {
        return ToolbarUtils.findNavigationButton(this.activity.getMainToolbar());
    }

}
