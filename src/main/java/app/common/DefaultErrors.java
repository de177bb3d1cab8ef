/*
 * Holds one expression entity: a type number, at most one of a string, number or boolean value, a
 * list of child entities, and a name. Presence of the three values is tracked in bit flags. The
 * shared default instance is registered with GeneratedMessageBase and serves as the template for
 * new instances.
 */
package app.common;

import java.util.List;

/**
 * Entity message of an expression: a type number, one of a string, number or boolean value, or a
 * named call with child entities.
 */
public final class DefaultErrors extends GeneratedMessageBase implements MessageMarker {
    /**
     * Registered at class load, so GeneratedMessageBase can find the default before any instance
     * is parsed.
     */
    static final DefaultErrors DEFAULT_INSTANCE = new DefaultErrors();

    static {
        GeneratedMessageBase.registerDefaultInstance(DefaultErrors.class, DEFAULT_INSTANCE);
    }

    /**
     * Bit 1 marks a string value, bit 2 a number and bit 4 a boolean. getTypeNumber and the
     * getters do not read these bits.
     */
    private int bitField;
    /**
     * A new entity starts with type 1.
     */
    private int type = 1;
    private String stringValue = "";
    private double numberValue;
    private boolean booleanValue;
    private ProtoFieldList children = GeneratedMessageBase.emptyProtobufList();
    private String name = "";

    private DefaultErrors() {
    }

    @Override
    protected final Object dynamicMethod(int method, Object arg0, Object arg1) {
        switch (method) {
            case 1:
                return (byte) 1;
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "", new Object[] {"", "", "", "", "", "", DefaultErrors.class, ""});
            case NEW_MUTABLE_INSTANCE:
                // A fresh empty instance that GeneratedMessageBase can fill.
                return new DefaultErrors();
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    /** 1 unknown, 2 string, 3 number, 4 boolean, 5 named call. */
    public final int getTypeNumber() {
        return this.type;
    }

    /**
     * Tells an unset value from a set empty one; getStringValue returns "" in both cases.
     */
    public final boolean hasStringValue() {
        return (this.bitField & 1) != 0;
    }

    public final String getStringValue() {
        return this.stringValue;
    }

    public final boolean hasNumberValue() {
        return (this.bitField & 2) != 0;
    }

    /**
     * The value is boxed. When bit 2 is clear it returns 0.0.
     */
    public final Double getNumberValue() {
        return this.numberValue;
    }

    public final boolean hasBooleanValue() {
        return (this.bitField & 4) != 0;
    }

    public final Boolean getBooleanValue() {
        return this.booleanValue;
    }

    public final List getChildren() {
        return this.children;
    }

    public final String getName() {
        return this.name;
    }
}
