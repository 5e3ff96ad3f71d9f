/*
 * Keeps a source along with capacity, delayError and eager settings and the onComplete and onNext
 * fields. All are final, package-visible and set once by the constructor.
 */
package wrappers;

public final class DoOnWrapper extends SourceWrapper {

    final int capacity;
    final boolean delayError;
    final boolean eager;
    final y8.a_2 onComplete;
    final y8.c_2 onNext;

    public DoOnWrapper(v8.c_2 source, int capacity, boolean delayError, boolean eager, y8.a_2 onComplete, y8.c_2 onNext) {
        super(source);
        this.capacity = capacity;
        this.delayError = delayError;
        this.eager = eager;
        this.onComplete = onComplete;
        this.onNext = onNext;
    }
}
