/*
 * Holds a task's pending listener forwarders in first-in, first-out order and hands each one to
 * the task, removing it as it is delivered. The deque is created on the first enqueue.
 */
package app.tasks;

import androidx.annotation.NonNull;

import java.util.ArrayDeque;
import java.util.Queue;

final class CallbackQueue<TResult> {
    private final Object lock = new Object();
    private boolean running;
    private Queue<ListenerForwarder<TResult>> queue;

    public final void drain(@NonNull Task<TResult> task) {
        ListenerForwarder<TResult> nextForwarder;
        synchronized (lock) {
            // While one thread drains, other calls return at once. The active loop polls until the
            // queue is empty, so forwarders enqueued in the meantime are still delivered.
            if (queue == null || running) {
                return;
            }
            this.running = true;
        }
        while (true) {
            synchronized (lock) {
                nextForwarder = queue.poll();
                if (nextForwarder == null) {
                    this.running = false;
                    return;
                }
            }
            // Delivery happens outside the lock, so other threads can enqueue while a listener
            // runs.
            nextForwarder.deliver(task);
        }
    }

    public final void enqueue(@NonNull ListenerForwarder<TResult> listenerForwarder) {
        synchronized (lock) {
            if (queue == null) {
                queue = new ArrayDeque<>();
            }
            queue.add(listenerForwarder);
        }
    }
}
