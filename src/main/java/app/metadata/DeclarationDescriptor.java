/*
 * Combines the package, modality and naming views of a declaration with access to its containing
 * class.
 */
package app.metadata;

public interface DeclarationDescriptor extends PackageDescriptor, ModalityDescriptor, Named {
    JavaClassDescriptor getContainingClass();
}
