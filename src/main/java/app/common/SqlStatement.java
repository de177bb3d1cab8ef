package app.common;

/**
 * A compiled SQL statement that can be run once its parameters are bound.
 */
public interface SqlStatement extends StatementBinder {
    /** Runs an UPDATE or DELETE; returns the number of rows changed. */
    int executeUpdate();

    /** Runs an INSERT; returns the new row id, or -1 on failure. */
    long executeInsert();
}
