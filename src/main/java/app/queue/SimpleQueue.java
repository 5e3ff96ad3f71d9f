/*
 * Minimal queue contract: offer adds an element, poll takes one and may throw, and clear and
 * isEmpty manage the contents.
 */
package app.queue;

public interface SimpleQueue {

    void clear();

    boolean isEmpty();

    boolean offer(Object e);

    Object poll() throws Exception;

}
