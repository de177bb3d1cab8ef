/*
 * A message type holding a repeated list of Item entries. The static block registers one default
 * instance with GeneratedMessageBase, and newBuilder creates builders from it. The runtime calls
 * dynamicMethod to get the schema, new instances, builders or the default instance. addItem
 * changes the list in place.
 */
package app.common;

public final class ItemListMessage extends GeneratedMessageBase<ItemListMessage, ItemListBuilder> implements MessageMarker {
    static final ItemListMessage DEFAULT_INSTANCE = new ItemListMessage();
    private int flags;
    RepeatedList<Item> items = GeneratedMessageBase.emptyProtobufList();
    private int state = 1;

    // 메시지 런타임이 요청하는 동작별 처리
    @Override
    protected final Object dynamicMethod(int i, Object obj, Object obj2) {
        // The runtime passes a 1-based code, so it is shifted to 0-based here; code 3 returns the
        // schema built from ItemListFields.FIELD_INFO and the Item element class.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                return newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ItemListFields.FIELD_INFO, "", Item.class});
            case 3:
                return new ItemListMessage();
            case 4:
                return new ItemListBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    private ItemListMessage() {
    }

    static {
        GeneratedMessageBase.registerDefaultInstance(ItemListMessage.class, DEFAULT_INSTANCE);
    }

    public static ItemListBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    // 목록이 수정 불가이면 복사본으로 바꾼 뒤 항목 추가
    static void addItem(ItemListMessage message, Item item) {
        // Calling getClass fails on a null item before the list is copied or changed.
        item.getClass();
        RepeatedList<Item> items = message.items;
        if (!items.isModifiable()) {
            message.items = GeneratedMessageBase.mutableCopy(items);
        }
        message.items.add(item);
    }
}
