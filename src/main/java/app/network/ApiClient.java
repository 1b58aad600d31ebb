/*
 * Builds OkHttp calls to the configured server and turns failed responses into typed exceptions.
 * Every request gets the same identity headers, a Cookie header assembled from the Android
 * account's stored auth token and cookies, and a vt-account header naming the account, which the
 * interceptors in this package read. URLs come from device preferences (scheme, host, port) plus
 * the API path and query parameters. Callers create a Call with one of the new*Call methods and
 * pass it to executeCall, which returns only successful responses and throws on every other
 * outcome. PDF posts use a derived client with longer timeouts.
 */
package app.network;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;

import app.StringRes;
import app.api.adapter.ServerExceptionParser;

import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.exceptions.AccessDeniedException;
import com.solnonia.vtlib.exceptions.ErrorCode;
import com.solnonia.vtlib.exceptions.RecoverableServerException;
import com.solnonia.vtlib.exceptions.VtAccountDeactivatedException;
import com.solnonia.vtlib.exceptions.VtAuthenticationException;
import com.solnonia.vtlib.exceptions.VtDriverDeactivatedException;
import com.solnonia.vtlib.exceptions.VtInterruptedException;
import com.solnonia.vtlib.exceptions.VtIoException;
import com.solnonia.vtlib.exceptions.VtLicenseExpiredOrDeactivatedError;
import com.solnonia.vtlib.exceptions.VtNoLicenseFoundError;
import com.solnonia.vtlib.exceptions.VtRequestExecutionException;
import com.solnonia.vtlib.exceptions.VtTimeoutException;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.AppHelper;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.text.StringsKt;

/**
 * Handles making HTTP calls to the server and mapping error messages to the correct Exceptions.
 */
public final class ApiClient {

  public ApiClient(Context appContext,
                   OkHttpClient okHttpClient,
                   AccountManager accountManager,
                   VtDevicePreferences devicePrefs,
                   ServerExceptionParser exceptionParser
  ) {
    this.appContext = appContext;
    this.okHttpClient = okHttpClient;
    this.accountManager = accountManager;
    this.devicePrefs = devicePrefs;
    this.exceptionParser = exceptionParser;
  }

  /**
   * Takes a full URL instead of an API path, so buildUrl and query parameters are bypassed, but
   * the headers match those added by newRequestBuilder.
   */
  public final Call newPageCall(Account account, String pageUrl) {
    Call call = okHttpClient.newCall(new Request.Builder()
      .url(pageUrl)
      .addHeader("X-Client-Identifier", Companion.userAgent())
      .addHeader("X-Source", "Android App " + Build.MODEL)
      .addHeader("X-Source-Version", AppHelper.INSTANCE.getVersionName(VtApplication.Companion.getInstance()))
      .addHeader("Cookie", buildCookieHeader(account))
      .addHeader("vt-account", account != null ? account.name : "")
      .build()
    );

    return call;
  }

  /**
   * No method is set on the builder, so OkHttp's default GET applies.
   */
  public final Call newCall(Account account, String api, Map<String, String> params) {
    Call call = okHttpClient.newCall(newRequestBuilder(account, api, params).build());

    return call;
  }

  public final Call newPutCall(Account account, String api, RequestBody body, Map<String, String> params) {
    Call call = okHttpClient.newCall(newRequestBuilder(account, api, params).put(body).build());

    return call;
  }

  public final Call newPostCall(Account account, String api, RequestBody body, Map<String, String> params) {
    Call call = okHttpClient.newCall(newRequestBuilder(account, api, params).post(body).build());

    return call;
  }

  /**
   * Shared by all API-path call factories; a null account yields an empty vt-account header and a
   * Cookie header whose session and cookie slots are blank.
   */
  private final Request.Builder newRequestBuilder(Account account, String api, Map<String, String> params) {
    HttpUrl url = buildUrl(api, params);

    Request.Builder requestBuilder = new Request.Builder().url(url)
      .addHeader("X-Client-Identifier", Companion.userAgent())
      .addHeader("X-Source", "Android App " + Build.MODEL)
      .addHeader("X-Source-Version", AppHelper.INSTANCE.getVersionName(VtApplication.Companion.getInstance()))
      .addHeader("Cookie", buildCookieHeader(account))
      .addHeader("vt-account", account != null ? account.name : "");

    return requestBuilder;
  }

