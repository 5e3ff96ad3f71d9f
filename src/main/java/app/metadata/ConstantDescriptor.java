/*
 * An annotation descriptor that also exposes a constant value, typed only as Object.
 */
package app.metadata;

public interface ConstantDescriptor extends AnnotationDescriptor {
    Object getValue();
}
