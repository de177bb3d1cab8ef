/*
 * Only code inside this class could create an instance, and none does.
 */
package app.common;

/**
 * Private-constructor token for the ProxyClient constructor; it is only ever null.
 */
final class ProxyClientTag {
    private ProxyClientTag() {
    }
}
