/*
 * Message type holding two primitive lists (ids, others) and two message lists (items of
 * ItemMessage, entries of EntryMessage). Each list starts empty, and the static mutators swap in a
 * mutable copy first when the current list is not modifiable, so copying happens only on the first
 * write. dynamicMethod answers numbered requests for the schema, new instances, builders and the
 * default instance.
 */
package app.common;

import java.util.List;

public final class CardListResponse extends GeneratedMessageBase implements MessageMarker {
   /**
    * Registered with GeneratedMessageBase in the static block when the class initialises;
    * newBuilder and getDefaultInstance both start from it.
    */
   static final CardListResponse DEFAULT_INSTANCE = new CardListResponse();
   PrimitiveList ids = GeneratedMessageBase.emptyPrimitiveList();
   PrimitiveList others = GeneratedMessageBase.emptyPrimitiveList();
   MessageList items = GeneratedMessageBase.emptyMessageList();
   MessageList entries = GeneratedMessageBase.emptyMessageList();

   static {
      GeneratedMessageBase.registerDefaultInstance(CardListResponse.class, DEFAULT_INSTANCE);
   }

   private CardListResponse() {
   }

   public static MessageBuilder newBuilder() {
      return (MessageBuilder) DEFAULT_INSTANCE.createBuilder();
   }

   public static CardListResponse getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   static void addAllIds(CardListResponse message, Iterable values) {
      PrimitiveList ids = message.ids;
      // Copy-on-write: an unmodifiable list, such as the initial empty one, is replaced by a
      // mutable copy before values are added, so that list object itself is not changed.
      if (!ids.isModifiable()) {
         message.ids = GeneratedMessageBase.mutablePrimitiveCopy(ids);
      }
      MessageSupport.addAll(values, message.ids);
   }

   static void clearIds(CardListResponse message) {
      // Clearing swaps in a fresh empty list instead of emptying in place, so a list object handed
      // out earlier keeps its elements.
      message.ids = GeneratedMessageBase.emptyPrimitiveList();
   }

   static void addAllOthers(CardListResponse message, Iterable values) {
      PrimitiveList others = message.others;
      if (!others.isModifiable()) {
         message.others = GeneratedMessageBase.mutablePrimitiveCopy(others);
      }
      MessageSupport.addAll(values, message.others);
   }

   static void clearOthers(CardListResponse message) {
      message.others = GeneratedMessageBase.emptyPrimitiveList();
   }

   static void addAllItems(CardListResponse message, Iterable values) {
      message.ensureItemsMutable();
      MessageSupport.addAll(values, message.items);
   }

   static void clearItems(CardListResponse message) {
      message.items = GeneratedMessageBase.emptyMessageList();
   }

   /**
    * Removal also goes through ensureItemsMutable, so removing from an unmodifiable list edits a
    * copy, never the original.
    */
   static void removeItems(CardListResponse message, int index) {
      message.ensureItemsMutable();
      message.items.remove(index);
   }

   static void addAllEntries(CardListResponse message, Iterable values) {
      message.ensureEntriesMutable();
      MessageSupport.addAll(values, message.entries);
   }

   static void clearEntries(CardListResponse message) {
      message.entries = GeneratedMessageBase.emptyMessageList();
   }

   static void removeEntries(CardListResponse message, int index) {
      message.ensureEntriesMutable();
      message.entries.remove(index);
   }

   final void ensureItemsMutable() {
      MessageList items = this.items;
      if (!items.isModifiable()) {
         this.items = GeneratedMessageBase.mutableMessageCopy(items);
      }
   }

   final void ensureEntriesMutable() {
      MessageList entries = this.entries;
      if (!entries.isModifiable()) {
         this.entries = GeneratedMessageBase.mutableMessageCopy(entries);
      }
   }

   public final ItemMessage getItems(int index) {
      return (ItemMessage) this.items.get(index);
   }

   public final EntryMessage getEntries(int index) {
      return (EntryMessage) this.entries.get(index);
   }

   /**
    * Returns the stored list object itself; once a mutator replaces the field with a copy, a
    * previously returned list no longer reflects the message.
    */
   public final List getItemsList() {
      return this.items;
   }

   public final List getOthersList() {
      return this.others;
   }

   public final List getEntriesList() {
      return this.entries;
   }

   public final List getIdsList() {
      return this.ids;
   }

   @Override
   protected final Object dynamicMethod(int method, Object arg0, Object arg1) {
      // Dispatches on method minus one: 1 returns the byte 1, 3 the schema info, 4 a new empty
      // message, 5 a new builder and 6 the default instance, while 2 and any other number return
      // null.
      switch (method - 1) {
      case 0:
         return (byte) 1;
      case 2:
         // Schema description: field names followed by the element types of the message lists
         Object[] objects = {"", "", "", ItemMessage.class, "", EntryMessage.class};
         return GeneratedMessageBase.newMessageInfo(DEFAULT_INSTANCE, "", objects);
      case 3:
         return new CardListResponse();
      case 4:
         return new MessageBuilder(null);
      case 5:
         return DEFAULT_INSTANCE;
      default:
         return null;
      }
   }

   public final int getItemsCount() {
      return this.items.size();
   }

   public final int getOthersCount() {
      return this.others.size();
   }

   public final int getEntriesCount() {
      return this.entries.size();
   }

   public final int getIdsCount() {
      return this.ids.size();
   }
}
