/*
 * Endpoint for users that also reads a permission set from a second path. After every load it
 * adjusts the loaded models and the account. First, when the account has no visibility set ids, it
 * copies them from the account's own user in the batch. Then it replaces each user's home terminal
 * server id with a local terminal id. A terminal that is not stored locally is synced first. If
 * there is still no match, the first main-office terminal is used, and failing that the value is
 * 0.
 */
package app.api;

import android.accounts.Account;

import app.network.ApiClient;
import app.sync.TerminalSync;

import com.google.gson.Gson;
import com.solnonia.hos.model.impl.ModelChanges;
import com.solnonia.hos.model.impl.UserPermission;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.model.ITerminal;
import com.solnonia.vtlib.model.impl.Terminal;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.provider.dao.TerminalProvider;
import com.solnonia.vtlib.util.DateTimeParser;
import com.solnonia.vtlib.util.FileUtils;

import okhttp3.Response;
import okhttp3.ResponseBody;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public final class UserApi extends ApiService<User> {

    private final String apiPermissionsPath;
    private final AccountStore accountGeneral;
    private final TerminalProvider terminalDbHelper;
    private final TerminalSync terminalSync;
    private final Gson gson;

    public UserApi(String apiUsersPath, String apiPermissionsPath,
                   AccountStore accountGeneral, ApiClient okHttpHelper,
                   TerminalProvider terminalDbHelper, TerminalSync terminalSync,
                   Gson gson) {
        super(okHttpHelper, apiUsersPath, new ListConverter<>(User.class, gson));

        this.apiPermissionsPath = apiPermissionsPath;
        this.accountGeneral = accountGeneral;
        this.terminalDbHelper = terminalDbHelper;
        this.terminalSync = terminalSync;
        this.gson = gson;
    }

    /**
     * Requests permissions with user-id and short-form=true, then decodes the body with Gson. A
     * missing body or a null decode gives an empty EnumSet. The response is closed in the finally
     * block even when execution or parsing throws; if executeCall itself throws, null is passed to
     * closeQuietly.
     */
    public final EnumSet<UserPermission> fetchPermissions(long userId, Account acct) {
        Map<String, String> queryStringParams = new HashMap<>();
        queryStringParams.put("user-id", String.valueOf(userId));
        queryStringParams.put("short-form", String.valueOf(true));

        okhttp3.Call call = getOkHttpHelper().newCall(acct, this.apiPermissionsPath, queryStringParams);
        Response response = null;
        EnumSet<UserPermission> permissions;

        try {
            response = getOkHttpHelper().executeCall(call);
            ResponseBody body = response.body();
            if (body != null) {
                permissions = (EnumSet<UserPermission>) gson.fromJson(body.charStream(), new UserPermissionSetType().getType());
                if (permissions != null) {
                    return permissions;
                }
            }

            permissions = EnumSet.noneOf(UserPermission.class);
        } finally {
            FileUtils.INSTANCE.closeQuietly(response);
        }

        return permissions;
    }

    @Override
    public ApiResponse<List<User>> fetchFiltered(Account acct, Map<String, String> queryStringParams) {
        // The current time is printed in the ISO millis Zulu format and sent as the to-deleted-at
        // bound.
        String nowString = DateTimeParser.isoDateTimeMillisZuluFormat.print(DateTime.now());

        // This writes into the caller's map, so the map must be mutable, and the key stays in it
        // after the call.
        queryStringParams.put("to-deleted-at", nowString);
        Response response = getOkHttpHelper().executeCall(getOkHttpHelper().newCall(acct, getApiRequestPath(), queryStringParams));
        List<User> convertedValues = getConverter().parseResponse(response);
        // The same hook runs here as in parseList, so filtered users get the same terminal and
        // visibility fix-ups.
        onModelsLoaded(convertedValues, acct);

        return new ApiResponse<>(response, convertedValues);
    }

    @Override
    protected void onModelsLoaded(List<User> users, Account acct) {
        // Without visibility set ids on the account, take them from the account's own user
        if (accountGeneral.getVisibilitySetIds(acct).length == 0) {
            // Only the first user whose server id equals the account's user id is used.
            long userId = accountGeneral.getUserId(acct);
            User accountUser = null;
            for (User user : users) {
                if (user.getServerId() == userId) {
                    accountUser = user;
                    break;
                }
            }

            // If the account's own user is not in this batch, nothing is stored, and a later load
            // will check again.
            if (accountUser != null) {
                accountGeneral.getAccountManager().setUserData(acct,
                        "VISIBILITY_SET_IDS", accountUser.getVisibilitySetIdsString());
            }
        }

        // Terminals are read once per call and reused for every user. A terminal synced below is
        // not added to this list.
        List<Terminal> terminals = this.terminalDbHelper.findAll();

        for (User user : users) {
            long homeTerminalId = user.getHomeTerminalId();
            ITerminal homeTerminal = null;
            for (Terminal terminal : terminals) {
                if (terminal.getServerId() == homeTerminalId) {
                    homeTerminal = terminal;
                    break;
                }
            }

            // A server id of 0 means no home terminal, so no sync is attempted for it.
            if (homeTerminal == null && homeTerminalId != 0L) {
                ModelChanges.Builder builder = new ModelChanges.Builder();
                homeTerminal = (ITerminal) this.fetchLocalModel(acct, this.terminalSync, this.terminalDbHelper, homeTerminalId, builder);
            }

            // Fall back to the main office terminal when the home terminal is unknown
            Long terminalId;
            // The fallback is the first terminal in findAll order whose isMainOffice is true.
            if (homeTerminal == null) {
                Terminal mainOffice = null;
                for (Terminal terminal : terminals) {
                    if (terminal.isMainOffice()) {
                        mainOffice = terminal;
                        break;
                    }
                }
                terminalId = mainOffice != null ? Long.valueOf(mainOffice.getId()) : null;
            } else {
                terminalId = homeTerminal.getId();
            }

            // The stored value is the local id, not the server id. For example, a server id of 15
            // that matches a terminal with local id 3 becomes 3, and the value is 0 when nothing
            // matched.
            user.setHomeTerminalId(terminalId != null ? terminalId : 0L);
        }
    }
}
