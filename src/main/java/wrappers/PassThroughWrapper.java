/*
 * A Flowable that subscribes each subscriber straight to the wrapped source, adding no behaviour.
 */
package wrappers;

public final class PassThroughWrapper extends SourceWrapper {

    public PassThroughWrapper(io.reactivex.Flowable source) {
        super(source);
    }

    @Override
    protected void subscribeActual(org.reactivestreams.Subscriber s) {
        source.subscribe(s);
    }
}
