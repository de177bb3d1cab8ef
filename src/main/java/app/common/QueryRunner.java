/*
 * Wraps any Query in a clear-then-restore of the binder calling identity.
 */
package app.common;

import android.os.Binder;

/**
 * Runs a query under the app's own binder identity, so a content provider sees this app as the
 * caller.
 */
abstract class QueryRunner {
    /** A query that gives a value. */
    interface Query<T> {
        T run();
    }

    static <T> T run(Query<T> query) {
        long token = Binder.clearCallingIdentity();
        try {
            return query.run();
        } finally {
            // Placed in finally so the identity is restored even when the query throws, before the
            // exception propagates.
            Binder.restoreCallingIdentity(token);
        }
    }
}
