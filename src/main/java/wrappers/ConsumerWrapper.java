/*
 * A Flowable that, on each subscription, runs the given consumer on every upstream item through
 * doOnNext before the item reaches the subscriber.
 */
package wrappers;

public final class ConsumerWrapper extends SourceWrapper {

    final io.reactivex.functions.Consumer consumer;

    public ConsumerWrapper(io.reactivex.Flowable source, io.reactivex.functions.Consumer onNextListener) {
        super(source);
        this.consumer = onNextListener;
    }

    @Override
    protected void subscribeActual(org.reactivestreams.Subscriber s) {
        // A new doOnNext chain is built for each subscriber, so every subscription triggers the
        // consumer separately.
        source.doOnNext(consumer).subscribe(s);
    }
}
