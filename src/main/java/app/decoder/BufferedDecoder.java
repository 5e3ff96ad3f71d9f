/*
 * Pools ten input buffers and two output buffers and turns queued inputs into outputs in a fixed
 * order. A caller takes one free input buffer from c(), hands that same buffer back through d() or
 * doQueueInputBuffer, and later pulls results from b(). b() drains the priority queue up to the
 * outputStartTimeUs cut-off, feeds each buffer to the subclass's decode hooks, and wraps the
 * result in a free output buffer. Output buffers built in the constructor return to the pool
 * through their release callback. flush() puts every queued and pending input back into the free
 * pool and resets both counters.
 */
package app.decoder;

import h2.r0_2;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

import v3.i_2;
import v3.j_2;
import v3.n_2;
import v3.o;

abstract class BufferedDecoder implements j_2 {
    /**
     * Free input buffers. The constructor fills it with ten, c() takes from it, and
     * recycleInputBuffer refills it.
     */
    private final ArrayDeque availableInputBuffers;
    /**
     * Free output buffers, two at start. b() returns null while this is empty, so output stops
     * until the caller releases one.
     */
    private final ArrayDeque availableOutputBuffers;
    /**
     * Input buffers handed back for decoding, ordered by compareTo. Buffers whose p() is false
     * come first, then smaller j, then earlier queue order.
     */
    private final PriorityQueue queuedInputBuffers;

    /**
     * The one buffer handed out by c() and not yet queued; null when none is out.
     */
    private PrioritizedInputBuffer pendingInputBuffer;
    /**
     * Cut-off for b(): only queued buffers whose j is at most this value are drained. Set by a()
     * and zeroed by flush().
     */
    private long outputStartTimeUs;
    /**
     * Tie-break counter. It grows by one for each queued buffer and is reset to 0 by flush().
     */
    private long nextSequenceNumber;

    /**
     * A priority queueable input buffer for decoding.
     */
    private static final class PrioritizedInputBuffer extends n_2 implements Comparable {

        /**
         * Used to break ties between buffers with equal timestamps by reporting them in the order
         * they were queued.
         */
        private long queuedSequenceNumber;

        /**
         * Example: two buffers with p() false and j 500, holding sequence numbers 3 and 7, give a
         * difference of -4 and return -1, so sequence 3 polls first. The result is 0 only when
         * p(), j and the sequence number all match.
         */
        public int compareToInternal(PrioritizedInputBuffer other) {
            if (p() != other.p()) {
                return p() ? 1 : -1;
            }
            // Only the sign is used; it is reduced to 1 or -1 below, so the long difference never
            // has to be narrowed to an int.
            long timeDiff = this.j - other.j;
            if (timeDiff == 0) {
                timeDiff = this.queuedSequenceNumber - other.queuedSequenceNumber;
                if (timeDiff == 0) {
                    return 0;
                }
            }
            return timeDiff > 0 ? 1 : -1;
        }

        @Override // java.lang.Comparable
        public int compareTo(Object obj) {
            return compareToInternal((PrioritizedInputBuffer) obj);
        }
    }

    public BufferedDecoder() {
        this.availableInputBuffers = new ArrayDeque();
        for (int i = 0; i < 10; i++) {
            this.availableInputBuffers.add(new PrioritizedInputBuffer());
        }
        this.availableOutputBuffers = new ArrayDeque();
        for (int i = 0; i < 2; i++) {
            // The callback points back at this decoder, so calling u() on one of these buffers
            // puts it back into availableOutputBuffers.
            this.availableOutputBuffers.add(new CallbackOutputBuffer(outputBuffer -> this.releaseOutputBuffer((o) outputBuffer)));
        }
        this.queuedInputBuffers = new PriorityQueue();
    }

    /**
     * Every path that returns an input buffer to the free pool goes through here, so i() runs once
     * before each reuse.
     */
    private void recycleInputBuffer(PrioritizedInputBuffer prioritizedInputBuffer) {
        prioritizedInputBuffer.i();
        this.availableInputBuffers.add(prioritizedInputBuffer);
    }

    @Override
    public void a(long outputStartTimeUs) {
        this.outputStartTimeUs = outputStartTimeUs;
    }

    @Override
    public void d(Object obj) {
        doQueueInputBuffer((n_2) obj);
    }

    @Override
    public void flush() {
        this.nextSequenceNumber = 0L;
        this.outputStartTimeUs = 0L;
        while (!this.queuedInputBuffers.isEmpty()) {
            recycleInputBuffer((PrioritizedInputBuffer) r0_2.h((PrioritizedInputBuffer) this.queuedInputBuffers.poll()));
        }
        PrioritizedInputBuffer prioritizedInputBuffer = this.pendingInputBuffer;
        if (prioritizedInputBuffer != null) {
            recycleInputBuffer(prioritizedInputBuffer);
            this.pendingInputBuffer = null;
        }
    }

