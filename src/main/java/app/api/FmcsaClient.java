/*
 * Sends ELD requests for an account through ApiClient: a ping with the ELD identifier and
 * registration id as parameters, a JSON submit, and a multipart upload of an output file with an
 * email message. Each endpoint path is read from a string resource through the stored application
 * context. ApiClient builds each call and runs it with executeCall, and the response body is
 * closed before the method returns. Ping and submit parse the body with Gson into their response
 * models, wrap JSON syntax errors in VtParseException, and return null when the response has no
 * body.
 */
package app.api;

import android.accounts.Account;
import android.content.Context;

import app.R;
import app.network.ApiClient;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.solnonia.hos.model.impl.FmcsaPingResponseModel;
import com.solnonia.hos.model.impl.FmcsaResponseModel;
import com.solnonia.hos.model.impl.FmcsaSubmitModel;
import com.solnonia.vtlib.exceptions.VtParseException;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;

import java.io.File;
import java.util.HashMap;

public final class FmcsaClient {

    /**
     * Used only to resolve the endpoint path string resources.
     */
    private final Context appContext;
    private final Gson gson;
    /**
     * Builds the authenticated calls for an account and executes them.
     */
    private final ApiClient okHttpHelper;

    /**
     * Keeps the application context rather than the one passed in, so a short-lived context such
     * as an activity is not held by this client.
     */
    public FmcsaClient(Context context, Gson gson, ApiClient okHttpHelper) {
        this.gson = gson;
        this.okHttpHelper = okHttpHelper;
        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext;
    }

    public final FmcsaPingResponseModel ping(Account account, String eldIdentifier, String eldRegistrationId) {
        HashMap<String, String> parameterMap = new HashMap<>();
        parameterMap.put("eld-identifier", eldIdentifier);
        parameterMap.put("eld-registration-id", eldRegistrationId);
        Context context = appContext;
        String string = context.getString(R.string.api_fmcsa_ping);
        // The two ids are passed to newCall as a parameter map keyed by their wire names.
        Call call = okHttpHelper.newCall(account, string, parameterMap);
        Response response = okHttpHelper.executeCall(call);
        ResponseBody body = response.body();
        // The finally block closes the body whether parsing succeeds or throws.
        if (body != null) {
            try {
                return gson.fromJson(body.charStream(), FmcsaPingResponseModel.class);
            } catch (JsonSyntaxException exception) {
                throw new VtParseException("Error parsing JSON.", exception);
            } finally {
                body.close();
            }
        }
        return null;
    }
    
    public final FmcsaResponseModel submit(Account account, FmcsaSubmitModel fmcsaSubmitModel) {
        // The model is serialised against its declared class and posted as a JSON body; the
        // trailing null is handed to newPostCall unchanged.
        String json = gson.toJson(fmcsaSubmitModel, FmcsaSubmitModel.class);
        RequestBody requestBody = RequestBody.create(ApiClient.Companion.getJsonMediaType(), json);
        Context context = appContext;
        String string = context.getString(R.string.api_fmcsa_submit);
        Call call = okHttpHelper.newPostCall(account, string, requestBody, null);
        Response response = okHttpHelper.executeCall(call);
        ResponseBody body = response.body();
        if (body != null) {
            try {
                return gson.fromJson(body.charStream(), FmcsaResponseModel.class);
            } catch (JsonSyntaxException exception) {
                throw new VtParseException("Error parsing JSON.", exception);
            } finally {
                body.close();
            }
        }
        return null;
    }

    public final void sendEmail(Account account, File dataOutputFile, String eldIdentifier, String eldRegistrationId,
                                String outputFileComment) {
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        bodyBuilder.addFormDataPart("eld-identifier", eldIdentifier);
        bodyBuilder.addFormDataPart("eld-registration-id", eldRegistrationId);
        String name = dataOutputFile.getName();
        // The file part is sent under the file's own name with ApiClient's PDF media type,
        // whatever the file holds.
        bodyBuilder.addFormDataPart("eld-file", name, RequestBody.create(ApiClient.Companion.getPdfMediaType(), dataOutputFile));
        bodyBuilder.addFormDataPart("email-message", outputFileComment);
        Context context = appContext;
        String string = context.getString(R.string.api_fmcsa_email);
        MultipartBody body = bodyBuilder.build();
        Call call = okHttpHelper.newPdfPostCall(account, string, body, null);
        // The reply content is never read; the body is only closed so OkHttp can release the
        // connection.
        Response response = okHttpHelper.executeCall(call);
        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            responseBody.close();
        }
    }
}
