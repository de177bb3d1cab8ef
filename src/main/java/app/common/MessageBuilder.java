/*
 * Edits a CardListResponse held in the inherited instance field, starting from
 * CardListResponse.DEFAULT_INSTANCE. Each mutator checks isBuilt first: when it is set, the method
 * calls copyOnWrite and clears the flag. So the copy happens once until isBuilt is set again. The
 * method then forwards to one static CardListResponse helper and returns this for chaining.
 */
package app.common;

public final class MessageBuilder extends ResultTask implements MessageMarker {

    /**
     * Method names here differ from the helpers they call: addAllEntries uses addAllItems,
     * addAllRecords uses addAllOthers, addAllSamples uses addAllEntries and addAllItems uses
     * addAllIds; the four clear methods map the same way.
     */
    public final MessageBuilder addAllEntries(Iterable iterable) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }

        CardListResponse.addAllItems((CardListResponse)this.instance, iterable);
        return this;
    }

    public final MessageBuilder addAllRecords(Iterable iterable) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }

        CardListResponse.addAllOthers((CardListResponse)this.instance, iterable);
        return this;
    }

    public final MessageBuilder addAllSamples(Iterable iterable) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }

        CardListResponse.addAllEntries((CardListResponse)this.instance, iterable);
        return this;
    }

    public final MessageBuilder addAllItems(Iterable iterable) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }

        CardListResponse.addAllIds((CardListResponse)this.instance, iterable);
        return this;
    }

    public final MessageBuilder clearEntries() {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }

        CardListResponse.clearItems((CardListResponse)this.instance);
        return this;
    }

    public final MessageBuilder clearRecords() {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }

        CardListResponse.clearOthers((CardListResponse)this.instance);
        return this;
    }

    public final MessageBuilder clearSamples() {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }

        CardListResponse.clearEntries((CardListResponse)this.instance);
        return this;
    }

    public final MessageBuilder clearItems() {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }

        CardListResponse.clearIds((CardListResponse)this.instance);
        return this;
    }

    /**
     * Passes index unchanged to CardListResponse.removeItems.
     */
    public final MessageBuilder removeItem(int index) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }

        CardListResponse.removeItems((CardListResponse)this.instance, index);
        return this;
    }

    /**
     * Passes count unchanged to CardListResponse.removeEntries; the builder itself stores no
     * count.
     */
    public final MessageBuilder setItemCount(int count) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }

        CardListResponse.removeEntries((CardListResponse)this.instance, count);
        return this;
    }

    /**
     * Hands CardListResponse.DEFAULT_INSTANCE to the superclass as the starting message.
     */
    MessageBuilder(BuilderToken parent) {
        super(CardListResponse.DEFAULT_INSTANCE);
    }
}
