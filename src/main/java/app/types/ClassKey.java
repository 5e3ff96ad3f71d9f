/*
 * Wraps a Class as a key that sorts and hashes by fully qualified name but is equal only to a key
 * holding the very same Class object, so two same-named classes from different loaders compare as
 * 0 yet stay unequal.
 */
package app.types;

import java.io.Serializable;

public final class ClassKey implements Comparable<Object>, Serializable {
    private Class type;
    private String name;
    private int hash;

    public ClassKey(Class<?> type) {
        this.type = type;
        this.name = type.getName();
        this.hash = name.hashCode();
    }

    public int compareNames(ClassKey other) {
        return name.compareTo(other.name);
    }

    @Override
    public int compareTo(Object o) {
        // A non-ClassKey argument throws ClassCastException.
        return compareNames((ClassKey) o);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o == null) return false;
        if (o.getClass() != ClassKey.class) return false;
        return ((ClassKey) o).type == type;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String toString() {
        return name;
    }
}
