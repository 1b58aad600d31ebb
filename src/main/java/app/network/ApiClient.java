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

import h.A;
import h.C;
import h.F;
import h.J;
import h.M;
import h.N;
import h.P;
import h.f_2;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.l.i_2;

/**
 * Handles making HTTP calls to the server and mapping error messages to the correct Exceptions.
 */
public final class ApiClient {

  public ApiClient(Context appContext,
                   F okHttpClient,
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
   * Takes a full URL rather than a path on the configured server, but sends the same headers and
   * cookie as newRequestBuilder.
   */
  public final f_2 newPageCall(Account account, String pageUrl) {
    f_2 call = okHttpClient.a(new J.a_2()
      .b(pageUrl)
      .a("X-Client-Identifier", Companion.userAgent())
      .a("X-Source", "Android App " + Build.MODEL)
      .a("X-Source-Version", AppHelper.INSTANCE.getVersionName(VtApplication.Companion.getInstance()))
      .a("Cookie", buildCookieHeader(account))
      .a("vt-account", account != null ? account.name : "")
      .a()
    );

    return call;
  }

  public final f_2 newCall(Account account, String api, Map<String, String> params) {
    f_2 call = okHttpClient.a(newRequestBuilder(account, api, params).a());

    return call;
  }

  public final f_2 newPutCall(Account account, String api, M body, Map<String, String> params) {
    f_2 call = okHttpClient.a(newRequestBuilder(account, api, params).c(body).a());

    return call;
  }

  public final f_2 newPostCall(Account account, String api, M body, Map<String, String> params) {
    f_2 call = okHttpClient.a(newRequestBuilder(account, api, params).b(body).a());

    return call;
  }

  private final J.a_2 newRequestBuilder(Account account, String api, Map<String, String> params) {
    A url = buildUrl(api, params);

    J.a_2 requestBuilder = new J.a_2().a(url)
      .a("X-Client-Identifier", Companion.userAgent())
      .a("X-Source", "Android App " + Build.MODEL)
      .a("X-Source-Version", AppHelper.INSTANCE.getVersionName(VtApplication.Companion.getInstance()))
      .a("Cookie", buildCookieHeader(account))
      .a("vt-account", account != null ? account.name : "");

    return requestBuilder;
  }

  /**
   * Always throws: the parsed server error, or VtIoException when the body cannot be read.
   */
  private final void throwErrorResponse(N response) {
    try {
      throw exceptionParser.parseError(response, false);
    } catch (IOException e) {
      throw new VtIoException("Error reading error response from server", e);
    }
  }

  public final f_2 newPdfPostCall(Account account, String api, M body, Map<String, String> params) {
    // A new client is built for every PDF call.
    F pdfOkHttpClient = createPdfClient();

    f_2 call = pdfOkHttpClient.a(newRequestBuilder(account, api, params).b(body).a());

    return call;
  }

  public static /* synthetic */ f_2 newGetCall$default(ApiClient apiClient, Account account, String str, Map map, int i2, Object obj) {
    // Bit value 4 in the mask marks params as omitted; it is then passed as null and the URL gets
    // no query.
    if ((i2 & 4) != 0) {
      map = null;
    }
    return apiClient.newGetCall(account, str, map);
  }

  public final f_2 newGetCall(Account account, String api, Map<String, String> params) {
    f_2 call = okHttpClient.a(newRequestBuilder(account, api, params).b().a());

    return call;
  }

  /**
   * Always yields both parts, with missing values as empty strings. Example: token abc and stored
   * load balancer session xyz give "JSESSIONID=abc; AWSELB=xyz"; a null account gives
   * "JSESSIONID=; ". A stored GENERIC_COOKIES_TOKEN takes precedence over the load balancer token.
   */
  public final String buildCookieHeader(Account account) {
    String sessionId = null;
    String genericCookies = null;

    if (account != null) {
      // peekAuthToken only reads the cached token and may return null; it never fetches a new one.
      sessionId = accountManager.peekAuthToken(account, "Full access");

      genericCookies = accountManager.getUserData(account, "GENERIC_COOKIES_TOKEN");
      if (genericCookies == null) {
        // Fall back to the load balancer session cookie
        String elbSession = accountManager.getUserData(account, "LOAD_BALANCER_SESSION_TOKEN");
        if (elbSession != null) {
          String str = "AWSELB=%s";
          Object[] arr = new Object[]{elbSession};
          genericCookies = String.format(str, Arrays.copyOf(arr, arr.length));
        }
      }
    }

    String str = "JSESSIONID=%1$s; %2$s";
    Object[] arr = new Object[]{sessionId == null ? "" : sessionId, genericCookies == null ? "" : genericCookies};
    String cookies = String.format(str, Arrays.copyOf(arr, arr.length));

    return cookies;
  }

  public final A buildUrl(String api, Map<String, String> params) {
    // Scheme, host and port are read from preferences on every call, so a changed server setting
    // applies to the next request.
    String protocol = devicePrefs.isUseHttpsProtocol()
            ? "https"
            : "http";

    String host = devicePrefs.getServer();
    int port = devicePrefs.getPort();

    A.a_2 builder = new A.a_2()
            .e(protocol)
            .c(host)
            .a(port)
            .a(api);

    // A null map adds nothing; entries are added in the map's iteration order.
    if (params != null) {
      for (Map.Entry<String, String> entry : params.entrySet()) {
        builder.a(entry.getKey(), entry.getValue());
      }
    }

    A url = builder.a();

    return url;
  }

  public final N execute(J request) {
    f_2 call = okHttpClient.a(request);

    return executeCall(call);
  }

  /**
   * Returns only when response.f() is true; otherwise throws. Code 500 gives the parsed server
   * error, 401, 403 and the two deactivation codes give authentication errors, 400, 404, 408, 502,
   * 503 and 504 give RecoverableServerException, and any other code gives
   * VtRequestExecutionException.
   */
  public final N executeCall(f_2 call) {
    N response;
    try {
      response = call.execute();
    } catch (SocketTimeoutException e) {
      throw new VtTimeoutException("A timeout error has occurred while executing this request.", e);
    } catch (InterruptedIOException e) {
      throw new VtInterruptedException("Request interrupted", e);
    } catch (IOException e) {
      throw new VtIoException("Error reading response from server", e);
    }

    if (response.f()) {
      // All is well, return the response
      return response;
    }

    if (response.c() == 500) {
      throwErrorResponse(response);
    } else if (response.c() == 401
            || response.c() == 403
            || response.c() == ErrorCode.AccountDeactivated.getValue()
            || response.c() == ErrorCode.DriverDeactivated.getValue()) {
      throwAuthenticationError(response);
    } else if (response.c() == 400
            || response.c() == 404
            || response.c() == 408
            || response.c() == 502
            || response.c() == 503
            || response.c() == 504) {
      throw new RecoverableServerException("An unexpected server error has occurred. Code: " + response.c(), null, response.c());
    } else {
      throw new VtRequestExecutionException(response, "Request completed with code: " + response.c(), null);
    }

    return response;
  }

  /**
   * Always throws. License messages in the body are checked before the code, so they win even on a
   * 401 or a deactivation code. A 403 without either message gives AccessDeniedException.
   */
  private final void throwAuthenticationError(N response) {
    String errorMsg;

    try {
      P body = response.a();
      if (body != null) {
        errorMsg = body.g();
      } else {
        errorMsg = null;
      }

      if (errorMsg == null) {
        // A missing body is treated as empty text, so only the code decides.
        errorMsg = "";
      }

      if (i_2.a(errorMsg, "No user license found", false, 2, null)) {
        errorMsg = appContext.getString(StringRes.error_no_license_found);
        throw new VtAuthenticationException(response, errorMsg, new VtNoLicenseFoundError());
      } else if (i_2.a((CharSequence) errorMsg, (CharSequence) "User license expired or deactivated", false, 2, (Object) null)) {
        errorMsg = appContext.getString(StringRes.error_license_expired_or_deactivated);
        throw new VtAuthenticationException(response, errorMsg, new VtLicenseExpiredOrDeactivatedError());
      } else if (response.c() == 401) {
        errorMsg = "Invalid user id or password";
        throw new VtAuthenticationException(response, errorMsg);
      } else if (response.c() == ErrorCode.AccountDeactivated.getValue()) {
        errorMsg = appContext.getString(StringRes.error_account_deactivated);
        throw new VtAuthenticationException(response, errorMsg, new VtAccountDeactivatedException());
      } else if (response.c() == ErrorCode.DriverDeactivated.getValue()) {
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

    public final C getJpegMediaType() {
      return ApiClient.JPEG_MEDIA_TYPE;
    }

    public final C getPdfMediaType() {
      return ApiClient.PDF_MEDIA_TYPE;
    }

    public final C getJsonMediaType() {
      return ApiClient.JSON_MEDIA_TYPE;
    }

    /**
     * Example form: "VT-Android/<package name>;<version name>".
     */
    public final String userAgent() {
      return "VT-Android/" + VtApplication.Companion.getInstance().getPackageName() + ";" + AppHelper.INSTANCE.getVersionName(VtApplication.Companion.getInstance());
    }
  }

  // Client with longer timeouts for PDF requests
  private final F createPdfClient() {
    // Starts from the shared client's builder and sets two timeouts to 180 seconds.
    F.a_2 builder = this.okHttpClient.q();
    builder.b(180, TimeUnit.SECONDS);
    builder.c(180, TimeUnit.SECONDS);
    builder.a(true);

    F client = builder.a();

    return client;
  }

  private final Context appContext;
  private final F okHttpClient;
  private final AccountManager accountManager;
  private final VtDevicePreferences devicePrefs;
  private final ServerExceptionParser exceptionParser;

  public static final ApiClient.Companion Companion = new ApiClient.Companion();

  private static final C JPEG_MEDIA_TYPE = C.b("image/jpeg");
  private static final C PDF_MEDIA_TYPE = C.b("application/pdf");
  private static final C JSON_MEDIA_TYPE = C.b("application/json; charset=utf-8");
  private static final C XML_MEDIA_TYPE = C.b("text/xml");
  private static final C XML_UTF8_MEDIA_TYPE = C.b("application/xml; charset=utf-8");
}
