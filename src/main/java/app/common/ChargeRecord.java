/*
 * Holds one charge entry as a message in which each optional field owns one bit of bitField. Each
 * static setter stores a value and sets that field's bit, each clear method resets the value to
 * its default and clears the bit, and the has methods test the bit. Getters return the stored
 * field whether or not its bit is set, so an unset string reads as empty and an unset number as
 * zero. One default instance is built in the static block and registered with
 * GeneratedMessageBase, and dynamicMethod hands it, fresh instances, builders and message info
 * back to the base class.
 */
package app.common;

/**
 * A charge record message.
 */
public final class ChargeRecord extends GeneratedMessageBase
        implements MessageMarker {
    /**
     * The default instance.
     */
    final static ChargeRecord DEFAULT_INSTANCE;

    static {
        // The default instance must exist before registration, because dynamicMethod, clearMemo,
        // clearLabel and newBuilder all read it.
        DEFAULT_INSTANCE = new ChargeRecord();
        GeneratedMessageBase.registerDefaultInstance(ChargeRecord.class, DEFAULT_INSTANCE);
    }

    /**
     * The Bit field.
     */
    int bitField;
    private float ratio;
    /**
     * The Expire time.
     */
    long expireTime;
    /**
     * The Timestamp.
     */
    long timestamp;
    /**
     * The Amount.
     */
    double amount;
    /**
     * The Title.
     */
    String title = "";
    /**
     * The Memo.
     */
    String memo = "";

    /**
     * The constructor is private, so instances come from the static block, from dynamicMethod or
     * through the builder.
     */
    private ChargeRecord() {
    }

    static void setTimestamp(ChargeRecord record, long timestamp) {
        record.bitField |= 1;
        record.timestamp = timestamp;
    }

    static void setTitle(ChargeRecord record, String title) {
        // This throws a NullPointerException on a null title before the bit or the field changes,
        // so a failed call leaves the record untouched.
        title.getClass();
        record.bitField |= 2;
        record.title = title;
    }

    static void setMemo(ChargeRecord record, String memo) {
        memo.getClass();
        record.bitField |= 4;
        record.memo = memo;
    }

    static void clearMemo(ChargeRecord record) {
        record.bitField &= ~4;
        // The memo is reset to the default instance's value, which is the empty string it was
        // initialised with.
        record.memo = DEFAULT_INSTANCE.memo;
    }

    static void setExpireTime(ChargeRecord record, long expireTime) {
        record.bitField |= 8;
        record.expireTime = expireTime;
    }

    static void clearExpireTime(ChargeRecord record) {
        record.bitField &= ~8;
        record.expireTime = 0L;
    }

    static void setAmount(ChargeRecord record, double amount) {
        record.bitField |= 32;
        record.amount = amount;
    }

    static void clearAmount(ChargeRecord record) {
        record.bitField &= ~32;
        record.amount = 0.0;
    }

    private long size;
    private String label = "";
    private long duration;
    private String category = "";
    private long count;
    private String action = "";

    static void clearTimestamp(ChargeRecord record) {
        record.bitField &= ~1;
        record.timestamp = 0L;
    }

    static void setRatio(ChargeRecord record, double ratio) {
        record.bitField |= 16;
        // The double is narrowed to float, so extra precision is lost: 0.1 is stored as the
        // nearest float, not as the exact double 0.1.
        record.ratio = (float) ratio;
    }

    static void clearSize(ChargeRecord record) {
        record.bitField &= ~64;
        record.size = 0L;
    }

    static void clearLabel(ChargeRecord record) {
        record.bitField &= ~128;
        record.label = DEFAULT_INSTANCE.label;
    }

    static void setDuration(ChargeRecord record, long duration) {
        record.bitField |= 256;
        record.duration = duration;
    }

    static void setCategory(ChargeRecord record, String category) {
        // A null category fails here, before bit 512 is set.
        category.getClass();
        record.bitField |= 512;
        record.category = category;
    }

    static void setCount(ChargeRecord record, long count) {
        record.bitField |= 1024;
        record.count = count;
    }

    static void setAction(ChargeRecord record, String action) {
        action.getClass();
        record.bitField |= 2048;
        record.action = action;
    }

    /**
     * New builder.
     *
     * @return the builder
     */
    public static EventBuilder newBuilder() {
        // The builder is created by the default instance through the base class, which reaches
        // dynamicMethod's builder case.
        return (EventBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    /**
     * Gets title.
     *
     * @return the title
     */
    public final String getTitle() {
        // An unset title returns the field's empty-string initial value, so callers use
        // hasTitle-style bit checks rather than this value to detect absence. Only memo, amount,
        // expireTime and timestamp have has methods here.
        return this.title;
    }

    /**
     * Gets memo.
     *
     * @return the memo
     */
    public final String getMemo() {
        return this.memo;
    }

    /**
     * Has amount boolean.
     *
     * @return the boolean
     */
    public final boolean hasAmount() {
        return (this.bitField & 32) != 0;
    }

    /**
     * Has expire time boolean.
     *
     * @return the boolean
     */
    public final boolean hasExpireTime() {
        return (this.bitField & 8) != 0;
    }

    /**
     * Has timestamp boolean.
     *
     * @return the boolean
     */
    public final boolean hasTimestamp() {
        return (this.bitField & 1) != 0;
    }

    /**
     * Has memo boolean.
     *
     * @return the boolean
     */
    public final boolean hasMemo() {
        return (this.bitField & 4) != 0;
    }

    @Override
    protected final Object dynamicMethod(int i, Object obj, Object obj2) {
        // Operation codes are shifted down by one, so an argument of 1 maps to case 0. Codes with
        // no case, such as 2, return null.
        switch (i - 1) {
            case 0:
                // The constant 1 is returned as a byte for this operation.
                return (byte) 1;
            case 2:
                Object[] objArr = new Object[]{"", "", "", "", "", "", ""};
                // The base class receives the message info built from the default instance.
                return GeneratedMessageBase.newMessageInfo(DEFAULT_INSTANCE, "", objArr);
            case 3:
                // Each request gets a new empty record, which is independent of DEFAULT_INSTANCE.
                return new ChargeRecord();
            case 4:
                return new EventBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    /**
     * Gets amount.
     *
     * @return the amount
     */
    public final double getAmount() {
        return this.amount;
    }

    /**
     * Gets expire time.
     *
     * @return the expire time
     */
    public final long getExpireTime() {
        return this.expireTime;
    }

    /**
     * Gets timestamp.
     *
     * @return the timestamp
     */
    public final long getTimestamp() {
        return this.timestamp;
    }
}
