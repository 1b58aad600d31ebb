package com.solnonia.vtlib.authentication.authenticator

import app.network.ApiClient
import com.solnonia.vtlib.util.VehicleBusHelper
import h.J
import h.o
import h.r
import java.util.Locale

class LoginSessionFetcher(
        private val appUtils: VehicleBusHelper, 
        private val okHttpHelper: ApiClient,
        private val loginApi : String,
        private val eulaApi : String) {

    /**
     * The EULA request goes out first with the same credentials; its text is not used here.
     */
    fun login(userServerId: String, password: String): AuthSession {
        fetchEulaText(userServerId, password)
        return requestSessionCookies(userServerId, password)
    }

    private fun fetchEulaText(userServerId: String, password: String): String {
        val eulaUrl = okHttpHelper.buildUrl(eulaApi, null)
        val eulaRequest = J.a_2()
                .a(eulaUrl)
                .b("Authorization", r.a(userServerId, password))
                .a("X-Client-Identifier", ApiClient.clientIdentifier)
                .a()

        val eulaResponse = okHttpHelper.execute(eulaRequest).a()
        return eulaResponse?.g() ?: ""
    }

    private fun requestSessionCookies(userServerId: String, password: String): AuthSession {
        val params = HashMap<String, String>()
        // The device id is sent as the "device" query parameter.
        params["device"] = appUtils.deviceId

        val loginUrl = okHttpHelper.buildUrl(loginApi, params)
        val loginRequest = J.a_2()
                .a(loginUrl)
                .b("Authorization", r.a(userServerId, password))
                .a("X-Client-Identifier", ApiClient.clientIdentifier)
                .a()

        val response = okHttpHelper.execute(loginRequest)
        response.close() //Should we verify status...
        val cookies = o.a(loginRequest.g(), response.e())
        // The session id cookie is the one the filter rejects, i.e. JSESSIONID.
        val sessionIdCookie = cookies.firstOrNull { !SessionCookieFilter(it) }
        val awsElbCookie = cookies.firstOrNull { it.a().uppercase(Locale.getDefault()) == "AWSELB" }

        // All other cookies, JSESSIONID excluded, are formatted and joined with "; ".
        val cookie = cookies.asSequence()
                .filter(SessionCookieFilter)
                .map(NameValueFormatter)
                .joinToString(separator = "; ")
        
        // Session id and AWSELB values are null when the response did not set those cookies.
        return AuthSession(
                sessionIdCookie?.b(),
                awsElbCookie?.b(), cookie)
    }
}
