/*
 * Stores records of failed resource syncs, one row per FailedResourceSync, through the shared
 * BaseDao machinery. toContentValues writes the owner by name() and the change date as epoch
 * milliseconds, and fromCursor reverses both, so the two must stay in step. findByObjectType
 * filters on that stored name. insert returns null instead of throwing when the provider reports a
 * constraint violation.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.util.Log;

import com.solnonia.vtlib.exceptions.VtSqlException;
import com.solnonia.vtlib.model.impl.FailedResourceSync;
import com.solnonia.vtlib.model.impl.ResourceOwner;
import com.solnonia.vtlib.provider.VtContract.FailedResourceSyncTable;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

import kotlin.jvm.internal.Intrinsics;

public final class FailedResourceSyncDao extends BaseDao<FailedResourceSync> {
   /**
    * Reads each column by name. ResourceOwner.valueOf needs the stored object_type to equal a
    * constant's name, so a row holding any other string fails here rather than yielding a default.
    */
   @Override
   @NotNull
   public FailedResourceSync fromCursor(@NotNull Cursor cursor) {
      Intrinsics.checkParameterIsNotNull(cursor, "cursor");
      long id = cursor.getLong(cursor.getColumnIndex("_id"));
      String absolutePath = cursor.getString(cursor.getColumnIndex("absolute_path"));
      int num_non_io_failures = cursor.getInt(cursor.getColumnIndex("num_non_io_failures"));
      long object_id = cursor.getLong(cursor.getColumnIndex("object_id"));
      long object_last_changed_date = cursor.getLong(cursor.getColumnIndex("object_last_changed_date"));
      String objectType = cursor.getString(cursor.getColumnIndex("object_type"));
      Intrinsics.checkExpressionValueIsNotNull(absolutePath, "absolutePath");
      DateTime lastChangedDate = new DateTime(object_last_changed_date);
      Intrinsics.checkExpressionValueIsNotNull(objectType, "objectType");
      ResourceOwner owner = ResourceOwner.valueOf(objectType);
      return new FailedResourceSync(id, absolutePath, num_non_io_failures, object_id, lastChangedDate, owner);
   }

   @NotNull
   public final List<FailedResourceSync> findByObjectType(@NotNull ResourceOwner objectType) {
      // Matches the owner's stored name() exactly. No sort order is passed, so row order is left
      // to the provider.
      Cursor cursor = this.getDoNotNotify().query(FailedResourceSyncTable.getUri(), (String[])null, "object_type = ?", new String[]{objectType.name()}, null);
      return readList(cursor);
   }

   /**
    * Delegates to BaseDao.insert. When that throws a VtSqlException caused by
    * SQLiteConstraintException, it logs and returns null; any other cause is logged and rethrown.
    */
   @Override
   @Nullable
   public Uri insert(@NotNull FailedResourceSync t) {
      Intrinsics.checkParameterIsNotNull(t, "t");

      try {
         return super.insert(t);
      } catch (VtSqlException e) {
         Log.e("javaClass", "Error inserting failed resource sync", e);
         Throwable cause = e.getCause();
         if (!(cause instanceof SQLiteConstraintException)) {
            throw e;
         }
         return null;
      }
   }

   /**
    * Leaves out _id, so the provider assigns it on insert.
    */
   @Override
   @NotNull
   public ContentValues toContentValues(@NotNull FailedResourceSync model) {
      Intrinsics.checkParameterIsNotNull(model, "model");

      ContentValues values = new ContentValues();
      values.put("absolute_path", model.getAbsolutePath());
      values.put("num_non_io_failures", Integer.valueOf(model.getNumNonIoFailures()));
      values.put("object_id", Long.valueOf(model.getObjectId()));
      values.put("object_last_changed_date", Long.valueOf(model.getObjectLastChangedDate().getMillis()));
      values.put("object_type", model.getObjectType().name());
      return values;
   }

   public FailedResourceSyncDao(@NotNull Context context) {
      super(context, FailedResourceSyncTable.getUri(), FailedResourceSyncTable.getColumns());
   }
}
