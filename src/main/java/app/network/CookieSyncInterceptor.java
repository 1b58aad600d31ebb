package app.network;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.solnonia.vtlib.authentication.account.AccountStore;

import h.B;
import h.J;
import h.N;
import h.o;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.a.M;
import kotlin.f.b.k;
import kotlin.l.i_2;

/**
 * Saves the cookies a response sets into the account named by the vt-account header. JSESSIONID is
 * left out because buildCookieHeader builds it from the account's auth token.
 */
public final class CookieSyncInterceptor implements B {

  public CookieSyncInterceptor(AccountStore accountGeneral) {
    this.accountProvider = accountGeneral;
  }

  @Override
  public N a(B.a_2 chain) throws IOException {
    J request = chain.d();
    N response;

    String username = request.a("vt-account");
    response = chain.a(request);

    // Collect the new cookies if the server sent any, leaving out the session id
    Iterable cookies = o.a(response.k().g(), response.e());

    List<o> sessionCookies = new ArrayList<>();

    for (Object item : cookies) {
      o cookie = (o) item;
      if (!k.a((Object) cookie.a(), (Object) "JSESSIONID")) {
        sessionCookies.add(cookie);
      }
    }

    // Nothing is saved without the header, without new cookies, or when no account matches the
    // name.
    if (username != null) {
      if (!sessionCookies.isEmpty()) {
        Account account = accountProvider.getAccount(username);
        if (account != null) {
          saveCookiesToAccount(account, sessionCookies);
        }
      }
    }

    return response;
  }

  // Merges the cookies into the stored cookie string, replacing stored cookies of the same name
  private final void saveCookiesToAccount(Account account, List<o> cookies) {
    AccountManager am = accountProvider.getAccountManager();

    List<String> cookieNamesToReplace = new ArrayList<>(kotlin.a.o.a((Iterable) cookies, 10));
    for (o cookie : cookies) {
      cookieNamesToReplace.add(cookie.a());
    }

    String existingCookieStr = am.getUserData(account, "GENERIC_COOKIES_TOKEN");
    if (existingCookieStr == null) {
      existingCookieStr = "";
    }
    // The stored string is split on "; ", and each entry's name is the text before its first "=".
    Iterable existingCookies = i_2.a(existingCookieStr, new String[] { "; " }, false, 0, 6, null);
    List<Object> cookiesToKeep = new ArrayList<>();

    for (Object item : existingCookies) {
      String it = (String) item;
      // Example: stored "A=1; B=2" with a new cookie named B keeps only "A=1" from storage.
      if (!cookieNamesToReplace.contains(i_2.a(it, new String[] { "=" }, false, 0, 6, null).get(0))) {
        cookiesToKeep.add(item);
      }
    }

    List<String> newCookies = new ArrayList<>(kotlin.a.o.a((Iterable) cookies, 10));
    for (o cookie : cookies) {
      newCookies.add(cookie.a() + "=" + cookie.b());
    }

    // The new name=value pairs and the kept entries are joined with "; ".
    String combinedCookies = kotlin.a.o.a(M.a(kotlin.a.o.n(newCookies), cookiesToKeep),
      "; ", null, null, 0, null, null, 62, null);
    am.setUserData(account, "GENERIC_COOKIES_TOKEN", combinedCookies);

    o elbCookie = null;
    for (o cookie : cookies) {
      if (k.a((Object) cookie.a(), (Object) "AWSELB")) {
        elbCookie = cookie;
        break;
      }
    }

    // The load balancer cookie is also kept separately; buildCookieHeader and
    // TokenRefreshInterceptor read it only when GENERIC_COOKIES_TOKEN is null.
    if (elbCookie != null) {
      am.setUserData(account, "LOAD_BALANCER_SESSION_TOKEN", elbCookie.b());
    }

  }

  private final AccountStore accountProvider;
}
