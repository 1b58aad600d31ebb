/*
 * Reads reseller credentials that are stored as named account properties. Each getter fetches the
 * properties filtered by a name query parameter and returns the value of the first one. It returns
 * an empty string when nothing comes back or that value is null.
 */
package app.api;

import android.accounts.Account;

import app.network.ApiClient;

import com.google.gson.Gson;
import com.solnonia.vtlib.model.impl.AccountProperty;

import java.util.HashMap;
import java.util.List;

public final class AccountPropertySync
        extends ApiService<AccountProperty>
{
    public final String getPrivateKey(Account account) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", "hos.eld.reseller.private.key");
        // fetchAll sends the params map as the query string, so the server does the filtering by
        // name.
        List<AccountProperty> listAccountProperties = fetchAll(account, params).getBody();
        if (listAccountProperties == null || listAccountProperties.isEmpty()) return "";
        // A null body falls back to kotlin.collections.CollectionsKt.emptyList() before get(0) is called.
        String privateKey = ((AccountProperty) (listAccountProperties == null ? kotlin.collections.CollectionsKt.emptyList() : listAccountProperties).get(0)).getValue();
        return privateKey == null ? "" : privateKey;
    }

    public final String getCertificate(Account account) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", "hos.eld.reseller.certificate");
        // Same lookup as getPrivateKey with a different property name; only the first returned
        // property is used, even if the server sends several.
        List<AccountProperty> listAccountProperties = fetchAll(account, params).getBody();
        if (listAccountProperties == null || listAccountProperties.isEmpty()) return "";
        String privateKey = ((AccountProperty) (listAccountProperties == null ? kotlin.collections.CollectionsKt.emptyList() : listAccountProperties).get(0)).getValue();
        return privateKey == null ? "" : privateKey;
    }

    public AccountPropertySync(String apiPath, ApiClient okHttpHelper, Gson gson) {
        super(okHttpHelper, apiPath, new ListConverter<AccountProperty>(AccountProperty.class, gson));
    }
}
