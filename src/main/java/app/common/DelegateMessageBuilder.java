/*
 * Builder that starts from DelegateMessage's default instance.
 */
package app.common;

/**
 * Builder of DelegateMessage.
 */
public final class DelegateMessageBuilder extends ResultTask implements MessageMarker {
    DelegateMessageBuilder(BuilderToken token) {
        super(DelegateMessage.DEFAULT_INSTANCE);
    }
}
