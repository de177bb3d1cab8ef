/*
 * Adapts an SQLiteStatement to SqlStatement: executeUpdate returns the number of rows changed, and
 * executeInsert returns the new row ID or -1 on failure.
 */
package app.common;

import android.database.sqlite.SQLiteStatement;

class SqliteStatementWrapper extends SqliteProgramBinder implements SqlStatement {
   private final SQLiteStatement statement;

   SqliteStatementWrapper(SQLiteStatement statement) {
      super(statement);
      this.statement = statement;
   }

   @Override
   public int executeUpdate() {
      return this.statement.executeUpdateDelete();
   }

   @Override
   public long executeInsert() {
      return this.statement.executeInsert();
   }
}
