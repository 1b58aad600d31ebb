package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.di.component.AppComponent;
import app.request.ServerRequestType;
import app.request.SyncObjectType;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.provider.VtContract;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import org.joda.time.DateTime;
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
 * Job 3.3, review of unidentified driving and carrier-proposed edits: the carrier's office proposes edits to the
 * driver's log on the server and the truck holds driving of the unidentified driver; syncs bring both to the device,
 * and certifying the day first asks the driver to accept or reject each of them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class HistorySuggestionsJobTest {

    private StubServer server;
    private AppFlow flow;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void login() throws Exception {
        server = AppFlow.startServer();
        AppFlow.noClickYet();
        flow = LoginJobTest.loginToHome("driver1@demo", "driver1pass");
    }

    @After
    public void stop() throws Exception {
        PartnerSession.end(server);
    }

    @Test
    public void acceptedAndRejectedSuggestionsReachTheLogAndTheServer() throws Exception {
        DateTime yesterday = DateTime.now().minusDays(1).withTimeAtStartOfDay();
        String accepted = propose(yesterday.plusHours(9), "North yard", 201, "OnDuty", "EditRequest", "InactiveChangeRequested");
        String rejected = propose(yesterday.plusHours(15), "South yard", 201, "OnDuty", "EditRequest", "InactiveChangeRequested");
        String unidentified = propose(yesterday.plusHours(11), "East yard", 205, "Driving", "Auto", "Active");
        String notMine = propose(yesterday.plusHours(13), "West yard", 205, "Driving", "Auto", "Active");
        DialogFragment review = review(rejected, unidentified);
        assertEquals("InactiveChangeRequested", status(accepted, 201));

        answer(review, accepted, "listViewAcceptBtn", "EditSuggestionAccept", "Agreed with the office");
        flow.runUntil(() -> "Active".equals(status(accepted, 201)), 30_000);
        // The driver claims the unidentified driving: it moves into his log, marked as taken from the unidentified driver.
        answer(review, unidentified, "listViewAcceptBtn", "EditSuggestionAccept", "I drove the truck");
        flow.runUntil(() -> "Active".equals(status(unidentified, 201)), 30_000);
        assertEquals("InactiveChanged", status(unidentified, 205));
        // Unidentified driving the driver rejects is not moved into his log (and leaves the review, which closes below).
        answer(review, notMine, "listViewRejectBtn", "EditSuggestionReject", "");
        flow.runUntil(() -> !"Active".equals(status(notMine, 205)) || !rejectedBy(notMine).isEmpty(), 30_000);
        assertEquals("stays the unidentified driver's", null, status(notMine, 201));
        answer(review, rejected, "listViewRejectBtn", "EditSuggestionReject", "I was at the north yard");
        flow.runUntil(() -> "InactiveChangeRejected".equals(status(rejected, 201)), 30_000);

        // With every suggestion answered the review closes and the certification goes on.
        flow.runUntil(() -> !review.isAdded() && DailyLogJobTest.certifyDialog(flow) != null, 10_000);

        // The next syncs of the driver and of the unidentified driver hand the answers to the server.
        flow.runUntil(() -> "Active".equals(serverStatus(accepted, 201)) && "InactiveChangeRejected".equals(serverStatus(rejected, 201))
                && "Active".equals(serverStatus(unidentified, 201)) && "InactiveChanged".equals(serverStatus(unidentified, 205)), 60_000);
    }

    /**
     * The office moves the driver's on-duty record back into the automatic driving before it, and the truck holds
     * driving of the unidentified driver later that evening with nothing of the driver's after it. Accepting the move
     * would shorten the driving, so it is refused and the request stays open; the evening's driving shows the
     * distance to the truck's last known odometer.
     */
    @Test
    public void editShorteningPriorDrivingIsRefusedAndLastDrivingShowsItsDistance() throws Exception {
        DateTime yesterday = DateTime.now().minusDays(1).withTimeAtStartOfDay();
        propose(yesterday.plusHours(8), "North yard", 201, "Driving", "Auto", "Active");
        String onDuty = propose(yesterday.plusHours(10), "East yard", 201, "OnDuty", "Driver", "Active");
        propose(yesterday.plusHours(9), "East yard", 201, "OnDuty", "EditRequest", "InactiveChangeRequested", "uuid", onDuty);
        String unidentified = propose(yesterday.plusHours(22), "South yard", 205, "Driving", "Auto", "Active", "odometerKm", "1000");
        propose(yesterday.plusHours(23), "West yard", 205, "Inter", "Auto", "Active", "odometerKm", "1160.9");
        DialogFragment review = review(onDuty, unidentified);

        answer(review, onDuty, "listViewAcceptBtn", "EditSuggestionAccept", "Agreed with the office");
        assertNotNull("shortening of prior driving", ((FragmentActivity) flow.top()).getSupportFragmentManager().findFragmentByTag("ErrorDialog"));
        flow.runUntil(StartApp.HostSyncManager::idle, 60_000);
        assertEquals("InactiveChangeRequested", status(onDuty, yesterday.plusHours(9)));
        assertEquals("Active", status(onDuty, yesterday.plusHours(10)));

        DialogFragment view = open(review, unidentified, "listViewAcceptBtn", "EditSuggestionAccept");
        assertEquals("100", ((TextView) view.getDialog().findViewById(id("eventVehicleMilesTV"))).getText().toString());
    }

    /** Brings the proposals to the device and certifies yesterday, which first opens the review of them. */
    private DialogFragment review(String proposal, String unidentified) throws Exception {
        DailyLogJobTest.selectTruck(flow);
        // Syncs are asked for once none runs: the app drops a request equal to a pending one (SyncRequestManager), so
        // one made while the login's or the last answer's history sync still ran never reached the server.
        flow.runUntil(StartApp.HostSyncManager::idle, 60_000);
        AppComponent component = VtApplication.Companion.getInstance().getAppComponent();
        component.getSyncRequestManager().requestDriverHistory(
                ServerRequestType.INCREMENTAL_SYNC, VtApplication.Companion.getUserSessionManager(app).getForegroundSession());
        component.getSyncRequestManager().requestSync(component.getAccountHelper().findUnidentifiedDriver(), SyncObjectType.DRIVER_HISTORY, ServerRequestType.INCREMENTAL_SYNC);
        flow.runUntil(() -> changeRequestInHistory(proposal) && status(unidentified, 205) != null, 60_000);

        // Certify on yesterday's card: the day has pending edits, so the review comes first.
        card(1).findViewById(id("driverLogExpandIb")).performClick();
        flow.idle();
        card(1).findViewById(id("driverLogCertifyBtn")).performClick();
        FragmentManager fm = ((FragmentActivity) flow.top()).getSupportFragmentManager();
        flow.runUntil(() -> fm.findFragmentByTag("HistorySuggestionsDialog") != null, 20_000);
        DialogFragment review = (DialogFragment) fm.findFragmentByTag("HistorySuggestionsDialog");
        assertNotNull("review of the proposed edits", review);
        return review;
    }

    /** Presses the button on the row of the edit, types the note and confirms. */
    private void answer(DialogFragment review, String uuid, String button, String tag, String note) throws Exception {
        DialogFragment confirm = open(review, uuid, button, tag);
        ((EditText) confirm.getDialog().findViewById(id("noteET"))).setText(note);
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        flow.idle();
    }

    /** Presses the button on the row of the edit; returns the dialog it opens. */
    private DialogFragment open(DialogFragment review, String uuid, String button, String tag) throws Exception {
        flow.runUntil(StartApp.HostSyncManager::idle, 60_000);
        ListView list = review.getDialog().findViewById(android.R.id.list);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            row = uuid.equals(String.valueOf(((IDriverHistory) list.getAdapter().getItem(i)).getUuid())) ? i : row;
        }
        list.getAdapter().getView(row, null, list).findViewById(id(button)).performClick();
        flow.idle();
        return (DialogFragment) ((FragmentActivity) flow.top()).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The carrier's office proposes a record for the driver, as the server's web pages store one; fields: more name, value pairs. */
    static String propose(DateTime at, String location, long user, String type, String origin, String status, String... fields) throws Exception {
        String uuid = UUID.randomUUID().toString();
        JsonObject h = new JsonObject();
        h.addProperty("uuid", uuid);
        h.addProperty("userId", user);
        h.addProperty("assetId", 501);
        h.addProperty("eventType", type);
        h.addProperty("eventTime", at.toString());
        h.addProperty("validBeginTime", DateTime.now().toString());
        h.addProperty("recordOrigin", origin);
        h.addProperty("recordStatus", status);
        h.addProperty("regulationMode", "ELD");
        h.addProperty("location", location);
        h.addProperty("editReason", "Office correction");
        h.addProperty("note", "");
        h.addProperty("odometerKm", 0.0);
        h.addProperty("engineHours", "PT0S");
        h.addProperty("latitude", -999.0);
        h.addProperty("longitude", -999.0);
        h.addProperty("gpsSource", "EITHER_DEVICE");
        for (int i = 0; i < fields.length; i += 2) h.addProperty(fields[i], fields[i + 1]);
        JsonArray body = new JsonArray();
        body.add(h);
        String base = "http://localhost:" + StubServer.DEFAULT_PORT;
        HttpURLConnection login = (HttpURLConnection) new URL(base + "/api/login").openConnection();
        login.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin@demo:adminpass".getBytes(StandardCharsets.UTF_8)));
        assertEquals(200, login.getResponseCode());
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        HttpURLConnection post = (HttpURLConnection) new URL(base + "/api/driver-history").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Cookie", cookie);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        return uuid;
    }

    /**
     * True once the driver's HOS history, which certifying reads, holds the change request with the uuid; an edit
     * request shares its uuid with the record it edits, which may reach the history first.
     */
    private boolean changeRequestInHistory(String uuid) {
        for (IDriverHistory h : VtApplication.Companion.getUserSessionManager(app).getForegroundSession().getHosAlgorithm().getHistory()) {
            if (uuid.equals(String.valueOf(h.getUuid())) && h.getRecordStatus() == RecordStatus.InactiveChangeRequested) return true;
        }
        return false;
    }

    private String status(String uuid, long user) {
        try (Cursor c = app.getContentResolver().query(VtContract.DriverHistoryTable.getUri(), new String[]{"record_status"},
                "uuid=? AND user_id=?", new String[]{uuid, String.valueOf(user)}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The status of the driver's version of the record that is stamped at the time. */
    private String status(String uuid, DateTime at) {
        try (Cursor c = app.getContentResolver().query(VtContract.DriverHistoryTable.getUri(), new String[]{"record_status"},
                "uuid=? AND user_id=201 AND event_time=?", new String[]{uuid, String.valueOf(at.getMillis())}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private String rejectedBy(String uuid) {
        try (Cursor c = app.getContentResolver().query(VtContract.DriverHistoryTable.getUri(), new String[]{"rejected_by_user_server_ids"},
                "uuid=?", new String[]{uuid}, null)) {
            return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
        }
    }

    private String serverStatus(String uuid, long user) {
        for (JsonObject o : server.store().records("driver-history")) {
            if (uuid.equals(o.get("uuid").getAsString()) && o.get("userId").getAsLong() == user) return o.get("recordStatus").getAsString();
        }
        return null;
    }

    private View card(int daysBack) throws Exception {
        return DailyLogJobTest.card(flow, daysBack);
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }
}
