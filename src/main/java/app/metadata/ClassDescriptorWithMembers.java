/*
 * Exposes a described class's constructors, class id, companion object and inline and inner flags,
 * as returned by PackageDescriptor.findClass.
 */
package app.metadata;

import java.util.Collection;

import lb.b_2;

public interface ClassDescriptorWithMembers extends Descriptor {
    boolean isInner();

    Collection getConstructors();

    b_2 getClassId();

    boolean isInline();

    JavaClassDescriptor getCompanionObject();
}
