/*
 * Wraps the Android AccountManager for accounts of the app's account type, turning per-account
 * user data strings (permissions, ids, visibility sets, token, unidentified-driver flag) into
 * typed values. Every lookup calls getAccounts again instead of caching, so it sees the current
 * account list. enableSync registers sync for the VtContract authority only when skipSync was
 * false at construction. Account removal cancels that sync and then deletes the account.
 */
package com.solnonia.vtlib.authentication.account

import android.accounts.Account
import android.accounts.AccountManager
import android.content.ContentResolver
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import app.R
import app.request.ServerRequestType
import com.solnonia.hos.model.impl.UserPermission
import com.solnonia.vtlib.provider.VtContract
import java.util.EnumSet

class AccountStore(
    context: Context,
    val accountManager: AccountManager,
    private val skipSync: Boolean
) {

    companion object {
        private val TAG = AccountStore::class.java.simpleName
    }

    /**
     * Only the application context is kept, and it is used to resolve the account type string.
     */
    private val appContext = context.applicationContext

    /**
     * Returns the first account in AccountManager order whose flag is set, or null when no account
     * has it.
     */
    fun findUnidentifiedDriver(): Account? = getAccounts().firstOrNull { isUnidentifiedDriver(it) }

    fun getAccounts(): Array<Account> =
        accountManager.getAccountsByType(appContext.getString(R.string.account_type))

    fun getPassword(account: Account?): String? = account?.let { accountManager.getPassword(it) }

    /**
     * Permissions are stored as comma-separated enum names. A stored value with one valid name and
     * one unknown name yields a one-element set, with the unknown name logged.
     */
    fun getUserPermissions(account: Account): EnumSet<UserPermission> {
        val permissionString = accountManager.getUserData(account, "KEY_USER_PERMISSIONS")

        @Suppress("UNCHECKED_CAST")
        val permissions = EnumSet.noneOf(UserPermission::class.java) as EnumSet<UserPermission>

        // TextUtils.isEmpty treats null as empty, so a missing key gives an empty set.
        if (!TextUtils.isEmpty(permissionString)) {
            val permissionStrings = permissionString.split(",")

            for (name in permissionStrings) {
                try {
                    permissions.add(UserPermission.valueOf(name))
                } catch (e: IllegalArgumentException) {
                    Log.e(TAG, "Invalid UserPermission : $name", e)
                }
            }
        }

        return permissions
    }

    /**
     * A non-numeric stored value throws NumberFormatException, which findAccountByUserId catches.
     */
    fun getUserId(account: Account) =
        accountManager.getUserData(account, "USER_ID").toLong()

    /**
     * Missing or empty data gives an empty array. Trailing empty pieces are dropped, so "3,7,"
     * gives [3, 7], but "3,,7" or any non-numeric piece throws NumberFormatException.
     */
    fun getVisibilitySetIds(account: Account): LongArray {
        val visibilitySetIdString = accountManager.getUserData(account, "VISIBILITY_SET_IDS")

        var permissions = LongArray(0)

        if (!TextUtils.isEmpty(visibilitySetIdString)) {
            val visibilitySetIdStrings = visibilitySetIdString.split(",").dropLastWhile{ it.isEmpty() }.toTypedArray()

            permissions = LongArray(visibilitySetIdStrings.size)
            for (i in visibilitySetIdStrings.indices) {
                permissions[i] = visibilitySetIdStrings[i].toLong()
            }
        }

        return permissions
    }

    /**
     * The comparison is case-sensitive, so only the exact string "true" counts; null or "TRUE"
     * gives false.
     */
    fun isUnidentifiedDriver(account: Account): Boolean =
        "true" == accountManager.getUserData(account, "IS_UNIDENTIFIED_DRIVER")

    /**
     * The periodic sync extras ask for a FULL_SYNC request with request id -1.
     */
    fun enableSync(account: Account) {
        if (!skipSync) {
            ContentResolver.setIsSyncable(account, VtContract.INSTANCE.authority, 1)
            ContentResolver.setSyncAutomatically(account, VtContract.INSTANCE.authority, true)

            val extras = Bundle().apply {
                putString("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_TYPE", ServerRequestType.FULL_SYNC.requestName)
                putInt("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_ID", -1)
            }

            // every 12 hours
            ContentResolver.addPeriodicSync(
                account,
                VtContract.INSTANCE.authority,
                extras,
                43200L
            )
        }
    }

    /**
     * A null or empty name returns null without scanning. Otherwise names match ignoring case, and
     * the first match in account order wins.
     */
    fun findAccountByName(name: String?): Account? {
        return if (TextUtils.isEmpty(name)) {
            null
        } else {
            getAccounts().firstOrNull { it.name.equals(name, ignoreCase = true) }
        }
    }

    fun getAccountToken(account: Account): String =
        accountManager.getUserData(account, "ACCOUNT_TOKEN")

    /**
     * An account with an unparsable USER_ID is logged and treated as id -1, so a search for -1 can
     * match such an account.
     */
    fun findAccountByUserId(userId: Long): Account? = getAccounts().firstOrNull {
        val id = try {
            getUserId(it)
        } catch (e: NumberFormatException) {
            Log.e(TAG, "Invalid user id in account", e)
            -1L
        }
        id == userId
    }

    /**
     * The parameter is named userId, but accounts are matched on ACCOUNT_ID. A non-numeric
     * ACCOUNT_ID throws out of this method, and in that case nothing is removed, because every
     * match is collected before any removal.
     */
    fun removeAccountsForUserId(userId: Long) {
        val idAccounts = getAccounts()
        val toRemove = ArrayList<Account>()
        for (account in idAccounts) {
            if (getAccountId(account) == userId) {
                toRemove.add(account)
            }
        }

        // Sync for the authority is cancelled before each account is removed.
        for (account in toRemove) {
            ContentResolver.cancelSync(account, VtContract.INSTANCE.authority)
            removeAccount(account)
        }
    }

    fun getAccountId(account: Account): Long =
        accountManager.getUserData(account, "ACCOUNT_ID").toLong()

    /**
     * The override flag is written to the account data before removal. On API 22 and later the
     * account is removed explicitly; on older versions the returned future is ignored, so removal
     * finishes asynchronously.
     */
    fun removeAccount(account: Account) {
        accountManager.setUserData(account, "ALLOW_DELETION_OVERRIDE", "true")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            accountManager.removeAccountExplicitly(account)
        } else {
            @Suppress("DEPRECATION")
            accountManager.removeAccount(account, null, null)
        }
    }

    fun setPassword(account: Account, password: String) =
        accountManager.setPassword(account, password)

    /**
     * Returns false for an unknown or empty name, and also when the stored password is null.
     * Otherwise it compares strings exactly.
     */
    fun checkPassword(accountName: String, password: String): Boolean {
        val account: Account? = findAccountByName(accountName)
        return if (account == null) {
            false
        } else {
            password == accountManager.getPassword(account)
        }
    }
}
