/*
 * Handles broadcasts that ask this app to install a sibling app or to update itself. It acts only
 * when the integer EXTRA_CALLING_APP_ID resolves to the app this build is. The install action
 * hands the EXTRA_APP_ID target to AppInstaller.installApp, the upgrade action calls
 * AppInstaller.updateCurrentApp, and other actions are ignored.
 */
package com.evernote.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.common.util.AppInstaller.AppId;
import com.evernote.logging.tagged.TaggedLogger;

public class AndroidCommonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        TaggedLogger.verbose("onReceive() action=" + action);
        Bundle extras = intent.getExtras();
        // Without the caller id nothing can be matched, so the intent is dropped before any
        // lookup.
        if (extras == null || !extras.containsKey("EXTRA_CALLING_APP_ID")) {
            TaggedLogger.verbose("no extras!");
            return;
        }
        AppId intToApp;
        try {
            intToApp = AppId.intToApp(extras.getInt("EXTRA_CALLING_APP_ID"));
            // Ids are enum ordinals, so 0 means EVERNOTE; an out-of-range value throws and is
            // logged by the catch below.
            if (intToApp == AppInstaller.getCurrentApp(context)) {
                if (action == null) {
                    return;
                }
                if (action.equals("com.evernote.common.ACTION_INSTALL_BROADCAST")) {
                    if (extras.containsKey("EXTRA_APP_ID")) {
                        intToApp = AppId.intToApp(extras.getInt("EXTRA_APP_ID"));
                        if (intToApp != null && action.equals("com.evernote.common.ACTION_INSTALL_BROADCAST")) {
                            AppInstaller.installApp(context, intToApp);
                            return;
                        }
                        return;
                    }
                    return;
                } else if (action.equals("com.evernote.common.ACTION_UPGRADE_BROADCAST")) {
                    AppInstaller.updateCurrentApp(context);
                    return;
                } else {
                    return;
                }
            }
            TaggedLogger.verbose("received common broadcast but was from/for another app");
        } catch (IllegalArgumentException e) {
            TaggedLogger.verbose("error parsing app id", e);
        }
    }
}
