package com.solnonia.vtlib.authentication.authenticator

import okhttp3.Cookie

/**
 * Formats a cookie as "name=value", the form a Cookie header takes.
 */
internal object NameValueFormatter : (Cookie) -> String {
    override fun invoke(cookie: Cookie): String = cookie.name() + "=" + cookie.value()
}
