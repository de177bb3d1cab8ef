/*
 * Fieldless lite message: registers its default instance when the class loads and answers the
 * message runtime's dynamicMethod requests for schema, new instances, builders and the default.
 */
package app.common;

/**
 * Result message without fields; DefaultResultAdapter starts from its default instance.
 */
public final class ResultMessage extends GeneratedMessageBase implements MessageMarker {
    static final ResultMessage defaultInstance = new ResultMessage();

    static {
        GeneratedMessageBase.registerDefaultInstance(ResultMessage.class, defaultInstance);
    }

    private ResultMessage() {
    }

    @Override
    protected final Object dynamicMethod(int method, Object arg0, Object arg1) {
        switch (method) {
            case 1:
                return (byte) 1;
            case BUILD_MESSAGE_INFO:
                // An empty info string and no objects describe a message with no fields.
                return newMessageInfo(defaultInstance, "", new Object[0]);
            case NEW_MUTABLE_INSTANCE:
                return new ResultMessage();
            case NEW_BUILDER:
                return new DefaultResultAdapter(null);
            case GET_DEFAULT_INSTANCE:
                return defaultInstance;
            default:
                // Any other request code gets null.
                return null;
        }
    }
}
