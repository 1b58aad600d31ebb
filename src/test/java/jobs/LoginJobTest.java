/*
 * Checks that logging in through the app creates an Android account and a logged-in user row, and
 * that the drawer home opens with the HOS tile. A fresh StubServer is started before and stopped
 * after each test. loginToHome drives an AppFlow through the login, then waits until the top
 * activity is a MainActivityDrawer whose frame container holds a HosTileFragment. The logout and
 * malfunction tests reuse loginToHome to reach a logged-in home before their own steps.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;

import app.hos.refresh.HosTileFragment;

import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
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

/** Log in on the login screen: an Android account, a logged-in user row, and the home screen with the HOS tile. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class LoginJobTest {

    // One server per test, created in startServer and stopped in stopServer, so no test sees
    // another's server.
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppFlow.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The id of the fragment container of the drawer home. */
    static int frameContainer(FragmentActivity activity) {
        // The id is looked up by resource name at runtime, and getIdentifier returns 0 when no id
        // of that name exists.
        return activity.getResources().getIdentifier("frame_container", "id", activity.getPackageName());
    }

    /** Logs in as the user and runs the app until its home shows the HOS tile. */
    public static AppFlow loginToHome(String user, String password) throws Exception {
        AppFlow flow = new AppFlow();
        flow.login(user, password);
        // Re-evaluated on every check, so it always reads the current top activity; the &&
        // short-circuits, so the casts run only once top() is a MainActivityDrawer.
        flow.runUntil(() -> flow.top() instanceof MainActivityDrawer
                && ((FragmentActivity) flow.top()).getSupportFragmentManager()
                        .findFragmentById(frameContainer((FragmentActivity) flow.top())) instanceof HosTileFragment, 120_000);
        return flow;
    }

    @Test
    public void loginCreatesAccountAndSessionAndOpensHome() throws Exception {
        loginToHome("driver1@demo", "driver1pass");

        Application app = RuntimeEnvironment.getApplication();
        boolean found = false;
        // The account type comes from the app's account_type string resource, so the test follows
        // whatever type the app registers.
        for (Account a : AccountManager.get(app).getAccountsByType(app.getString(app.getResources()
                .getIdentifier("account_type", "string", app.getPackageName())))) {
            // With |= the flag stays true once any account matches; there is no early break, and
            // extra accounts or duplicates change nothing.
            found |= a.name.equals("driver1@demo");
        }
        assertTrue("Android account for driver1@demo", found);
        try (Cursor c = app.getContentResolver().query(VtContract.LoggedInUserTable.getUri(), null,
                "email = ?", new String[]{"driver1@demo"}, null)) {
            // Exactly one row is expected, so both a missing row and a duplicate fail.
            assertEquals(1, c.getCount());
        }
    }
}
