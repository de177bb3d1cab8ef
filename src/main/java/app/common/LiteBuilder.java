/*
 * Every merge returns a LiteBuilder, so merges can be chained; the byte forms take serialized
 * data, and one of them also takes an ExtensionLookup for extensions.
 */
package app.common;

/**
 * Builder of a lite message: merges another message or serialized bytes into the one it builds.
 */
public interface LiteBuilder {
    LiteBuilder mergeFrom(byte[] data);

    LiteBuilder mergeFrom(LiteMessage other);

    LiteBuilder mergeFrom(byte[] data, ExtensionLookup extensions);

    /** The default instance of the message type this builder builds. */
    LiteMessage getDefaultInstance();
}
