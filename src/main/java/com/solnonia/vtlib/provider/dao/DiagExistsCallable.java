/*
 * Runs one existence query against the EldMalfunction table when called, so a caller such as
 * Observable.fromCallable can defer it until subscription. EldMalfunctionDao builds the clauses
 * and their arguments. This class joins the clauses with "and" and reads at most one row.
 */
package com.solnonia.vtlib.provider.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.solnonia.vtlib.provider.VtContract.EldMalfunctionTable;
import com.solnonia.vtlib.provider.VtContract.TableColumns;

import java.util.concurrent.Callable;

/**
 * Tells whether an open diagnostic event matches the given selection.
 */
final class DiagExistsCallable
    implements Callable {
   final EldMalfunctionDao dao;
   final String[] clauses;
   final String[] selectionArgs;

   public final boolean exists() {
      // The ? placeholders across the joined clauses are bound from selectionArgs in order, and
      // LIMIT 1 rides on the sort-order argument.
      Cursor cursor = this.dao.getDoNotNotify().query(EldMalfunctionTable.getUri(), (String[])null, TextUtils.join(" and ", this.clauses), this.selectionArgs, TableColumns.defaultSortOrder.getSortOrder() + " LIMIT 1");
      Object result = this.dao.readSingle(cursor);
      return result != null;
   }

   @Override
   public Object call() {
      return this.exists();
   }

   DiagExistsCallable(EldMalfunctionDao dao, String[] clauses, String[] selectionArgs) {
      super();
      this.dao = dao;
      this.clauses = clauses;
      this.selectionArgs = selectionArgs;
   }
}