  /**
   * Throws whatever exception the parser builds from the response body; an IOException while
   * reading that body is rethrown as VtIoException instead.
   */
  private final void throwErrorResponse(Response response) {
    try {
      throw exceptionParser.parseResponse(response, false);
    } catch (IOException e) {
      throw new VtIoException("Error reading error response from server", e);
    }
  }

  /**
   * A new client is derived on every call, so the longer timeouts apply only to this request and
   * not to the shared client.
   */
  public final Call newPdfPostCall(Account account, String api, RequestBody body, Map<String, String> params) {
    OkHttpClient pdfOkHttpClient = createPdfClient();

    Call call = pdfOkHttpClient.newCall(newRequestBuilder(account, api, params).post(body).build());

    return call;
  }

  /**
   * Bit 4 of the mask marks params as omitted, in which case it becomes null and the URL gets no
   * query string.
   */
  public static /* synthetic */ Call newGetCall$default(ApiClient apiClient, Account account, String str, Map map, int i2, Object obj) {
    if ((i2 & 4) != 0) {
      map = null;
    }
    return apiClient.newGetCall(account, str, map);
  }

  public final Call newGetCall(Account account, String api, Map<String, String> params) {
    Call call = okHttpClient.newCall(newRequestBuilder(account, api, params).get().build());

    return call;
  }

  /**
   * The session id comes from the account's "Full access" auth token, and other cookies come from
   * GENERIC_COOKIES_TOKEN or, failing that, the load balancer token. Example: token abc, no
   * generic cookies and load balancer value xyz give "JSESSIONID=abc; AWSELB=xyz".
   */
  public final String buildCookieHeader(Account account) {
    String sessionId = null;
    String genericCookies = null;

    if (account != null) {
      sessionId = accountManager.peekAuthToken(account, "Full access");

      genericCookies = accountManager.getUserData(account, "GENERIC_COOKIES_TOKEN");
      if (genericCookies == null) {
        // Fall back to the load balancer session cookie
        String elbSession = accountManager.getUserData(account, "LOAD_BALANCER_SESSION_TOKEN");
        if (elbSession != null) {
          String cookieFormat = "AWSELB=%s";
          Object[] arr = new Object[]{elbSession};
          genericCookies = String.format(cookieFormat, Arrays.copyOf(arr, arr.length));
        }
      }
    }

    String cookieFormat = "JSESSIONID=%1$s; %2$s";
    Object[] arr = new Object[]{sessionId == null ? "" : sessionId, genericCookies == null ? "" : genericCookies};
    String cookies = String.format(cookieFormat, Arrays.copyOf(arr, arr.length));

    return cookies;
  }

  public final HttpUrl buildUrl(String api, Map<String, String> params) {
    String protocol = devicePrefs.isUseHttpsProtocol()
            ? "https"
            : "http";

    String host = devicePrefs.getServer();
    int port = devicePrefs.getPort();

    HttpUrl.Builder builder = new HttpUrl.Builder()
            .scheme(protocol)
            .host(host)
            .port(port)
            .addPathSegments(api);

    if (params != null) {
      for (Map.Entry<String, String> entry : params.entrySet()) {
        builder.addQueryParameter(entry.getKey(), entry.getValue());
      }
    }

    HttpUrl url = builder.build();

    return url;
  }

  /**
   * Convenience for a prebuilt Request; the same status mapping as executeCall applies.
   */
  public final Response execute(Request request) {
    Call call = okHttpClient.newCall(request);

    return executeCall(call);
  }

  /**
   * Returns only when response.isSuccessful() is true; otherwise throws. Code 500 gives the parsed server
   * error, 401, 403 and the two deactivation codes give authentication errors, 400, 404, 408, 502,
   * 503 and 504 give RecoverableServerException, and any other code gives
   * VtRequestExecutionException.
   */
  public final Response executeCall(Call call) {
    Response response;
    try {
      response = call.execute();
    } catch (SocketTimeoutException e) {
      throw new VtTimeoutException("A timeout error has occurred while executing this request.", e);
    } catch (InterruptedIOException e) {
      throw new VtInterruptedException("Request interrupted", e);
    } catch (IOException e) {
      throw new VtIoException("Error reading response from server", e);
    }

    if (response.isSuccessful()) {
      // All is well, return the response
      return response;
    }

    if (response.code() == 500) {
      throwErrorResponse(response);
    } else if (response.code() == 401
            || response.code() == 403
            || response.code() == ErrorCode.AccountDeactivated.getValue()
            || response.code() == ErrorCode.DriverDeactivated.getValue()) {
      throwAuthenticationError(response);
    } else if (response.code() == 400
            || response.code() == 404
            || response.code() == 408
            || response.code() == 502
            || response.code() == 503
            || response.code() == 504) {
      // The code is read before closing so it can go into the message; closing releases the
      // connection, since the caller never receives this response.
      int code = response.code();
      response.close();
      throw new RecoverableServerException("An unexpected server error has occurred. Code: " + code, null, code);
    } else {
      // The response is handed to the exception unclosed, so whoever catches it owns the body.
      throw new VtRequestExecutionException(response, "Request completed with code: " + response.code(), null);
    }

    return response;
  }

