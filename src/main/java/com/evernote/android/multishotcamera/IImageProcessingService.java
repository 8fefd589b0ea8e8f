package com.evernote.android.multishotcamera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What the image processing service does for a bound client. The service runs in the app's own
 * process, so the binder is the service's local object and calls are direct.
 */
public interface IImageProcessingService extends IInterface {

    /**
     * Writes the photo at inputPath, turned clockwise by rotationDegrees and then mirrored as asked
     * (the moves an EXIF orientation names), as a JPEG to outputPath; false when it can't be read
     * or written.
     */
    boolean savePhotoNative(String inputPath, String outputPath, int rotationDegrees, boolean flipHorizontal,
                            boolean flipVertical) throws RemoteException;

    /** The binder side that a service returns from onBind. */
    abstract class Stub extends Binder implements IImageProcessingService {
        private static final String DESCRIPTOR = IImageProcessingService.class.getName();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IImageProcessingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IImageProcessingService ? (IImageProcessingService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
