/*
 * Turns raw touch samples into fixed-point stroke points, queues them in a shared StrokeBuffer,
 * and replays them on a background ReaderThread into an InkListener. onTouch drops small moves,
 * optionally smooths the path, computes a speed value and calls emitPoint. emitPoint batches four
 * ints per point and copies the batch into the buffer under the buffer's monitor. The reader
 * thread drains the buffer and calls beginPoint, drawPoint, commitPending and onFlushDraw on the
 * listener, dividing coordinates by 32 back to pixels. configure must run before start2 and before
 * any touch, because both use the buffer it creates.
 */
package com.evernote.eninkcontrol.stroke;

import app.text.TextHelpers;
import com.evernote.eninkcontrol.util.PollState;

public class InkStrokeHandler extends InkTool {
    /**
     * When true, onTouch takes the three-sub-point smoothing path and uses a move threshold of 2
     * instead of 8.
     */
    public boolean smoothing;
    StrokeBuffer strokeBuffer;
    InkState state;
    /**
     * Last accepted raw position and time, used for the move threshold and by computeSpeed; the
     * start value of -100 keeps a sample near the origin from being dropped before any down has
     * been recorded.
     */
    float lastX;
    float lastY;
    int lastTime;
    /**
     * Running speed value carried between samples and averaged with each new one.
     */
    double smoothedDistance;
    /**
     * Points waiting for emitPoint to copy them out, four ints each (x, y, pressure, speed), so
     * the 800 ints hold 200 points.
     */
    int[] pendingPoints;
    int pendingCount;
    /**
     * Monitor that waitForDraw waits on and that the reader thread notifies after handling a flush
     * marker.
     */
    Object lock;
    ReaderThread readerThread;

    protected InkStrokeHandler() {
        this.lastX = -100.0f;
        this.lastY = -100.0f;
        this.lastTime = 0;
        this.smoothedDistance = 0.0;
        this.pendingPoints = new int[800];
        this.pendingCount = 0;
        this.smoothing = false;
        this.state = new InkState();
        this.lock = new Object();
    }

