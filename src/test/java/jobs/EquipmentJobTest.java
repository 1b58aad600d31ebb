package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.equipment.AddOrEditEquipmentDialog;
import app.request.ServerRequestType;

import com.google.gson.JsonObject;
import com.solnonia.drivertraq.equipment.manage.EquipmentActivity;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.vtlib.provider.VtContract;

import java.time.Duration;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.StartApp;

/** Equipment jobs: add a vehicle on the equipment screen, switch vehicle and trailer from the HOS tile. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, BoundSyncManager.class})
public class EquipmentJobTest {

    private DriverSession driver;

    @After
    public void logout() throws Exception {
        if (driver != null) {
            driver.close();
        }
        PartnerSession.reset();
    }

    /**
     * An asset admin adds a vehicle: a VIN with a wrong check digit is refused, a valid one saves the asset
     * row, and the next asset sync puts it on the server. Edited into a trailer, it keeps its name.
     */
    @Test
    public void addVehicleReachesServer() throws Exception {
        driver = DriverSession.login("admin@demo", "adminpass");
        FragmentActivity screen = Robolectric.buildActivity(EquipmentActivity.class).setup().get();
        click(DriverSession.find(screen, "equipmentAddBtn"));
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("AddEquipment")).getDialog();
        EditText vin = dialog.findViewById(id("vinEt"));
        ((EditText) dialog.findViewById(id("equipmentNameEt"))).setText("Truck7");
        ((EditText) dialog.findViewById(id("licensePlateEt"))).setText("XY789");
        vin.setText("1M8GDM9AXKP042789"); // check digit (9th character) should be X for this VIN
        click(dialog.findViewById(id("okBtn")));
        assertNotNull(vin.getError());
        assertNull(driver.component.getAssetProvider().findByName("Truck7"));

        vin.setText("1M8GDM9AXKP042788");
        click(dialog.findViewById(id("okBtn")));
        IAsset asset = driver.component.getAssetProvider().findByName("Truck7");
        assertNotNull(asset);
        assertTrue(asset.getVin(), asset.getVin().endsWith("1M8GDM9AXKP042788"));
        assertEquals("XY789", asset.getLicensePlate());

        driver.component.getSyncRequestManager().requestAsset(ServerRequestType.INCREMENTAL_SYNC, driver.session);
        DriverSession.await(() -> serverAsset(driver, "Truck7") != null);
        JsonObject sent = serverAsset(driver, "Truck7");
        assertEquals("Vehicle", sent.get("assetType").getAsString());
        assertEquals("XY789", sent.get("licensePlate").getAsString());
        // The row learns its server id from the answer.
        DriverSession.await(() -> driver.component.getAssetProvider().findByName("Truck7").getServerId() > 0);

        // Edited into a trailer under the same name, the asset saves with its new type.
        AddOrEditEquipmentDialog.Companion.createForEdit(asset.getId()).show(screen.getSupportFragmentManager(), "EditEquipment");
        idle();
        dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("EditEquipment")).getDialog();
        click(dialog.findViewById(id("trailerChip")));
        click(dialog.findViewById(id("okBtn")));
        assertEquals(AssetType.Trailer, driver.component.getAssetProvider().findByName("Truck7").getAssetType());
    }

    /**
     * On the HOS tile the driver taps the truck, types a vehicle and a trailer and saves: today's daily carries
     * both, the vehicle becomes the selected one, and the switch is logged as events.
     */
    @Test
    public void switchVehicleAndTrailerFromHosTile() throws Exception {
        driver = DriverSession.login();
        // The driver switches once the login's syncs have ended: a daily sync still running changes today's daily under
        // the switch (the dialog's copy goes stale and its save matches no row, or the server's copy is written back).
        DriverSession.await(BoundSyncManager::idle, Duration.ofMillis(100), 60_000);
        FragmentActivity home = Robolectric.buildActivity(MainActivityDrawer.class).setup().get();
        idle();
        click(DriverSession.find(home, "truckIdTV"));
        DialogFragment switcher = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("switchTruckDialogFragment");
        Dialog dialog = switcher.getDialog();
        ((EditText) dialog.findViewById(id("vehicleNameACT"))).setText("Truck 102");
        ((EditText) dialog.findViewById(id("trailerNameACT"))).setText("Trailer 201");
        click(dialog.findViewById(id("changeVehicleSaveBtn")));

        IDriverDaily today = driver.session.getHosAlgUpdateManager().getHosAlgorithm().getDaily(LocalDate.now());
        assertEquals("Truck 102", today.getAsset().getName());
        assertEquals(1, today.getTrailers().size());
        assertEquals("Trailer 201", today.getTrailers().get(0).getName());
        assertEquals(today.getAsset().getId(), driver.session.getUserPreferenceUtil().getVehicleAssetId());
        assertTrue(historyNoteLike("%to Truck 102%"));
        assertTrue(historyNoteLike("%Trailer 201%"));
    }

    private static boolean historyNoteLike(String pattern) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                VtContract.DriverHistoryTable.getUri(), null, "note LIKE ?", new String[]{pattern}, null)) {
            return c.moveToFirst();
        }
    }

    static JsonObject serverAsset(DriverSession driver, String name) {
        for (JsonObject a : driver.server.store().records("assets")) {
            if (a.has("name") && name.equals(a.get("name").getAsString())) {
                return a;
            }
        }
        return null;
    }

    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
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
