/*
 * A builder that starts from ClientConfig2's default instance; the token argument is ignored.
 */
package app.common;

/**
 * Builder of ClientConfig2.
 */
public final class ClientConfigBuilder extends ResultTask implements MessageLiteOrBuilder {
    ClientConfigBuilder(BuilderToken token) {
        super(ClientConfig2.DEFAULT_INSTANCE);
    }
}
