/*
 * Turns an HTTP response whose body is one AccountDetails JSON object into the one-element list
 * that the list converter contract expects, and closes the response afterward.
 */
package app.api;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.solnonia.vtlib.exceptions.VtParseException;
import com.solnonia.vtlib.model.impl.AccountDetails;

import okhttp3.Response;
import okhttp3.ResponseBody;

import java.util.List;

public final class AccountDetailsParser
        extends ListConverter<AccountDetails>
{
    final Gson gson;

    AccountDetailsParser(Gson gson, Class type, Gson gson2) {
        super(type, gson2);
        this.gson = gson;
    }

    @Override
    public List<AccountDetails> parseBody(Response response) {
        // The body is read as a single object, not an array. The finally block closes the response
        // both on success and when a JSON syntax error is rethrown as VtParseException.
        try {
            ResponseBody responseBody = response.body();
            AccountDetails accountDetails = this.gson.fromJson(responseBody != null ? responseBody.charStream() : null, AccountDetails.class);
            return kotlin.collections.CollectionsKt.mutableListOf(new AccountDetails[]{accountDetails});
        }
        catch (JsonSyntaxException e2) {
            throw new VtParseException("Error parsing JSON.", e2);
        }
        finally {
            response.close();
        }
    }
}
