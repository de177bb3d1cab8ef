/*
 * Range checks are single-method objects, so a lambda such as kindConverter can supply one.
 */
package app.common;

/**
 * Tells whether a wire number is a known value of an enum field.
 */
public interface ProtoFieldInfo {
    /** Checks CouponList's kind field. */
    ProtoFieldInfo kindConverter = number -> ProtoEnums.forNumber(number) != 0;

    /**
     * True when the number is a known value; kindConverter accepts only 1 and 2.
     */
    boolean isInRange(int number);
}
