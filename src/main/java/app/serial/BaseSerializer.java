/*
 * Abstract serializer base holding a factory configuration and two static registries keyed by
 * class name: one of shared serializer instances, one of serializer classes. Both are filled once,
 * in textual order, when the class is initialized. Text, number, boolean, big-number and date
 * types go in first, then SQL date and time classes, then the JdkSerializers entries, then
 * ContentBuffer.
 */
package app.serial;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.buffers.ContentBuffer;
import app.config.FactoryConfig;
import app.core.ValueSerializer;

import app.serializers.BooleanSerializer;
import app.serializers.CalendarSerializer;
import app.serializers.ContentBufferSerializer;
import app.serializers.DateSerializer;
import app.serializers.JdkSerializers;
import app.serializers.NumberSerializers;
import app.serializers.SqlDateSerializer;
import app.serializers.SqlTimeSerializer;
import app.serializers.StringSerializer;
import app.serializers.TextValueSerializer;

public abstract class BaseSerializer extends Serializer
	implements Serializable
{
    protected final FactoryConfig converter;

    /**
     * A null config is replaced by a fresh FactoryConfig, so converter is never null.
     */
    protected BaseSerializer(FactoryConfig converter) {
        this.converter = (converter == null) ? new FactoryConfig() : converter;
    }

    // Shared serializer instances, keyed by class name
    protected final static HashMap serializers = new HashMap();

    static {
        // Text-based
        serializers.put(String.class.getName(), new StringSerializer());
        // StringBuffer, StringBuilder and both forms of Character share this single instance;
        // Character.TYPE is keyed by its primitive name "char".
        TextValueSerializer lazy = TextValueSerializer.INSTANCE;
        serializers.put(StringBuffer.class.getName(), lazy);
        serializers.put(StringBuilder.class.getName(), lazy);
        serializers.put(Character.class.getName(), lazy);
        serializers.put(Character.TYPE.getName(), lazy);

        // // // Numbers

        NumberSerializers.addAll(serializers);
        // The primitive is keyed as "boolean" and the wrapper as "java.lang.Boolean", each with
        // its own instance.
        serializers.put(Boolean.TYPE.getName(), new BooleanSerializer(true));
        serializers.put(Boolean.class.getName(), new BooleanSerializer(false));

        // Big-number types
        NumberSerializers.BigNumberSerializer bignS = new NumberSerializers.BigNumberSerializer();
        // BigInteger and BigDecimal share one instance.
        serializers.put(BigInteger.class.getName(), bignS);
        serializers.put(BigDecimal.class.getName(), bignS);

        // // Date/time
        serializers.put(Calendar.class.getName(), CalendarSerializer.INSTANCE);

        // Date and Timestamp share one instance.
        final DateSerializer dateSerializer = DateSerializer.INSTANCE;
        serializers.put(Date.class.getName(), dateSerializer);
        serializers.put(Timestamp.class.getName(), dateSerializer);
    }

    // Serializer classes, keyed by class name
    protected final static HashMap classSerializers = new HashMap();

    static {
        // Then java.sql.Date/Time
        classSerializers.put(java.sql.Date.class.getName(), SqlDateSerializer.class);
        classSerializers.put(Time.class.getName(), SqlTimeSerializer.class);
        // Each JdkSerializers entry is sorted by value type: ready instances go into serializers
        // and classes into classSerializers. Any other value throws IllegalStateException and
        // aborts class initialization. This block runs after the first one, so an entry whose key
        // is already in serializers replaces it.
        for (Map.Entry<Class<?>, Object> en : JdkSerializers.all()) {
            Object value = en.getValue();
            if (value instanceof ValueSerializer) {
                serializers.put(en.getKey().getName(), (ValueSerializer) value);
            } else if (value instanceof Class<?>) {
                @SuppressWarnings("unchecked")
                Class<ValueSerializer> cls = (Class<ValueSerializer>) value;
                classSerializers.put(en.getKey().getName(), cls);
            } else {
                throw new IllegalStateException("Internal error: unrecognized value of type " + en.getClass().getName());
            }
        }

        // Put last, so it overrides any JdkSerializers class entry with the same key.
        classSerializers.put(ContentBuffer.class.getName(), ContentBufferSerializer.class);
    }
}
