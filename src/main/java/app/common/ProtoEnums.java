/*
 * Maps a wire number to a kind constant and returns 0 for any number that names no kind.
 */
package app.common;

/**
 * Numbers of the kinds a CouponList can have.
 */
abstract class ProtoEnums {
    static final int KIND_DEFAULT = 1;
    static final int KIND_OTHER = 2;

    /** The kind with this wire number, or 0 when the number names no kind. */
    static int forNumber(int number) {
        // Each known number returns itself, so 2 gives 2, while 3 or 0 gives 0.
        switch (number) {
            case KIND_DEFAULT:
            case KIND_OTHER:
                return number;
            default:
                return 0;
        }
    }
}
