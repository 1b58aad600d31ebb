package jobs;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.dialogs.ConfirmationDialog;

import com.solnonia.drivertraq.driver_options.DriverOptionActivity;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.vtlib.model.IUserSession;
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

/**
 * Team driving from the drawer's account list: add a co-driver (a second session, shown in the foreground while
 * the first driver keeps the background), make the shown co-driver the driver, and switch the shown driver with
 * the other driver's password, from the account list and from the driver options' driver chooser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class CoDriverJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppFlow.startServer();
    }

    @After
    public void stopServer() throws Exception {
        PartnerSession.end(server);
    }

    /** The logged-in user whose flag column is set, as the provider holds it. */
    private String flagged(String column) {
        try (Cursor c = app.getContentResolver().query(VtContract.LoggedInUserTable.getUri(), new String[]{"email"},
                column + " = 1", null, null)) {
            return c.moveToFirst() && c.getCount() == 1 ? c.getString(0) : "rows: " + c.getCount();
        }
    }

    private int loggedIn() {
        try (Cursor c = app.getContentResolver().query(VtContract.LoggedInUserTable.getUri(), new String[]{"email"},
                null, null, null)) {
            return c.getCount();
        }
    }

    private static boolean home(AppFlow flow) {
        return flow.top() instanceof MainActivityDrawer && !flow.top().isFinishing();
    }

    /** Opens the account list of the drawer: the user taps the account header. */
    private ListView accountList(AppFlow flow) throws Exception {
        flow.runUntil(() -> home(flow), 60_000);
        if (!flow.shown("account_items")) {
            flow.find("account_container").performClick();
            flow.idle();
        }
        return (ListView) flow.find("account_items");
    }

    /** Driver 1 logged in, then driver 2 added as co-driver from the drawer's "add driver" row. */
    private AppFlow teamOfTwo() throws Exception {
        AppFlow flow = LoginJobTest.loginToHome("driver1@demo", "driver1pass");
        rowTitled(accountList(flow), app.getString(app.getResources().getIdentifier("add_driver", "string", app.getPackageName())))
                .performClick();
        flow.runUntil(() -> flow.find("accountNameEt") instanceof EditText, 60_000);
        ((EditText) flow.find("accountNameEt")).setText("driver2@demo");
        ((EditText) flow.find("passwordEt")).setText("driver2pass");
        flow.find("loginBtn").performClick();
        flow.runUntil(() -> loggedIn() == 2 && home(flow), 120_000);
        return flow;
    }

    @Test
    public void addCodriverMakeDriverAndSwitchDrivers() throws Exception {
        AppFlow flow = teamOfTwo();
        assertEquals("the co-driver is shown", "driver2@demo", flagged("is_primary"));
        assertEquals("the first driver keeps driving", "driver1@demo", flagged("is_background_service"));

        // Make driver: the shown co-driver takes over the driving (background) session.
        ListView accounts = accountList(flow);
        View makeDriver = rowTitled(accounts, app.getString(app.getResources().getIdentifier("make_driver", "string", app.getPackageName())));
        assertEquals("the make-driver row is offered while the co-driver is shown", View.VISIBLE, makeDriver.getVisibility());
        makeDriver.performClick();
        flow.idle();
        ConfirmationDialog confirm = null;
        for (androidx.fragment.app.Fragment f : ((FragmentActivity) flow.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof ConfirmationDialog) {
                confirm = (ConfirmationDialog) f;
            }
        }
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        flow.runUntil(() -> "driver2@demo".equals(flagged("is_background_service")) && home(flow), 60_000);
        assertEquals("driver2@demo", flagged("is_primary"));

        // Switch: the user taps driver 1 in the account list and gives driver 1's password; driver 2 keeps driving.
        accounts = accountList(flow);
        ListAdapter rows = accounts.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof IUserSession && "driver1@demo".equals(((IUserSession) rows.getItem(i)).getUsername())) {
                accounts.performItemClick(rows.getView(i, null, accounts), i, rows.getItemId(i));
            }
        }
        giveThePassword(flow, "driver1pass");
        flow.runUntil(() -> "driver1@demo".equals(flagged("is_primary")) && home(flow), 60_000);
        assertEquals("driver2@demo", flagged("is_background_service"));

        // Switch from the driver options: "switch driver" lists the sessions; the user picks driver 2.
        click(flow, flow.top().getWindow().getDecorView().findViewWithTag("main_dashboard_btn2_tag"));
        flow.runUntil(() -> flow.top() instanceof DriverOptionActivity, 20_000);
        click(flow, flow.top().getWindow().getDecorView().findViewWithTag("driver_options_btn7_tag"));
        AlertDialog choose = (AlertDialog) ((DialogFragment) ((FragmentActivity) flow.top()).getSupportFragmentManager()
                .findFragmentByTag("SwitchDriver")).getDialog();
        ListView drivers = choose.getListView();
        for (int i = 0; i < drivers.getAdapter().getCount(); i++) {
            if ("driver2@demo".equals(drivers.getAdapter().getItem(i))) {
                drivers.performItemClick(drivers.getAdapter().getView(i, null, drivers), i, i);
            }
        }
        giveThePassword(flow, "driver2pass");
        flow.runUntil(() -> "driver2@demo".equals(flagged("is_primary")) && home(flow), 60_000);
    }

    /** The driver authentication dialog asks for the chosen driver's password. */
    private void giveThePassword(AppFlow flow, String password) {
        flow.idle();
        DialogFragment auth = (DialogFragment) ((FragmentActivity) flow.top()).getSupportFragmentManager()
                .findFragmentByTag("SwitchDriverAuthenticationDialog");
        ((EditText) auth.getDialog().findViewById(id("passwordField"))).setText(password);
        auth.getDialog().findViewById(id("driverAuthOkBtn")).performClick();
    }

    /** The footer row of the account list with this title. */
    private View rowTitled(ListView list, String title) {
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            TextView text = row.findViewById(id("drawer_title"));
            if (text != null && title.contentEquals(text.getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Taps as a driver does: not within the half second in which the app's click debouncer drops a tap. */
    private static void click(AppFlow flow, View view) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        view.performClick();
        flow.idle();
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }
}
