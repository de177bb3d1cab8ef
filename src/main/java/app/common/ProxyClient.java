/*
 * Its package-private constructor passes DefaultMessage.defaultInstance to ResultTask.
 */
package app.common;

public final class ProxyClient extends ResultTask implements MessageMarker { ProxyClient(ProxyClientTag tag) { super(DefaultMessage.defaultInstance); } }
