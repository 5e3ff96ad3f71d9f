/*
 * Holds a string key on a TypeToken2 base built from Object.class.
 */
package app.base2;

import app.types.TypeToken2;

public final class NamedKey extends TypeToken2 {
    final String key;

    public NamedKey(String key){
        super(Object.class);
        this.key = key;
    }
}
