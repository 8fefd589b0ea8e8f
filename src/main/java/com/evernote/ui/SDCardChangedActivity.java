package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.client.AbstractAccount;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

/**
 * Tells the user that the account's database can't be used: the SD card that held it changed, or
 * the database is read-only, could not be opened or created, or is corrupted (SyncNotification
 * starts it on those broadcasts, the action naming the case). It closes with its dialog.
 */
public class SDCardChangedActivity extends Activity {

    private AlertDialog dialog;

    public static void launch(Context context, AbstractAccount account, String action, String text) {
        Intent intent = new Intent(action).setClass(context, SDCardChangedActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(Intent.EXTRA_TEXT, text);
        AppLocator.accountManager().putAccountInIntent(intent, account);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String message = getString(messageFor(getIntent().getAction()));
        String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        if (!TextUtils.isEmpty(text)) {
            message = message + "\n" + text;
        }
        dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        dialog.setOnDismissListener(null);
        dialog.dismiss();
        super.onDestroy();
    }

    private static int messageFor(String action) {
        if ("com.obnevio.voicenote.action.DB_READ_ONLY".equals(action)) {
            return R.string.db_read_only;
        } else if ("com.obnevio.voicenote.action.DB_OPEN_CREATION_FAILED".equals(action)) {
            return R.string.db_opening_failed;
        } else if ("com.obnevio.voicenote.action.DB_CORRUPTED".equals(action)) {
            return R.string.db_corrupted;
        }
        return R.string.sdcard_mismatch;
    }
}
