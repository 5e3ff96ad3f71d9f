/*
 * Describes a type built on a classifier, with its type arguments, two name forms and an inner
 * flag.
 */
package app.metadata;

import java.util.List;

public interface ClassType extends KotlinType {
    String getName();

    boolean isInner();

    String getPresentableName();

    List getArguments();

    ClassifierDescriptor getClassifier();
}
