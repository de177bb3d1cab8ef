/*
 * Creates one shared registry lazily with double-checked locking on the class. The volatile field
 * lets other threads see the fully built instance. getEntries hands out a read-only view of the
 * internal set.
 */
package app.common;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SingletonRegistry
{
    private static volatile SingletonRegistry instance;
    private final Set entries;

    SingletonRegistry()
    {
        entries = new HashSet();
    }

    public static SingletonRegistry getInstance()
    {
        if (instance == null)
        {
            synchronized (SingletonRegistry.class)
            {
                if (instance == null)
                {
                    instance = new SingletonRegistry();
                }
            }
        }

        return instance;
    }

    Set getEntries()
    {
        synchronized (this.entries)
        {
            // The view is live and reflects later changes to the set; the lock covers only
            // creating it.
            return Collections.unmodifiableSet(this.entries);
        }
    }
}
