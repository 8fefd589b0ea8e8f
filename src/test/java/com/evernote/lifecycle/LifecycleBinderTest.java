/*
 * Binds RxJava streams to an activity with LifecycleBinder.bindActivitySingle and drives
 * Robolectric activity controllers through their lifecycle. A bound stream keeps delivering while
 * its activity is paused. It completes and drops its upstream once that activity stops, and it is
 * unaffected when another activity stops. Each test calls ActivityRxHelper.create with the
 * application before binding anything.
 */
package com.evernote.lifecycle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.PublishSubject;

@RunWith(RobolectricTestRunner.class)
public class LifecycleBinderTest {

    @Test
    public void boundStreamEndsWhenItsActivityStopsShowing() {
        ActivityRxHelper.create(RuntimeEnvironment.getApplication());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create().start().resume();
        PublishSubject<String> source = PublishSubject.create();

        TestObserver<String> observer = source
                .compose(LifecycleBinder.<String>bindActivitySingle(controller.get()))
                .test();
        source.onNext("while visible");
        controller.pause();
        source.onNext("while paused");

        observer.assertValues("while visible", "while paused");
        // Pausing does not end the stream; only the stop below completes it.
        assertFalse(observer.isTerminated());

        controller.stop();

        observer.assertComplete();
        // Completion also disposes the subscription, so the subject has no observers left.
        assertFalse(source.hasObservers());
    }

    @Test
    public void streamsOfOtherActivitiesKeepRunning() {
        ActivityRxHelper.create(RuntimeEnvironment.getApplication());
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start().resume();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start().resume();

        // Observable.never() emits nothing and never ends by itself, so any completion must come
        // from the binder.
        TestObserver<Object> bound = Observable.never()
                .compose(LifecycleBinder.bindActivitySingle(second.get()))
                .test();
        first.pause().stop();

        // Stopping the first activity leaves the stream bound to the second one running.
        assertTrue(!bound.isTerminated());
        second.pause().stop();
        bound.assertComplete();
    }
}
