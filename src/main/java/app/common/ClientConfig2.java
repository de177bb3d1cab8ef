/*
 * Message type with a name, a level and enabled and debug flags, whose presence is tracked by bits
 * in bitField. The static block registers the default instance with GeneratedMessageBase when the
 * class loads. dynamicMethod answers numbered requests from the base class.
 */
package app.common;

public final class ClientConfig2 extends GeneratedMessageBase implements MessageLiteOrBuilder {
    static final ClientConfig2 DEFAULT_INSTANCE = new ClientConfig2();

    private boolean debug;

    private boolean enabled;

    private int level;

    String name = "";

    /**
     * Presence bits: 1 name, 2 debug, 4 level, 8 enabled; of these, only setName sets a bit here.
     */
    int bitField;

    private ClientConfig2() {
    }

    static void setName(ClientConfig2 config, String name) {
        // Throws NullPointerException for a null name before any state changes.
        name.getClass();
        config.bitField |= 1;
        config.name = name;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final boolean isDebug() {
        return this.debug;
    }

    public final boolean hasDebug() {
        return (this.bitField & 2) != 0;
    }

    public final boolean hasLevel() {
        return (this.bitField & 4) != 0;
    }

    public final boolean hasEnabled() {
        return (this.bitField & 8) != 0;
    }

    @Override
    protected final Object dynamicMethod(int methodToInvoke, Object arg0, Object arg1) {
        byte b;
        // Shifted by one, so request 1 yields byte 1, 2 null, 3 the message info, 4 a fresh
        // instance, 5 a builder and 6 the default instance; any other yields null.
        switch (methodToInvoke - 1) {
            case 0:
                b = 1;
                return b;
            case 1:
                return null;
            case 2:
                return newMessageInfo((GeneratedMessageBase)DEFAULT_INSTANCE, "", new Object[] { "", "", "", "", "" });
            case 3:
                return new ClientConfig2();
            case 4:
                return new ClientConfigBuilder(null);
            case 5:
                break;
            default:
                return null;
        }
        return DEFAULT_INSTANCE;
    }

    static {
        GeneratedMessageBase.registerDefaultInstance(ClientConfig2.class, DEFAULT_INSTANCE);
    }

    public final int getLevel() {
        return this.level;
    }

    public final String getName() {
        return this.name;
    }
}
