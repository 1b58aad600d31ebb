package jobs;

import static jobs.EldConnectionJobTest.button;
import static jobs.EldConnectionJobTest.dialog;
import static jobs.EldConnectionJobTest.home;
import static jobs.EldConnectionJobTest.id;
import static jobs.EldConnectionJobTest.idle;
import static jobs.EldConnectionJobTest.startedVbusService;
import static jobs.EldConnectionJobTest.switchTruck;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.OdometerUnits;
import com.solnonia.vtlib.model.impl.AssetStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.StartApp;

/** Job 3.6: the vehicle's odometer, asked for when the driver switches to a vehicle with an ELD. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, BoundSyncManager.class})
public class VehicleOdometerJobTest {

    private DriverSession driver;

    @After
    public void logout() throws Exception {
        if (driver != null) {
            driver.close();
        }
        PartnerSession.reset();
    }

    /**
     * The driver switches to a vehicle whose ELD is known and that counts its distance by GPS; the app asks for
     * the odometer before it connects.
     * The typed reading (in the driver's unit) is kept as the vehicle's asset status in kilometres, and
     * VbusService starts for the vehicle.
     */
    @Test
    public void odometerAskedWhenSwitchingToEldVehicle() throws Exception {
        driver = DriverSession.login();
        IAsset truck = driver.component.getAssetProvider().findByName("Truck 102");
        truck.setVbusDeviceType("Simulator");
        truck.setUseGpsOdometer(true);
        driver.component.getEquipmentUtil().saveAsset(truck);
        FragmentActivity home = home(driver);
        switchTruck(home, "Truck 102");

        DialogFragment odometer = dialog(home, "odometerInputDialog");
        ((EditText) odometer.getDialog().findViewById(id("odometerValueEt"))).setText("250000");
        button(odometer, AlertDialog.BUTTON_POSITIVE);

        AssetStatus status = driver.component.getAssetStatusDbHelper().findByAssetId(truck.getId());
        assertNotNull("asset status saved", status);
        double km = driver.session.getUserPreferenceUtil().getOdometerUnits() == OdometerUnits.KILOMETERS ? 250000 : 250000 * 1.609344;
        assertEquals(km, status.getTotalOdometerKm(), 1.0);
        Intent started = startedVbusService();
        assertNotNull("VbusService started", started);
        assertEquals(truck.getId(), ((IAsset) started.getSerializableExtra("EXTRA_SELECTED_VEHICLE")).getId());
    }

}
