/*
 * Logs in a driver and drives the home screen's vehicle switch twice, so the day holds Truck 102
 * and then Truck 101 with Trailer 201, and keeps the sticky vehicle-bus data. The test then adds
 * pre-trip evidence step by step. After each step it asks MissingPreTripDvirAssets which of the
 * day's vehicles still lack it at one fixed event time. Remarks and DVIRs are written through the
 * same formats and managers the app uses.
 */
package app.driverhistory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.StringRes;
import app.event.VbusDataEvent;
import app.hos.event.BaseEvent;
import app.hos.event.NoteEvent;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.vtlib.form.model.InspectionType;
import com.solnonia.vtlib.form.model.InspectorType;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.util.DvirManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jobs.BoundSyncManager;
import jobs.DriverSession;
import jobs.PartnerSession;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.StartApp;

/**
 * Which of the day's vehicles (Truck 102, then Truck 101 with Trailer 201, picked on the HOS tile) count as pre-trip
 * inspected at an event: a pre-trip completion remark naming the asset up to the event, or a pre-trip DVIR of the asset started
 * within the event's day. A post-trip DVIR, a DVIR of the day before and a remark after the event do not count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, BoundSyncManager.class})
public class MissingPreTripDvirAssetsTest {

    private DriverSession driver;
    private IUserSession session;
    private VbusData vbus;

    @Before
    public void driveTwoTrucks() throws Exception {
        // The day runs at noon at the home terminal, so no time the test builds falls on another day.
        DateTimeUtils.setCurrentMillisOffset(DateTime.now(DateTimeZone.forID("America/Toronto")).withTime(12, 0, 0, 0).getMillis()
                - System.currentTimeMillis());
        driver = DriverSession.login();
        session = driver.component.getApplicationState().requireForegroundSession();
        FragmentActivity home = Robolectric.buildActivity(MainActivityDrawer.class).setup().get();
        switchTo(home, "Truck 102", "");
        switchTo(home, "Truck 101", "Trailer 201");
        // Relies on a sticky VbusDataEvent already posted; if none exists, getStickyEvent returns
        // null and this line throws NullPointerException.
        vbus = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
    }

    /** Switches on the HOS tile, then waits until the day lists the vehicle. */
    private void switchTo(FragmentActivity home, String vehicle, String trailer) throws InterruptedException {
        // Waits for background sync before touching the tile, and afterwards waits until the day's
        // assets include the vehicle, so the second switch starts only after the first is
        // recorded.
        DriverSession.await(BoundSyncManager::idle);
        click(find(home, "truckIdTV"));
        Dialog dialog = ((DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("switchTruckDialogFragment")).getDialog();
        ((EditText) dialog.findViewById(id("vehicleNameACT"))).setText(vehicle);
        ((EditText) dialog.findViewById(id("trailerNameACT"))).setText(trailer);
        click(dialog.findViewById(id("changeVehicleSaveBtn")));
        DriverSession.await(() -> session.getHosAlgorithm().getDailyAt(DateTime.now()).getAssets().stream()
                .anyMatch(asset -> vehicle.equals(asset.getName())));
    }

    @After
    public void logout() throws Exception {
        // Puts the Joda clock back on system time so the noon offset does not leak into other
        // tests, then ends the driver and partner sessions.
        DateTimeUtils.setCurrentMillisSystem();
        driver.close();
        PartnerSession.reset();
    }

    @Test
    public void onlyPreTripEvidenceWithinTheDayUpToTheEventCounts() throws Exception {
        DateTime event = DateTime.now();
        DateTime dayStart = session.getHosAlgUpdateManager().getHosAlgorithm().getDailyAt(event).getSignedDate();
        // Trace of the first check: the Truck 102 remark falls two minutes after the event, and
        // the Truck 101 DVIR is post-trip. Truck 101's pre-trip DVIR starts an hour before the
        // day's signed date. So none of the three counts.
        remark("Truck 102", event.plusMinutes(2));
        dvir("Truck 101", InspectionType.POST_TRIP, event.minusMinutes(5));
        dvir("Truck 101", InspectionType.PRE_TRIP, dayStart.minusHours(1));
        // Both of the day's vehicles are missing; the trailer is not a vehicle of the day.
        assertEquals(names("Truck 101", "Truck 102"), missingAt(event));

        // Five minutes before the event counts. The wait makes sure the HOS algorithm's history
        // holds the remark before the check reads it.
        IDriverHistory done = remark("Truck 102", event.minusMinutes(5));
        DriverSession.await(() -> session.getHosAlgorithm().getHistory().contains(done));
        assertEquals(names("Truck 101"), missingAt(event));

        // A pre-trip DVIR four minutes before the event, inside the day, clears Truck 101 and
        // leaves nothing missing.
        dvir("Truck 101", InspectionType.PRE_TRIP, event.minusMinutes(4));
        assertEquals(names(), missingAt(event));
    }

    private Set<String> missingAt(DateTime time) {
        // Each check builds a fresh note event at the given time and its history entry; the set
        // ignores the order of the returned equipment.
        NoteEvent factory = new NoteEvent(session, vbus, "check", time);
        IDriverHistory history = factory.build();
        Set<String> names = new HashSet<>();
        for (IAsset asset : new MissingPreTripDvirAssets(factory, history).call().getEquipment()) {
            names.add(asset.getName());
        }
        return names;
    }

    /** The remark the DVIR finish screen writes when an inspection of the asset is certified. */
    private IDriverHistory remark(String asset, DateTime time) {
        // Built from the same string resource and pre-trip label as the app's remark, so a change
        // to that format changes what this test writes.
        String note = String.format(RuntimeEnvironment.getApplication().getString(StringRes.dvir_completion_note),
                InspectionType.PRE_TRIP.getLabel(RuntimeEnvironment.getApplication()), asset);
        return new BaseEvent(session, vbus, note, "", time).save();
    }

    private void dvir(String asset, InspectionType type, DateTime start) {
        DvirManager dvirs = driver.component.getDvirManager();
        // Takes the first active template, so the app must have at least one. The start time is
        // set on both the copied form and the DVIR.
        DvirForm template = dvirs.getActiveTemplates().get(0);
        List<DvirForm> forms = new ArrayList<>();
        forms.add(dvirs.copyForm(template, driver.component.getAssetProvider().findByName(asset).getId(), start));
        Dvir dvir = dvirs.createDvir(forms, type, InspectorType.DRIVER);
        dvir.setStartTime(start);
        dvirs.saveDvir(dvir);
    }

    private static Set<String> names(String... names) {
        return new HashSet<>(java.util.Arrays.asList(names));
    }

    private static View find(FragmentActivity activity, String name) {
        return activity.getWindow().getDecorView().findViewById(id(name));
    }

    private static int id(String name) {
        // getIdentifier returns 0 for an unknown name, so a renamed view id shows up as a null
        // view and a NullPointerException at the click.
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    private static void click(View view) {
        // Idling a second before and after the click lets pending layout and posted click work
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
