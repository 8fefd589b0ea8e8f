/*
 * Holds the image processing service's binder interface once the bind succeeds. Callers use
 * awaitConnection to block until onServiceConnected wakes them through connectionLock, then call
 * savePhoto, which forwards to savePhotoNative.
 */
package com.evernote.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.evernote.android.multishotcamera.IImageProcessingService;
import com.evernote.logging.tagged.TaggedLogger;

import app.text.TextHelpers;

public class ImageServiceConnection implements ServiceConnection {
    protected static final TaggedLogger logger;
    private final Object connectionLock = new Object();
    private volatile boolean connected;
    private IImageProcessingService imageService;

    static {
        String simpleName = ImageServiceConnection.class.getSimpleName();
        logger = TextHelpers.createLogger(simpleName, "tag", simpleName, null);
    }

    /**
     * Returns false if no service has connected yet or the remote call throws; the RemoteException
     * is also reported. The last two arguments are always false.
     */
    public boolean savePhoto(String inputPath, String outputPath, int option) {
        IImageProcessingService iImageProcessingService = this.imageService;
        if (iImageProcessingService != null) {
            try {
                return iImageProcessingService.savePhotoNative(inputPath, outputPath, option, false, false);
            } catch (RemoteException e) {
                logger.error("Error calling method on ImageProcessingService", e);
                ErrorReporter.reportException(e);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns after a notification or after 10 seconds, without saying which. A caller that times
     * out gets false from savePhoto. The outer check avoids taking the lock once connected.
     */
    public void awaitConnection() throws InterruptedException {
        if (!this.connected) {
            synchronized (this.connectionLock) {
                if (!this.connected) {
                    this.connectionLock.wait(10000L);
                }
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The interface is assigned before the waiters are notified, so threads that wake up see
        // it.
        this.imageService = IImageProcessingService.Stub.asInterface(iBinder);
        synchronized (this.connectionLock) {
            this.connectionLock.notifyAll();
            this.connected = true;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; imageService keeps its last value.
        this.connected = false;
    }
}