  /**
   * Reads the body once as a string, consuming it. The license texts are checked first and
   * case-sensitively, so they override the status code. For example, a 403 whose body contains "No
   * user license found" yields the no-license error, while a plain 403 yields
   * AccessDeniedException. Every branch throws.
   */
  private final void throwAuthenticationError(Response response) {
    String errorMsg;

    try {
      ResponseBody body = response.body();
      if (body != null) {
        errorMsg = body.string();
      } else {
        errorMsg = null;
      }

      if (errorMsg == null) {
        errorMsg = "";
      }

      if (StringsKt.contains(errorMsg, "No user license found", false)) {
        errorMsg = appContext.getString(StringRes.error_no_license_found);
        throw new VtAuthenticationException(response, errorMsg, new VtNoLicenseFoundError());
      } else if (StringsKt.contains((CharSequence) errorMsg, (CharSequence) "User license expired or deactivated", false)) {
        errorMsg = appContext.getString(StringRes.error_license_expired_or_deactivated);
        throw new VtAuthenticationException(response, errorMsg, new VtLicenseExpiredOrDeactivatedError());
      } else if (response.code() == 401) {
        errorMsg = "Invalid user id or password";
        throw new VtAuthenticationException(response, errorMsg);
      } else if (response.code() == ErrorCode.AccountDeactivated.getValue()) {
        errorMsg = appContext.getString(StringRes.error_account_deactivated);
        throw new VtAuthenticationException(response, errorMsg, new VtAccountDeactivatedException());
      } else if (response.code() == ErrorCode.DriverDeactivated.getValue()) {
        errorMsg = appContext.getString(StringRes.error_driver_deactivated);
        throw new VtAuthenticationException(response, errorMsg, new VtDriverDeactivatedException());
      } else {
        throw new AccessDeniedException("Access denied", null);
      }

    } catch (IOException e2) {
      throw new VtIoException("Error reading authentication error from server", e2);
    }
  }

  public static final class Companion {
    private Companion() {
    }

    public final MediaType getJpegMediaType() {
      return ApiClient.JPEG_MEDIA_TYPE;
    }

    public final MediaType getPdfMediaType() {
      return ApiClient.PDF_MEDIA_TYPE;
    }

    public final MediaType getJsonMediaType() {
      return ApiClient.JSON_MEDIA_TYPE;
    }

    /**
     * Example: package p and version name 1.2 give "VT-Android/p;1.2".
     */
    public final String userAgent() {
      return "VT-Android/" + VtApplication.Companion.getInstance().getPackageName() + ";" + AppHelper.INSTANCE.getVersionName(VtApplication.Companion.getInstance());
    }
  }

  // Client with longer timeouts for PDF requests
  private final OkHttpClient createPdfClient() {
    // newBuilder keeps the base client's interceptors, connection pool and other settings, so PDF
    // calls pass through the same interceptors and differ only in the settings below.
    OkHttpClient.Builder builder = this.okHttpClient.newBuilder();
    builder.readTimeout(180, TimeUnit.SECONDS);
    builder.writeTimeout(180, TimeUnit.SECONDS);
    builder.retryOnConnectionFailure(true);

    OkHttpClient client = builder.build();

    return client;
  }

  private final Context appContext;
  private final OkHttpClient okHttpClient;
  private final AccountManager accountManager;
  private final VtDevicePreferences devicePrefs;
  private final ServerExceptionParser exceptionParser;

  /**
   * Static holder for the media types and the user agent string.
   */
  public static final ApiClient.Companion Companion = new ApiClient.Companion();

  private static final MediaType JPEG_MEDIA_TYPE = MediaType.parse("image/jpeg");
  private static final MediaType PDF_MEDIA_TYPE = MediaType.parse("application/pdf");
  private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
  private static final MediaType XML_MEDIA_TYPE = MediaType.parse("text/xml");
  private static final MediaType XML_UTF8_MEDIA_TYPE = MediaType.parse("application/xml; charset=utf-8");
}
