/*
 * Logs a driver in, opens the home screen and chooses a truck through the switch-truck dialog. It
 * then changes the duty status to Driving with a location. The test polls the driver-history
 * content provider for the warning note, which names the truck typed earlier. It checks that the
 * note was written exactly once, that a Driving event exists and that the warning toast was shown.
 * Dialog fragments are found by their tags and views by their id names.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.vtlib.provider.VtContract;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import start.StartApp;

/**
 * Pre-trip DVIR missing warning: the driver picks a truck on the HOS tile and, with no pre-trip
 * DVIR for it, changes duty status to Driving; the app warns and records a note naming the truck.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, BoundSyncManager.class})
public class PreTripDvirWarningJobTest {

    private DriverSession driver;

    @Before
    public void login() throws Exception {
        driver = DriverSession.login();
    }

    @After
    public void logout() throws Exception {
        PartnerSession.end(driver.server);
    }

    @Test
    public void drivingWithoutPreTripDvirWarnsAndNotes() throws Exception {
        FragmentActivity home = Robolectric.buildActivity(MainActivityDrawer.class).setup().get();
        // The click must show the fragment tagged "switchTruckDialogFragment"; otherwise the
        // lookup below gets null and getDialog() throws.
        click(DriverSession.find(home, "truckIdTV"));
        Dialog switcher = ((DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("switchTruckDialogFragment")).getDialog();
        ((EditText) switcher.findViewById(id("vehicleNameACT"))).setText("Truck 101");
        click(switcher.findViewById(id("changeVehicleSaveBtn")));

        // The status control opens the fragment tagged "DutyStatusChangeDialog".
        click(DriverSession.find(home, "dutyStatusLL"));
        Dialog status = ((DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("DutyStatusChangeDialog")).getDialog();
        click(status.findViewById(id("drivingEventCv")));
        ((EditText) status.findViewById(id("locationET"))).setText("Springfield yard");
        click(status.findViewById(id("changeStatusSaveBtn")));

        // The expected note contains the vehicle name typed into the switcher, so changing one
        // means changing the other.
        String expected = "Pre-trip DVIR not performed for Vehicle Truck 101";
        // The test waits for the note first and then asserts exactly one, so a note written twice
        // fails the test.
        DriverSession.await(() -> noteCount(expected) > 0);
        assertEquals(1, noteCount(expected));
        assertTrue(hasDriving());
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication()
                .getString(app.StringRes.warning_perform_pre_trip_dvir)));
    }

    // Counts history rows whose note column equals the text exactly; try-with-resources closes the
    // cursor even when an assertion fails.
    private static int noteCount(String note) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                VtContract.DriverHistoryTable.getUri(), null, "note=?", new String[]{note}, null)) {
            return c.getCount();
        }
    }

    private static boolean hasDriving() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                VtContract.DriverHistoryTable.getUri(), null, "event_type=?", new String[]{"Driving"}, null)) {
            // moveToFirst is true only when at least one Driving row exists.
            return c.moveToFirst();
        }
    }

    // Gives 0 for an unknown name, which leads to a null view and a failing click.
    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    private static void click(View view) {
        // One second of main-looper time before the click lets earlier work finish; one second
        // after lets the click's work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
