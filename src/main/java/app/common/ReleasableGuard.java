/*
 * Guard that throws once it is marked released; the private constructor and the nested GuardImpl
 * make create() the only way to obtain one.
 */
package app.common;

public abstract class ReleasableGuard {

    private ReleasableGuard() {
    }

    public static ReleasableGuard create() {
        return new GuardImpl();
    }

    abstract void setReleased(boolean z);

    public abstract void ensureNotReleased();

    private static class GuardImpl extends ReleasableGuard {
        /**
         * Volatile so a release set on one thread is seen by ensureNotReleased on another;
         * setReleased(false) re-arms the guard.
         */
        private volatile boolean released;

        GuardImpl() {
            super();
        }

        @Override
        public void setReleased(boolean z) {
            this.released = z;
        }

        @Override
        public void ensureNotReleased() {
            if (this.released) {
                throw new IllegalStateException("Already released");
            }
        }
    }
}
