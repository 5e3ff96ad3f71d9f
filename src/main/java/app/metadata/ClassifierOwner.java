/*
 * Describes an owner with a qualified name whose members can be read whole or narrowed through
 * filterMembers.
 */
package app.metadata;

import java.util.Collection;

import lb.c_2;
import w9.l_2;

public interface ClassifierOwner extends PackageDescriptor, Descriptor {
    c_2 getFqName();

    Collection getMembers();

    Collection filterMembers(l_2 predicate);
}
