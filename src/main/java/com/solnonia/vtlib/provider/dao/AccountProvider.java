/*
 * Stores signed-in accounts as rows of the logged-in user table, keyed by email, and converts
 * between those rows and VtAccount objects. setPrimaryAccount and setBackgroundAccount each build
 * one batch of content provider operations. The batch first clears the flag on other flagged rows,
 * then either updates the chosen account's row or inserts the account when hasAccount finds no row
 * with its email. The batch runs through a single applyBatch call under the contract authority.
 * hasAccount, deleteAccount and every selection here match on the email column, which holds the
 * account key.
 */
package com.solnonia.vtlib.provider.dao;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.solnonia.hos.model.IModel;
import com.solnonia.vtlib.model.IVtAccount;
import com.solnonia.vtlib.model.impl.VtAccount;
import com.solnonia.vtlib.provider.VtContract;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class AccountProvider extends BaseDao {

    /**
     * Log tag for batch failures reported by applyOperations.
     */
    private final String TAG = AccountProvider.class.getSimpleName();

    public AccountProvider(@NotNull Context context) {
        super(context, VtContract.LoggedInUserTable.getUri(), VtContract.LoggedInUserTable.getColumns());
    }

    @Override
    public ContentValues toContentValues(IModel model) {
        // The model must be an IVtAccount; any other model type fails this cast with a
        // ClassCastException.
        return toAccountValues((IVtAccount) model);
    }

    @NotNull
    @Override
    public IVtAccount fromCursor(@NotNull Cursor cursor) {
        String email = cursor.getString(cursor.getColumnIndex("email"));
        // The third argument is the fallback given to getBoolean, true here for is_primary and
        // false below for is_background_service.
        boolean isPrimary = getBoolean(cursor, "is_primary", true);
        VtAccount vtAccount = new VtAccount(email, isPrimary);
        vtAccount.setEnabled(getBoolean(cursor, "is_background_service", false));
        fillModel(cursor, vtAccount);
        return vtAccount;
    }

    @SuppressWarnings("unchecked")
    public final List<IVtAccount> getAccounts() {
        // findAll is not typed for this DAO, so its result is cast here without a check.
        return (List<IVtAccount>) findAll();
    }

    @NotNull
    public final IVtAccount setBackgroundAccount(@NotNull IVtAccount newBackgroundAccount) {
        ArrayList<ContentProviderOperation> arrayList = new ArrayList<>();
        // The account key is what gets matched against the email column in every selection below.
        String accountName = newBackgroundAccount.getAccountKey();

        // Clear the flag on every other account before setting it on this one
        arrayList.add(ContentProviderOperation.newUpdate(VtContract.LoggedInUserTable.getUri())
                .withValue("is_background_service", false)
                .withSelection("email != ? AND is_background_service == ?", new String[]{accountName, String.valueOf(1)})
                .build());

        // This existence check is a separate query run before the batch, so it and the batch below
        // are not one atomic step.
        if (hasAccount(accountName)) {
            arrayList.add(buildSetBackgroundOperation(accountName));
        } else {
            addInsertOperation(arrayList, newBackgroundAccount);
        }

        // A failed batch is only logged, so the caller still gets the account back as if the
        // change were applied.
        applyOperations(arrayList);

        // The argument is returned as given; no field of it is refreshed from the table.
        return newBackgroundAccount;
    }

    @NotNull
    public final void setPrimaryAccount(@NotNull IVtAccount newPrimaryVtAccount) {
        ArrayList<ContentProviderOperation> arrayList = new ArrayList<>();
        String accountName = newPrimaryVtAccount.getAccountKey();

        // Clear the flag on every other account before setting it on this one
        arrayList.add(ContentProviderOperation.newUpdate(VtContract.LoggedInUserTable.getUri())
                .withValue("is_primary", false)
                .withSelection("email != ? AND is_primary == ?", new String[]{accountName, String.valueOf(1)})
                .build());

        if (hasAccount(accountName)) {
            arrayList.add(buildSetPrimaryOperation(accountName));
        } else {
            addInsertOperation(arrayList, newPrimaryVtAccount);
        }

        applyOperations(arrayList);
    }

    @NotNull
    public ContentValues toAccountValues(@NotNull IVtAccount iVtAccount) {
        ContentValues c = getBaseContentValues((IModel) iVtAccount);
        c.put("email", iVtAccount.getAccountKey());
        // Flags are stored as integers 1 or 0, which is why the flag-clearing selections compare
        // against the string "1".
        c.put("is_primary", Integer.valueOf(iVtAccount.isEnabled() ? 1 : 0));
        c.put("is_background_service", Integer.valueOf(iVtAccount.isActive() ? 1 : 0));
        return c;
    }

    @NotNull
    private ContentProviderOperation buildSetBackgroundOperation(@NotNull final String accountName) {
        ContentProviderOperation build = ContentProviderOperation
                .newUpdate(VtContract.LoggedInUserTable.getUri())
                .withValue("is_background_service", true)
                .withSelection("email = ?", new String[] {accountName})
                .build();
        return build;
    }

    @NotNull
    private ContentProviderOperation buildSetPrimaryOperation(@NotNull final String accountName) {
        ContentProviderOperation build = ContentProviderOperation
                .newUpdate(VtContract.LoggedInUserTable.getUri())
                .withValue("is_primary", true)
                .withSelection("email = ?", new String[] {accountName})
                .build();
        return build;
    }

    public final int deleteAccount(@NotNull String accountName) {
        int i = 0;
        // A null or empty name skips the provider call and returns 0.
        if (!TextUtils.isEmpty(accountName)) {
            // Returns the number of rows the provider reports as deleted.
            i = getContentResolver().delete(VtContract.LoggedInUserTable.getUri(), "email= ?", new String[] {accountName});
        }
        return i;
    }

    private void applyOperations(@NotNull final ArrayList<ContentProviderOperation> arrayList) {
        try {
            // All operations go to the provider in one batch under the contract authority.
            getContentResolver().applyBatch(VtContract.INSTANCE.getAuthority(), arrayList);
        } catch (final RemoteException e) {
            Log.e(TAG, "Error executing operations", e);
        } catch (final OperationApplicationException e2) {
            Log.e(TAG, "Error executing operations", e2);
        }
    }

    /**
     * Each account is deleted by its name in a separate call, and the per-account delete counts
     * are discarded.
     */
    public final void deleteAccounts(@NotNull ArrayList<Account> accounts) {
        for (final Account account : accounts) {
            String name = account.name;
            deleteAccount(name);
        }
    }

    public final boolean hasAccount(@Nullable String accountName) {
        if (accountName == null) return false;

        // Only the _ID column is requested, since the method needs just the row count.
        Cursor c = getContentResolver().query(VtContract.LoggedInUserTable.getUri(),
                new String[] {BaseColumns._ID},
                "email= ?",
                new String[] {accountName},
                null);

        // A null cursor counts as no match, so the method returns false.
        boolean found = c != null && c.getCount() > 0;
        if (c != null) {
            c.close();
        }

        return found;
    }
}
