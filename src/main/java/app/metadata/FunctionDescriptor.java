/*
 * Describes a function through its typed value parameters, return type, return annotation and
 * suspend flag, plus the type parameters it inherits from TypeParameterHolder.
 */
package app.metadata;

import java.util.List;

public interface FunctionDescriptor extends DeclarationDescriptor, TypeParameterHolder {
    List<ValueParameterDescriptor> getValueParameters();

    KotlinType getReturnType();

    boolean isSuspend();

    AnnotationDescriptor getReturnAnnotation();
}
