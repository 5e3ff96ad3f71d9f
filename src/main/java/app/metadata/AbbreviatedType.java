/*
 * Describes a type that has an abbreviation, itself a KotlinType, alongside its own nullability
 * flag.
 */
package app.metadata;

public interface AbbreviatedType extends KotlinType {
    boolean isMarkedNullable();

    KotlinType getAbbreviation();
}
