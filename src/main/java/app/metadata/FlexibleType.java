/*
 * A type that exposes an upper bound, which is itself another KotlinType.
 */
package app.metadata;

public interface FlexibleType extends KotlinType {
    KotlinType getUpperBound();
}
