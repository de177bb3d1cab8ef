/*
 * Four public int constants with consecutive values, in an abstract class that has no other
 * members.
 */
package app.common;

public abstract class ResourceIds {
    public static final int idFirst = 2131099746;
    public static final int idSecond = 2131099747;
    public static final int idThird = 2131099748;
    public static final int idFourth = 2131099749;
}
