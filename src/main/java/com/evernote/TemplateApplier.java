/*
 * Reacts to each dark-theme value. It broadcasts the change through the app context, logs it, and
 * then applies the same value to the workspace dashboard web view.
 */
package com.evernote;

import com.evernote.android.arch.appstart.theming.ThemeChangeBroadcastReceiver;
import com.evernote.ui.workspace.detail.WorkspaceDashboardWebView;
import io.reactivex.functions.Consumer;

class TemplateApplier implements Consumer<Boolean> {
    final Evernote app;

    TemplateApplier(Evernote evernote) {
        this.app = evernote;
    }

    @Override
    public void accept(Boolean bool) throws Exception {
        ThemeChangeBroadcastReceiver.sendDarkThemeBroadcast(Evernote.appContext, bool);
        Evernote.logger.info("DarkTheme is being updated :: " + bool, null);
        // Uses the app instance held at construction, whose workspace helper must already be set.
        this.app.workspaceHelper.applyTheme(WorkspaceDashboardWebView.Companion.forEvernote(this.app), bool);
    }
}
