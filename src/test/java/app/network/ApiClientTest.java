/*
 * Tests how ApiClient.executeCall turns HTTP answers and I/O failures into the app's exceptions
 * and user messages. Each case builds an OkHttp client whose interceptor fabricates the response,
 * or throws, and hands the call to a fresh ApiClient with a ServerExceptionParser. failWith
 * returns whatever RuntimeException escapes and fails the test if the call returns normally.
 * Messages the app supplies are compared with strings from StringRes, read through the Robolectric
 * application context.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.StringRes;
import app.api.adapter.ServerExceptionParser;

import com.solnonia.vtlib.exceptions.AccessDeniedException;
import com.solnonia.vtlib.exceptions.ObjectNotFoundException;
import com.solnonia.vtlib.exceptions.RecoverableServerException;
import com.solnonia.vtlib.exceptions.VtAccountDeactivatedException;
import com.solnonia.vtlib.exceptions.VtAuthenticationException;
import com.solnonia.vtlib.exceptions.VtDriverDeactivatedException;
import com.solnonia.vtlib.exceptions.VtLicenseExpiredOrDeactivatedError;
import com.solnonia.vtlib.exceptions.VtNoLicenseFoundError;
import com.solnonia.vtlib.exceptions.VtRequestExecutionException;
import com.solnonia.vtlib.exceptions.VtTimeoutException;

import java.net.SocketTimeoutException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** ApiClient.executeCall: how HTTP failures become the app's exceptions and messages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiClientTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs a call whose answer is the given status and body, and returns what executeCall throws. */
    private RuntimeException fail(int code, String contentType, String body) {
        // The interceptor never calls chain.proceed, so no request reaches localhost. OkHttp takes
        // this built response, with the given status, content type and body, as the answer.
        return failWith(chain -> new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                .code(code).message("status " + code)
                .body(ResponseBody.create(MediaType.parse(contentType), body)).build());
    }

    private RuntimeException failWith(okhttp3.Interceptor answer) {
        OkHttpClient http = new OkHttpClient.Builder().addInterceptor(answer).build();
        // The two nulls leave those ApiClient dependencies unset; the calls tested here run
        // without them.
        ApiClient client = new ApiClient(context, http, null, null, new ServerExceptionParser());
        try {
            client.executeCall(http.newCall(new Request.Builder().url("http://localhost/api/me").build()));
        } catch (RuntimeException e) {
            return e;
        }
        // A normal return means the failure was not mapped at all, and the test reports it as
        // such.
        throw new AssertionError("executeCall returned instead of throwing");
    }

    @Test
    public void wrongPasswordIsAnAuthenticationError() {
        RuntimeException e = fail(401, "text/plain", "Invalid user id or password");
        assertTrue(e instanceof VtAuthenticationException);
        assertEquals("Invalid user id or password", e.getMessage());
    }

    @Test
    public void licenceTextsWinOverTheStatusCode() {
        // A 401 carrying the licence text still throws VtAuthenticationException, but its message
        // is the app's own string and its cause names the licence problem. A 403 with the expired
        // text behaves the same way, so the body decides the outcome ahead of the code.
        RuntimeException none = fail(401, "text/plain", "No user license found for this user");
        assertTrue(none instanceof VtAuthenticationException);
        assertEquals(context.getString(StringRes.error_no_license_found), none.getMessage());
        assertTrue(none.getCause() instanceof VtNoLicenseFoundError);

        RuntimeException expired = fail(403, "text/plain", "User license expired or deactivated");
        assertTrue(expired instanceof VtAuthenticationException);
        assertEquals(context.getString(StringRes.error_license_expired_or_deactivated), expired.getMessage());
        assertTrue(expired.getCause() instanceof VtLicenseExpiredOrDeactivatedError);
    }

    @Test
    public void deactivationCodesAndPlainForbidden() {
        // 460 and 461 are not standard HTTP codes. They map to account and driver deactivation
        // even with an empty body.
        RuntimeException account = fail(460, "text/plain", "");
        assertEquals(context.getString(StringRes.error_account_deactivated), account.getMessage());
        assertTrue(account.getCause() instanceof VtAccountDeactivatedException);

        RuntimeException driver = fail(461, "text/plain", "");
        assertEquals(context.getString(StringRes.error_driver_deactivated), driver.getMessage());
        assertTrue(driver.getCause() instanceof VtDriverDeactivatedException);

        // A 403 without licence text becomes AccessDeniedException, unlike the expired-licence 403
        // above.
        assertTrue(fail(403, "text/plain", "Forbidden") instanceof AccessDeniedException);
    }

    @Test
    public void serverErrorIsParsedFromJsonAndXml() {
        // The error code 12006 in the body maps to ObjectNotFoundException whatever the status.
        // The JSON message field becomes the exception message, and XML with the same code maps to
        // the same type.
        RuntimeException json = fail(500, "application/json", "{\"code\": 12006, \"message\": \"No such asset\", \"description\": \"\"}");
        assertTrue(json instanceof ObjectNotFoundException);
        assertEquals("No such asset", json.getMessage());

        RuntimeException xml = fail(500, "text/xml", "<Error><ErrorCode>12006</ErrorCode><Message>No such dvir</Message>"
                + "<Details><ObjectType>Dvir</ObjectType></Details></Error>");
        assertTrue(xml instanceof ObjectNotFoundException);
    }

    @Test
    public void transientCodesAreRecoverableOthersAreRequestFailures() {
        // Each of these six codes must throw RecoverableServerException. 409 stands in for the
        // codes outside this list, which throw VtRequestExecutionException.
        for (int code : new int[]{400, 404, 408, 502, 503, 504}) {
            assertTrue("code " + code, fail(code, "text/plain", "") instanceof RecoverableServerException);
        }
        RuntimeException other = fail(409, "text/plain", "");
        assertTrue(other instanceof VtRequestExecutionException);
    }

    @Test
    public void timeoutIsReportedAsTimeout() {
        // A SocketTimeoutException thrown inside the interceptor reaches executeCall as the call's
        // I/O failure, and it must come out as VtTimeoutException.
        RuntimeException e = failWith(chain -> {
            throw new SocketTimeoutException("read timed out");
        });
        assertTrue(e instanceof VtTimeoutException);
    }
}
