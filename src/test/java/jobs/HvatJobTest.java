/*
 * Robolectric tests that log the admin in against a local server, then drive the job-site,
 * work-order and ready-mix screens with clicks and check both the app's providers and the server's
 * stored JSON records. setUp gives each test a fresh server, app component and foreground session,
 * and tearDown resets the partner session before stopping the server. Helpers find views by
 * resource name, poll a supplier until it gives a value or 30 seconds pass, and search the
 * server's store by a string field. The work-order test runs end to end: create, wait for upload
 * and sync, check in, add a photo through a faked camera result, check out, sign, close, then
 * fetch the photo back over HTTP.
 */
package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.hvat.commandalkon.CmdMainActivity;
import com.solnonia.hvat.commandalkon.prefs.CommandAlkonPrefs;
import com.solnonia.hvat.commandalkon.state.CmdState;
import com.solnonia.hvat.jobsite.JobSiteListActivity;
import com.solnonia.hvat.main_activity.ExitActivity;
import com.solnonia.hvat.main_activity.MainActivity;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.hvat.workorder.WorkOrderListActivity;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.model.impl.WorkOrderCheckInOut;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderCheckInOutProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.function.Supplier;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.di.component.AppComponent;
import server.StubServer;
import start.StartApp;

/** Job sites, work orders and the ready-mix state buttons, on the screens a driver uses. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class HvatJobTest {
    // Created anew in every setUp and stopped in tearDown; onServer reads its record store.
    private StubServer server;
    // The app's dependency graph after login; tests reach providers and the time tracker through
    // it.
    private AppComponent component;
    // The logged-in admin's foreground session; its last sync id is used as the user id for
    // preferences and orders.
    private IUserSession session;

    @Before
    public void setUp() throws Exception {
        // The server must be up before the login, which goes against it; the RESULT_CODE check
        // stops the test at once when login fails, before the component and session are read.
        server = AppFlow.startServer();
        Intent login = PartnerSession.login("admin", "demo", "adminpass");
        assertEquals(Activity.RESULT_OK, login.getIntExtra("RESULT_CODE", 0));
        component = PartnerSession.app().getAppComponent();
        session = component.getUserSessionManager().requireForegroundSession();
    }

    private void enableJobSitesAndWorkOrders() {
        // The back office turns the job-site and work-order modules on for the driver (preferences off by default).
        long userId = session.getUserPreferenceUtil().getLastSyncId();
        for (String key : new String[]{"preference_show_jobsite_key", "preference_show_workorder_key"}) {
            new UserPreferenceProvider(PartnerSession.app()).setBooleanPreference(userId, key, true);
        }
        session.getUserPreferenceUtil().clearPreferences();
    }

    @After
    public void tearDown() throws Exception {
        // Teardown is the reverse of setUp: the app-side session goes before the server it talks
        // to.
        PartnerSession.reset();
        server.stop();
    }

    // Resolves a view by its resource name through getIdentifier in the app's package rather than
    // a compiled R id; an unknown name resolves to id 0.
    private static View find(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    // Same lookup inside one view's subtree, used for the rows of a list; the package comes from
    // the view's context.
    private static View find(View view, String id) {
        return view.findViewById(view.getResources().getIdentifier(id, "id", view.getContext().getPackageName()));
    }

    // The supplier is called once before any idling, so a value already present returns at once;
    // otherwise it lets pending app work run and sleeps 100 ms between tries, and after 30 seconds
    // it returns null for the caller's assertion to report.
    private static <T> T await(Supplier<T> found) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        T value = found.get();
        while (value == null && System.currentTimeMillis() < end) {
            PartnerSession.idle();
            Thread.sleep(100);
            value = found.get();
        }
        return value;
    }

    // Linear scan for the first record whose field, read as a string, equals the value; records
    // without the field are skipped and no match gives null. For example onServer("jobsites",
    // "name", "North Depot") finds the uploaded job site.
    private JsonObject onServer(String collection, String key, String value) {
        for (JsonObject o : server.store().records(collection)) {
            if (o.has(key) && value.equals(o.get(key).getAsString())) {
                return o;
            }
        }
        return null;
    }

    @Test
    public void addedJobSiteIsStoredAndReachesTheServer() throws Exception {
        enableJobSitesAndWorkOrders();
        Activity list = Robolectric.buildActivity(JobSiteListActivity.class).setup().get();
        find(list, "add_jobsite_btn").performClick();
        // The add button only starts the form by intent; the test builds the named activity from
        // that intent itself, as Robolectric does not launch it.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertNotNull("the add button opens the form", next);
        Activity form = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        ((EditText) find(form, "add_jobsite_name")).setText("North Depot");
        ((EditText) find(form, "add_jobsite_street_address")).setText("5 Quarry Rd, Milton, ON");
        // OK must finish the form; the row is then found by name among all stored job sites, the
        // last match kept, and its full address must be the typed text.
        find(form, "add_jobsite_ok").performClick();
        assertTrue(form.isFinishing());

        JobSite stored = null;
        for (JobSite site : component.getJobSiteProvider().findAll()) {
            if ("North Depot".equals(site.getName())) {
                stored = site;
            }
        }
        assertNotNull("the job site row", stored);
        assertEquals("5 Quarry Rd, Milton, ON", stored.getFullAddress());
        // The upload happens apart from the click, so the server's copy is polled for instead of
        // checked at once.
        JsonObject uploaded = await(() -> onServer("jobsites", "name", "North Depot"));
        assertNotNull("the job site reached the server", uploaded);
    }

    // Only the children the list has laid out are searched; the first whose description text
    // matches is returned, else null.
    private static View row(ListView list, String description) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (description.equals(((TextView) find(row, "workOrderDescTv")).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** The order, once on the server, is checked in, photographed, checked out and closed: its photo reaches the server. */
    @Test
    public void orderAddedInTheAppIsAssignedThenCheckedInPhotographedAndClosed() throws Exception {
        enableJobSitesAndWorkOrders();
        // Granted before any screen opens, as the photo step later uses the camera and external
        // storage.
        shadowOf(PartnerSession.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // As on a device, the public picture folders lie inside the external storage root.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // From here the test drives the app through one AppFlow, clicking views found by name and
        // waiting with runUntil for each effect before the next step.
        AppFlow flow = new AppFlow();
        flow.open(new Intent(PartnerSession.app(), MainActivity.class));
        flow.find("workorder_button").performClick();
        flow.runUntil(() -> flow.shown("workorderAddNewBtn"), 30_000);
        flow.find("workorderAddNewBtn").performClick();
        // The Resource spinner lists, after "Unassigned", the users the server makes work-order assignees; the form picks
        // the first job site, the server's.
        flow.runUntil(() -> flow.find("workOrderResourceSp") != null && ((Spinner) flow.find("workOrderResourceSp")).getCount() > 1
                && ((Spinner) flow.find("workOrderJobSiteSp")).getCount() > 1, 30_000);
        Spinner resource = (Spinner) flow.find("workOrderResourceSp");
        // The adapter holds display names, so getPosition turns a name into its index; the wait on
        // the selected view's text below makes sure the choice shows before OK is clicked.
        resource.setSelection(((ArrayAdapter<String>) resource.getAdapter()).getPosition("Alex Admin"));
        ((EditText) flow.find("workOrderTaskDescriptionEt")).setText("Deliver 6 m3");
        flow.runUntil(() -> resource.getSelectedView() instanceof TextView
                && "Alex Admin".equals(((TextView) resource.getSelectedView()).getText().toString()), 30_000);
        flow.find("workOrderOkBtn").performClick();

        // The save goes back to the work-order list; the wait needs both that activity on top and
        // the new row in it.
        flow.runUntil(() -> flow.top() instanceof WorkOrderListActivity
                && row((ListView) flow.top().findViewById(android.R.id.list), "Deliver 6 m3") != null, 30_000);
        long userId = session.getUserPreferenceUtil().getLastSyncId();
        // The first incomplete order of the user is taken as the new one, which holds while the
        // user has no other open orders.
        WorkOrder order = component.getWorkOrderProvider().findIncompleteByUserId(userId).get(0);
        JsonObject uploaded = await(() -> onServer("workorders", "description", "Deliver 6 m3"));
        // The assignee picked in the spinner must arrive on the server as the session's own user
        // id.
        assertEquals(userId, uploaded.get("userId").getAsLong());
        // The driver works on the order once it is on the server and its sync has ended here (a sync writes the server's
        // copy back over changes made while it ran): what follows changes an order the server has.
        flow.runUntil(() -> StartApp.HostSyncManager.idle()
                && component.getWorkOrderProvider().findById(order.getId()).getServerId() != 0, 60_000);
        // Check-in is taken from the order's row in the list now on top, after the sync has given
        // the order its server id.
        View checkIn = find(row((ListView) flow.top().findViewById(android.R.id.list), "Deliver 6 m3"), "workorderActionCheckInBtn");
        assertTrue("check-in is offered for the order assigned to the user", checkIn.isEnabled());

        checkIn.performClick();
        flow.runUntil(() -> flow.shown("checkInButton"), 30_000);
        flow.find("checkInButton").performClick();
        // The time tracker, not the screen, tells when the check-in has taken effect.
        flow.runUntil(() -> component.getWorkOrderTimeTracker().isCheckedIn(order), 30_000);
        // The camera app writes its picture where the check-in screen asked and answers OK.
        flow.find("btnCamera").performClick();
        // The camera request is never run; the test reads the intent the screen asked for and
        // supplies the file itself.
        ShadowActivity.IntentForResult camera = shadowOf(flow.top()).getNextStartedActivityForResult();
        // The output Uri's path has its leading /external/ stripped and is resolved under the
        // external storage root, e.g. /external/Pictures/x.jpg becomes ROOT/Pictures/x.jpg, the
        // file the screen then reads.
        File picture = new File(Environment.getExternalStorageDirectory(),
                ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath().replaceFirst("^/external/", ""));
        try (OutputStream out = new FileOutputStream(picture)) {
            // A blank 64 by 48 bitmap compressed to JPEG at quality 90 becomes the photo; its
            // bytes are compared at the end with what the server serves.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with no data intent is the camera's answer; the wait below expects exactly one
        // media item on the order afterwards.
        shadowOf(flow.top()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        flow.runUntil(() -> component.getWorkOrderProvider().findById(order.getId()).getMedia().size() == 1, 10_000);
        // Check-out asks for confirmation in an AlertDialog, whose positive button is clicked once
        // the latest dialog shows.
        flow.find("checkOutButton").performClick();
        flow.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 30_000);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        flow.runUntil(() -> !component.getWorkOrderTimeTracker().isCheckedIn(order), 30_000);

        // Exactly one check-in/check-out pair must exist, with its check-out not earlier than its
        // check-in.
        List<WorkOrderCheckInOut> checks = new WorkOrderCheckInOutProvider(PartnerSession.app()).findByWorkOrder(order);
        assertEquals(1, checks.size());
        assertTrue(checks.get(0).getCheckOutTime().getMillis() >= checks.get(0).getCheckInTime().getMillis());
        WorkOrder saved = component.getWorkOrderProvider().findById(order.getId());
        assertTrue("the order started", saved.getActualStartTime().getMillis() > 0);
        assertEquals(RestState.DIRTY, saved.getRestState());

        // The driver signs and closes the order; the list it goes back to syncs the work orders.
        flow.find("changeWorkerSignatureBtn").performClick();
        flow.runUntil(() -> flow.shown("signaturePad"), 10_000);
        // The drawing helper of another test class puts strokes on the pad so that saving yields a
        // signature.
        DvirFinishJobTest.draw(flow.find("signaturePad"));
        flow.find("btnSaveSignature").performClick();
        // Close becomes usable only after the signature is saved, so the wait checks that it is
        // both shown and enabled.
        flow.runUntil(() -> flow.shown("workOrderCloseBtn") && flow.find("workOrderCloseBtn").isEnabled(), 10_000);
        flow.find("workOrderCloseBtn").performClick();
        // Closing passes two dialog fragments: a confirmation taken with its positive button, then
        // a success dialog left with its negative one.
        flow.runUntil(() -> dialog(flow, "ConfirmActionClose") != null, 10_000);
        dialog(flow, "ConfirmActionClose").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        flow.runUntil(() -> dialog(flow, "SuccessCloseDialogFragment") != null, 10_000);
        dialog(flow, "SuccessCloseDialogFragment").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The wait needs both an idle sync manager and a positive media id in the server's copy of
        // the order, as the photo travels with the close's sync.
        flow.runUntil(() -> StartApp.HostSyncManager.idle()
                && photoId(onServer("workorders", "description", "Deliver 6 m3")) > 0, 60_000);
        long photo = photoId(onServer("workorders", "description", "Deliver 6 m3"));
        // The served bytes must equal the JPEG written at the camera step, and the phone's single
        // media item must carry the same server id.
        assertArrayEquals("the server serves the photo", Files.readAllBytes(picture.toPath()), served(photo));
        List<Media> kept = component.getWorkOrderProvider().findById(order.getId()).getMedia();
        assertEquals("the phone keeps the photo", 1, kept.size());
        assertEquals(photo, kept.get(0).getServerId());
    }

    /** The dialog of the check-in screen's dialog fragment with the tag, while it shows; else null. */
    private static android.app.AlertDialog dialog(AppFlow flow, String tag) {
        // A missing fragment, a fragment without a dialog, or a hidden dialog all give null, so
        // runUntil can poll this until the dialog is up.
        DialogFragment f = (DialogFragment) ((FragmentActivity) flow.top()).getSupportFragmentManager().findFragmentByTag(tag);
        return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null
                : (android.app.AlertDialog) f.getDialog();
    }

    /** The server id of the first stored file in the server's copy of a work order, or 0. */
    private static long photoId(JsonObject order) {
        // A null order, as onServer gives when nothing matches, is read as an empty media array
        // and yields 0; items with no id or a non-positive one are skipped, so the first positive
        // id wins.
        for (JsonElement m : order == null ? new JsonArray() : order.getAsJsonArray("media")) {
            if (m.getAsJsonObject().has("id") && m.getAsJsonObject().get("id").getAsLong() > 0) {
                return m.getAsJsonObject().get("id").getAsLong();
            }
        }
        return 0;
    }

    /** What the server stand-in serves at /api/media/ID to the account's admin. */
    private static byte[] served(long mediaId) throws Exception {
        // Logs in with HTTP Basic credentials of the admin account, then sends the session cookie
        // with the media request; both requests must answer 200.
        String base = "http://localhost:" + StubServer.DEFAULT_PORT;
        HttpURLConnection login = (HttpURLConnection) new URL(base + "/api/login").openConnection();
        login.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString("admin@demo:adminpass".getBytes(StandardCharsets.UTF_8)));
        assertEquals(200, login.getResponseCode());
        HttpURLConnection get = (HttpURLConnection) new URL(base + "/api/media/" + mediaId).openConnection();
        // split(";")[0] keeps the cookie's name=value and drops attributes such as Path.
        get.setRequestProperty("Cookie", login.getHeaderField("Set-Cookie").split(";")[0]);
        assertEquals(200, get.getResponseCode());
        try (InputStream in = get.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void moduleHomeOpensTheHosDrawerAndTheReadyMixScreen() throws Exception {
        // Each button is followed only by reading the intent the home screen starts; only the
        // drawer activity is built, and after idling its frame_container must hold a fragment.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        find(home, "drivertraq_button").performClick();
        Intent drawer = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivityDrawer.class.getName(), drawer.getComponent().getClassName());
        Activity hos = Robolectric.buildActivity(MainActivityDrawer.class, drawer).setup().get();
        PartnerSession.idle();
        assertFalse(hos.isFinishing());
        assertNotNull("the drawer holds its home fragment",
                ((androidx.fragment.app.FragmentActivity) hos).getSupportFragmentManager().findFragmentById(
                        hos.getResources().getIdentifier("frame_container", "id", hos.getPackageName())));

        // The ready-mix button is checked by the class its intent names; that screen is not built
        // here.
        find(home, "command_alkon_button").performClick();
        Intent cmd = shadowOf(home).getNextStartedActivity();
        assertEquals(CmdMainActivity.class.getName(), cmd.getComponent().getClassName());

        // Leaving the app goes through ExitActivity, which closes its task at once.
        ExitActivity.exit(home);
        Intent exit = shadowOf(home).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(ExitActivity.class, exit).setup().get().isFinishing());
    }

    /**
     * An unsaved order for the driver at a saved job site: every order has its job site (the sync drops orders without
     * one), and the ready-mix screen shows its address.
     */
    private WorkOrder orderAtAJobSite(String description) {
        // The job site is saved first so it has an id for the order to reference; the order comes
        // back unsaved so each test can change it before saving.
        JobSite site = new JobSite();
        site.setFullAddress("10 Bay St, Toronto, ON M5J 2R8");
        component.getJobSiteProvider().save(site);
        WorkOrder order = new WorkOrder();
        order.setDescription(description);
        order.setUserServerId(session.getUserPreferenceUtil().getLastSyncId());
        order.setJobSiteId(site.getId());
        return order;
    }

    /** With only a closed order for the user, the ready-mix screen holds no current order (no job-site address). */
    @Test
    public void readyMixScreenTakesNoCompletedOrderAsCurrent() throws Exception {
        WorkOrder done = orderAtAJobSite("Poured 8 m3");
        // A completed time is set before the save, so the order is stored as closed.
        done.setCompletedTime(DateTime.now());
        component.getWorkOrderProvider().save(done);
        ActivityController<CmdMainActivity> screen = Robolectric.buildActivity(CmdMainActivity.class).setup();
        // The address text is read right after setup, before the screen is torn down.
        String address = ((TextView) find(screen.get(), "addressTv")).getText().toString();
        // Closed, so that its state listener leaves with it.
        screen.pause().stop().destroy();
        // An empty address field is what shows that no current order was chosen.
        assertEquals("", address);
    }

    @Test
    public void stateButtonsAdvanceTheDeliveryAndLoadingNeedsAWorkOrder() throws Exception {
        // The prefs object holds the delivery state the buttons change; starting at OSV makes DLI
        // the next state, and the clicks then go OSV, DLI, ISV, and LDS once an order exists.
        CommandAlkonPrefs prefs = CommandAlkonPrefs.getInstance(PartnerSession.app());
        prefs.setState(CmdState.OSV);
        Activity screen = Robolectric.buildActivity(CmdMainActivity.class).setup().get();
        PartnerSession.idle();

        Button login = (Button) find(screen, "btnDLI");
        assertTrue("only the next state's button is enabled", login.isEnabled());
        assertFalse(((Button) find(screen, "btnISV")).isEnabled());
        login.performClick();
        assertEquals(CmdState.DLI, prefs.getState());
        find(screen, "btnISV").performClick();
        assertEquals(CmdState.ISV, prefs.getState());

        // With no work order for the user, LDS leaves the state at ISV even after pending work has
        // run.
        find(screen, "btnLDS").performClick();
        PartnerSession.idle();
        assertEquals("no work order, no loading", CmdState.ISV, prefs.getState());

        // Saving one order at a job site is enough for the same LDS click to move the state on and
        // enable TJB.
        component.getWorkOrderProvider().save(orderAtAJobSite("Deliver 8 m3"));
        find(screen, "btnLDS").performClick();
        assertEquals(CmdState.LDS, prefs.getState());
        assertTrue(((Button) find(screen, "btnTJB")).isEnabled());
    }
}
