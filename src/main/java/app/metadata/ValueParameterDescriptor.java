/*
 * Describes one value parameter: its type, its vararg flag and whether it declares a default
 * value.
 */
package app.metadata;

public interface ValueParameterDescriptor extends DeclarationDescriptor {
    boolean isVararg();

    boolean declaresDefaultValue();

    KotlinType getType();
}
