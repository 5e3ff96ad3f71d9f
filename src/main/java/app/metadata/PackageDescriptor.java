/*
 * Describes a package scope that can look up a class by name and list its annotations.
 */
package app.metadata;

import java.util.Collection;

import lb.c_2;

public interface PackageDescriptor extends Descriptor {
    boolean isExternal();

    ClassDescriptorWithMembers findClass(c_2 name);

    Collection getAnnotations();
}
