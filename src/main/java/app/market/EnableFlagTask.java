/*
 * Runnable that sets the xgClickAllowNotificationDialog preference to true.
 */
package app.market;

import com.evernote.AppPrefs;

final class EnableFlagTask implements Runnable {
    @Override
    final public void run() {
        AppPrefs.xgClickAllowNotificationDialog.set(true);
    }
}
