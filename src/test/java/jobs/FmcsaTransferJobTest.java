package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.solnonia.fmcsa.transfer.FmcsaTransferFragment;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StubServer;
import start.StartApp;

/**
 * Job 3.8: the driver hands the ELD output file to the FMCSA through the server, by web service (FmcsaSubmitTask)
 * or by e-mail (CsvExportTask), from the transfer dialog and its comment dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class FmcsaTransferJobTest {
    private StubServer server;
    private AppCompatActivity activity;

    @Before
    public void logIn() throws Exception {
        server = AppFlow.startServer();
        DriverLogin.logIn("driver1@demo", "driver1pass");
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
    }

    @After
    public void stop() throws Exception {
        PartnerSession.end(server);
    }

    /** Opens the transfer dialog, presses the method's row, types the comment and presses OK. */
    private List<JsonObject> transfer(int methodRow, String comment) throws Exception {
        int sent = server.store().outbox().size();
        FmcsaTransferFragment transfer = FmcsaTransferFragment.Factory.createTransferDataDialog();
        transfer.setSelectedVehicles(Collections.emptySet());
        transfer.show(activity.getSupportFragmentManager(), "SelectVehicleToTransferDialog");
        idle();
        transfer.getDialog().findViewById(methodRow).performClick();
        idle();
        DialogFragment commentDialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("COMMENT_DIALOG_TAG");
        Dialog d = commentDialog.getDialog();
        ((EditText) d.findViewById(app.R.id.fileCommentET)).setText(comment);
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (long end = System.currentTimeMillis() + 60_000; server.store().outbox().size() < sent + 1 && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(100);
        }
        idle();
        return server.store().outbox();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Web service, then e-mail: both go through the server, which checks the file and keeps what it sent. */
    @Test
    public void webServiceAndEmailSendTheEldFileThroughTheServer() throws Exception {
        List<JsonObject> outbox = transfer(app.R.id.webServiceLL, "roadside check");
        assertEquals(1, outbox.size());
        JsonObject sent = outbox.get(0);
        assertEquals("roadside check", sent.get("body").getAsString());
        assertEquals("DEMO01", sent.get("eldIdentifier").getAsString());
        assertEquals("DM01", sent.get("eldRegistrationId").getAsString());
        assertNotNull(sent.get("content"));
        // the stand-in checks the file as the FMCSA does: a file the ELD wrote right has no error
        assertNotEquals(sent.get("result").toString(), "Error", sent.get("result").getAsJsonObject().get("status").getAsString());

        outbox = transfer(app.R.id.emailLL, "by mail");
        assertEquals(2, outbox.size());
        sent = outbox.get(1);
        assertEquals("by mail", sent.get("body").getAsString());
        assertTrue(sent.get("subject").getAsString().endsWith(".csv"));
        assertEquals(1, sent.getAsJsonArray("attachments").size());
        assertNotEquals(sent.get("result").toString(), "Error", sent.get("result").getAsJsonObject().get("status").getAsString());
    }
}
