/*
 * Gives a full view of a described class: raw collections of its members, supertypes and related
 * classes, its companion object and kind, and flags for special class forms. Because the
 * collections are raw, callers must cast their elements.
 */
package app.metadata;

import java.util.Collection;

public interface JavaClassDescriptor extends ClassifierDescriptor, ModalityDescriptor, TypeParameterHolder {
    boolean isInlineClass();

    lb.c_2 getFqName();

    JavaClassDescriptor getCompanionObject();

    Collection getStaticMembers();

    Collection getProperties();

    Collection getNestedClasses();

    Collection getMembers();

    boolean isData();

    Collection getSuperTypes();

    Collection getConstructors();

    boolean isFunctionalInterface();

    Collection getSealedSubclasses();

    boolean isInner();

    boolean isCompanion();

    ClassKind getKind();

    boolean isEnumClass();
}