    @Override
    public void onTouch(final float posX, final float posY, float pressure, final int eventTime, final int touchAction) {
        // Action values: 1 starts a stroke, 2 ends it, 3 and 4 are moves.
        final boolean isDown = touchAction == 1;
        if (this.smoothing) {
            if (touchAction == 3 || touchAction == 4) {
                // Manhattan distance from the last accepted sample; moves under 2 units are
                // dropped here, and under 8 in the unsmoothed branch below, so jitter never
                // reaches the buffer.
                final float deltaAbs = Math.abs(posX - this.lastX) + Math.abs(posY - this.lastY);
                if (deltaAbs < 2.0f) {
                    return;
                }
            }
        }
        else if (touchAction == 3 || touchAction == 4) {
            float deltaAbs = Math.abs(posX - this.lastX) + Math.abs(posY - this.lastY);
            if (deltaAbs < 8.0f) {
                return;
            }
        }
        if (this.smoothing) {
            // A new stroke restarts the time base and the running speed.
            if (this.lastTime < 0 || isDown) {
                this.lastTime = eventTime;
                this.smoothedDistance = 0.0;
            }
            int smoothedPointCount;
            if (isDown) {
                smoothedPointCount = 1;
                // Points are fixed point at 32 units per pixel, and the smoother works at a
                // further factor of 9; for example, x 10.5 becomes 336 and then 3024.
                int pointX = (int)(posX * 32.0f);
                int pointY = (int)(posY * 32.0f);
                final int scaledX = pointX * 9;
                this.state.curX = scaledX;
                this.state.prevX = scaledX;
                this.state.smoothX = scaledX;
                this.state.curY = (pointY * 9);
                this.state.prevY = (pointY * 9);
                this.state.smoothY = (pointY * 9);
                this.state.outX[0] = pointX;
                this.state.lastX = pointX;
                this.state.outY[0] = pointY;
                this.state.lastY = pointY;
            }
            else {
                // For a move, three sub-points at 0, 1/3 and 2/3 of the way from the previous raw
                // sample to the current one are each run through TextHelpers.divideDiffOffset with
                // the prior smoothed value, and each result feeds the next.
                final int[] smoothedX = new int[3];
                final int[] smoothedY = new int[3];
                this.state.curX = (int)(posX * 32.0f) * 9;
                this.state.curY = (int)(posY * 32.0f) * 9;
                final int refX = this.state.curX - this.state.prevX;
                final int refX2 = this.state.prevX + refX / 3;
                final int refY = this.state.curY - this.state.prevY;
                final int refY2 = this.state.prevY + refY / 3;
                final int refX3 = this.state.prevX + refX * 2 / 3;
                final int refY3 = this.state.prevY + refY * 2 / 3;
                smoothedX[0] = TextHelpers.divideDiffOffset(this.state.prevX, this.state.smoothX, 3, this.state.smoothX);
                smoothedY[0] = TextHelpers.divideDiffOffset(this.state.prevY, this.state.smoothY, 3, this.state.smoothY);
                smoothedX[1] = TextHelpers.divideDiffOffset(refX2, smoothedX[0], 3, smoothedX[0]);
                smoothedY[1] = TextHelpers.divideDiffOffset(refY2, smoothedY[0], 3, smoothedY[0]);
                smoothedX[2] = TextHelpers.divideDiffOffset(refX3, smoothedX[1], 3, smoothedX[1]);
                smoothedY[2] = TextHelpers.divideDiffOffset(refY3, smoothedY[1], 3, smoothedY[1]);
                // The last smoothed value and the current raw sample seed the next move.
                this.state.smoothX = smoothedX[2];
                this.state.prevX = this.state.curX;
                this.state.smoothY = smoothedY[2];
                this.state.prevY = this.state.curY;
                smoothedPointCount = 0;
                for (int i = 0; i < 3; ++i) {
                    // Adding 4 before dividing by 9 rounds to the nearest 32-per-pixel unit; for
                    // example, 22 gives 2 and 23 gives 3, since 22.5 is the midpoint.
                    int estimatedX = (smoothedX[i] + 4) / 9;
                    int estimatedY = (smoothedY[i] + 4) / 9;
                    int estimateDeltaX = estimatedX - this.state.lastX;
                    if (estimateDeltaX < 0) {
                        estimateDeltaX = -estimateDeltaX;
                    }
                    int estimateDeltaY = estimatedY - this.state.lastY;
                    if (estimateDeltaY < 0) {
                        estimateDeltaY = -estimateDeltaY;
                    }
                    // A sub-point is kept only when it lies more than 1 unit (Manhattan) from the
                    // last kept one, so a move can yield zero to three points.
                    if (estimateDeltaX + estimateDeltaY > 1) {
                        this.state.outX[smoothedPointCount] = estimatedX;
                        this.state.lastX = estimatedX;
                        this.state.outY[smoothedPointCount] = estimatedY;
                        this.state.lastY = estimatedY;
                        ++smoothedPointCount;
                    }
                }
            }
            // Speed is measured on raw pixel positions, and the new value is averaged with the
            // previous one when that is positive.
            final double currentDistance = (touchAction == 1) ? 0.0 : this.computeSpeed(this.lastX, this.lastY, posX, posY, eventTime - this.lastTime);
            final double distance = (this.smoothedDistance > 0.0) ? ((currentDistance + this.smoothedDistance) / 2.0) : currentDistance;
            for (int i = 0; i < smoothedPointCount; ++i) {
                // Each emitted point gets a speed stepped linearly from the old value to the new
                // one; for example, going from 300 to 600 over three points gives 400, 500 and
                // 600. Pressure is scaled by 265, and only the first point of a down begins a
                // stroke.
                this.emitPoint(this.state.outX[i], this.state.outY[i], (int)(265.0f * pressure), this.smoothedDistance + (distance - this.smoothedDistance) * (i + 1) / smoothedPointCount, isDown && i == 0, touchAction == 3);
            }
            // When every sub-point was filtered out, the reference sample is kept, so the next
            // move measures distance and time from the last sample that produced output.
            if (smoothedPointCount > 0) {
                this.lastX = posX;
                this.lastY = posY;
                this.lastTime = eventTime;
                this.smoothedDistance = distance;
            }
        }
        else {
            // Unsmoothed path: one point per sample, with speed 0 on a down, otherwise averaged
            // with the running value unless that value is effectively zero.
            final double distance = (isDown || touchAction == 1) ? 0.0 : this.computeSpeed(this.lastX, this.lastY, posX, posY, eventTime - this.lastTime);
            if (!isDown && this.smoothedDistance > 1.0E-5) {
                this.smoothedDistance = (distance + this.smoothedDistance) / 2.0;
            }
            else {
                this.smoothedDistance = distance;
            }
            this.lastX = posX;
            this.lastY = posY;
            this.lastTime = eventTime;
            this.emitPoint((int)(posX * 32.0f), (int)(posY * 32.0f), (int)(pressure * 265.0f), this.smoothedDistance, isDown, touchAction == 3);
        }
        // An up appends an end-of-stroke point with x at Integer.MIN_VALUE, which the reader
        // thread turns into a commitPending call.
        if (touchAction == 2) {
            this.emitPoint(Integer.MIN_VALUE, Integer.MIN_VALUE, -1, 0.0, false, false);
        }
    }

