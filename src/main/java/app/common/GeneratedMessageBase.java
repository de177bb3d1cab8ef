/*
 * Default instances are kept per class in a concurrent map and looked up by class. Repeated fields
 * start as the shared empty list; they are replaced by modifiable ProtoArrayList copies before any
 * change, and makeImmutable freezes them again. The reflective copy and freeze walk only the
 * fields the concrete class declares, skipping static ones, so fields inherited from a superclass
 * are neither copied nor frozen.
 */
package app.common;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the lite generated messages: keeps each message class's default instance, hands out the
 * repeated-field lists and answers the runtime's requests through dynamicMethod.
 */
public abstract class GeneratedMessageBase<M extends GeneratedMessageBase<M, B>, B extends ResultTask> extends AbstractLiteMessage {
    /** dynamicMethod requests (1-based, as the messages switch on method - 1). */
    static final int BUILD_MESSAGE_INFO = 3;
    static final int NEW_MUTABLE_INSTANCE = 4;
    static final int NEW_BUILDER = 5;
    static final int GET_DEFAULT_INSTANCE = 6;

    /**
     * Keyed by message class; a later registration for the same class replaces the earlier one.
     */
    private static final Map<Class<?>, GeneratedMessageBase> defaultInstances = new ConcurrentHashMap<>();

    /**
     * Answers one runtime request: the memoized initialized flag, the message info, a new mutable
     * instance, a new builder or the default instance.
     */
    protected abstract Object dynamicMethod(int method, Object arg0, Object arg1);

    static <T extends GeneratedMessageBase> void registerDefaultInstance(Class<T> type, T defaultInstance) {
        defaultInstances.put(type, defaultInstance);
    }

    /** The registered default instance of a message class, or null before its class is loaded. */
    static GeneratedMessageBase getDefaultInstance(Class<?> type) {
        return defaultInstances.get(type);
    }

    /** Describes a message's fields: the encoded field layout and the objects it refers to. */
    static Object newMessageInfo(GeneratedMessageBase defaultInstance, String info, Object[] objects) {
        // Packs the three parts into an array in the order instance, info, objects; readers must
        // index it the same way.
        return new Object[] {defaultInstance, info, objects};
    }

    @SuppressWarnings("unchecked")
    static <E> ProtoArrayList<E> emptyProtobufList() {
        // Every caller gets the same EMPTY instance, so the list must be copied with mutableCopy
        // before anything is added.
        return (ProtoArrayList<E>) ProtoArrayList.EMPTY;
    }

    static <E> ProtoArrayList<E> emptyPrimitiveList() {
        return emptyProtobufList();
    }

    static <E> ProtoArrayList<E> emptyMessageList() {
        return emptyProtobufList();
    }

    /** A modifiable copy of a repeated field. */
    static <E> ProtoArrayList<E> mutableCopy(RepeatedList<E> list) {
        // Always returns a new ProtoArrayList, even when the input is EMPTY.
        return new ProtoArrayList<>(list);
    }

    static <E> ProtoArrayList<E> mutablePrimitiveCopy(PrimitiveList<E> list) {
        return mutableCopy(list);
    }

    static <E> ProtoArrayList<E> mutableMessageCopy(MessageList<E> list) {
        return mutableCopy(list);
    }

    @SuppressWarnings("unchecked")
    final B createBuilder() {
        // Delegates to the subclass's NEW_BUILDER branch. The cast to B is unchecked, so a wrong
        // return type fails only where the builder is used.
        return (B) dynamicMethod(NEW_BUILDER, null, null);
    }

    /**
     * A new mutable message with the same field values; its repeated fields are modifiable copies,
     * so changing it leaves this message as it was.
     */
    final GeneratedMessageBase mutableCopy() {
        // Starts from a fresh instance, then overwrites each instance field with this message's
        // value.
        GeneratedMessageBase copy = (GeneratedMessageBase) dynamicMethod(NEW_MUTABLE_INSTANCE, null, null);
        try {
            for (Field field : getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(this);
                // Only ProtoArrayList fields are duplicated; other field values, including nested
                // messages, are shared by reference with the original.
                if (value instanceof ProtoArrayList) {
                    value = new ProtoArrayList<>((ProtoArrayList<?>) value);
                }
                field.set(copy, value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return copy;
    }

    /** Freezes the repeated fields, as done when a builder hands the message out. */
    final void makeImmutable() {
        try {
            for (Field field : getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(this);
                // Repeated fields of other list types are left as they are.
                if (value instanceof ProtoArrayList) {
                    ((ProtoArrayList<?>) value).makeImmutable();
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
