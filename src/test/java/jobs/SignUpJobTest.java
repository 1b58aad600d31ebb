/*
 * Drives free sign-up through the real screens against a stub server that each test starts in
 * setup and hands to PartnerSession.end afterwards. The signUp helper walks from the login screen
 * through the form and taps send without waiting for the outcome. The first test waits to be back
 * on the login screen with a mail queued, cuts the password out of that mail's body and logs in
 * with it. The second signs up with an address the server is expected to know already and checks
 * the error dialog, the screen and the empty outbox.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.solnonia.vtlib.activities.freeregistration.SignUpActivity;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.authentication.AuthenticatorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StubServer;
import start.StartApp;

/**
 * Free sign-up from the login screen (a build that offers it): the server makes the account and mails its
 * password, the app comes back to the login screen saying so, and the new user logs in with the mailed password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class SignUpJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppFlow.startServer();
        // Set before any screen opens, so the login screen the tests reach offers the sign-up
        // entry they tap.
        VtApplication.Companion.getInstance().getAppComponent().getDevicePrefs().setSupportFreeRegistration(true);
    }

    @After
    public void stopServer() throws Exception {
        // Runs after each test, pass or fail, so the server from setup is handed back even when an
        // assertion stopped the test early.
        PartnerSession.end(server);
    }

    /** From the login screen, the user opens the sign-up form, fills it in and sends it. */
    private AppFlow signUp(String email) throws Exception {
        AppFlow flow = new AppFlow();
        flow.toLoginScreen();
        flow.find("signupTv").performClick();
        // The form's fields are looked up only after this wait, since they belong to the sign-up
        // screen, not the login screen.
        flow.runUntil(() -> flow.top() instanceof SignUpActivity, 10_000);
        ((EditText) flow.find("etFirstName")).setText("Sam");
        ((EditText) flow.find("etLastName")).setText("Signup");
        ((EditText) flow.find("etEmailAddress")).setText(email);
        ((EditText) flow.find("etPhoneNum")).setText("416-555-0199");
        // Returns right after the tap; each caller waits for its own expected outcome.
        flow.find("btnSignUp").performClick();
        return flow;
    }

    @Test
    public void signUpMakesTheAccountAndItsUserLogsIn() throws Exception {
        AppFlow flow = signUp("sam@new.example");
        // The login screen is also where the flow started, so the non-empty outbox is what shows
        // the sign-up went through and the app came back.
        flow.runUntil(() -> flow.top() instanceof AuthenticatorActivity && !server.store().outbox().isEmpty(), 60_000);

        assertTrue("the login screen tells of the sign-up", flow.shown("signUpSuccessLL"));
        assertTrue(((TextView) flow.find("signupNotificationMessageTv")).getText().toString().contains("sam@new.example"));
        JsonObject mail = server.store().outbox().get(0);
        assertEquals("sam@new.example", mail.get("to").getAsString());
        String body = mail.get("body").getAsString();
        // Takes everything after the first "password: " to the end, trimmed: a body ending
        // "password: x7k2\n" gives "x7k2". Without the marker, indexOf gives -1 and the cut starts
        // at index 9, so the login below would not succeed.
        String password = body.substring(body.indexOf("password: ") + "password: ".length()).trim();

        ((EditText) flow.find("accountNameEt")).setText("sam@new.example");
        ((EditText) flow.find("passwordEt")).setText(password);
        flow.find("loginBtn").performClick();
        // No assertion follows; the login counts as working only if the main drawer activity
        // reaches the top within two minutes.
        flow.runUntil(() -> flow.top() instanceof com.solnonia.hvat.main_activity_drawer.MainActivityDrawer, 120_000);
    }

    @Test
    public void signUpWithATakenAddressShowsWhyAndStaysOnTheForm() throws Exception {
        AppFlow flow = signUp("driver1@demo.example");
        // The error dialog is found by the tag "SignUpActivity"; the wait ends once a fragment
        // with that tag exists.
        flow.runUntil(() -> ((FragmentActivity) flow.top()).getSupportFragmentManager().findFragmentByTag("SignUpActivity") != null, 60_000);

        DialogFragment alert = (DialogFragment) ((FragmentActivity) flow.top()).getSupportFragmentManager().findFragmentByTag("SignUpActivity");
        TextView message = alert.getDialog().findViewById(android.R.id.message);
        // The server's "Error: Account name, email and hardware id already registered", told as the form's field.
        assertEquals("Email already registered", message.getText().toString());
        assertTrue(flow.top() instanceof SignUpActivity);
        // An empty outbox shows no account mail went out for the rejected address.
        assertTrue(server.store().outbox().isEmpty());
    }
}
