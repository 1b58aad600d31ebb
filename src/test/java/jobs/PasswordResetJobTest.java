package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import android.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;
import start.StartApp;

/** Forgot password on the login screen: an unknown e-mail gets the server's answer; the user's gets a reset mail. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class PasswordResetJobTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh server for each test, so its outbox starts empty.
        server = AppFlow.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void resetFromLoginScreenMailsTheUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppFlow flow = new AppFlow();
        flow.toLoginScreen();
        flow.find("forgotPasswordTv").performClick();
        flow.idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(app.getResources().getIdentifier("username", "id", app.getPackageName()));
        // An e-mail no user has: the dialog shows the server's own message.
        email.setText("nobody@demo");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView error = dialog.findViewById(app.getResources().getIdentifier("errorMessage", "id", app.getPackageName()));
        // Polls, idling the app, until the error view is visible or 60 seconds pass.
        flow.runUntil(error::isShown, 60_000);
        assertTrue(error.getText().toString(), error.getText().toString().startsWith("No user is registered"));

        email.setText("driver1@demo");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The failed first submission sent no mail, so the first outbox entry is the reset mail.
        flow.runUntil(() -> !server.store().outbox().isEmpty(), 60_000);
        JsonObject mail = server.store().outbox().get(0);
        assertEquals("driver1@demo.example", mail.get("to").getAsString());
    }
}
