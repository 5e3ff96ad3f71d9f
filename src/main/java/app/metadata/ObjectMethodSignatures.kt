/*
 * Detects interface functions whose signature matches a java.lang.Object member: equals taking
 * java.lang.Object first, or parameterless hashCode or toString.
 */
package app.metadata

fun DeclarationDescriptor.isBuiltinObjectOverride(): Boolean =
    containingClass.isInterface && this is FunctionDescriptor && isObjectMethodSignature(this)

private fun isObjectMethodSignature(function: FunctionDescriptor): Boolean =
    when (function.name.asString()) {
        "equals" -> hasObjectParameter(function)
        "hashCode", "toString" -> function.valueParameters.isEmpty()
        else -> false
    }

private fun hasObjectParameter(function: FunctionDescriptor): Boolean {
    // Yields false when equals has no parameters or its first parameter is not a plain class type.
    val type = function.valueParameters.firstOrNull()?.type as? ClassType ?: return false
    val descriptor = type.classifier as? JavaClassDescriptor ?: return false
    return descriptor.fqName?.asString() == "java.lang.Object"
}
