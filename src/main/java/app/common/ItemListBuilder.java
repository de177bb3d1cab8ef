/*
 * Builder of ItemListMessage, starting from its default instance.
 */
package app.common;

/**
 * Builder of ItemListMessage.
 */
public final class ItemListBuilder extends ResultTask implements MessageMarker {
    ItemListBuilder(BuilderToken token) {
        super(ItemListMessage.DEFAULT_INSTANCE);
    }
}
