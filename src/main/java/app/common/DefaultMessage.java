/*
 * A message type with no fields. Its default instance is registered with GeneratedMessageBase; new
 * builders are ProxyClient instances.
 */
package app.common;

/**
 * Message without fields; ProxyClient starts from its default instance.
 */
public final class DefaultMessage extends GeneratedMessageBase implements MessageMarker {
    static final DefaultMessage defaultInstance = new DefaultMessage();

    static {
        GeneratedMessageBase.registerDefaultInstance(DefaultMessage.class, defaultInstance);
    }

    private DefaultMessage() {
    }

    @Override
    protected final Object dynamicMethod(int method, Object arg0, Object arg1) {
        switch (method) {
            case 1:
                return (byte) 1;
            case BUILD_MESSAGE_INFO:
                // No fields, so the message info has an empty field list.
                return newMessageInfo(defaultInstance, "", new Object[0]);
            case NEW_MUTABLE_INSTANCE:
                return new DefaultMessage();
            case NEW_BUILDER:
                // The builder ProxyClient is created with null.
                return new ProxyClient(null);
            case GET_DEFAULT_INSTANCE:
                return defaultInstance;
            default:
                return null;
        }
    }
}
