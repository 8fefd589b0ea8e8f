package com.evernote.provider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.evernote.AppPrefs;
import com.obnevio.voicenote.R;

/**
 * Whether the SD card that may hold the app's data can be used, and the dialogs and broadcasts
 * for when it cannot.
 */
public class SdCardManager {

    private final Context context;

    public SdCardManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The status of the card this object was made for; see {@link #getSdCardStatus(Context)}. */
    public String getStatus() {
        return getSdCardStatus(context);
    }

    /**
     * Null while the app's data can be reached: always when it is on internal storage, else while
     * the card is mounted. Otherwise the message to show: checking_sdcard while the system checks
     * the card, sd_not_reachable for any other state.
     */
    public static String getSdCardStatus(Context context) {
        if (!AppPrefs.dbOnSdCard.getValue()) {
            return null;
        }
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return null;
        }
        if (Environment.MEDIA_CHECKING.equals(state)) {
            return context.getString(R.string.checking_sdcard);
        }
        return context.getString(R.string.sd_not_reachable);
    }

    public static boolean isSdCardMounted(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** True for the broadcasts that tell that the card went away. */
    public static boolean isUnmountIntent(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        return Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                || Intent.ACTION_MEDIA_REMOVED.equals(action)
                || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)
                || Intent.ACTION_MEDIA_EJECT.equals(action);
    }

    /** Registers the receiver for the card's unmount, removal and checking broadcasts. */
    public static void registerUnmountReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_CHECKING);
        filter.addDataScheme("file");
        context.registerReceiver(receiver, filter);
    }

    public static AlertDialog createErrorDialog(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.sd_not_reachable)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.finish())
                .create();
    }

    public static AlertDialog createCheckingDialog(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.checking_sdcard)
                .setCancelable(false)
                .create();
    }
}
