/*
 * Wraps one immutable boolean in a Serializable object; the class keeps shared false and true
 * instances, and defaultValue refers to the false one.
 */
package w5;

import java.io.Serializable;

public class SerializableBoolean implements Serializable {
    private static final SerializableBoolean falseValue = new SerializableBoolean(false);
    private static final SerializableBoolean trueValue = new SerializableBoolean(true);
    public static final SerializableBoolean defaultValue = SerializableBoolean.falseValue;
    private final boolean value;

    public SerializableBoolean(boolean value) {
        this.value = value;
    }
}
