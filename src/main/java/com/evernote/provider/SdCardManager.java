package com.evernote.provider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obnevio.voicenote.R;

/**
 * The state of the external storage (the SD card) that an account's files and database may live
 * on: whether it is there, being checked, or gone, and the dialogs that tell the user.
 */
public class SdCardManager {

    private final Context context;

    public SdCardManager(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isMounted() {
        return isSdCardMounted(context);
    }

    @Nullable
    public String getStatus() {
        return getSdCardStatus(context);
    }

    public static boolean isSdCardMounted(@NonNull Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Null while the card is mounted; else the message for its state (while the system checks
     * the card, the "checking" message).
     */
    @Nullable
    public static String getSdCardStatus(@NonNull Context context) {
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return null;
        }
        if (Environment.MEDIA_CHECKING.equals(state)) {
            return context.getString(R.string.checking_sdcard);
        }
        return context.getString(R.string.error) + ": " + state;
    }

    /**
     * True for the broadcasts that tell that the card went away.
     */
    public static boolean isUnmountIntent(@Nullable Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return false;
        }
        switch (intent.getAction()) {
            case Intent.ACTION_MEDIA_UNMOUNTED:
            case Intent.ACTION_MEDIA_REMOVED:
            case Intent.ACTION_MEDIA_BAD_REMOVAL:
            case Intent.ACTION_MEDIA_EJECT:
            case Intent.ACTION_MEDIA_SHARED:
                return true;
            default:
                return false;
        }
    }

    /**
     * Registers the receiver for the card's mount, unmount and check broadcasts.
     */
    public static void registerUnmountReceiver(@NonNull Context context, @NonNull BroadcastReceiver receiver) {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_SHARED);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_CHECKING);
        filter.addDataScheme("file");
        context.registerReceiver(receiver, filter);
    }

    @NonNull
    public static AlertDialog createErrorDialog(@NonNull Activity activity) {
        String status = getSdCardStatus(activity);
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.error)
                .setMessage(status != null ? status : activity.getString(R.string.sdcard_mismatch))
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> activity.finish())
                .create();
    }

    @NonNull
    public static AlertDialog createCheckingDialog(@NonNull Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.checking_sdcard));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }
}
