/*
 * Fieldless lite message whose class loading registers DEFAULT_INSTANCE with GeneratedMessageBase,
 * and whose dynamicMethod answers the runtime's requests for schema, fresh instances, a
 * SettingsBuilder and the default.
 */
package app.common;

/**
 * Settings message without fields; SettingsBuilder starts from its default instance.
 */
public final class SettingsDefaults extends GeneratedMessageBase implements MessageLiteOrBuilder {
    static final SettingsDefaults DEFAULT_INSTANCE = new SettingsDefaults();

    static {
        GeneratedMessageBase.registerDefaultInstance(SettingsDefaults.class, DEFAULT_INSTANCE);
    }

    private SettingsDefaults() {
    }

    @Override
    protected final Object dynamicMethod(int method, Object arg0, Object arg1) {
        switch (method) {
            case 1:
                return (byte) 1;
            case BUILD_MESSAGE_INFO:
                // The empty info string with no objects declares zero fields.
                return newMessageInfo(DEFAULT_INSTANCE, "", new Object[0]);
            case NEW_MUTABLE_INSTANCE:
                return new SettingsDefaults();
            case NEW_BUILDER:
                return new SettingsBuilder(null);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            default:
                // Request codes not listed here get null.
                return null;
        }
    }
}