    @Override
    public void flush() {
        this.strokeBuffer.finish();
    }

    @Override
    public boolean isFinished() {
        // With no buffer configured, the handler counts as finished.
        return this.strokeBuffer == null || this.strokeBuffer.finished;
    }

    @Override
    public void stop() {
        // Interrupting ends the reader thread's loop through its InterruptedException handler.
        if (this.readerThread != null) {
            this.readerThread.interrupt();
            this.readerThread = null;
        }
        super.stop();
    }


    /**
     * Appends one point to the pending batch and, in most cases, copies the whole batch into the
     * ring buffer in one locked section; beginStroke lets a new stroke through a blocked buffer.
     */
    public void emitPoint(final int x, final int y, final int p, final double d, final boolean beginStroke, final boolean isAsyncCancel) {
        this.pendingPoints[this.pendingCount] = x;
        ++this.pendingCount;
        this.pendingPoints[this.pendingCount] = y;
        ++this.pendingCount;
        this.pendingPoints[this.pendingCount] = p;
        ++this.pendingCount;
        this.pendingPoints[this.pendingCount] = (int)d;
        ++this.pendingCount;
        // (pendingCount + 4) / 4 is the queued point count plus one, so action-3 points are held
        // until 199 are queued, which keeps the 200-point array from overflowing; every other
        // action copies the batch at once.
        if (!isAsyncCancel || (this.pendingCount + 4) / 4 >= 200) {
            final StrokeBuffer strokeBuffer = this.strokeBuffer;
            final int[] pendingPoints = this.pendingPoints;
            final int pendingCount = this.pendingCount / 4;
            // Buffer fields are read and written under the buffer's monitor, and a batch refused
            // because the buffer is blocked is still cleared at the end.
            synchronized (strokeBuffer) {
                if (!strokeBuffer.blocked || beginStroke) {
                    strokeBuffer.blocked = false;
                    // writeIndex - readIndex is the number of queued points; when the batch would
                    // not fit, reserve is asked for room for the batch plus one slot plus padding,
                    // and nothing is copied if it returns false.
                    if (strokeBuffer.writeIndex - strokeBuffer.readIndex + pendingCount < strokeBuffer.capacity || strokeBuffer.reserve(strokeBuffer.writeIndex - strokeBuffer.readIndex + pendingCount + 1 + strokeBuffer.padding)) {
                        int copied = 0;
                        boolean flushMarker = false;
                        // j is the int offset of the next free slot; for example, writeIndex 1003
                        // with capacity 1000 gives offset 12, and j wraps to 0 at the end of data.
                        int j = strokeBuffer.writeIndex % strokeBuffer.capacity * 4;
                        // Copying also stops once the ring is full, and the rest of the batch is
                        // dropped.
                        for (int i = 0; i < pendingCount * 4 && strokeBuffer.writeIndex - strokeBuffer.readIndex < strokeBuffer.capacity; ) {
                            // a flush marker ends the batch without notifying anyone
                            if (pendingPoints[i] == 2147483639 && pendingPoints[i + 1] == 3) {
                                strokeBuffer.finish();
                                flushMarker = true;
                                break;
                            }
                            if (strokeBuffer.pointListener != null) {
                                strokeBuffer.pointListener.onPoint(pendingPoints[i], pendingPoints[i + 1]);
                            }
                            for (int k = 0; k < 4; ++i, ++j, ++k) {
                                strokeBuffer.data[j] = pendingPoints[i];
                            }
                            ++strokeBuffer.writeIndex;
                            if (j >= strokeBuffer.capacity * 4) {
                                j = 0;
                            }
                            ++copied;
                        }
                        if (copied != 0 && !flushMarker) {
                            // Only batches not from action 3 wake a waiter on a finished buffer
                            // and set hasData.
                            if (strokeBuffer.finished && !isAsyncCancel) {
                                strokeBuffer.notify();
                            }
                            if (!isAsyncCancel) {
                                strokeBuffer.hasData = true;
                            }
                            if (strokeBuffer.sink != null) {
                                // An append result of 1 reports the stroke end to the renderer
                                // when flag 0x1 is set. Otherwise, with flag 0x2 and a persistent
                                // sink, the sink is detached (replaced by a new persistent sink
                                // under flag 0x10) and passed to onStrokeStart.
                                if (strokeBuffer.sink.append(pendingPoints, pendingCount) == 1) {
                                    if ((strokeBuffer.flags & 0x1) != 0x0 && !isAsyncCancel) {
                                        strokeBuffer.renderer.onStrokeEnd(strokeBuffer.sink);
                                    }
                                }
                                else if ((strokeBuffer.flags & 0x2) != 0x0 && strokeBuffer.sink.persistent) {
                                    final StrokeSink sink = strokeBuffer.sink;
                                    if ((strokeBuffer.flags & 0x10) != 0x0) {
                                        strokeBuffer.sink = new StrokeSink(true);
                                    }
                                    else {
                                        strokeBuffer.sink = null;
                                    }
                                    strokeBuffer.renderer.onStrokeStart(sink);
                                }
                            }
                        }
                    }
                }
            }
            // The batch is cleared whether or not it was stored.
            this.pendingCount = 0;
        }
    }

