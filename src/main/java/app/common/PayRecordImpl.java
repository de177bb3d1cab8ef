/*
 * Holds one immutable pay record built through PayRecordImplBuilder, which gathers values in boxed
 * fields so an unset amount, balance or time can be told from zero. build checks those three
 * values and then unboxes them into the private constructor, which is the only way an instance is
 * made. equals and hashCode cover all seven fields and compare the data bytes by content, so two
 * records with equal values act as one key in hash collections.
 */
package app.common;

import java.util.Arrays;

/**
 * Value implementation of PayRecord made by its builder; the amount, balance and time are
 * required, the rest may be null.
 */
final class PayRecordImpl extends PayRecord {
    private final String token;
    private final byte[] data;
    private final Integer seq;
    private final long amount;
    private final long balance;
    private final long time;
    private final Money money;

    /**
     * Only build calls this, after the required values are known to be set; token, data, seq and
     * money pass through as given, null included.
     */
    private PayRecordImpl(String token, byte[] data, Integer seq, long amount, long balance, long time, Money money) {
        this.token = token;
        this.data = data;
        this.seq = seq;
        this.amount = amount;
        this.balance = balance;
        this.time = time;
        this.money = money;
    }

    @Override
    public String getToken() {
        return this.token;
    }

    @Override
    public byte[] getData() {
        return this.data;
    }

    @Override
    public Integer getSeq() {
        return this.seq;
    }

    @Override
    public long getAmount() {
        return this.amount;
    }

    @Override
    public long getBalance() {
        return this.balance;
    }

    @Override
    public long getTime() {
        return this.time;
    }

    @Override
    public Money getMoney() {
        return this.money;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Only another PayRecordImpl can be equal, so a record of another PayRecord subclass never
        // matches, even with the same values.
        if (!(o instanceof PayRecordImpl)) {
            return false;
        }
        PayRecordImpl other = (PayRecordImpl) o;
        // A nullable field counts as equal when both sides are null; data uses Arrays.equals, so
        // two distinct arrays holding the same bytes match.
        return (this.token == null ? other.token == null : this.token.equals(other.token))
                && Arrays.equals(this.data, other.data)
                && (this.seq == null ? other.seq == null : this.seq.equals(other.seq))
                && this.amount == other.amount
                && this.balance == other.balance
                && this.time == other.time
                && (this.money == null ? other.money == null : this.money.equals(other.money));
    }

    @Override
    public int hashCode() {
        // Each step multiplies the running hash by the same constant and XORs in the next field,
        // in the order equals checks them. Nulls add 0 and data is hashed by content, so equal
        // records always get equal hashes.
        int h = this.token == null ? 0 : this.token.hashCode();
        h = h * 1000003 ^ Arrays.hashCode(this.data);
        h = h * 1000003 ^ (this.seq == null ? 0 : this.seq.hashCode());
        h = h * 1000003 ^ Long.hashCode(this.amount);
        h = h * 1000003 ^ Long.hashCode(this.balance);
        h = h * 1000003 ^ Long.hashCode(this.time);
        return h * 1000003 ^ (this.money == null ? 0 : this.money.hashCode());
    }

    /** Collects the values of a PayRecordImpl. */
    static final class PayRecordImplBuilder extends PayRecord.Builder {
        private String token;
        private byte[] data;
        private Integer seq;
        /**
         * Boxed so that null means never set, while a zero that was set stays a valid value.
         */
        private Long amount;
        private Long balance;
        private Long time;
        private Money money;

        @Override
        public PayRecord.Builder setSeq(Integer seq) {
            this.seq = seq;
            return this;
        }

        @Override
        public PayRecord.Builder setAmount(long amount) {
            this.amount = amount;
            return this;
        }

        @Override
        public PayRecord.Builder setBalance(long balance) {
            this.balance = balance;
            return this;
        }

        @Override
        PayRecord.Builder setToken(String token) {
            this.token = token;
            return this;
        }

        @Override
        PayRecord.Builder setData(byte[] data) {
            this.data = data;
            return this;
        }

        @Override
        public PayRecord.Builder setTime(long time) {
            this.time = time;
            return this;
        }

        @Override
        public PayRecord.Builder setMoney(Money money) {
            this.money = money;
            return this;
        }

        /** Throws IllegalStateException naming every required value that is missing. */
        @Override
        public PayRecord build() {
            // Collects every missing name before throwing; with only balance set, the message ends
            // " amount time".
            String missing = "";
            if (this.amount == null) {
                missing += " amount";
            }
            if (this.balance == null) {
                missing += " balance";
            }
            if (this.time == null) {
                missing += " time";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // Unboxing amount, balance and time here cannot meet null, because the checks above
            // throw first.
            return new PayRecordImpl(this.token, this.data, this.seq, this.amount, this.balance, this.time, this.money);
        }
    }
}
