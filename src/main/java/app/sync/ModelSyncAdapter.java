/*
 * Provides the shared local side of model syncing for one model type. It reads dirty, new and
 * deleted rows for the account's user through the DAO and writes server results back through the
 * content resolver. Fetched server models are matched to local rows, by server id unless a
 * subclass overrides findLocalModel. A model is inserted when absent or updated when the server
 * copy is newer, in batches capped by a configured size. A full sync also deletes local rows whose
 * server id the server no longer returns. Subclasses supply the type, API service and DAO, and
 * override hooks such as query parameters or model lookup.
 */
package app.sync;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.RInteger;
import app.api.ApiService;
import app.request.ServerRequestType;
import app.request.SyncObjectType;

import com.solnonia.hos.model.IModel;
import com.solnonia.hos.model.impl.ModelChanges;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.exceptions.UniqueConstraintViolationException;
import com.solnonia.vtlib.provider.dao.BaseDao;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.util.BatchUtils;
import com.solnonia.vtlib.util.HosAccountProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ModelSyncAdapter<T extends IModel> extends SyncRepository<T> {

	public final HosAccountProperties getAccountPropertyUtil() {
		return this.accountPropertyUtil;
	}

	private final String tag2 = ModelSyncAdapter.class.getSimpleName();
	/**
	 * The batch size limit is read from an integer resource at construction. onModelsFetched
	 * flushes pending operations once the list grows past it.
	 */
	private final int maxOperationsPerBatch;
	private final BaseDao<T> dbHelper;
	private final ContentResolver contentResolver;
	private final HosAccountProperties accountPropertyUtil;

	public ModelSyncAdapter(Context context, AccountStore accountGeneral, HosAccountProperties accountPropertyUtil,
	                        SyncObjectType type, ApiService<T> request, BaseDao<T> dbHelper,
	                        RequestMetricProvider requestMetricDbHelper) {
		super(context, accountGeneral, type, request, requestMetricDbHelper);
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(accountGeneral, "accountGeneral");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(accountPropertyUtil, "accountPropertyUtil");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(type, "type");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(request, "request");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(dbHelper, "dbHelper");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(requestMetricDbHelper, "requestMetricDbHelper");
		this.accountPropertyUtil = accountPropertyUtil;
		this.dbHelper = dbHelper;
		maxOperationsPerBatch = context.getResources().getInteger(RInteger.max_operations_per_batch);
		ContentResolver contentResolver = context.getContentResolver();
		kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(contentResolver, "context.contentResolver");
		this.contentResolver = contentResolver;
	}

	public final ContentResolver getContentResolver() {
		return contentResolver;
	}

	public final BaseDao<T> getDbHelper() {
		return this.dbHelper;
	}

	public final int getMaxOperationsPerBatch() {
		int i = this.maxOperationsPerBatch;
		return i;
	}

	/**
	 * The DAO's authority URI is the query target for both server-id lookups below.
	 */
	public final Uri getContentUri() {
		return dbHelper.loadAuthority();
	}

	@Override
	protected void onFullSync(Account account, ModelChanges.Builder<T> updateBuilder) {
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(updateBuilder, "updateBuilder");
		List<T> serverModels = this.fetchModelsSince(account, ServerRequestType.FULL_SYNC, updateBuilder);
		long userId = this.getAccountGeneral().getUserId(account);
		List<T> localModels = this.dbHelper.getActiveByUser(userId);
		// Indexes the server models by server id, so each local row can be checked without
		// scanning the server list.
		androidx.collection.LongSparseArray serverModelsById = new androidx.collection.LongSparseArray();
		Iterator<T> iterator = serverModels.iterator();

		while(iterator.hasNext()) {
			T serverModel = iterator.next();
			serverModelsById.append(serverModel.getServerId(), serverModel);
		}

		iterator = localModels.iterator();

		// Local models that have a server id but are missing from the server list are deleted
		while(true) {
			T localModel;
			// Rows with server id 0 were never on the server and are kept. Example: server ids 5
			// and 7, local server ids 0, 5 and 9; only the row with 9 is deleted and recorded.
			do {
				do {
					if(!iterator.hasNext()) {
						return;
					}

					localModel = iterator.next();
				} while(localModel.getServerId() == 0L);
			} while(serverModelsById.get(localModel.getServerId()) != null);

			this.dbHelper.deleteById(localModel.getId());
			updateBuilder.addDelete(localModel);
		}
	}

	@Override
	protected void onModelDeleted(Account account, T serverModel, ModelChanges.Builder<T> updateBuilder) {
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(serverModel, "serverModel");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(updateBuilder, "updateBuilder");
		// Only a row already stored locally is deleted and reported; an unknown server id changes
		// nothing.
		T localModel = this.findByServerId(serverModel.getServerId());
		if(localModel != null) {
			this.dbHelper.deleteByServerId(serverModel.getServerId());
			updateBuilder.addDelete(localModel);
		}

	}

	@Override
	protected List<T> getDeletedModels(Account account) {
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
		long userId = this.getAccountGeneral().getUserId(account);
		return this.dbHelper.getDeleted(Long.valueOf(userId));
	}

	@Override
	protected List<T> getNewModels(Account account) {
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
		long userId = this.getAccountGeneral().getUserId(account);
		return this.dbHelper.getDirtyUpdates(Long.valueOf(userId));
	}

	@Override
	protected List<T> getChangedModels(Account account) {
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
		long userId = this.getAccountGeneral().getUserId(account);
		return this.dbHelper.getDirtyNew(Long.valueOf(userId));
	}

	@Override
	protected void onLocalModelRemoved(T model, ModelChanges.Builder<T> updateBuilder) {
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(model, "model");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(updateBuilder, "updateBuilder");
		// The rest state is reset to NONE and saved, and the model is reported as an update rather
		// than a delete, so the row stays in the database.
		model.setRestState(RestState.NONE);
		this.dbHelper.updateRestState(model);
		updateBuilder.addUpdate(model);
	}

	@Override
	protected void onModelsFetched(Account account, List<? extends T> serverModels, ModelChanges.Builder<T> updateBuilder) {
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(serverModels, "serverModels");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(updateBuilder, "updateBuilder");
		// Operations build up across models and are written in batches. A model with no local
		// match is inserted and reported as created. A matched model is updated only when its
		// last-changed date is strictly later than the local one; an equal or older date produces
		// no write and no entry in the change set.
		ArrayList<ContentProviderOperation> operations = new ArrayList<>(serverModels.size());
		Iterator<? extends T> iterator = serverModels.iterator();

		while(iterator.hasNext()) {
			T serverModel = iterator.next();
			T localModel = this.findLocalModel(serverModel);
			if(localModel == null) {
				this.buildInsertOperations(account, operations, serverModel);
				updateBuilder.addCreate(serverModel);
			} else if(serverModel.getLastChangedDate().compareTo(localModel.getLastChangedDate()) > 0) {
				this.buildUpdateOperations(account, operations, localModel, serverModel);
				updateBuilder.addUpdate(serverModel);
			}

			// The flush happens only once the list exceeds the limit, so a batch can be larger
			// than the limit. With a limit of 100 and one operation per model, the flush comes at
			// 101 operations.
			if(operations.size() > this.maxOperationsPerBatch) {
				BatchUtils.Companion.applyBatch(this.contentResolver, operations);
				operations.clear();
			}
		}

		// Writes whatever is left. This may be an empty list if the last flush emptied it or
		// nothing needed writing.
		BatchUtils.Companion.applyBatch(this.contentResolver, operations);
	}

	@Override
	protected void onModelRefreshed(Account account, T localModelToUpdate, T serverModel, ModelChanges.Builder<T> updateBuilder) {
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(localModelToUpdate, "localModelToUpdate");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(serverModel, "serverModel");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(updateBuilder, "updateBuilder");
		// Unlike onModelsFetched, this update always happens: no date comparison is made, and the
		// single model is written in its own batch.
		ArrayList<ContentProviderOperation> operations = new ArrayList<>(1);
		this.buildUpdateOperations(account, operations, localModelToUpdate, serverModel);
		updateBuilder.addUpdate(serverModel);
		BatchUtils.Companion.applyBatch(this.contentResolver, operations);
	}

	/**
	 * Default lookup by server id. Subclasses may match another way, and a null result makes
	 * onModelsFetched insert the server model.
	 */
	protected T findLocalModel(T serverModel) {
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(serverModel, "serverModel");
		return this.findByServerId(serverModel.getServerId());
	}

	@Override
	protected void onModelCreated(Account account, T localModel, ModelChanges.Builder<T> updateBuilder) {
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(localModel, "localModel");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(updateBuilder, "updateBuilder");
		// Removes the local row by its local id and records it as a delete.
		// onUniqueConstraintViolation also uses this to drop a duplicate.
		this.dbHelper.deleteById(localModel.getId());
		updateBuilder.addDelete(localModel);
	}

	protected void buildUpdateOperations(Account account, List<ContentProviderOperation> operations, T existingModel,
	                                     T serverModel) {
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(operations, "operations");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(existingModel, "existingModel");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(serverModel, "serverModel");
		// Copying the local id and version onto the server model makes the update target the
		// existing row. The equality check runs after this copy, so those two fields are the same
		// on both sides when compared.
		serverModel.setId(existingModel.getId());
		serverModel.setVersionNum(existingModel.getVersionNum());
		boolean changed = !existingModel.equals(serverModel);
		this.dbHelper.addUpdateOperation(operations, serverModel, false, changed);
	}

	protected void buildInsertOperations(Account account, List<ContentProviderOperation> operations, T serverModel) {
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(operations, "operations");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(serverModel, "serverModel");
		this.dbHelper.addInsertOperation(operations, serverModel);
	}

	protected final Long findLocalId(long serverId) {
		// Returns the first column of the first matching row, or null if no row matches or no
		// cursor comes back. A cursor that is returned is always closed.
		Cursor cursor = this.contentResolver.query(this.getContentUri(), null, "server_id=?", new String[]{String.valueOf(serverId)}, null);
		Long localId = null;
		if(cursor != null) {
			if(cursor.moveToFirst()) {
				localId = cursor.getLong(0);
			}

			cursor.close();
		}

		return localId;
	}

	protected final T findByServerId(long serverId) {
		Cursor cursor = this.contentResolver.query(this.getContentUri(), null, "server_id=?",
			new String[]{String.valueOf(serverId)}, null);
		// Unlike findLocalId, this hands the whole cursor to the DAO's readSingle, which builds
		// the model from the row.
		return this.dbHelper.readSingle(cursor);
	}

	@Override
	protected void onUniqueConstraintViolation(Account account, T model, UniqueConstraintViolationException e,
	                                               ModelChanges.Builder<T> updateBuilder) {
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(model, "model");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(e, "e");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(updateBuilder, "updateBuilder");

		logError(e, "Unique constraint violation exception", false);
		// When the server names a different object, there are two cases. If a local row already
		// holds that server id, this model is treated as a duplicate and removed. Otherwise it
		// takes the existing server id and is then updated. Example: a model with server id 0,
		// existing id 12 and no local row with 12 gets server id 12, and then updateModel runs.
		if(model.getServerId() != e.getExistingObjectId()) {
			if(this.dbHelper.findByServerId(Long.valueOf(e.getExistingObjectId())) != null) {
				this.onModelCreated(account, model, updateBuilder);
				return;
			}

			model.setServerId(e.getExistingObjectId());
		}

		this.updateModel(account, model, updateBuilder);
	}
}
