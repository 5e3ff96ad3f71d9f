package wrappers;

/**
 * consumer refers to this instance, so every value passed through it is discarded.
 */
public final class IgnoringWrapper extends SourceWrapper implements y8.c_2 {

    final y8.c_2 consumer = this;

    public IgnoringWrapper(v8.c_2 source) {
        super(source);
    }

    @Override
    public void a(Object o) {
        // values are ignored
    }
}
