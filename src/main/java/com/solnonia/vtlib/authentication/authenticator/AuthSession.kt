package com.solnonia.vtlib.authentication.authenticator

/**
 * What a login leaves: the JSESSIONID value (the auth token), the AWSELB value and the other
 * cookies as "name=value; ..." text.
 */
data class AuthSession(
        val sessionToken: String?,
        val loadBalancerSessionToken: String?,
        val genericCookiesToken: String)