    /**
     * Finishes the buffer and, from any thread other than the reader, blocks for up to millis
     * until the reader notifies lock, which it does on reading a flush marker; an interrupt just
     * ends the wait. On the reader thread it returns at once, since waiting there would stall the
     * thread that sends the notify.
     */
    public void waitForDraw(final int millis) {
        synchronized (this.lock) {
            this.strokeBuffer.finish();
            if (Thread.currentThread().getId() != this.readerThread.getId()) {
                try {
                    this.lock.wait((long)millis);
                }
                catch (InterruptedException ex) {}
            }
        }
    }

    /**
     * Stores the options and creates a new StrokeBuffer, replacing any earlier one; a level above
     * 10 passes 4 as the first buffer argument, otherwise 0.
     */
    public void configure(final InkListener listener, final int level, final int initialSize, final int maxSize, final boolean smoothing, final boolean batched) {
        this.smoothing = smoothing;
        this.batched = batched;
        this.listener = listener;
        this.strokeBuffer = new StrokeBuffer(level > 10 ? 4 : 0, 1000, 300, level, initialSize, maxSize, this.listener);
    }

    /**
     * Replaces the reader thread, interrupting any old one, then opens the buffer and tells the
     * listener to reset and that this tool is attached.
     */
    public void start2() {
        if (this.readerThread != null) {
            this.readerThread.interrupt();
        }
        (this.readerThread = new ReaderThread()).start();
        this.strokeBuffer.open();
        if (this.listener != null) {
            this.listener.onReset();
        }
        if (this.listener != null) {
            this.listener.onToolAttached(this);
        }
    }

