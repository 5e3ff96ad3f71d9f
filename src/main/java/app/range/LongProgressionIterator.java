/*
 * Yields a long arithmetic progression from first to last by step, as a Kotlin LongIterator. The
 * constructor tests for emptiness once, and nextLong stops by exact equality with last, so last
 * must lie a whole number of steps from first.
 */
package app.range;

import java.util.NoSuchElementException;

import kotlin.collections.LongIterator;

public final class LongProgressionIterator extends LongIterator {
    private final long end;
    private final long step;
    private boolean nextExists;
    private long next;

    public LongProgressionIterator(long first, long last, long step) {
        this.step = step;
        this.end = last;
        boolean empty;
        // A positive step means empty when first exceeds last, and any other step means empty when
        // first is below last. So step 2 from 1 to 0 is empty, while step -3 from 9 to 3 yields 9,
        // 6, 3.
        if (step > 0L) {
            if (first > last) {
                empty = true;
            } else {
                empty = false;
            }
        } else if (first < last) {
            empty = true;
        } else {
            empty = false;
        }

        this.nextExists = !empty;
        // When the range is empty, next is set to last, so nextLong() reaches the end check and throws
        // NoSuchElementException.
        this.next = this.nextExists ? first : last;
    }

    @Override
    public boolean hasNext() {
        return this.nextExists;
    }

    @Override
    public long nextLong() {
        long value = this.next;
        // The end value is returned once, with nextExists cleared; the next call then throws.
        if (value == this.end) {
            if (!this.nextExists) {
                throw new NoSuchElementException();
            }

            this.nextExists = false;
        } else {
            // Adding step only for values before end keeps next from passing last.
            this.next += this.step;
        }

        return value;
    }
}
