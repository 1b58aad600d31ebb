/*
 * Checks that logging out from the navigation drawer ends the session. A fresh server is started
 * before and stopped after each test. The test logs in through LoginJobTest.loginToHome, selects a
 * drawer item and clicks the okBtn view of the dialog tagged LogoutDialog. It then waits until
 * both the logged-in user row and the session manager's session for the account are gone.
 */
package jobs;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.provider.VtContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StubServer;
import start.StartApp;

/** Log out from the drawer: the session ends and its logged-in user row is gone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class LogoutJobTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppFlow.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // Counts the logged-in user rows whose email matches; try-with-resources closes the cursor
    // each time, since this runs repeatedly inside the wait condition.
    private static int loggedInRows(Application app, String email) {
        try (Cursor c = app.getContentResolver().query(VtContract.LoggedInUserTable.getUri(), null,
                "email = ?", new String[]{email}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void drawerLogoutEndsTheSession() throws Exception {
        AppFlow flow = LoginJobTest.loginToHome("driver1@demo", "driver1pass");
        Application app = RuntimeEnvironment.getApplication();
        // Establishes the starting state, so a later count of 0 shows the logout removed the row
        // rather than that it never existed.
        assertEquals(1, loggedInRows(app, "driver1@demo"));

        // The user picks "Log out" in the navigation drawer and confirms the dialog.
        flow.drawerItem(4);
        // Runs pending work so the dialog shown by the drawer selection is added before it is
        // looked up by tag.
        flow.idle();
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) flow.top()).getSupportFragmentManager()
                .findFragmentByTag("LogoutDialog");
        // The button id is resolved by name at runtime, like the other resource ids in these
        // tests.
        int ok = app.getResources().getIdentifier("okBtn", "id", app.getPackageName());
        dialog.getDialog().findViewById(ok).performClick();

        // Both the stored row and the session manager's session must be gone, because either one
        // alone could outlast the other.
        flow.runUntil(() -> loggedInRows(app, "driver1@demo") == 0
                && VtApplication.Companion.getUserSessionManager(app).findSessionByAccountName("driver1@demo") == null, 120_000);
    }
}
