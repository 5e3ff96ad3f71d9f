package app.callbacks

import kotlin.reflect.KProperty

/**
 * Lets a property delegate to the condition, invoking it on every read.
 */
@Suppress("NOTHING_TO_INLINE")
inline operator fun ToggleCondition.getValue(thisRef: Any?, p: KProperty<*>): Any? = invoke()
@Suppress("NOTHING_TO_INLINE")
inline operator fun NullarySupplier<Any?>.getValue(thisRef: Any?, p: KProperty<*>): Any? = invoke()
