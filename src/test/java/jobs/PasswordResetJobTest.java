package jobs;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.DialogInterface;
import android.widget.EditText;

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

/** Forgot password on the login screen: the server sends the user a reset mail. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class PasswordResetJobTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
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
        ((EditText) dialog.findViewById(app.getResources().getIdentifier("username", "id", app.getPackageName())))
                .setText("driver1@demo");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        flow.runUntil(() -> !server.store().outbox().isEmpty(), 60_000);
        JsonObject mail = server.store().outbox().get(0);
        assertEquals("driver1@demo.example", mail.get("to").getAsString());
    }
}
