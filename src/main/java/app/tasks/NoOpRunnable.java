/*
 * A Runnable whose run does nothing when called.
 */
package app.tasks;

final class NoOpRunnable implements Runnable {
    @Override
    public final void run() {
    }
}
