/*
 * Binds to ImageProcessingService and waits for the connection before handing it back, so callers
 * receive either a connected ImageServiceConnection or null. A non-null result must later be
 * released with unbindImageProcessingService, which unbinds that same connection object.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;

import com.evernote.android.multishotcamera.ImageProcessingService;
import com.evernote.logging.tagged.TaggedLogger;

public class ImageProcessingConnector {
    protected static final TaggedLogger LOGGER;

    static {
        String simpleName = ImageProcessingConnector.class.getSimpleName();
        LOGGER = new TaggedLogger(simpleName, null);
    }

    static public ImageServiceConnection bindImageProcessingService(Context context) {
        final ImageServiceConnection imConn = new ImageServiceConnection();
        boolean ok = context.bindService(
                new Intent(context, ImageProcessingService.class),
                imConn,
                Context.BIND_AUTO_CREATE);
        if (!ok) {
            LOGGER.error("Error connecting to ImageProcessingService", null);
            return null;
        }
        try {
            // Blocks the calling thread until awaitConnection returns; if it is interrupted, the
            // binding made above is undone before returning null, so it does not stay bound.
            imConn.awaitConnection();
        } catch (InterruptedException e) {
            LOGGER.error("Error waiting for connection to ImageProcessingService", e);
            ErrorReporter.reportException(e);
            context.unbindService(imConn);
            return null;
        }
        return imConn;
    }

    static public void unbindImageProcessingService(Context context, ImageServiceConnection imConn) {
        context.unbindService(imConn);
    }
}
