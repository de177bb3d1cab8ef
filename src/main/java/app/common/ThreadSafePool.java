package app.common;

public final class ThreadSafePool extends BasePool {
    /**
     * Instances come only from newInstance, and release defers unchanged to BasePool.
     */
    public static ThreadSafePool newInstance() {
        return new ThreadSafePool();
    }

    @Override
    public final boolean release(Object instance) {
        return super.release(instance);
    }

    private ThreadSafePool() {
    }
}
