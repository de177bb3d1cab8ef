/*
 * Holds a protobuf-style message with a label, a list of entries, a boolean flag and an enum kind.
 * Each of the three scalar fields has its own presence bit in bitField. One shared default
 * instance is registered with the base class when the class loads. dynamicMethod answers the base
 * class's numbered requests by returning a constant, message info, a new instance, a builder or
 * that default instance.
 */
package app.common;

import java.util.List;

public final class CouponList extends GeneratedMessageBase implements MessageMarker {
    static final CouponList DEFAULT_INSTANCE = new CouponList();
    private int bitField;
    private int kindNumber;
    private String label_ = "";
    private ProtoFieldList entries_ = GeneratedMessageBase.emptyProtobufList();
    private boolean flag_;

    static {
        GeneratedMessageBase.registerDefaultInstance(CouponList.class, DEFAULT_INSTANCE);
    }

    private CouponList() {
    }

    public static CouponList getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    protected final Object dynamicMethod(int i, Object arg0, Object arg1) {
        // Request numbers start at 1, so subtracting 1 maps them to cases 0 to 5; any other number
        // yields null.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                return GeneratedMessageBase.newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ProtoFieldInfo.kindConverter, "", "", ""});
            case 3:
                return new CouponList();
            case 4:
                return new MessageBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public final String getLabel() {
        return this.label_;
    }

    public final List getEntriesList() {
        return this.entries_;
    }

    public final int getEntriesCount() {
        return this.entries_.size();
    }

    public final boolean getFlag() {
        return this.flag_;
    }

    /**
     * Bit 4 records whether the flag was set, separately from its value; label uses bit 2 and kind
     * uses bit 1.
     */
    public final boolean hasFlagBit() {
        return (this.bitField & 4) != 0;
    }

    public final boolean hasLabel() {
        return (this.bitField & 2) != 0;
    }

    public final boolean hasKind() {
        return (this.bitField & 1) != 0;
    }

    public final int getKind() {
        // If ProtoEnums.forNumber gives 0, the getter returns 1 instead, so callers never see 0 as
        // a kind.
        int forNumber = ProtoEnums.forNumber(this.kindNumber);
        return forNumber == 0 ? 1 : forNumber;
    }
}
