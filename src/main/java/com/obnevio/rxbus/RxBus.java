/*
 * Keeps one serialized PublishSubject for every event. register scans a subscriber's class chain
 * for annotated one-argument methods and subscribes each to a type-filtered, main-thread view of
 * that subject, storing the subscriptions under the subscriber until unregister disposes them. A
 * subscriber sees only events posted after it registers, and an event no one takes is dropped.
 */
package com.obnevio.rxbus;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import logging.core.Logger;

/**
 * The app's event bus: {@link #post} hands an event to each registered object's
 * {@link RxBusSubscribe} methods whose parameter type takes it, on the main thread.
 */
public final class RxBus {

    private static final RxBus DEFAULT = new RxBus();

    /**
     * Serialized so post may be called from several threads at once.
     */
    private final Subject<Object> events = PublishSubject.create().toSerialized();
    /**
     * Keyed through HashMap, so the subscriber's equals and hashCode decide what counts as the
     * same subscriber; only the synchronized methods touch it.
     */
    private final Map<Object, CompositeDisposable> subscribers = new HashMap<>();

    public static RxBus getDefault() {
        return DEFAULT;
    }

    public static RxBus getInstance() {
        return DEFAULT;
    }

    public void post(Object event) {
        events.onNext(event);
    }

    public synchronized void register(Object subscriber) {
        // Registering twice does nothing, so each event reaches a method once.
        if (subscribers.containsKey(subscriber)) {
            return;
        }
        CompositeDisposable disposables = new CompositeDisposable();
        for (Method method : subscribeMethods(subscriber.getClass())) {
            // The parameter type is the filter: a method taking ProfileBaseBean also gets a posted
            // QuitSharing, since isInstance accepts subclasses.
            Class<?> type = method.getParameterTypes()[0];
            disposables.add(events.filter(type::isInstance)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(event -> invoke(subscriber, method, event)));
        }
        subscribers.put(subscriber, disposables);
    }

    public synchronized void unregister(Object subscriber) {
        CompositeDisposable disposables = subscribers.remove(subscriber);
        if (disposables != null) {
            disposables.dispose();
        }
    }

    public synchronized boolean isRegistered(Object subscriber) {
        return subscribers.containsKey(subscriber);
    }

    private static List<Method> subscribeMethods(Class<?> type) {
        List<Method> methods = new ArrayList<>();
        // Superclasses are walked as well, so annotated methods declared in a base class count.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(RxBusSubscribe.class) && method.getParameterTypes().length == 1) {
                    // Lets private annotated methods be called.
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        return methods;
    }

    /** A subscriber that throws is logged and stays registered. */
    private static void invoke(Object subscriber, Method method, Object event) throws IllegalAccessException {
        try {
            method.invoke(subscriber, event);
        } catch (InvocationTargetException e) {
            // The logged cause is the exception the subscriber method threw, not the reflection
            // wrapper.
            Logger.log(Log.ERROR, "RxBus", e.getCause(), method.toString());
        }
    }
}
