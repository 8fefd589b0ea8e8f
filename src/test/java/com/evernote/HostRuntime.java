package com.evernote;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;

/**
 * What Android's runtime gives each app process and a test JVM that runs many apps in turn does not
 * (surefire's listener). Android installs a default uncaught-exception handler before any app code
 * runs; the app's crash handlers wrap it. Each test starts a new Application in the same JVM, while
 * {@link URL#setURLStreamHandlerFactory} may be called once per process: the factory that the last
 * Application installed is cleared before the next test starts its own. A process's threads end
 * with it: the start-up threads that the last Application left sleeping between their steps are
 * ended before the next test starts, so that none wakes up inside it.
 */
public class HostRuntime extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                throw new RuntimeException(e);
            });
        }
    }

    @Override
    public void testStarted(Description description) throws Exception {
        Field factory = URL.class.getDeclaredField("factory");
        factory.setAccessible(true);
        factory.set(null, null);
        Field handlers = URL.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        ((Map<?, ?>) handlers.get(null)).clear();
        endAppThreads();
    }

    private static void endAppThreads() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000L;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread == Thread.currentThread() || thread.getClass() != Thread.class) {
                continue;
            }
            while (runsAppCode(thread) && System.currentTimeMillis() < deadline) {
                thread.interrupt();
                thread.join(50L);
            }
        }
    }

    private static boolean runsAppCode(Thread thread) {
        for (StackTraceElement frame : thread.getStackTrace()) {
            if (frame.getClassName().startsWith("com.evernote.") && !frame.getClassName().endsWith("Test")) {
                return true;
            }
        }
        return false;
    }
}
