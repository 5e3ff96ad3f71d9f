/*
 * Walks an arithmetic progression of ints from first towards last by step, as a Kotlin
 * IntIterator. The constructor decides once whether the progression is empty. nextInt stops only
 * when the current value equals the end, so the code assumes last lies a whole number of steps
 * from first.
 */
package app.range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {
    private final int end;
    private final int step;
    private boolean nextExists;
    private int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;
        boolean empty;
        // A positive step makes the progression empty when first exceeds last. A zero or negative
        // step makes it empty when first is below last. For example, first 5, last 1 and step -2
        // yield 5, 3, 1.
        if (step > 0) {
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
        // When the range is empty, next is set to last, so nextInt() takes the end branch and throws.
        this.next = this.nextExists ? first : last;
    }

    @Override
    public boolean hasNext() {
        return this.nextExists;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        // Reaching end clears nextExists, so the end value is returned exactly once. A later call
        // still finds value equal to end, now with nextExists false, and throws. For example, 1 to
        // 3 by 1 returns 1, 2, 3.
        if (value == this.end) {
            if (!this.nextExists) {
                throw new NoSuchElementException();
            }

            this.nextExists = false;
        } else {
            // next moves only while it is short of end, so it never steps past the last value.
            this.next += this.step;
        }

        return value;
    }
}