    @Override
    public n_2 c() {
        h2.a_2.g(this.pendingInputBuffer == null);
        if (this.availableInputBuffers.isEmpty()) {
            return null;
        }
        PrioritizedInputBuffer prioritizedInputBuffer = (PrioritizedInputBuffer) this.availableInputBuffers.pollFirst();
        this.pendingInputBuffer = prioritizedInputBuffer;
        return prioritizedInputBuffer;
    }

    @Override
    public o b() {
        if (this.availableOutputBuffers.isEmpty()) {
            return null;
        }
        while (!this.queuedInputBuffers.isEmpty() && ((PrioritizedInputBuffer) r0_2.h((PrioritizedInputBuffer) this.queuedInputBuffers.peek())).j <= this.outputStartTimeUs) {
            PrioritizedInputBuffer prioritizedInputBuffer = (PrioritizedInputBuffer) r0_2.h((PrioritizedInputBuffer) this.queuedInputBuffers.poll());
            // A buffer with p() true sorts after every buffer whose p() is false, so it is reached
            // only when no such buffer is left in the queue.
            if (prioritizedInputBuffer.p()) {
                o outputBuffer = (o) r0_2.h((o) this.availableOutputBuffers.pollFirst());
                outputBuffer.h(4);
                recycleInputBuffer(prioritizedInputBuffer);
                return outputBuffer;
            }
            // Each drained input is passed to decodeInputBuffer even when it produces no output;
            // isNewSubtitleAvailable decides whether an output is made now.
            decodeInputBuffer(prioritizedInputBuffer);
            if (isNewSubtitleAvailable()) {
                i_2 decodeSubtitle = decodeSubtitle();
                o outputBuffer = (o) r0_2.h((o) this.availableOutputBuffers.pollFirst());
                outputBuffer.v(prioritizedInputBuffer.j, decodeSubtitle, Long.MAX_VALUE);
                recycleInputBuffer(prioritizedInputBuffer);
                return outputBuffer;
            }
            // The input is consumed without an output, and the loop moves on to the next queued
            // buffer.
            recycleInputBuffer(prioritizedInputBuffer);
        }
        return null;
    }

    /**
     * A buffer taken here is no longer available to b(); returns null when the pool is empty.
     */
    protected final o pollAvailableOutputBuffer() {
        return (o) this.availableOutputBuffers.pollFirst();
    }

    protected final long getOutputStartTimeUs() {
        return this.outputStartTimeUs;
    }

    /**
     * The check on the first line requires the buffer returned by c(). A buffer whose o() is true
     * goes straight back to the free pool without being queued. pendingInputBuffer is cleared on
     * both paths, so c() can be called again.
     */
    public void doQueueInputBuffer(n_2 inputBuffer) {
        h2.a_2.a(inputBuffer == this.pendingInputBuffer);
        PrioritizedInputBuffer prioritizedInputBuffer = (PrioritizedInputBuffer) inputBuffer;
        if (prioritizedInputBuffer.o()) {
            recycleInputBuffer(prioritizedInputBuffer);
        } else {
            long sequenceNumber = this.nextSequenceNumber;
            // The number is read before it is incremented: the first buffer queued after a flush
            // gets 0 and the next gets 1.
            this.nextSequenceNumber = 1 + sequenceNumber;
            prioritizedInputBuffer.queuedSequenceNumber = sequenceNumber;
            this.queuedInputBuffers.add(prioritizedInputBuffer);
        }
        this.pendingInputBuffer = null;
    }

    /**
     * Reached from each CallbackOutputBuffer's u(). It calls i() on the buffer before returning it
     * to the pool.
     */
    protected void releaseOutputBuffer(o outputBuffer) {
        outputBuffer.i();
        this.availableOutputBuffers.add(outputBuffer);
    }

    @Override
    public void release() {
    }

    /**
     * b() calls decodeInputBuffer, then this method, and calls decodeSubtitle only when this
     * returns true.
     */
    protected abstract boolean isNewSubtitleAvailable();

    protected abstract i_2 decodeSubtitle();

    protected abstract void decodeInputBuffer(n_2 inputBuffer);

    /**
     * An {@link o} that advertises its release.
     */
    private static final class CallbackOutputBuffer extends o {
        private k2.j_2.a_2 releaseCallback;

        public CallbackOutputBuffer(k2.j_2.a_2 callback) {
            this.releaseCallback = callback;
        }

        @Override
        public final void u() {
            this.releaseCallback.a(this);
        }
    }
}
