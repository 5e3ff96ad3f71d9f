package wrappers;

/**
 * Every subclass gets a non-null upstream source, which is checked once here.
 */
abstract class SourceWrapper extends io.reactivex.Flowable {

    protected final io.reactivex.Flowable source;

    /**
     * @param source the upstream source, not null
     * @throws NullPointerException if {@code source} is null
     */
    SourceWrapper(io.reactivex.Flowable source) {
        if (source == null) {
            throw new NullPointerException("source is null");
        }
        this.source = source;
    }
}
