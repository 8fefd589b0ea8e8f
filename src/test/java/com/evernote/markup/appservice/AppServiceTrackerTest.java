/*
 * Checks that AppServiceTracker holds tracking calls made while it has no remote and delivers them
 * in order once flushPending gets one. It also checks that a call that fails against the remote is
 * kept and then delivered exactly once by a later flush. RecordingRemote logs each tracking call
 * as a string and throws RemoteException while down, so a test can make delivery fail on demand.
 */
package com.evernote.markup.appservice;

import static org.junit.Assert.assertEquals;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppServiceTrackerTest {

    /** Records the calls; fails them while down. */
    private static class RecordingRemote implements MarkupEvernoteRemote {
        final List<String> calls = new ArrayList<>();
        boolean down;

        private void record(String call) throws RemoteException {
            if (down) {
                throw new RemoteException("down");
            }
            calls.add(call);
        }

        /**
         * The pin lock calls are not tracking calls and are not recorded.
         */
        @Override public void pinLockOnStart(String name) {}
        @Override public void pinLockOnStop(String name) {}
        @Override public void trackDataWarehouseEvent(String feature, String category, String action) throws RemoteException {
            record("dw " + feature + "/" + category + "/" + action);
        }
        @Override public void trackEvent(String category, String action, String label, long value) throws RemoteException {
            record("event " + category + "/" + action + "/" + label + "/" + value);
        }
        @Override public void trackPageView(String page) throws RemoteException {
            record("page " + page);
        }
        @Override public IBinder asBinder() {
            return null;
        }
    }

    @Test
    public void queuesWhileDisconnectedAndFlushesInOrder() {
        // With a null remote the two calls below cannot be delivered and are held. The later
        // getInstance with a remote updates this same tracker, since the call made through tracker
        // afterwards reaches that remote.
        AppServiceTracker tracker = AppServiceTracker.getInstance(null);
        tracker.trackEvent("markup", "save", "pdf", 3);
        tracker.trackPageView("/markup");

        RecordingRemote remote = new RecordingRemote();
        AppServiceTracker.getInstance(remote).flushPending(remote);
        // Made after the flush, this call goes straight to the remote and lands after the two
        // queued ones.
        tracker.trackDataWarehouseEvent("f", "c", "a");

        // Events read category/action/label/value, so the value 3 comes last.
        assertEquals("[event markup/save/pdf/3, page /markup, dw f/c/a]", remote.calls.toString());
    }

    @Test
    public void failedDeliveryIsRetried() {
        RecordingRemote remote = new RecordingRemote();
        remote.down = true;
        AppServiceTracker tracker = AppServiceTracker.getInstance(remote);
        // Delivery fails while down, so the page view is held for a retry.
        tracker.trackPageView("/a");

        remote.down = false;
        tracker.flushPending(remote);
        // The second flush adds nothing, which shows the delivered call was removed from the
        // pending list.
        tracker.flushPending(remote);

        assertEquals("[page /a]", remote.calls.toString());
    }
}
