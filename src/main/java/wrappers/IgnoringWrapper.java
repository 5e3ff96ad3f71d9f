/*
 * A Flowable whose doOnNext hook is the wrapper itself, and its accept does nothing, so upstream
 * items reach the subscriber unchanged.
 */
package wrappers;

public final class IgnoringWrapper extends SourceWrapper implements io.reactivex.functions.Consumer {

    /**
     * Refers to this instance, so subscribeActual hands the no-op accept to doOnNext.
     */
    final io.reactivex.functions.Consumer consumer = this;

    public IgnoringWrapper(io.reactivex.Flowable source) {
        super(source);
    }

    @Override
    public void accept(Object o) {
        // values are ignored
    }

    @Override
    protected void subscribeActual(org.reactivestreams.Subscriber s) {
        source.doOnNext(consumer).subscribe(s);
    }
}
