/*
 * Shows a dismissible clipper education dialog and offers static helpers that open the web clipper
 * page in a browser. Tapping OK or the background, or pressing the menu key, finishes the
 * activity, while taps inside the date_picker_dialog view are swallowed. launchWebBrowser builds
 * its intent through getLaunchWebBrowserIntent. After starting it, the method sets a flag and
 * grants a pin lock grace bonus.
 */
package com.evernote.clipper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

public class ClipperEducationDialogActivity extends LockableActivity {
    protected static final TaggedLogger LOG = TaggedLogger.forClass(ClipperEducationDialogActivity
            .class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes at once when the app is visible again. finish() does not return, so the layout
        // below is still set up.
        if (AppLocator.visibility().isVisible()) {
            LOG.info("Evernote is still visible, maybe the user backed out really quickly," +
                    " let's finish this dialog", null);
            finish();
        }
        setContentView(R.layout.clipper_education_dialog);
        View okButton = findViewById(R.id.ok_button);
        if (okButton != null) {
            okButton.setOnClickListener(new FinishOnClickListener(this));
        }
        View root = findViewById(R.id.root);
        if (root != null) {
            root.setOnClickListener(new FinishOnClickListener(this));
        }
        // The empty listener makes this view consume its own clicks, so taps inside it never reach
        // the root listener that would finish.
        findViewById(R.id.date_picker_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    public static Intent getLaunchWebBrowserIntent(@NonNull AbstractAccount account) {
        LOG.info("getLaunchWebBrowserIntent - using getClipperWebPageIntent", null);
        // A logged-out account gives null. Otherwise the URL is the account's service URL plus the
        // clipper path with hide=true.
        if (account.isLoggedIn()) {
            String url = account.info().getServiceUrl() + "/webclipper/android/?hide=true";
            return new Intent("android.intent.action.VIEW", Uri.parse(url));
        }
        LOG.warn("Clipper upsell, Learn more action - accountInfo is null!", null);
        return null;
    }

    public static void launchWebBrowser(Context context, @NonNull AbstractAccount account) {
        try {
            Intent intent = getLaunchWebBrowserIntent(account);
            if (intent != null) {
                context.startActivity(intent);
                // The flag and grace period are set only after startActivity succeeds. An
                // ActivityNotFoundException skips both and is only logged.
                Evernote.reservedFlag = true;
                PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.CLIPPER_EDUCATION);
            }
        } catch (ActivityNotFoundException anfe) {
            LOG.error("Failed to launch default browser", anfe);
        }
    }
}
