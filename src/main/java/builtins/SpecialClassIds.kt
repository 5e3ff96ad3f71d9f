/*
 * Builds, once, a set of top-level ClassIds for the numeric primitive types plus String, Boolean
 * and Enum.
 */
package builtins

import kotlin.reflect.jvm.internal.impl.builtins.PrimitiveType
import kotlin.reflect.jvm.internal.impl.builtins.StandardNames
import kotlin.reflect.jvm.internal.impl.name.ClassId

object SpecialClassIds {

    /**
     * mapTo a mutable set removes any duplicate ids.
     */
    val classIds: Set<ClassId> = PrimitiveType.NUMBER_TYPES.map { StandardNames.getPrimitiveFqName(it) }
        .plus(StandardNames.FqNames.string.toSafe())
        .plus(StandardNames.FqNames._boolean.toSafe())
        .plus(StandardNames.FqNames._enum.toSafe())
        .mapTo(mutableSetOf(), ClassId::topLevel)

    fun allClassIds(): Set<ClassId> = classIds
}
