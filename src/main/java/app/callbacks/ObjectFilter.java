/*
 * Kotlin Function1 that additionally declares a boolean accept test for a single item.
 */
package app.callbacks;

import kotlin.jvm.functions.Function1;

public interface ObjectFilter extends Function1 {
    boolean accept(Object item);
}
