package com.evernote.android.collect.availability;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An intent and how to start it: as an activity, a service or a broadcast.
 */
public class IntentLauncher {

    public enum LaunchType {
        ACTIVITY,
        SERVICE,
        BROADCAST
    }

    @NonNull
    public final Intent intent;
    @NonNull
    public final LaunchType type;

    public IntentLauncher(@NonNull Intent intent, @NonNull LaunchType type) {
        this.intent = intent;
        this.type = type;
    }

    @NonNull
    public Intent getIntent() {
        return intent;
    }

    /**
     * Starts the intent. The source intent, when there is one, hands on its extras that the intent
     * does not set itself.
     */
    public void launch(@NonNull Context context, @Nullable Intent source) {
        Intent toStart = new Intent(intent);
        android.os.Bundle extras = source == null ? null : source.getExtras();
        if (extras != null) {
            android.os.Bundle missing = new android.os.Bundle(extras);
            if (intent.getExtras() != null) {
                for (String key : intent.getExtras().keySet()) {
                    missing.remove(key);
                }
            }
            toStart.putExtras(missing);
        }
        start(context, toStart);
    }

    private void start(Context context, Intent toStart) {
        switch (type) {
            case SERVICE:
                context.startService(toStart);
                break;
            case BROADCAST:
                context.sendBroadcast(toStart);
                break;
            default:
                context.startActivity(toStart);
                break;
        }
    }
}
