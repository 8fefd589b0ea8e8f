/*
 * Supplies the tap-target prompt with its target view, which is the navigation button looked up
 * from the activity's main toolbar each time getTarget is called.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.util.ToolbarUtils;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

class DrawerHeaderViewProvider
        implements MaterialTapTargetPrompt.TargetProvider {
    final DrawerAbstractActivity activity;

    DrawerHeaderViewProvider(DrawerAbstractActivity activity) {
        this.activity = activity;
    }

    @Override
    public View getTarget() {
        return ToolbarUtils.findNavigationButton(this.activity.getMainToolbar());
    }

}
