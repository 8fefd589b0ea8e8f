/*
 * Broadcast receiver that holds a current service level, starting from the one given to the
 * constructor. It calls back only when a level-changed broadcast carries a different new level.
 * The stored level is updated on each change, whether or not a callback is set.
 */
package com.evernote.android.multishotcamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.android.multishotcamera.util.EvernoteAppHelper;
import com.evernote.account.ServiceLevel;
import com.evernote.logging.tagged.TaggedLogger;

public class ServiceLevelReceiver extends BroadcastReceiver {

    public static final String ACTION_SERVICE_LEVEL_CHANGED = "com.obnevio.voicenote.action.ACTION_SERVICE_LEVEL_CHANGED";
    public static final String EXTRA_SERVICE_LEVEL_OLD = "EXTRA_SERVICE_LEVEL_OLD";
    public static final String EXTRA_SERVICE_LEVEL_NEW = "EXTRA_SERVICE_LEVEL_NEW";

    private ServiceLevel mServiceLevel;
    private EvernoteAppHelper.Callback mCallback;

    public ServiceLevelReceiver(ServiceLevel initialLevel, EvernoteAppHelper.Callback callback) {
        mServiceLevel = initialLevel;
        mCallback = callback;
        TaggedLogger.Companion.debug("Create with initial level: %s", initialLevel);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_SERVICE_LEVEL_CHANGED.equals(intent.getAction())) {
            return;
        }

        // A missing extra becomes -1 before lookup; the old level is passed on as found, even if
        // the lookup gives null.
        ServiceLevel oldLevel = ServiceLevel.findByValue(intent.getIntExtra(EXTRA_SERVICE_LEVEL_OLD, -1));
        ServiceLevel newLevel = ServiceLevel.findByValue(intent.getIntExtra(EXTRA_SERVICE_LEVEL_NEW, -1));

        TaggedLogger.Companion.debug("Service level changed, new = %s, old = %s", newLevel, oldLevel);

        if (newLevel == null) {
            return;
        }

        // Repeated broadcasts with the same new level fire nothing; the old level given to the
        // callback comes from the intent, not from the stored field.
        if (!newLevel.equals(mServiceLevel)) {
            mServiceLevel = newLevel;
            if (mCallback != null) {
                mCallback.onServiceLevelChanged(newLevel, oldLevel);
            }
        }
    }
}
