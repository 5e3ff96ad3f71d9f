package wrappers;

/**
 * This adds nothing beyond the null-checked source held by SourceWrapper.
 */
public final class PassThroughWrapper extends SourceWrapper {

    public PassThroughWrapper(v8.c_2 source) {
        super(source);
    }
}
