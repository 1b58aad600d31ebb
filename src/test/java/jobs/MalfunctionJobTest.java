/*
 * Checks that an account without an ELD registration id triggers a data transfer diagnostic, and
 * that the driver can clear it. startServer copies the default server data, removes
 * account_prop_hos_eld_registration_id from the first account, and serves the changed copy from a
 * temp file. The test logs in, selects Truck 101 and starts VtService by hand. It waits for a
 * DiagTransfer row and an eld-malfunction server record, then checks the description, row counts
 * and HOS_ELD_MALFUNCTION_UPDATE extras. Finally it opens MalfunctionListActivity from the
 * notification, clears the single diagnostic and waits for the server record to gain an
 * endTimestamp. The description, count and id helpers query the provider and the resources.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.di.component.AppComponent;
import app.dialogs.ConfirmationDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.compliance_tests.MalfunctionListActivity;
import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.services.VtService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StubServer;
import start.StartApp;

/**
 * ELD data transfer compliance as the malfunction service runs it: the account's ELD
 * registration id is unknown to the FMCSA ping of the server stand-in, so the service's check records a data
 * transfer diagnostic (eld_malfunction row, history event, notification, HOS_ELD_MALFUNCTION_UPDATE); the
 * driver opens it from the notification, clears it, and the cleared row is synced to the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class MalfunctionJobTest {

    // Expected text, checked both in the malfunction row's description column and in the
    // broadcast's description extra.
    private static final String NOT_REGISTERED = "The ELD identifier or registration id is not registered";

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // The demo account without its ELD registration id: the app pings with the default id.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File(StubServer.DEFAULT_DATA).toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Only the first entry of the accounts array is changed; the data must contain at least
        // one account, or get(0) throws.
        data.getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonObject("properties")
                .remove("account_prop_hos_eld_registration_id");
        File file = File.createTempFile("malfunction-data", ".json");
        // The temp file is deleted when the JVM exits, not at the end of the test.
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // Unlike the other tests, the server reads the changed copy instead of the default data
        // file.
        server = AppFlow.startServer(file);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void failedFmcsaPingRecordsDiagnosticThatDriverClears() throws Exception {
        AppFlow flow = LoginJobTest.loginToHome("driver1@demo", "driver1pass");
        Application app = RuntimeEnvironment.getApplication();
        AppComponent component = VtApplication.Companion.getInstance().getAppComponent();
        component.getUserSessionManager().applySelectedVehicle(component.getAssetProvider().findByName("Truck 101").getId());
        // The system starts the service the app asked for at login.
        Intent service;
        // Drains the started-service queue that Robolectric records without running. Only
        // VtService intents are built and started (flags 0, start id 1); any other intent is
        // consumed and skipped.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (VtService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(VtService.class, service).create().startCommand(0, 1);
            }
        }

        // Waiting for both the local row and a server record means the diagnostic has been stored
        // and also synced before the assertions run.
        flow.runUntil(() -> description(app, "DiagTransfer") != null && !server.store().records("eld-malfunction").isEmpty(), 60_000);
        assertEquals(NOT_REGISTERED, description(app, "DiagTransfer"));
        // The malfunction table is counted under the event type UnconfirmedDataTransfer, while the
        // history table is counted under DiagTransfer.
        assertEquals(1, count(app, VtContract.EldMalfunctionTable.getUri(), "UnconfirmedDataTransfer"));
        assertEquals(1, count(app, VtContract.DriverHistoryTable.getUri(), "DiagTransfer"));
        Intent update = null;
        // No break, so if several matching broadcasts were sent, the last one is the one checked.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.solnonia.intent.action.HOS_ELD_MALFUNCTION_UPDATE".equals(i.getAction())) {
                update = i;
            }
        }
        assertNotNull("HOS_ELD_MALFUNCTION_UPDATE", update);
        assertEquals("DiagTransfer", update.getStringExtra("HOS_EXTRA_EM_EVENT_TYPE"));
        assertEquals(NOT_REGISTERED, update.getStringExtra("HOS_EXTRA_EM_EVENT_DESCRIPTION"));

        // The driver taps the data diagnostic notification and clears the one listed diagnostic.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(13381);
        assertNotNull("data diagnostic notification", notification);
        // Builds the activity from the intent saved in the notification's content PendingIntent,
        // as a tap would open it; setup runs it through create, start and resume.
        FragmentActivity review = (FragmentActivity) Robolectric.buildActivity(MalfunctionListActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        DialogFragment list = (DialogFragment) review.getSupportFragmentManager().findFragmentByTag("MALFUNCTION_LIST_DIALOG_TAG");
        ListView rows = list.getDialog().findViewById(id(app, "list"));
        // Waits until the list holds exactly one row, so that row 0 below is the single listed
        // diagnostic.
        flow.runUntil(() -> rows.getAdapter().getCount() == 1, 10_000);
        // getView with a null convertView creates a fresh row view from the adapter, and its
        // mf_action view receives the click.
        rows.getAdapter().getView(0, null, rows).findViewById(id(app, "mf_action")).performClick();
        // Lets the click's confirmation dialog be added before the fragment list is searched.
        flow.idle();
        // Keeps the last ConfirmationDialog among the activity's fragments.
        ConfirmationDialog confirm = null;
        for (Fragment f : review.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConfirmationDialog) {
                confirm = (ConfirmationDialog) f;
            }
        }
        assertNotNull("clear confirmation", confirm);
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        flow.runUntil(() -> {
            // get(0) is safe here because the earlier wait saw at least one record; the first
            // record gaining endTimestamp marks the synced clear.
            JsonObject synced = server.store().records("eld-malfunction").get(0);
            return synced.has("endTimestamp");
        }, 60_000);
        JsonObject synced = server.store().records("eld-malfunction").get(0);
        assertEquals("DiagTransfer", synced.get("eventType").getAsString());
        // Still one record, so the clear arrived as an update to the existing server record, not
        // as a second record.
        assertEquals(1, server.store().records("eld-malfunction").size());
        assertEquals(1, count(app, VtContract.DriverHistoryTable.getUri(), "DiagTransferClear"));
        // The review activity must finish by itself once the diagnostic is cleared.
        flow.runUntil(review::isFinishing, 10_000);
    }

    // Returns the description of the first malfunction row with the given event type, or null when
    // there is none, which the wait condition relies on.
    private static String description(Application app, String type) {
        try (Cursor c = app.getContentResolver().query(VtContract.EldMalfunctionTable.getUri(), new String[]{"description"},
                "event_type=?", new String[]{type}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    // Counts the rows of the given table that match the event type, so it serves both the
    // malfunction and the history tables.
    private static int count(Application app, android.net.Uri uri, String type) {
        try (Cursor c = app.getContentResolver().query(uri, null, "event_type=?", new String[]{type}, null)) {
            return c.getCount();
        }
    }

    // Resolves a view id by resource name; getIdentifier returns 0 when the name is unknown.
    private static int id(Application app, String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }
}
