/*
 * Holds one static method that reads AppPrefs.prefFileName into a local variable.
 */
package app.common;

public abstract class StringKeys {
    public static void readKey(String json) {
        String name = AppPrefs.prefFileName;
    }
}
