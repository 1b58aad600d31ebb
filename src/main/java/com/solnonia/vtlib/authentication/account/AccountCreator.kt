/*
 * Signs a user in against the server and turns the result into an Android account with its session
 * tokens, account details, permissions and private key. addAccount runs the steps in order:
 * authenticate, find or create the account, store its data, log first-login events, and wipe local
 * data when a different account id signs in. Every failure becomes an AccountCreationException.
 * Fetch failures remove the account only while its first-login flag is "true", which
 * findOrCreateAccount sets on accounts it creates, so an account that already existed is kept.
 * addUnidentifiedDriverAccount reuses the same steps with derived credentials and then turns on
 * sync.
 */
package com.solnonia.vtlib.authentication.account

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.text.TextUtils

import app.StringRes
import app.api.AccountDetailsSync
import app.api.AccountPropertySync
import app.api.UserApi
import app.api.MyUserApi
import app.crash.ErrorLogger
import app.request.ServerRequestType
import app.request.SyncObjectType
import app.tracking.TrackedEvent

import com.solnonia.hos.model.IUser
import com.solnonia.hos.model.impl.UserPermission
import com.solnonia.vtlib.app.UserSessionManager
import com.solnonia.vtlib.authentication.authenticator.AuthSession
import com.solnonia.vtlib.authentication.authenticator.LoginSessionFetcher
import com.solnonia.vtlib.exceptions.AccountCreationException
import com.solnonia.vtlib.exceptions.VtAuthenticationException
import com.solnonia.vtlib.exceptions.VtIoException
import com.solnonia.vtlib.model.impl.AccountDetails
import com.solnonia.vtlib.model.impl.User
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.VtContract
import com.solnonia.vtlib.provider.VtProvider
import com.solnonia.vtlib.provider.dao.UserProvider
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager
import com.solnonia.vtlib.util.AccountKeyGenerator
import com.solnonia.vtlib.util.PrivateKeyStore

import java.io.IOException
import java.util.EnumSet

/**
 * Creates an account for a given SolnoNia user.
 * @param context Calling context.
 * @param accountGeneral Account common helper object.
 * @param accountDetailsApiRequest Web api request for retrieving account details.
 * @param myUserApiRequest Web api request.
 * @param userApiRequest Web api request.
 */
