/*
 * Turns an account description into an IUserSession. createUserSession looks up the Android
 * account by key and fails if none exists, while createUserSessionForAccount builds a VtAccount
 * from a given Android account's name. Both then share one path. It reads the user id and
 * unidentified-driver flag from the account store, builds that user's preference objects, and
 * constructs the session with the HOS manager factory.
 */
package app.hos.receivers;

import android.accounts.Account;
import android.content.res.Resources;

import com.crashlytics.android.Crashlytics;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.exceptions.ObjectNotFoundException;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.IVtAccount;
import com.solnonia.vtlib.model.impl.UserPreferenceUtil;
import com.solnonia.vtlib.model.impl.UserSession;
import com.solnonia.vtlib.model.impl.VtAccount;
import com.solnonia.vtlib.preferences.UserPreferenceDataStore;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;
import com.solnonia.vtlib.util.HosAccountProperties;

public final class UserSessionFactory {

    private final AccountStore accountGeneral;
    private final UserPreferenceProvider userPrefsDbHelper;
    private final HosAccountProperties acctPropUtil;
    private final Resources res;
    private final HosAlgUpdateManagerFactory hosAlgUpdateManagerFactory;
    /**
     * Holds the class's simple name, which prefixes the not-found message.
     */
    private final String logTag;

    public UserSessionFactory(AccountStore accountGeneral, UserPreferenceProvider userPrefsDbHelper,
                              HosAccountProperties acctPropUtil, Resources res,
                              HosAlgUpdateManagerFactory hosAlgUpdateManagerFactory) {
        this.accountGeneral = accountGeneral;
        this.userPrefsDbHelper = userPrefsDbHelper;
        this.acctPropUtil = acctPropUtil;
        this.res = res;
        this.hosAlgUpdateManagerFactory = hosAlgUpdateManagerFactory;
        this.logTag = UserSessionFactory.class.getSimpleName();
    }

    public final IUserSession createUserSession(IVtAccount vtAccount) {
        Account androidAccount = accountGeneral.findAccountByName(vtAccount.getAccountKey());

        // A missing Android account stops here with ObjectNotFoundException, before any preference
        // store or session is built.
        if (androidAccount == null) {
            throw new ObjectNotFoundException(logTag + " androidAccount)");
        }

        return buildUserSession(vtAccount, androidAccount);
    }

    public final IUserSession createUserSessionForAccount(Account account) {
        // No lookup happens here. The VtAccount is made from the account name with false as its
        // second argument, and the given Android account is used as is.
        return buildUserSession(new VtAccount(account.name, false), account);
    }

    private IUserSession buildUserSession(IVtAccount vtAccount, Account androidAccount) {
        boolean isUnidentifiedDriver = accountGeneral.isUnidentifiedDriver(androidAccount);
        long userId = accountGeneral.getUserId(androidAccount);

        // Preferences are tied to the user id read above and wrapped with resources and account
        // properties for the session.
        UserPreferenceDataStore userPrefDataStore = new UserPreferenceDataStore(userId, userPrefsDbHelper);
        UserPreferenceUtil userPrefs = new UserPreferenceUtil(res, acctPropUtil, userPrefDataStore);

        try {
            return new UserSession(accountGeneral, androidAccount, hosAlgUpdateManagerFactory, isUnidentifiedDriver,
                    userPrefs, vtAccount);
        } catch (Exception e) {
            // Record the user id with the crash reporter before rethrowing.
            Crashlytics.setLong("create_user_session", userId);
            // The same exception is rethrown after the id is recorded, so callers still see the
            // failure.
            throw e;
        }
    }


}
