/*
 * Logs in over HTTP with Basic credentials against two endpoints and builds an AuthSession from
 * the cookies of the login response. login first requests the EULA endpoint and reads its body,
 * then calls the login endpoint with the device id passed to buildUrl as the "device" parameter.
 * The login cookies are split three ways: the JSESSIONID value, the AWSELB value, and a combined
 * string of every cookie except JSESSIONID.
 */
package com.solnonia.vtlib.authentication.authenticator

import app.network.ApiClient
import com.solnonia.vtlib.util.VehicleBusHelper
import okhttp3.Request
import okhttp3.Cookie
import okhttp3.Credentials
import java.util.Locale

class LoginSessionFetcher(
        private val appUtils: VehicleBusHelper, 
        private val okHttpHelper: ApiClient,
        private val loginApi : String,
        private val eulaApi : String) {

    fun login(userServerId: String, password: String): AuthSession {
        fetchEulaText(userServerId, password)
        return requestSessionCookies(userServerId, password)
    }

    /**
     * Returns the whole response body as text, or an empty string when the response has no body.
     */
    private fun fetchEulaText(userServerId: String, password: String): String {
        val eulaUrl = okHttpHelper.buildUrl(eulaApi, null)
        val eulaRequest = Request.Builder()
                .url(eulaUrl)
                .header("Authorization", Credentials.basic(userServerId, password))
                .addHeader("X-Client-Identifier", (ApiClient.Companion).userAgent())
                .build()

        val eulaResponse = okHttpHelper.execute(eulaRequest).body()
        return eulaResponse?.string() ?: ""
    }

    private fun requestSessionCookies(userServerId: String, password: String): AuthSession {
        val params = HashMap<String, String>()
        params["device"] = appUtils.getDeviceId()

        val loginUrl = okHttpHelper.buildUrl(loginApi, params)
        val loginRequest = Request.Builder()
                .url(loginUrl)
                .header("Authorization", Credentials.basic(userServerId, password))
                .addHeader("X-Client-Identifier", (ApiClient.Companion).userAgent())
                .build()

        val response = okHttpHelper.execute(loginRequest)
        response.close() //Should we verify status...
        // OkHttp checks each cookie against the request URL when parsing. The headers are still
        // readable after the response is closed.
        val cookies = Cookie.parseAll(loginRequest.url(), response.headers())
        // SessionCookieFilter is true for cookies other than JSESSIONID, so the negation picks the
        // JSESSIONID cookie.
        val sessionIdCookie = cookies.firstOrNull { !SessionCookieFilter(it) }
        val awsElbCookie = cookies.firstOrNull { it.name().uppercase(Locale.getDefault()) == "AWSELB" }

        // With the cookies JSESSIONID, AWSELB and X, this string holds the AWSELB and X entries
        // joined by "; ". JSESSIONID goes only into the first field.
        val cookie = cookies.asSequence()
                .filter(SessionCookieFilter)
                .map(NameValueFormatter)
                .joinToString(separator = "; ")
        
        // The first two fields are null when the matching cookie is absent.
        return AuthSession(
                sessionIdCookie?.value(),
                awsElbCookie?.value(), cookie)
    }
}
