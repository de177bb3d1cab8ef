/*
 * Abstract sender whose one-argument send calls sendWith with a null callback.
 */
package app.common;

public abstract class AbstractSender {
    public abstract void sendWith(Object entity, SendCallback callback);

    public abstract void cancel();

    public void send(Object entity) { sendWith(entity, null); }
}
