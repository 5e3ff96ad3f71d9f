/*
 * Builds and throws null-check failures and turns throwables into unchecked ones; requireNonNull
 * throws what nullPointer builds from nullMessage's text.
 */
package app.support;

public abstract class Failures {

	public static final Throwable SENTINEL = new SentinelThrowable();

	public static NullPointerException nullPointer(String reason) {
		return new NullPointerException(nullMessage(reason));
	}

	
	public static Object requireNonNull(Object obj, String reason) {
		if (obj == null) {
			throw nullPointer(reason);
		}
		return obj;
	}

	public static String nullMessage(String reason) {
		return reason + " Null values are generally not allowed in 3.x operators and sources.";
	}

	/**
	 * Errors are thrown at once, while other throwables come back unchecked, with a checked one
	 * wrapped as the cause.
	 */
	public static RuntimeException propagate(Throwable t) {
		if (t instanceof Error) {
			throw (Error)t;
		}
		if (t instanceof RuntimeException) {
			return (RuntimeException)t;
		}
		return new RuntimeException(t);
	}
	
    static final class SentinelThrowable extends Throwable {
        SentinelThrowable() {
            super("No further exceptions");
        }
        /**
         * Skipping the stack trace keeps the shared SENTINEL cheap to build and free of call-site
         * detail.
         */
        @Override
        public Throwable fillInStackTrace() {
            return this;
        }
    }
}
