/*
 * Accepts registration of listeners of an empty nested Listener type.
 */
package app.common;

public interface Listenable
{
    public interface Listener
    {

    }

    public abstract void addListener(Listener listener);
}
