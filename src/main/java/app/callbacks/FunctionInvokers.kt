/*
 * Lets ToggleCondition and NullableLazyValue act as property delegates, so each read of the
 * delegated property calls invoke() again.
 */
package app.callbacks

import kotlin.reflect.KProperty
import kotlin.reflect.jvm.internal.impl.storage.NullableLazyValue

@Suppress("NOTHING_TO_INLINE")
inline operator fun ToggleCondition.getValue(thisRef: Any?, p: KProperty<*>): Any? = invoke()
@Suppress("NOTHING_TO_INLINE")
inline operator fun NullableLazyValue<Any?>.getValue(thisRef: Any?, p: KProperty<*>): Any? = invoke()
