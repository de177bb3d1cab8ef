/*
 * Adapts an Android SQLiteProgram to StatementBinder, forwarding each bind call and close to the
 * wrapped program with the same arguments.
 */
package app.common;

import android.database.sqlite.SQLiteProgram;

class SqliteProgramBinder implements StatementBinder {

    private final SQLiteProgram program;

    SqliteProgramBinder(SQLiteProgram program) {
        this.program = program;
    }

    /**
     * Parameter indexes are 1-based, as SQLiteProgram requires.
     */
    @Override
    public void bindDouble(int index, double value) {
        this.program.bindDouble(index, value);
    }

    @Override
    public void bindLong(int index, long value) {
        this.program.bindLong(index, value);
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        // SQLiteProgram rejects a null array here; bindNull binds SQL NULL.
        this.program.bindBlob(index, value);
    }

    @Override
    public void close() {
        program.close();
    }

    @Override
    public void bindString(int index, String value) {
        this.program.bindString(index, value);
    }

    @Override
    public void bindNull(int index) {
        this.program.bindNull(index);
    }
}
