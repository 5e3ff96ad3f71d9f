package wrappers;

/**
 * Only source is null-checked; onNextListener is stored as given, even if null.
 */
public final class ConsumerWrapper extends SourceWrapper {

    final y8.c_2 consumer;

    public ConsumerWrapper(v8.c_2 source, y8.c_2 onNextListener) {
        super(source);
        this.consumer = onNextListener;
    }
}
