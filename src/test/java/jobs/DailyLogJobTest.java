package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.signature.SignatureActivity;

import com.solnonia.vtlib.activities.SendEmailActivityDialog;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StubServer;
import start.StartApp;

/** Daily-log jobs of jobs.md §3.3/§3.4, started from the log cards of the home screen's right drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class, HostPdfDocument.class})
public class DailyLogJobTest {

    private StubServer server;
    private AppFlow flow;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void login() throws Exception {
        server = AppFlow.startServer();
        flow = LoginJobTest.loginToHome("driver1@demo", "driver1pass");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        PartnerSession.reset();
    }

    /** The card of the day so many days back, in the right drawer opened as the driver swipes it in. */
    private View card(int daysBack) throws Exception {
        FragmentActivity home = (FragmentActivity) flow.top();
        ((DrawerLayout) flow.find("drawer_layout")).openDrawer(GravityCompat.END);
        flow.idle();
        Fragment logs = home.getSupportFragmentManager().findFragmentByTag("DriverLogCardFragment");
        RecyclerView list = logs.requireView().findViewById(id("recyclerView"));
        flow.runUntil(() -> list.findViewHolderForAdapterPosition(daysBack) != null, 10_000);
        return list.findViewHolderForAdapterPosition(daysBack).itemView;
    }

    /** Picks the ELD truck as the drawer's "switch truck" item does. */
    private void selectTruck() throws Exception {
        FragmentActivity home = (FragmentActivity) flow.top();
        com.solnonia.drivertraq.dialogs.SwitchEquipmentDialog.Companion.newInstance(true, null, true,
                com.solnonia.drivertraq.dialogs.SwitchEquipmentDialog.DialogAction.SWITCH, null, -1L)
                .show(home.getSupportFragmentManager(), "switchTruckDialogFragment");
        flow.idle();
        android.app.Dialog dialog = ((DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("switchTruckDialogFragment")).getDialog();
        ((android.widget.EditText) dialog.findViewById(id("vehicleNameACT"))).setText("Truck 101");
        dialog.findViewById(id("changeVehicleSaveBtn")).performClick();
        flow.idle();
    }

    /** Certify on yesterday's card, agree, sign: the app generates the day's PDF and certifies with it. */
    private LocalDate certifyYesterday() throws Exception {
        selectTruck();
        View row = card(1);
        row.findViewById(id("driverLogExpandIb")).performClick();
        flow.idle();
        row.findViewById(id("driverLogCertifyBtn")).performClick();
        flow.idle();
        Fragment certify = ((FragmentActivity) flow.top()).getSupportFragmentManager().findFragmentByTag("MeltaZaFragment");
        DialogFragment dialog = (DialogFragment) certify.getChildFragmentManager().findFragmentByTag("MeltaZaDialog");
        assertNotNull("certify dialog", dialog);
        dialog.getDialog().findViewById(id("okBtn")).performClick();
        flow.runUntil(() -> flow.top() instanceof SignatureActivity, 20_000);
        sign(flow.find("signaturePad"));
        flow.find("btnSaveSignature").performClick();
        LocalDate day = LocalDate.now().minusDays(1);
        flow.runUntil(() -> certifiedOnServer(day), 60_000);
        return day;
    }

    @Test
    public void certifyDay() throws Exception {
        LocalDate day = certifyYesterday();
        try (Cursor c = app.getContentResolver().query(VtContract.DriverHistoryTable.getUri(), null,
                "event_type=?", new String[]{"Certify"}, null)) {
            assertEquals("one Certify event", 1, c.getCount());
        }
        try (Cursor c = app.getContentResolver().query(VtContract.DriverDailyTable.getDriverDailyUri(), new String[]{"certified"},
                "log_date=?", new String[]{day.toString()}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("daily locked", 1, c.getInt(0));
        }
    }

    /** A certified day picked on its card and emailed: the server stand-in sends its PDF to the address typed. */
    @Test
    public void emailCertifiedLog() throws Exception {
        LocalDate day = certifyYesterday();
        int sent = server.store().outbox().size();
        card(1).findViewById(id("driverLogSelectCb")).performClick();
        flow.idle();
        flow.find("multipleLogEmailBTN").performClick();
        flow.runUntil(() -> flow.top() instanceof SendEmailActivityDialog, 30_000);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(id("emailAddressET"))).setText("safety@example.com");
        dialog.findViewById(id("okBtn")).performClick();
        flow.runUntil(() -> server.store().outbox().size() > sent, 30_000);
        com.google.gson.JsonObject mail = server.store().outbox().get(sent);
        assertEquals("safety@example.com", mail.get("to").getAsString());
        assertTrue(mail.toString(), mail.get("fields").toString().contains(day.toString()));
        assertEquals(1, mail.getAsJsonArray("attachments").size());
    }

    private boolean certifiedOnServer(LocalDate day) {
        for (com.google.gson.JsonObject o : server.store().records("certified-logs")) {
            if (day.toString().equals(o.get("logDate").getAsString())) return true;
        }
        return false;
    }

    private int certifyRows() {
        try (Cursor c = app.getContentResolver().query(VtContract.DriverHistoryTable.getUri(), null,
                "event_type=?", new String[]{"Certify"}, null)) {
            return c.getCount();
        }
    }

    private static void sign(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 20, 0));
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }
}
