package app.common;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Caches a compiled statement so it is prepared only once while it is not in use;
 * a separate statement is prepared when the cached one is already acquired.
 */
public abstract class SharedSqliteStatement {
    /**
     * Room database that compiles the statement and checks the calling thread.
     */
    private final androidx.room.h database;
    private final AtomicBoolean inUse = new AtomicBoolean(false);
    private volatile CompiledStatement cachedStatement;

    public SharedSqliteStatement(androidx.room.h mDatabase) {
        this.database = mDatabase;
    }

    /**
     * Returns the SQL of the statement managed by this class.
     */
    protected abstract String createSql();

    protected void checkNotMainThread() {
        database.a();
    }

    private CompiledStatement createNewStatement() {
        String query = createSql();
        return database.d(query);
    }

    private CompiledStatement getStmt(boolean canUseCached) {
        final CompiledStatement statement;
        if (canUseCached) {
            if (cachedStatement == null) {
                cachedStatement = createNewStatement();
            }
            statement = cachedStatement;
        } else {
            // it is in use, create a one off statement
            statement = createNewStatement();
        }
        return statement;
    }

    public CompiledStatement acquire() {
        checkNotMainThread();
        // Only the caller that flips inUse from false to true gets the cached statement;
        // concurrent callers get a new one.
        return getStmt(inUse.compareAndSet(false, true));
    }

    public void release(CompiledStatement statement) {
        // Only releasing the cached statement frees it for reuse; one-off statements leave the
        // flag alone.
        if (statement == cachedStatement) {
            inUse.set(false);
        }
    }
}
