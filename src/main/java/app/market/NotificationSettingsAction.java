/*
 * Runnable that, while this app's notifications are disabled, opens the system per-app
 * notification settings screen. In every case it then sets xgClickAllowNotificationDialog so the
 * guide dialog is not shown again.
 */
package app.market;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.evernote.AppPrefs;

final class NotificationSettingsAction implements Runnable {
    final Context appContext;

    NotificationSettingsAction(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public final void run() {
        Context context = this.appContext;
        // Checked again at run time. If notifications were enabled in the meantime, no screen
        // opens, but the flag below is still set.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                // From Android O the screen expects the package under the
                // android.provider.extra.APP_PACKAGE key. Older releases read app_package and
                // app_uid, so both are supplied there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                } else {
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("app_package", context.getPackageName());
                    intent.putExtra("app_uid", context.getApplicationInfo().uid);
                }

                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AppPrefs.xgClickAllowNotificationDialog.set(true);
    }
}
