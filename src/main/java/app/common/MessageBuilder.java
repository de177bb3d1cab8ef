package app.common;

/**
 * Builder for CardListResponse; every mutator copies the message first if it was already built, so
 * an earlier built result is not changed.
 */
public final class MessageBuilder extends ResultTask implements MessageMarker {

    public final MessageBuilder addAllEntries(Iterable iterable) {
        if (this.isBuilt) {
            // Copy before changing so the message handed out by a build is left as it was.
            copyOnWrite();
            this.isBuilt = false;
        }

        CardListResponse.access$600((CardListResponse)this.message, iterable);
        return this;
    }

    public final MessageBuilder addAllRecords(Iterable iterable) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }

        CardListResponse.access$400((CardListResponse)this.message, iterable);
        return this;
    }

    public final MessageBuilder addAllSamples(Iterable iterable) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }

        CardListResponse.access$900((CardListResponse)this.message, iterable);
        return this;
    }

    public final MessageBuilder addAllItems(Iterable iterable) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }

        CardListResponse.access$200((CardListResponse)this.message, iterable);
        return this;
    }

    public final MessageBuilder clearEntries() {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }

        CardListResponse.access$700((CardListResponse)this.message);
        return this;
    }

    public final MessageBuilder clearRecords() {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }

        CardListResponse.access$500((CardListResponse)this.message);
        return this;
    }

    public final MessageBuilder clearSamples() {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }

        CardListResponse.access$1000((CardListResponse)this.message);
        return this;
    }

    public final MessageBuilder clearItems() {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }

        CardListResponse.access$300((CardListResponse)this.message);
        return this;
    }

    public final MessageBuilder removeItem(int index) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }

        CardListResponse.access$800((CardListResponse)this.message, index);
        return this;
    }

    public final MessageBuilder setItemCount(int count) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }

        CardListResponse.access$1100((CardListResponse)this.message, count);
        return this;
    }

    /**
     * parent is not used; the builder starts from the default CardListResponse.
     */
    MessageBuilder(BuilderToken parent) {
        super(CardListResponse.DEFAULT_INSTANCE);
    }
}
