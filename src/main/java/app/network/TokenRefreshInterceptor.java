/*
 * Removes the vt-account header before the request reaches the server. When the response shows a
 * lost session, renews the account's auth token and repeats the request once with a rebuilt Cookie
 * header. A 401 always counts as a lost session, and a 500 counts only when the exception parser
 * reads it as a session timeout. Any other response, or a failed renewal, is returned as received.
 */
package app.network;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.util.Log;

import app.api.adapter.ServerExceptionParser;

import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.exceptions.VtSessionTimeoutException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class TokenRefreshInterceptor implements Interceptor {

  public TokenRefreshInterceptor(String accountType, AccountStore accountProvider, ServerExceptionParser exceptionParser) {
    this.accountType = accountType;
    this.accountProvider = accountProvider;
    this.exceptionParser = exceptionParser;
  }

  @Override
  public Response intercept(Interceptor.Chain chain) throws IOException {
    Request request = chain.request();
    // Captured before the header is stripped, because it is the only way to find the account for a
    // retry.
    String username = request.header("vt-account");
    Request.Builder strippedRequest = request.newBuilder();
    strippedRequest.removeHeader("vt-account");

    Response response = chain.proceed(strippedRequest.build());

    // If we didn't get a successful response, check to see if we need to get a new session
    if (!response.isSuccessful() && (response.code() == 500 || response.code() == 401)) {
      return retryWithSession(response, accountProvider.findAccountByName(username), chain);
    }

    return response;
  }

  /**
   * The retry is built from response.request(), which already lacks vt-account, and header()
   * replaces the old Cookie instead of adding a second one. There is at most one retry, and its
   * result is returned whatever its status.
   */
  private Response retryWithSession(Response response, Account account, Interceptor.Chain chain) {
    try {
      boolean isExpired = false;
      boolean isAuthError = false;

      if (response.code() == 401) {
        isAuthError = true;
      } else {
        // Case 500. The server may report an expired session this way
        isExpired = exceptionParser.parseResponse(response, true) instanceof VtSessionTimeoutException;
      }

      if (account != null && (isExpired || isAuthError)) {
        String newToken = refreshAuthToken(account);
        if (newToken != null) {
          String tokenCookies = accountProvider.getAccountManager().getUserData(account, "GENERIC_COOKIES_TOKEN");
          if (tokenCookies == null) {
            // Fall back to the load balancer session token
            String sessionToken = accountProvider.getAccountManager().getUserData(account, "LOAD_BALANCER_SESSION_TOKEN");
            tokenCookies = sessionToken == null ? null : String.format("AWSELB=%s", sessionToken);
          }
          String cookies = String.format("JSESSIONID=%1$s; %2$s", newToken, tokenCookies == null ? "" : tokenCookies);

          Request.Builder strippedRequest = response.request().newBuilder();
          strippedRequest.header("Cookie", cookies);
          // Closes the failed response before the second proceed, so its body and connection are
          // released.
          response.close();

          return chain.proceed(strippedRequest.build());
        }
      }
    } catch (IOException e) {
      // An IOException while parsing the error body is only logged, and the original response is
      // returned.
      Log.e(TAG, "Error reading server response.", e);
    }

    return response;
  }

  /**
   * Invalidates the cached token so that blockingGetAuthToken must ask the authenticator for a new
   * one; with notifyAuthFailure true, AccountManager may show a notification if user action is
   * needed. Any exception yields null, which cancels the retry.
   */
  private String refreshAuthToken(Account account) {
    Log.w(TAG, "Token has expired. Attempting to get a new one.");
    try {
      AccountManager am = accountProvider.getAccountManager();
      String authToken = am.peekAuthToken(account, "Full access");
      am.invalidateAuthToken(accountType, authToken);
      String newToken = am.blockingGetAuthToken(account, "Full access", true);
      Log.w(TAG, "Old token invalidated, new token obtained.");
      return newToken;
    } catch (Exception e) {
      Log.e(TAG, "Error getting new token", e);
    }

    return null;
  }

  private final String accountType;
  private final ServerExceptionParser exceptionParser;
  private final AccountStore accountProvider;

  private static final String TAG = "a";
}
