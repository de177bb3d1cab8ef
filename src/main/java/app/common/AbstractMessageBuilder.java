/*
 * Implements the final merge entry points of LiteBuilder by routing them to abstract hooks that
 * subclasses supply. Byte-array merges parse the whole array, from offset 0 for its full length,
 * with or without an ExtensionLookup. Message merges go to internalMergeFrom after a type check.
 */
package app.common;

public abstract class AbstractMessageBuilder implements LiteBuilder {

    @Override
    public final LiteBuilder mergeFrom(byte[] paramByteString) {
        return parseFrom(paramByteString, 0, paramByteString.length);
    }

    // 같은 타입의 메시지만 병합할 수 있다
    @Override
    public final LiteBuilder mergeFrom(LiteMessage paramMessageLite) {
        // The check uses the runtime class of getDefaultInstance(), so a message of another class
        // fails isInstance and reaches the exception. A null argument also fails isInstance and
        // reaches it.
        if (getDefaultInstance().getClass().isInstance(paramMessageLite))
            return internalMergeFrom((AbstractLiteMessage) paramMessageLite);
        throw new IllegalArgumentException("mergeFrom(MessageLite) can only merge messages of the same type.");
    }

    @Override
    public final LiteBuilder mergeFrom(byte[] paramArrayOfByte, ExtensionLookup paramExtensionRegistryLite) {
        return parseFrom(paramArrayOfByte, 0, paramArrayOfByte.length, paramExtensionRegistryLite);
    }

    protected abstract AbstractMessageBuilder internalMergeFrom(AbstractLiteMessage paramMessage);

    public abstract AbstractMessageBuilder parseFrom(byte[] paramArrayOfByte, int paramInt1, int paramInt2);

    public abstract AbstractMessageBuilder parseFrom(byte[] paramArrayOfByte, int paramInt1, int paramInt2, ExtensionLookup paramExtensionRegistryLite);
}
