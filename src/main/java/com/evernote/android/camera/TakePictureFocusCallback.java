/*
 * Releases a waiting thread by counting the latch down on every focus result, whether focus
 * succeeded, failed or was canceled; the result itself is only logged.
 */
package com.evernote.android.camera;

import com.evernote.logging.tagged.TaggedLogger;

import java.util.concurrent.CountDownLatch;

class TakePictureFocusCallback implements CameraHolder.FocusCallback {
    final CountDownLatch latch;

    TakePictureFocusCallback(CameraHolder camera, CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public void onFocus(boolean success, boolean canceled) {
        TaggedLogger.Companion.debug("Take picture with auto focus, auto focus success %b, canceled %b", success, canceled);
        latch.countDown();
    }
}
