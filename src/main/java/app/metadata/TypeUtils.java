/*
 * Checks whether a type is an abbreviated type with a non-null abbreviation that is not marked
 * nullable. A null argument, or any other kind of type, gives false.
 */
package app.metadata;

public abstract class TypeUtils {

    public static final boolean isAbbreviatedNotNullable(KotlinType type) {
        AbbreviatedType receiver;
        if (type instanceof AbbreviatedType) {
            receiver = (AbbreviatedType) type;
        } else {
            receiver = null;
        }

        return receiver != null && receiver.getAbbreviation() != null && !receiver.isMarkedNullable();
    }
}
