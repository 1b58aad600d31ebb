/*
 * Captures cookies set by the server and stores them on the Android account named by the request's
 * vt-account header, so that the Cookie header builders here and in TokenRefreshInterceptor can
 * send them back later. JSESSIONID is skipped because the session id travels as the account's auth
 * token instead. Stored cookies live in GENERIC_COOKIES_TOKEN as one "name=value; name=value"
 * string, and AWSELB is also copied to LOAD_BALANCER_SESSION_TOKEN.
 */
package app.network;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.solnonia.vtlib.authentication.account.AccountStore;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Cookie;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class CookieSyncInterceptor implements Interceptor {

  public CookieSyncInterceptor(AccountStore accountGeneral) {
    this.accountProvider = accountGeneral;
  }

  @Override
  public Response intercept(Interceptor.Chain chain) throws IOException {
    Request request = chain.request();
    Response response;

    // Read before proceeding. Nothing is stored when the header is absent, when no new cookies
    // arrived, or when no account has that name.
    String username = request.header("vt-account");
    response = chain.proceed(request);

    // Collect the new cookies if the server sent any, leaving out the session id
    Iterable cookies = Cookie.parseAll(response.request().url(), response.headers());

    List<Cookie> sessionCookies = new ArrayList<>();

    for (Object item : cookies) {
      Cookie cookie = (Cookie) item;
      if (!Intrinsics.areEqual((Object) cookie.name(), (Object) "JSESSIONID")) {
        sessionCookies.add(cookie);
      }
    }

    if (username != null) {
      if (!sessionCookies.isEmpty()) {
        Account account = accountProvider.findAccountByName(username);
        if (account != null) {
          saveCookiesToAccount(account, sessionCookies);
        }
      }
    }

    return response;
  }

  // Merges the cookies into the stored cookie string, replacing stored cookies of the same name
  private final void saveCookiesToAccount(Account account, List<Cookie> cookies) {
    AccountManager am = accountProvider.getAccountManager();

    List<String> cookieNamesToReplace = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault((Iterable) cookies, 10));
    for (Cookie cookie : cookies) {
      cookieNamesToReplace.add(cookie.name());
    }

    String existingCookieStr = am.getUserData(account, "GENERIC_COOKIES_TOKEN");
    if (existingCookieStr == null) {
      existingCookieStr = "";
    }
    Iterable existingCookies = StringsKt.split(existingCookieStr, new String[] { "; " }, false, 0);
    List<Object> cookiesToKeep = new ArrayList<>();

    for (Object item : existingCookies) {
      String it = (String) item;
      // A stored entry's name is the text before its first "="; entries whose name matches an
      // incoming cookie are dropped, so the new value replaces them.
      if (!cookieNamesToReplace.contains(StringsKt.split(it, new String[] { "=" }, false, 0).get(0))) {
        cookiesToKeep.add(item);
      }
    }

    List<String> newCookies = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault((Iterable) cookies, 10));
    for (Cookie cookie : cookies) {
      newCookies.add(cookie.name() + "=" + cookie.value());
    }

    // Example: stored "a=1; b=2" and an incoming b=3 give "b=3; a=1"; new cookies come first
    // because the joined sets keep insertion order.
    String combinedCookies = kotlin.collections.CollectionsKt.joinToString(SetsKt.plus(kotlin.collections.CollectionsKt.toSet(newCookies), cookiesToKeep),
      "; ", "", "", -1, "...", null);
    am.setUserData(account, "GENERIC_COOKIES_TOKEN", combinedCookies);

    Cookie elbCookie = null;
    for (Cookie cookie : cookies) {
      if (Intrinsics.areEqual((Object) cookie.name(), (Object) "AWSELB")) {
        elbCookie = cookie;
        break;
      }
    }

    if (elbCookie != null) {
      // Kept separately because the Cookie builders fall back to this value when
      // GENERIC_COOKIES_TOKEN is absent.
      am.setUserData(account, "LOAD_BALANCER_SESSION_TOKEN", elbCookie.value());
    }

  }

  private final AccountStore accountProvider;
}
