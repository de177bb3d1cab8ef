/*
 * Abstract payment record whose instances come from its nested Builder. ofString and ofBytes take
 * a builder from the private newBuilder, which returns a PayRecordImpl builder, and set either the
 * token or the raw data. The caller then chains the public setters and calls build.
 */
package app.common;

public abstract class PayRecord {

    private static Builder newBuilder() {
        return new PayRecordImpl.PayRecordImplBuilder();
    }

    public static Builder ofString(final String token) {
        return newBuilder().setToken(token);
    }

    public static Builder ofBytes(final byte[] data) {
        return newBuilder().setData(data);
    }

    public abstract String getToken();

    public abstract byte[] getData();

    public abstract Integer getSeq();

    public abstract long getAmount();

    public abstract long getBalance();

    public abstract long getTime();

    public abstract Money getMoney();

    public static abstract class Builder {

        public abstract Builder setSeq(Integer seq);
        public abstract Builder setAmount(long amount);
        public abstract Builder setBalance(long amount);
        /**
         * Package-private, so code outside app.common can set a token or data only through
         * ofString or ofBytes.
         */
        abstract Builder setToken(String value);
        abstract Builder setData(byte[] data);
        public abstract Builder setTime(long baseTime);
        public abstract Builder setMoney(Money value);

        public abstract PayRecord build();
    }

}
