/*
 * Binds the account details endpoint to an API service whose parser reads one object and returns
 * it as a one-element list.
 */
package app.api;

import app.network.ApiClient;

import com.google.gson.Gson;
import com.solnonia.vtlib.model.impl.AccountDetails;

public final class AccountDetailsSync
        extends ApiService<AccountDetails>
{
    public AccountDetailsSync(String apiPath, ApiClient okHttpHelper, Gson gson) {
        super(okHttpHelper, apiPath, new AccountDetailsParser(gson, AccountDetails.class, gson));
    }
}
