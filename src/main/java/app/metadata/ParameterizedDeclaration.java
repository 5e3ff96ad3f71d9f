/*
 * A declaration with type parameters and a raw, untyped list of value parameters.
 */
package app.metadata;

import java.util.List;

public interface ParameterizedDeclaration extends DeclarationDescriptor, TypeParameterHolder {
    List getValueParameters();
}
