package app.common;

public abstract class StringIds {
    /**
     * Three consecutive string resource identifiers, kept as compile-time constants.
     */
    public static final int resIdFirst = 2131886577;
    public static final int resIdSecond = 2131886578;
    public static final int resIdThird = 2131886579;
}