    /**
     * Euclidean distance divided by elapsed milliseconds plus one, times 1000, so roughly pixels
     * per second and never a division by zero; for example, 30 px in 9 ms gives 3000.
     */
    double computeSpeed(final float x1, final float y1, final float x2, final float y2, final int elapsed) {
        return Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1)) / (elapsed + 1) * 1000.0;
    }

    /**
     * Consumer loop that drains the buffer in reads of up to 100 points (400 ints) and replays
     * them to the listener until interrupted.
     */
    class ReaderThread extends Thread {
        public ReaderThread() {
        }

        @Override
        public void run() {
            final int[] values = new int[400];
            final PollState pollState = new PollState(false);
            boolean strokeStart = true;
            try {
                while (true) {
                    // When this read returns no points, the thread yields only if the poll state
                    // asks and the listener is batched, then reads again with the third argument
                    // set to true.
                    int count = InkStrokeHandler.this.strokeBuffer.read(values, 100, false, pollState);
                    if (count <= 0) {
                        if (pollState.shouldYield() && InkStrokeHandler.this.listener.isBatched()) {
                            Thread.yield();
                        }
                        count = InkStrokeHandler.this.strokeBuffer.read(values, 100, true, pollState);
                    }
                    if (count > 0) {
                        // Duplicate suppression resets for each read, so an identical position
                        // spanning two reads is still drawn.
                        int prevX = -1;
                        int prevY = -1;
                        for (int index = 0; index < count * 4; index += 4) {
                            // Flush marker: the listener finishes drawing, then a caller blocked
                            // in waitForDraw is woken; the next point after it starts a new
                            // stroke.
                            if (values[index] == 2147483639 && values[index + 1] == 3) {
                                if (InkStrokeHandler.this.listener != null) {
                                    InkStrokeHandler.this.listener.onFlushDraw();
                                }
                                synchronized (InkStrokeHandler.this.lock) {
                                    InkStrokeHandler.this.lock.notify();
                                }
                            }
                            else {
                                if (values[index] != Integer.MIN_VALUE) {
                                    if (strokeStart) {
                                        // The first point of a stroke goes to beginPoint, with its
                                        // fourth (speed) field as the third argument. A false
                                        // return calls flush, which a subclass may override with
                                        // waitForDraw; on this thread that only finishes the
                                        // buffer.
                                        if (!InkStrokeHandler.this.listener.beginPoint(values[index] / 32, values[index + 1] / 32, values[index + 3])) {
                                            InkStrokeHandler.this.flush();
                                        }
                                    }
                                    else if ((prevX != values[index] || prevY != values[index + 1])
                                            && !InkStrokeHandler.this.listener.drawPoint(values[index] / 32, values[index + 1] / 32, values[index + 2], values[index + 3])) {
                                        InkStrokeHandler.this.flush();
                                    }
                                    prevX = values[index];
                                    prevY = values[index + 1];
                                    strokeStart = false;
                                    continue;
                                }
                                // End-of-stroke point: if the listener cannot commit, the buffer
                                // is reopened and the listener reset.
                                if (!InkStrokeHandler.this.listener.commitPending()) {
                                    InkStrokeHandler.this.strokeBuffer.open();
                                    if (InkStrokeHandler.this.listener != null) {
                                        InkStrokeHandler.this.listener.onReset();
                                    }
                                }
                            }
                            strokeStart = true;
                        }
                        if (pollState.shouldYield() && InkStrokeHandler.this.listener.isBatched()) {
                            Thread.yield();
                        }
                    }
                }
            }
            catch (InterruptedException ex) {
            }
        }
    }
}
