/*
 * Exposes a declaration's visibility together with its final, abstract and expect flags.
 */
package app.metadata;

import ma.m1_2;

public interface ModalityDescriptor extends Descriptor {
    m1_2 getVisibility();

    boolean isFinal();

    boolean isAbstract();

    boolean isExpect();
}
