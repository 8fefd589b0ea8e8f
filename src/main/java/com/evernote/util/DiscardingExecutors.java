package com.evernote.util;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DiscardingExecutors {
    /**
     * At most one task runs and one waits; any further submission while both slots are full is
     * silently dropped. With a zero core size and zero keep-alive, the worker thread ends as soon
     * as the queue is empty.
     */
    public static final Executor executor = new ThreadPoolExecutor(
            0 /* corePoolSize */, 1 /* maxPoolSize */, 0 /* keepAliveTimeSeconds */, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(1) /* Backlog up to 1 element */,
            new ThreadPoolExecutor.DiscardPolicy() /* Discard new requests beyond that bound */);
}
