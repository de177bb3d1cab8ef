/*
 * Builds object pools that create an instance through a Factory whenever the backing pool is
 * empty, and run a Resetter before an instance goes back. Objects implementing Poolable have their
 * state verifier marked not released on acquire and released on release, so use after release can
 * be detected. List pools clear each list on release, while createPool applies a shared no-op
 * reset.
 */
package app.common;

import android.util.Log;

import androidx.core.util.Pools.Pool;

import java.util.ArrayList;
import java.util.List;

public abstract class Pools {
    public interface Factory {
        Object create();
    }

    public interface Poolable {
        ReleasableGuard getStateVerifier();
    }

    private static final class PoolWrapper implements Pool {
        private final Factory factory;
        private final Pool pool;
        private final Resetter resetter;

        PoolWrapper(Pool pool, Factory factory, Resetter resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public Object acquire() {
            // The backing pool returns null when nothing is stored, and that null triggers
            // creation through the factory.
            Object acquire = this.pool.acquire();
            if (acquire == null) {
                acquire = this.factory.create();
                if (Log.isLoggable("FactoryPools", 2)) {
                    new StringBuilder("Created new ").append(acquire.getClass());
                }
            }
            if (acquire instanceof Poolable) {
                ((Poolable) acquire).getStateVerifier().setReleased(false);
            }
            return acquire;
        }

        @Override
        public boolean release(Object instance) {
            if (instance instanceof Poolable) {
                ((Poolable) instance).getStateVerifier().setReleased(true);
            }
            // Reset runs before the object is handed back, so a pooled list is already empty when
            // it is next acquired.
            this.resetter.reset(instance);
            // If the backing pool returns false, the object is not kept, though it has already
            // been reset and marked released.
            return this.pool.release(instance);
        }
    }

    private static Pool withDefaultResetter(Pool pool, Factory factory) {
        return newPool(pool, factory, getNoOpResetter());
    }

    private static Pool newPool(Pool delegate, Factory factory, Resetter resetter) {
        return new PoolWrapper(delegate, factory, resetter);
    }

    private static Resetter getNoOpResetter() {
        return noOpResetter;
    }

    public static Pool createPool(int max, Factory factory) {
        // max is passed to the synchronized cache as its capacity, and objects are reset with the
        // no-op resetter.
        return withDefaultResetter(new SynchronizedCache(max), factory);
    }

    public static Pool createDefaultPool() {
        // The default pool keeps up to 20 lists.
        return createListPool(20);
    }

    public static Pool createListPool(int max) {
        return newPool(new SynchronizedCache(max), new Factory() {
            @Override
            public final List create() {
                return new ArrayList();
            }
        }, new Resetter() {
            @Override
            public final void reset(Object list) {
                clearList((List) list);
            }

            public void clearList(List list) {
                list.clear();
            }
        });
    }

    public interface Resetter {
        void reset(Object t);
    }

    /**
     * Shared stateless resetter that leaves released objects unchanged.
     */
    private static final Resetter noOpResetter = new Resetter() {
        @Override
        public final void reset(Object obj) {
        }
    };
}
