/*
 * Starts its ResultTask base from ProtoPayload.DEFAULT_INSTANCE; the BuilderToken argument is
 * taken but not kept.
 */
package app.common;

/**
 * Builder of ProtoPayload.
 */
public final class ProtoBuilder extends ResultTask implements MessageMarker {
    ProtoBuilder(BuilderToken token) {
        super(ProtoPayload.DEFAULT_INSTANCE);
    }
}
