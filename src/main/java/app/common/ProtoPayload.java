/*
 * Message class with a static default instance registered with GeneratedMessageBase, a private
 * constructor that sets empty defaults, and dynamicMethod, which returns different objects
 * depending on its integer argument.
 */
package app.common;

import java.util.List;

public final class ProtoPayload extends GeneratedMessageBase implements MessageMarker {
    static final ProtoPayload DEFAULT_INSTANCE;
    private int bitFlags_;
    private ProtoFieldList items_;
    private String name_;

    static {
        ProtoPayload protoPayload = new ProtoPayload();
        DEFAULT_INSTANCE = protoPayload;
        GeneratedMessageBase.registerDefaultInstance(ProtoPayload.class, protoPayload);
    }

    private ProtoPayload() {
        name_ = "";
        items_ = GeneratedMessageBase.emptyProtobufList();
    }

    @Override
    protected final Object dynamicMethod(int i, Object obj, Object obj2) {
        // Cases are shifted by one: argument 1 returns byte 1, 3 the message info, 4 a new
        // instance, 5 a new builder and 6 the default instance. Argument 2 and any other value
        // return null.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return GeneratedMessageBase.newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", DefaultErrors.class});
            case 3:
                return new ProtoPayload();
            case 4:
                return new ProtoBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public final String getName() {
        return name_;
    }

    /**
     * Returns the field itself, which the constructor sets to an empty list.
     */
    public final List getItems() {
        return items_;
    }
}
