/*
 * Predicate that is true for any cookie not named JSESSIONID, compared after uppercasing, and
 * false for the session cookie.
 */
package com.solnonia.vtlib.authentication.authenticator

import okhttp3.Cookie
import java.util.Locale

internal object SessionCookieFilter : (Cookie) -> Boolean {
    override fun invoke(cookie: Cookie): Boolean {
        return isNotSessionCookie(cookie)
    }

    private fun isNotSessionCookie(cookie: Cookie) =
        cookie.name().uppercase(Locale.getDefault())!="JSESSIONID"
}
