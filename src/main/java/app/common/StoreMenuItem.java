/*
 * Wraps one menu type number, which StoreOptionAdapter uses as an index into its labels.
 */
package app.common;

/**
 * One option button of the store point screen; type says which screen it opens (0 barcode
 * payment up to 9 suggestion, as numbered in ActStoreDetail.onOptionClick).
 */
public class StoreMenuItem {
    public int type;

    public StoreMenuItem(int type) {
        this.type = type;
    }
}
