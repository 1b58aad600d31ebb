/*
 * Drives a logged-in driver through the driver options screen on a truck whose regulation mode is
 * AOBRD, and checks that the data-transfer button e-mails the certified logs. login() copies the
 * server's default data, sets regulationMode on the first asset, starts the server on that copy
 * and logs in to the home screen. The test certifies yesterday, then taps through the options
 * button, the confirmation dialog and the e-mail dialog, and waits for the server's outbox to
 * grow. click, tagged and id all act on the top activity that AppFlow tracks.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.StringRes;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solnonia.drivertraq.driver_options.DriverOptionActivity;
import com.solnonia.vtlib.activities.SendEmailActivityDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.joda.time.LocalDate;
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

/**
 * Job 3.8, AOBRD vehicles: on a truck the carrier runs in AOBRD mode the driver options' data-transfer button
 * e-mails the certified logs instead of starting an FMCSA transfer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class, HostPdfDocument.class})
public class AobrdLogsJobTest {

    private StubServer server;
    private AppFlow flow;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void login() throws Exception {
        // The account's data with Truck 101 set to AOBRD, as the carrier sets a vehicle's regulation mode.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File(StubServer.DEFAULT_DATA).toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Only the first entry of "assets" changes. certifyYesterday picks Truck 101, so that
        // truck must be first in the data file.
        data.getAsJsonArray("assets").get(0).getAsJsonObject().addProperty("regulationMode", "AOBRD");
        // The changed data goes to a temp file because startServer reads a file. deleteOnExit
        // removes the file when the JVM exits, not when this test ends.
        File aobrd = File.createTempFile("aobrd", ".json");
        aobrd.deleteOnExit();
        Files.write(aobrd.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server = AppFlow.startServer(aobrd);
        flow = LoginJobTest.loginToHome("driver1@demo", "driver1pass");
    }

    @After
    public void stop() throws Exception {
        PartnerSession.end(server);
    }

    @Test
    public void dataTransferOnAobrdTruckEmailsCertifiedLogs() throws Exception {
        LocalDate day = certifyYesterday();
        // The outbox size is taken before the test acts, so the new mail is read at this index and
        // mail sent earlier in the run is ignored.
        int sent = server.store().outbox().size();

        click(tagged("main_dashboard_btn2_tag"));
        // runUntil also launches each activity the app starts, so tapping the dashboard button is
        // enough to reach DriverOptionActivity.
        flow.runUntil(() -> flow.top() instanceof DriverOptionActivity, 20_000);
        Button transfer = (Button) tagged("driver_options_btn6_tag");
        // On an AOBRD truck the transfer button carries the e-mail-logs label.
        assertEquals(app.getString(StringRes.ri_email_logs_btn), transfer.getText().toString());
        click(transfer);
        DialogFragment confirm = (DialogFragment) ((FragmentActivity) flow.top()).getSupportFragmentManager()
                .findFragmentByTag("ConfirmationDialog");
        assertNotNull("asks to e-mail the certified logs", confirm);
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        flow.runUntil(() -> flow.top() instanceof SendEmailActivityDialog, 60_000);
        // The e-mail form is the newest dialog shown, so its fields are looked up in that dialog.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(id("emailAddressET"))).setText("safety@example.com");
        dialog.findViewById(id("okBtn")).performClick();
        // The e-mail is sent in the background, so the test polls until the outbox has more
        // entries than the count taken at the start.
        flow.runUntil(() -> server.store().outbox().size() > sent, 30_000);
        JsonObject mail = server.store().outbox().get(sent);
        assertEquals("safety@example.com", mail.get("to").getAsString());
        // mail.toString() is the failure message, so a failure shows the whole mail. The fields
        // must hold LocalDate.toString() of the certified day, e.g. 2024-03-14.
        assertEquals(mail.toString(), true, mail.get("fields").toString().contains(day.toString()));
        assertEquals(1, mail.getAsJsonArray("attachments").size());
    }

    /** Picks Truck 101 and certifies yesterday on its log card, signing as the driver, as the daily-log test does. */
    private LocalDate certifyYesterday() throws Exception {
        FragmentActivity home = (FragmentActivity) flow.top();
        LocalDate day = DailyLogJobTest.certifyYesterday(flow, server);
        // The test waits for the activity captured before certifying to be on top again and for
        // the host sync manager to be idle. Later steps then see the synced logs.
        flow.runUntil(() -> flow.top() == home && StartApp.HostSyncManager.idle(), 60_000);
        ((androidx.drawerlayout.widget.DrawerLayout) flow.find("drawer_layout")).closeDrawers();
        flow.idle();
        return day;
    }

    /** Clicks as a driver does: not within the half second the app's click debouncer drops. */
    private void click(View view) {
        // This moves the main looper clock 700 ms ahead, past the 500 ms debounce window. For
        // example, a previous click at t and this one at t+700 ms is not dropped.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        view.performClick();
        flow.idle();
    }

    private View tagged(String tag) {
        // findViewWithTag searches the whole window of the top activity and gives null when no
        // view has the tag.
        return flow.top().getWindow().getDecorView().findViewWithTag(tag);
    }

    private int id(String name) {
        // getIdentifier gives 0 for an unknown name, and findViewById(0) then finds no view.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }
}
