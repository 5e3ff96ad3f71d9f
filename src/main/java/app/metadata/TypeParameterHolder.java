/*
 * Lets any descriptor report the list of its type parameters.
 */
package app.metadata;

import java.util.List;

public interface TypeParameterHolder extends Descriptor {
    List getTypeParameters();
}
