/*
 * Tests the result broadcasts of AbstractReceiver through a small subclass whose execute only
 * calls sendResult. Sessions are proxies that answer isReady and nothing else. lastAnswer reads
 * Robolectric's record of sent broadcasts to find the action's _RESULT intent.
 */
package com.solnonia.hos_integration.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.solnonia.vtlib.model.IUserSession;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The answers every integration handler shares: {@code <action>_RESULT} carrying REQUEST_CODE, RESULT_CODE and
 * RESULT_DESC; -1 for success; 1 "No Authenticated User" when the session is the unidentified driver's
 * (isReady is the session's unidentified-driver flag).
 */
@RunWith(RobolectricTestRunner.class)
public class AbstractReceiverTest {
    private static final String ACTION = "com.solnonia.intent.action.HOS_ACCOUNT_SETTINGS";

    @After
    public void tearDown() throws Exception {
        // Resets the partner session state the tests share, between tests.
        jobs.PartnerSession.reset();
    }

    private static IUserSession session(boolean unidentifiedDriver) {
        // isReady returns the given flag; any other method returns null.
        return (IUserSession) Proxy.newProxyInstance(IUserSession.class.getClassLoader(), new Class<?>[]{IUserSession.class},
                (proxy, method, args) -> "isReady".equals(method.getName()) ? unidentifiedDriver : null);
    }

    private static AbstractReceiver receiver(Intent intent, IUserSession session) {
        return new AbstractReceiver(RuntimeEnvironment.getApplication(), intent, session) {
            @Override
            public void execute() {
                // Sends the default answer, which the tests read as RESULT_CODE -1.
                sendResult();
            }
        };
    }

    private static Intent lastAnswer() {
        Application app = RuntimeEnvironment.getApplication();
        Intent last = null;
        // Scans every recorded broadcast and keeps the latest one with the _RESULT action; the
        // result is null if none was sent.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ((ACTION + "_RESULT").equals(i.getAction())) {
                last = i;
            }
        }
        return last;
    }

    @Test
    public void aDriverSessionIsAuthenticatedAndGetsNoErrorAnswer() {
        AbstractReceiver receiver = receiver(new Intent(ACTION).putExtra("REQUEST_CODE", 4), session(false));
        assertNull("no answer before execute", lastAnswer());
        receiver.execute();
        assertEquals(-1, lastAnswer().getIntExtra("RESULT_CODE", 0));
        assertEquals(4, lastAnswer().getIntExtra("REQUEST_CODE", 0));
    }

    @Test
    public void theUnidentifiedDriverSessionIsAnsweredNoAuthenticatedUser() {
        AbstractReceiver receiver = receiver(new Intent(ACTION).putExtra("REQUEST_CODE", 4), session(true));
        // Nothing in this test calls execute, so the answer read below is sent during construction
        // or by isAuthenticated.
        assertFalse(receiver.isAuthenticated());
        Intent answer = lastAnswer();
        assertEquals(1, answer.getIntExtra("RESULT_CODE", 0));
        assertEquals("No Authenticated User", answer.getStringExtra("RESULT_DESC"));
        assertEquals(4, answer.getIntExtra("REQUEST_CODE", 0));
    }

    @Test
    public void aRequestWithoutRequestCodeIsAnsweredWithMinusOne() {
        // The error code and description pass through unchanged into RESULT_CODE and RESULT_DESC.
        receiver(new Intent(ACTION), session(false)).sendErrorResult(40, "Driver History Change Failure");
        Intent answer = lastAnswer();
        // The request had no REQUEST_CODE extra. The read default here is 0, so getting -1 shows
        // the answer was sent with -1.
        assertEquals(-1, answer.getIntExtra("REQUEST_CODE", 0));
        assertEquals(40, answer.getIntExtra("RESULT_CODE", 0));
        assertEquals("Driver History Change Failure", answer.getStringExtra("RESULT_DESC"));
    }
}
