/*
 * Registers a Subscriber whose methods carry RxBusSubscribe, posts events through RxBus and idles
 * the main looper to deliver them. The tests pin four things: delivery waits for the main looper,
 * events are routed by parameter type, delivery stops after unregister, and a subscriber method
 * that throws stays registered.
 */
package com.obnevio.rxbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RxBusTest {

    static class Subscriber {
        final List<String> strings = new ArrayList<>();
        /**
         * Counts calls to onNumber; each call throws after counting.
         */
        int failures;

        @RxBusSubscribe
        public void onString(String event) {
            strings.add(event);
        }

        @RxBusSubscribe
        public void onNumber(Integer event) {
            failures++;
            throw new IllegalStateException("boom");
        }
    }

    private final Subscriber subscriber = new Subscriber();

    @After
    public void tearDown() {
        // Unregisters after each test so the shared bus keeps no subscriber between tests.
        RxBus.getDefault().unregister(subscriber);
    }

    @Test
    public void postedEventReachesMatchingMethodOnMainThreadUntilUnregistered() {
        RxBus.getDefault().register(subscriber);
        RxBus.getDefault().post("first");
        // Nothing is delivered until the main looper runs.
        assertEquals(0, subscriber.strings.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("first"), subscriber.strings);

        RxBus.getDefault().unregister(subscriber);
        // Posted after unregister, so the list stays at its one earlier entry.
        RxBus.getInstance().post("second");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("first"), subscriber.strings);
    }

    @Test
    public void throwingSubscriberStaysRegistered() {
        RxBus.getDefault().register(subscriber);
        RxBus.getDefault().post(1);
        RxBus.getDefault().post(2);
        RxBus.getDefault().post("after");
        shadowOf(Looper.getMainLooper()).idle();
        // Both integer posts reached onNumber although the first one threw, and the later string
        // was still delivered.
        assertEquals(2, subscriber.failures);
        assertEquals(List.of("after"), subscriber.strings);
    }
}
