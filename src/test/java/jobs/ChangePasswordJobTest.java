/*
 * Tests the change-password dialog reached from the settings screen, against the stub server.
 * Before each test the driver logs in, drawer item 5 opens the preferences activity, the
 * change_password preference is clicked, and the dialog's AlertDialog is kept for the test. Each
 * test fills the current, new and confirm fields and presses the positive button. It then checks
 * the password stored in the Android account and the HTTP status the server returns for a
 * Basic-auth request. The server is shared across these steps and PartnerSession.end takes it down
 * after each test.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;

import app.account.password.ChangePasswordDialog;

import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.preferences.AppPreferencesActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;
import start.StartApp;

/** Change password, opened from the settings' header: the server takes the new password and the Android account stores it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class ChangePasswordJobTest {

    // The same login is used for logging in, for the account lookup and for the Basic-auth header.
    private static final String LOGIN = "driver1@demo";
    private static final String OLD = "driver1pass";

    private StubServer server;
    private AppFlow flow;
    // The one dialog instance is used by every test, so isShowing tells whether a submit closed
    // it.
    private AlertDialog dialog;

    @Before
    public void loginAndOpenDialog() throws Exception {
        server = AppFlow.startServer();
        flow = LoginJobTest.loginToHome(LOGIN, OLD);
        flow.drawerItem(5);
        // Clicking drawer item 5 is expected to open the settings activity; everything below reads
        // its fragment manager.
        flow.runUntil(() -> flow.top() instanceof AppPreferencesActivity, 30_000);
        FragmentManager fm = ((FragmentActivity) flow.top()).getSupportFragmentManager();
        ((PreferenceFragmentCompat) fm.findFragmentById(flow.top().getResources().getIdentifier("fragmentPlaceholder", "id",
                flow.top().getPackageName()))).findPreference(string("change_password")).performClick();
        // Waits for the fragment and also for its dialog: the fragment is found by tag before
        // getDialog returns non-null, and reading it earlier would keep a null.
        flow.runUntil(() -> fm.findFragmentByTag("ChangePasswordDialog") instanceof ChangePasswordDialog
                && ((ChangePasswordDialog) fm.findFragmentByTag("ChangePasswordDialog")).getDialog() != null, 30_000);
        dialog = (AlertDialog) ((ChangePasswordDialog) fm.findFragmentByTag("ChangePasswordDialog")).getDialog();
    }

    @After
    public void stop() throws Exception {
        PartnerSession.end(server);
    }

    @Test
    public void newPasswordIsAcceptedByServerAndStoredInAccount() throws Exception {
        // The same new password is typed twice, so both checks pass and the request goes to the
        // server.
        submit(OLD, "n3w-Secret", "n3w-Secret");

        // Waits for both results: the account holds the new password and the dialog has closed.
        flow.runUntil(() -> "n3w-Secret".equals(accountPassword()) && !dialog.isShowing(), 60_000);
        assertEquals(200, serverLogin("n3w-Secret"));
        // A 401 for the old password shows that the server replaced it and did not just accept a
        // second password.
        assertEquals(401, serverLogin(OLD));
    }

    /** The driver leaves the app while the request runs: the password the server took is still stored when it ends. */
    @Test
    public void newPasswordIsStoredWhenTheAppIsInTheBackground() throws Exception {
        field("currentPasswordET").setText(OLD);
        field("newPasswordET").setText("n3w-Secret");
        field("confirmPasswordET").setText("n3w-Secret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sends the app to the background right after the click, with no idle first, so the
        // request finishes while the app is not in the foreground.
        flow.home();

        flow.runUntil(() -> "n3w-Secret".equals(accountPassword()), 60_000);
        assertEquals(200, serverLogin("n3w-Secret"));
    }

    @Test
    public void wrongCurrentOrUnconfirmedPasswordChangesNothing() throws Exception {
        // A wrong current password must be refused with its own toast.
        submit("not-my-password", "n3w-Secret", "n3w-Secret");
        assertTrue(ShadowToast.showedToast(string("error_invalid_current_password")));
        // The confirmation differs from the new password only in its last character, which must be
        // enough for the mismatch toast.
        submit(OLD, "n3w-Secret", "n3w-Secre");
        assertTrue(ShadowToast.showedToast(string("error_new_password_mismatch")));

        // After both refusals the dialog is still open and neither the account nor the server has
        // changed.
        assertTrue(dialog.isShowing());
        assertEquals(OLD, accountPassword());
        assertEquals(200, serverLogin(OLD));
        assertEquals(401, serverLogin("n3w-Secret"));
    }

    private void submit(String current, String newPassword, String confirm) throws Exception {
        field("currentPasswordET").setText(current);
        field("newPasswordET").setText(newPassword);
        field("confirmPasswordET").setText(confirm);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work, so a toast from the check is shown before the caller
        // asserts on it.
        flow.idle();
    }

    // Finds the field by its resource name at run time. getIdentifier returns 0 for an unknown
    // name, and findViewById then returns null.
    private EditText field(String idName) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(idName, "id",
                RuntimeEnvironment.getApplication().getPackageName()));
    }

    // Resolves a string resource by its name, the same way as the view ids.
    private static String string(String name) {
        VtApplication app = (VtApplication) RuntimeEnvironment.getApplication();
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    // Reads the password that the app's account store keeps for this login.
    private static String accountPassword() {
        VtApplication app = (VtApplication) RuntimeEnvironment.getApplication();
        Account account = app.getAppComponent().getAccountStore().findAccountByName(LOGIN);
        return app.getAppComponent().getAccountStore().getPassword(account);
    }

    /** The HTTP status of a Basic-authenticated request to the server stand-in with this password. */
    private static int serverLogin(String password) throws Exception {
        // The eula endpoint is used here only as a request that needs authentication: its status
        // tells whether the server accepts this password.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + StubServer.DEFAULT_PORT + "/api/eula")
                .openConnection();
        // The Basic scheme sends base64 of login, colon, password, encoded as UTF-8.
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                .encodeToString((LOGIN + ":" + password).getBytes(StandardCharsets.UTF_8)));
        try {
            // HttpURLConnection returns 401 as a status code instead of throwing, so a refused
            // password comes back as a value.
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }
}
