package wrappers;

/**
 * Every subclass gets a non-null upstream source, which is checked once here.
 */
abstract class SourceWrapper extends v8.c_2 {

    protected final v8.c_2 source;

    /**
     * @param source the upstream source, not null
     * @throws NullPointerException if {@code source} is null
     */
    SourceWrapper(v8.c_2 source) {
        if (source == null) {
            throw new NullPointerException("source is null");
        }
        this.source = source;
    }
}
