package com.solnonia.vtlib.authentication.authenticator

import h.o
import java.util.Locale

/**
 * Returns true for every cookie except JSESSIONID, ignoring case, so it can be passed straight to
 * filter.
 */
internal object SessionCookieFilter : (o) -> Boolean {
    override fun invoke(cookie: o): Boolean {
        return isNotSessionCookie(cookie)
    }

    private fun isNotSessionCookie(cookie: o) =
        cookie.a().uppercase(Locale.getDefault())!="JSESSIONID"
}
