package app.common;

public abstract class LayoutIds {
    /**
     * A single compile-time resource identifier constant, referenced from code.
     */
    public static final int resourceId = 2131362770;
}