class AccountCreator(
    context: Context,
    private val accountGeneral: AccountStore,
    private val appState: UserSessionManager,
    private val devicePrefs: VtDevicePreferences,
    private val accountDetailsApiRequest: AccountDetailsSync,
    private val accountPropertyApiRequest: AccountPropertySync,
    private val myUserApiRequest: MyUserApi,
    private val userApiRequest: UserApi,
    private val userDbHelper: UserProvider,
    private val serverAuthenticator: LoginSessionFetcher,
    private val syncHelper: SyncRequestManager

) {

    private val appContext: Context = context.applicationContext
    private val am: AccountManager = accountGeneral.accountManager

    /**
     * Holds the credentials and login result so that later steps can store them without calling
     * the server again.
     */
    private class AccountInfo(val accountName: String, val password: String, val sessionTokens: AuthSession, val authTokenType: String, val accountType: String)

    @Throws(AccountCreationException::class)
    private fun authenticate(accountName: String, password: String, accountType: String, authTokenType: String): AccountInfo {
        /**
         * No account exists yet at this point, so unlike the fetch helpers below, a failure here
         * has nothing to roll back.
         */
        try {
            val sessionTokens = serverAuthenticator.login(accountName, password)
            return AccountInfo(accountName, password, sessionTokens, authTokenType, accountType)
        } catch (e: VtIoException) {
            // The catch clauses are tried in order: I/O failures get a generic authentication
            // message, the server's own rejection message is kept, and anything else is reported
            // as unknown.
            throw AccountCreationException(appContext.getString(StringRes.account_creator_error_authentication), e)
        } catch (e: IOException) {
            throw AccountCreationException(appContext.getString(StringRes.account_creator_error_authentication), e)
        } catch (e: VtAuthenticationException) {
            throw AccountCreationException(e.message ?: "", e)
        } catch (e: Exception) {
            throw AccountCreationException(appContext.getString(StringRes.account_creator_error_unknown), e)
        }
    }

    private fun fetchAccountPropertyToken(account: Account): String {
        try {
            // Returns the certificate that storePrivateKey later saves next to the key.
            return accountPropertyApiRequest.getCertificate(account)
        } catch (e: Exception) {
            removeAccountIfFirstLogin(account)
            throw AccountCreationException(appContext.getString(StringRes.account_creator_error_requesting_account_details), e)
        }
    }

    private fun fetchAccountDetailsValue(account: Account): String {
        try {
            // Returns the private key that storePrivateKey stores.
            return accountPropertyApiRequest.getPrivateKey(account)
        } catch (e: Exception) {
            removeAccountIfFirstLogin(account)
            throw AccountCreationException(appContext.getString(StringRes.account_creator_error_requesting_account_details), e)
        }
    }

    private fun fetchUser(account: Account): IUser {
        val user: List<User>?

        try {
            user = myUserApiRequest.fetchAll(account, null).body
        } catch (e: Exception) {
            removeAccountIfFirstLogin(account)
            throw AccountCreationException(appContext.getString(StringRes.account_creator_error_retrieving_user_details), e)
        }

        // A null body and an empty list are both treated as the server having no data, and the
        // account is rolled back in either case.
        if (user == null || user.isEmpty()) {
            removeAccountIfFirstLogin(account)
            throw AccountCreationException(appContext.getString(StringRes.account_creator_error_no_data_from_server), null)
        }

        // When the server returns several users, only the first one is used.
        return user[0]
    }

    private fun handleFirstLogin(account: Account) {
        // Compared against the string "true" because account user data holds only strings; a
        // missing value gives null and no events are logged.
        if (am.getUserData(account, "SOLNONIA_FIRST_LOGIN") == "true") {
            TrackedEvent.logAuthenPerformed()
            TrackedEvent.logSyncSignInPerformed()
            TrackedEvent.logSyncPerformed()
        }
    }

    private fun handleAccountIdChange(account: Account) {
        val currentUserId = accountGeneral.getAccountId(account)
        val solnoniaAccountId = devicePrefs.solnoniaAccountId

        // For example, if the stored id is 42 and the new account's id is 57, sessions are
        // cleared, the private key store is deleted, accounts for 42 are removed, the database is
        // reset, and then 57 is stored.
        if (solnoniaAccountId != currentUserId) {
            // The account ID changed. Clean up data for the old account id.

            if (solnoniaAccountId != -1L) {
                ErrorLogger.logMessage("AccountCreator", "User logged in under different account. Removing all accounts. Old: " + solnoniaAccountId + ", New: " + currentUserId)

                appState.clearSessions()

                PrivateKeyStore.delete(appContext)
                accountGeneral.removeAccountsForUserId(solnoniaAccountId)

                val contentResolver = appContext.contentResolver
                val provider = contentResolver.acquireContentProviderClient(VtContract.INSTANCE.authority)

                // The reset is skipped when no client can be acquired; the cast needs the provider
                // to live in this process, and the client is released right after use.
                if (provider != null) {
                    val vtProvider = provider.localContentProvider as VtProvider
                    vtProvider.resetDatabase()
                    provider.release()
                }
            }

            devicePrefs.solnoniaAccountId = currentUserId
        }
    }

    /**
     * Add an account with the given credentials.
     *
     * @param name name of account
     * @param password account password.
     * @param accountType the account type defined in the authenticator meta-data.
     * @param authTokenType the auth token type for session management.
     * @return the account.
     * @throws AccountCreationException if there was an error creating the account.
     */
    @Throws(AccountCreationException::class)
    fun addAccount(name: String, password: String, accountType: String, authTokenType: String): Account {
        val accountInfo = authenticate(name, password, accountType, authTokenType)
        val account = findOrCreateAccount(accountInfo)

        storeAccountData(account, accountInfo)
        handleFirstLogin(account)
        handleAccountIdChange(account)
        return account
    }

    private fun findOrCreateAccount(accountInfo: AccountInfo): Account {
        // An account with the same name is reused, so signing in again overwrites its stored data
        // instead of creating a second account.
        var account = accountGeneral.findAccountByName(accountInfo.accountName)

        if (account == null) {
            account = Account(accountInfo.accountName, accountInfo.accountType)

            // A false return from the account manager, for example because an account with this
            // name already exists, is treated as a creation failure.
            if (!am.addAccountExplicitly(account, accountInfo.password, null)) {
                throw AccountCreationException(appContext.getString(StringRes.account_creator_error_creating_account), null)
            }

            // Set only on newly created accounts; removeAccountIfFirstLogin uses this flag to undo
            // creation when a later step fails.
            am.setUserData(account, "SOLNONIA_FIRST_LOGIN", "true")
        }

        return account
    }

    private fun fetchAccountDetails(account: Account): AccountDetails {
        val details: List<AccountDetails>?

        try {
            details = accountDetailsApiRequest.fetchAll(account, null).body
        } catch (e: Exception) {
            removeAccountIfFirstLogin(account)
            throw AccountCreationException(appContext.getString(StringRes.account_creator_error_requesting_account_details), e)
        }

        if (details == null || details.isEmpty()) {
            removeAccountIfFirstLogin(account)
            throw AccountCreationException(appContext.getString(StringRes.account_creator_error_no_data_from_server), null)
        }

        return details[0]
    }

    private fun storeAccountData(account: Account, accountInfo: AccountInfo) {
        // The tokens and password are written before the fetches below, so the account already
        // carries them when those requests are made with it.
        am.setUserData(account, "LOAD_BALANCER_SESSION_TOKEN", accountInfo.sessionTokens.loadBalancerSessionToken)
        am.setUserData(account, "GENERIC_COOKIES_TOKEN", accountInfo.sessionTokens.genericCookiesToken)
        am.setPassword(account, accountInfo.password)
        am.setAuthToken(account, accountInfo.authTokenType, accountInfo.sessionTokens.sessionToken)

        val accountDetails = fetchAccountDetails(account)
        val user = fetchUser(account)
        // This depends on fetchUser because the permissions request uses the user's server id.
        val permissions = fetchPermissions(account, user)
        val privateKeyCertificate = fetchAccountPropertyToken(account)
        val privateKey = fetchAccountDetailsValue(account)

        storePrivateKey(account, accountDetails, privateKey, privateKeyCertificate)

        // If a record of this user already exists and is inactive, update it from the server data.
        val existingUser = userDbHelper.findByServerId(user.serverId)

        // Only an inactive local record is refreshed, and only its active flag and deletion time
        // are copied from the server.
        if (existingUser != null && existingUser.isInactive) {
            existingUser.isActive = user.isActive
            existingUser.deletedAt = user.deletedAt
            userDbHelper.update2(existingUser)
        }

        devicePrefs.iftaEnabled = accountDetails.isIftaEnabled

        am.setUserData(account, "ACCOUNT_ID", accountDetails.serverId.toString())
        am.setUserData(account, "ACCOUNT_NAME", accountDetails.name)
        am.setUserData(account, "ACCOUNT_TOKEN", accountDetails.accountToken)
        // Setting this to null clears any logout time left from an earlier session of this
        // account.
        am.setUserData(account, "LAST_LOGOUT_TIME", null)
        am.setUserData(account, "USER_ID", user.serverId.toString())
        am.setUserData(account, "UUID", accountDetails.uuid)
        am.setUserData(account, "VISIBILITY_SET_IDS", user.visibilitySetIdsString)
        // Stored as one comma-joined string of permission names, for example "A,B" for a set of
        // two.
        am.setUserData(account, "KEY_USER_PERMISSIONS", TextUtils.join(",", permissions))
    }

    private fun storePrivateKey(account: Account, accountDetails: AccountDetails, privateKey: String, privateKeyCertificate: String) {
        try {
            PrivateKeyStore.store(appContext, accountDetails.serverId, accountDetails.accountToken, privateKey, privateKeyCertificate)
        } catch (e: Exception) {
            removeAccountIfFirstLogin(account)
            throw AccountCreationException("An error occurred while storing private key.", e)
        }

    }

    private fun fetchPermissions(account: Account, user: IUser): EnumSet<UserPermission> {
        val permissions: EnumSet<UserPermission>

        try {
            permissions = userApiRequest.fetchPermissions(user.serverId, account)
        } catch (e: Exception) {
            removeAccountIfFirstLogin(account)
            throw AccountCreationException("An error occurred while requesting your permissions.", e)
        }

        return permissions
    }

    private fun removeAccountIfFirstLogin(account: Account) {
        // Any other value, including null, leaves the account in place.
        if ("true" == am.getUserData(account, "SOLNONIA_FIRST_LOGIN")) {
            accountGeneral.removeAccount(account)
        }
    }

    /**
     * Signs in an unidentified-driver user using credentials derived from the ACCOUNT_NAME, UUID
     * and ACCOUNT_ID that an earlier sign-in stored on the given account. It throws when any of
     * them is missing. Unlike addAccount, it skips first-login tracking and the account-id change
     * check.
     */
    fun addUnidentifiedDriverAccount(account: Account, accountType: String, authTokenType: String) {
        val currentName = am.getUserData(account, "ACCOUNT_NAME")
        val currentUuid = am.getUserData(account, "UUID")
        val currentId = am.getUserData(account, "ACCOUNT_ID")

        if (currentName == null || currentUuid == null || currentId == null) {
            throw AccountCreationException(appContext.getString(StringRes.account_creator_error_setting_up_account), null)
        }

        // Authenticate with credentials derived from the account id
        val accountName = "$currentId@${AccountKeyGenerator.INSTANCE.getDomain()}"
        val password = AccountKeyGenerator.INSTANCE.deriveKey(accountName, currentUuid)

        val accountInfo = try {
            authenticate(accountName, password, accountType, authTokenType)
        } catch (e: AccountCreationException) {
            // Only a rejection of the credentials leads to a retry; I/O and other failures are
            // rethrown unchanged, and the retry runs once.
            if (e.cause !is VtAuthenticationException) {
                throw e
            }

            // On rejected credentials, retry with a password derived from the account name
            val fallbackAccountName = "$currentName${AccountKeyGenerator.INSTANCE.getSuffix()}"
            val fallbackPassword = AccountKeyGenerator.INSTANCE.deriveKey(fallbackAccountName, currentUuid)
            authenticate(accountName, fallbackPassword, accountType, authTokenType)
        }

        val newAccount = findOrCreateAccount(accountInfo)

        storeAccountData(newAccount, accountInfo)
        // The flag is cleared only after storeAccountData succeeds, so a failure inside it still
        // removes a newly created account, but later failures do not.
        am.setUserData(newAccount, "SOLNONIA_FIRST_LOGIN", java.lang.Boolean.FALSE.toString())
        am.setUserData(newAccount, "IS_UNIDENTIFIED_DRIVER", java.lang.Boolean.TRUE.toString())
        accountGeneral.enableSync(newAccount)
        // A sync of all object types is requested once sync is enabled for the account, and then
        // the active account is reloaded into the session state.
        syncHelper.requestSync(newAccount, SyncObjectType.ALL, ServerRequestType.INCREMENTAL_SYNC)

        appState.loadActiveAccount()
    }
}
