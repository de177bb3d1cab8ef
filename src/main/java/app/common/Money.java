/*
 * Immutable pair of an amount in a currency's minor unit and its currency text; neither value is
 * checked.
 */
package app.common;

/**
 * An amount in the minor unit of a currency.
 */
public final class Money {
    private final long amount;
    private final String currency;

    public Money(long amount, String currency) {
        this.amount = amount;
        this.currency = currency;
    }

    public long getAmount() {
        return this.amount;
    }

    public String getCurrency() {
        return this.currency;
    }
}
