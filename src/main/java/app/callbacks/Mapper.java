/*
 * Declares one callback that transforms an input object, also receiving a no-argument Function0.
 */
package app.callbacks;

import kotlin.jvm.functions.Function0;

public interface Mapper {

    Object transform(Object input, Function0 invalidator);
}
