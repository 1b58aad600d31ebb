package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.request.ServerRequestType;

import com.google.gson.JsonObject;
import com.solnonia.drivertraq.dvir.SelectDvirFormActivity;
import com.solnonia.drivertraq.dvir.SelectDvirFormFragment;
import com.solnonia.hos.model.IAsset;
import com.solnonia.vtlib.form.perform.PerformDvirActivity;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.model.impl.DvirForm;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Base64;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StubServer;
import start.StartApp;

/** DVIR jobs, from the inspection screen the driver opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, BoundSyncManager.class})
public class DvirJobTest {

    private DriverSession driver;

    @Before
    public void login() throws Exception {
        driver = DriverSession.login();
    }

    @After
    public void logout() throws Exception {
        PartnerSession.end(driver.server);
    }

    /** The driver picks the truck, chooses its form and presses Inspect: a DVIR with a copy of the form opens. */
    @Test
    public void startInspection() throws Exception {
        DvirForm[] chosen = new DvirForm[1];
        Intent perform = startInspection(driver, chosen);
        DvirForm template = chosen[0];
        assertEquals(PerformDvirActivity.class.getName(), perform.getComponent().getClassName());
        Dvir dvir = (Dvir) driver.component.getDvirProvider().findById(perform.getLongExtra("dvirId", -1));
        assertNotNull(dvir);
        DvirForm copy = driver.component.getDvirFormProvider().getFormsByDvirId(dvir.getId()).get(0);
        assertEquals(template.getName(), copy.getName());
        assertTrue(!copy.isTemplate());
        assertEquals(template.getAreas().size(), copy.getAreas().size());
    }

    /**
     * Today's truck is changed elsewhere (by the office, or on the driver's other device) and a daily sync brings the
     * change: the inspection screen that is open lists that truck.
     */
    @Test
    public void truckChangedElsewhereIsListed() throws Exception {
        FragmentActivity screen = openLoaded(() -> Robolectric.buildActivity(SelectDvirFormActivity.class).setup().get());
        DriverSession.await(BoundSyncManager::idle, Duration.ofMillis(100), 60_000);
        idle();
        JsonObject daily = null;
        for (JsonObject d : driver.server.store().records("driver-daily")) {
            if (d.get("logDate").getAsString().startsWith(LocalDate.now().toString())) {
                daily = d;
            }
        }
        JsonObject truck = new JsonObject();
        truck.addProperty("id", 502);
        truck.addProperty("name", "Truck 102");
        daily.add("vehicle", truck);
        upload("api/driver-daily", daily);

        driver.component.getSyncRequestManager().requestDriverDaily(ServerRequestType.INCREMENTAL_SYNC, driver.session);
        // The screen hears of the new daily once the sync has ended and the app holds it.
        for (long end = System.currentTimeMillis() + 60_000; !BoundSyncManager.idle(); Thread.sleep(100)) {
            assertTrue("sync timed out", System.currentTimeMillis() < end);
        }
        driver.await(() -> rowCount(screen) > 0);
        assertEquals("Truck 102", ((IAsset) ((ListView) DriverSession.find(screen, "assetDvirSelectionListView")).getAdapter()
                .getItem(0)).getName());
    }

    /** The office (admin@demo) sends the object to the server stand-in. */
    private static void upload(String path, JsonObject object) throws Exception {
        String base = "http://localhost:" + StubServer.DEFAULT_PORT;
        HttpURLConnection login = (HttpURLConnection) new URL(base + "/api/login").openConnection();
        login.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin@demo:adminpass".getBytes(StandardCharsets.UTF_8)));
        assertEquals(200, login.getResponseCode());
        HttpURLConnection post = (HttpURLConnection) new URL(base + "/" + path).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Cookie", login.getHeaderField("Set-Cookie").split(";")[0]);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            out.write(object.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
    }

    /**
     * The driver picks the truck, chooses a form and presses Inspect (agreeing to go on duty); returns the
     * intent of the inspection screen the app opens; chosen[0] gets the form chosen.
     */
    static Intent startInspection(DriverSession driver, DvirForm[] chosen) throws Exception {
        // The driver switches the truck once no sync runs: a daily sync writes the server's copy back over the daily
        // switched while it ran (the app's own order, left alone), and the truck and its inspections left the lists.
        DriverSession.await(BoundSyncManager::idle, Duration.ofMillis(100), 60_000);
        FragmentActivity first = openLoaded(() -> Robolectric.buildActivity(SelectDvirFormActivity.class).setup().get());
        idle();
        click(DriverSession.find(first, "btnSwitchEquipment"));
        Dialog dialog = ((DialogFragment) first.getSupportFragmentManager()
                .findFragmentByTag("switchTruckDialogFragment")).getDialog();
        ((EditText) dialog.findViewById(id(first, "vehicleNameACT"))).setText("Truck 101");
        click(dialog.findViewById(id(first, "changeVehicleSaveBtn")));
        idle();
        // The driver comes back to the inspection screen, which now lists the truck.
        FragmentActivity screen = openLoaded(() -> Robolectric.buildActivity(SelectDvirFormActivity.class).setup().get());
        driver.await(() -> rowCount(screen) > 0);

        View row = ((ListView) DriverSession.find(screen, "assetDvirSelectionListView")).getAdapter()
                .getView(0, null, (ViewGroup) DriverSession.find(screen, "assetDvirSelectionListView"));
        Spinner forms = row.findViewById(id(screen, "dvirFormSpinner"));
        forms.setSelection(1);
        chosen[0] = (DvirForm) forms.getSelectedItem();
        click(row.findViewById(id(screen, "inspectAssetBtn")));

        // Off duty, the app asks to go on duty for the inspection; the driver agrees.
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ((DialogFragment) screen
                .getSupportFragmentManager().findFragmentByTag("ConfirmInspectVehicle")).getDialog();
        click(confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    /**
     * Opens the inspection screen and waits until its form lists are filled. While the screen loads, its spinners report
     * a selection as a device does: Robolectric's spinner otherwise calls the row's listener at once, even with no forms
     * yet, when a truck row is drawn again before the forms arrive (the inspections list fills and the rows move).
     */
    static FragmentActivity openLoaded(Callable<Activity> open) throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            FragmentActivity screen = (FragmentActivity) open.call();
            SelectDvirFormFragment forms = (SelectDvirFormFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
            DriverSession.await(() -> SelectDvirFormFragment.getVehicleFormAdapter(forms).getCount() > 0);
            return screen;
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    private static int rowCount(FragmentActivity screen) {
        ListView list = (ListView) DriverSession.find(screen, "assetDvirSelectionListView");
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static int id(FragmentActivity screen, String name) {
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }

    private static void click(View view) {
        idle();
        view.performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
