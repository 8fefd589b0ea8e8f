package com.evernote.android.multishotcamera.magic;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Stand-in for the multi-shot document camera (a device engine that is not rebuilt): it opens the
 * system camera for one shot. The options are kept in the intent for the camera that reads them.
 */
public class MagicIntent {
    public static final String EXTRA_FROM_WIDGET = "EXTRA_FROM_WIDGET";
    public static final String EXTRA_ASK_FOR_LOCATION = "EXTRA_ASK_FOR_LOCATION";
    public static final String EXTRA_FROM_OCR = "EXTRA_FROM_OCR";

    private final boolean fromWidget;
    private final boolean askForLocationPermission;

    private MagicIntent(Builder builder) {
        this.fromWidget = builder.fromWidget;
        this.askForLocationPermission = builder.askForLocationPermission;
    }

    /** The camera intent for an OCR capture; its result is read with {@link MagicResultIntent#wrap}. */
    public Intent createIntentFromOCR(Context context) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(EXTRA_FROM_WIDGET, fromWidget)
                .putExtra(EXTRA_ASK_FOR_LOCATION, askForLocationPermission)
                .putExtra(EXTRA_FROM_OCR, true);
    }

    public static class Builder {
        private boolean fromWidget;
        private boolean askForLocationPermission;

        public Builder setIsFromWidget(boolean fromWidget) {
            this.fromWidget = fromWidget;
            return this;
        }

        public Builder setAskForLocationPermission(boolean ask) {
            this.askForLocationPermission = ask;
            return this;
        }

        public MagicIntent build() {
            return new MagicIntent(this);
        }
    }
}
