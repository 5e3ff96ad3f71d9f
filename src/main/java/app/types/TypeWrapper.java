/*
 * Holds one value, fixed at construction, in a Serializable wrapper subclasses can read.
 */
package app.types;

import java.io.Serializable;

public class TypeWrapper implements Serializable {

    protected final com.fasterxml.jackson.databind.type.a_2 type;

    public TypeWrapper(com.fasterxml.jackson.databind.type.a_2 type) {
        this.type = type;
    }
}
