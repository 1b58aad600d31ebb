/*
 * Robolectric tests that drive the HOS dashboard's options the way a driver does and then check
 * what lands in storage. Each test starts a stub server from a copy of the default data whose
 * first account gets extra properties. It logs in through home() or options() and finds views by
 * resource id or by tag. click() separates taps with looper pauses, and until() polls conditions
 * read back through the content provider and the foreground session's HOS algorithm. @After waits
 * for the host's sync manager to go idle before it stops the server, so the app's traffic never
 * outlives the test that caused it.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.event.VbusDataEvent;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solnonia.drivertraq.dialogs.TollRoadPrefsDialog;
import com.solnonia.drivertraq.driver_options.DriverOptionActivity;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.VtContract;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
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
 * The HOS dashboard's option jobs, each started where the driver starts it (the HOS tile, the driver
 * options grid) and read where it lands: driver_history, driver_daily, the user's preferences, the HOS calculation.
 * The account offers the driver two HOS exceptions and the off-road and toll-road options (account properties).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class HosOptionsJobTest {

    // Started fresh in each @Before from a temporary data file and stopped in @After.
    private StubServer server;
    // Stays null until home() logs in, so stopServer can tell whether the app ever ran and whether
    // there are syncs to drain.
    private AppFlow flow;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // The whole default data file is parsed so that only the first account's properties change
        // and every other record is served as it is.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File(StubServer.DEFAULT_DATA).toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject props = data.getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonObject("properties");
        // A pipe-separated list of the exceptions offered to the driver; addExceptionForToday
        // looks for AdverseDrivingConditions in the list it feeds.
        props.addProperty("account_prop_hos_ui_driver_exceptions", "AdverseDrivingConditions|EmergencyConditions");
        // Both flags are needed by remarkTollRoadAndOffRoad, which expects the toll-road checkbox
        // in the remark dialog and both checkboxes on the lock screen's clocks.
        props.addProperty("account_prop_hos_off_road", "true");
        props.addProperty("account_prop_hos_toll_road", "true");
        // The edited copy goes to a temporary file, so the shared default data file is never
        // changed; deleteOnExit removes the copy when the JVM ends.
        File file = File.createTempFile("hosoptions", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server = AppFlow.startServer(file);
        // A new app process: no sync of an earlier test waits in the host's sync manager, no click was taken yet.
        StartApp.HostSyncManager.reset();
        AppFlow.noClickYet();
    }

    @After
    public void stopServer() throws Exception {
        // The app's last syncs finish against the server before it stops, so none of them ends in the next test.
        if (flow != null) {
            // A sync still in flight when the server stops would fail, or finish during the next
            // test, so the host's sync manager must be idle first.
            flow.runUntil(StartApp.HostSyncManager::idle, 60_000);
        }
        server.stop();
        // Clears the partner session state, so the next test starts without it.
        PartnerSession.reset();
    }

    /**
     * On duty, the tile's Start break opens the break dialog. Its list follows BreakRules' break ids, whose last one is,
     * for either country, the 10-hour sleeper break: a sleeper row with the break note, and the 10 hours are the break
     * the HOS calculation counts down. End break, confirmed, goes on to the duty status change.
     */
    @Test
    public void startAndEndBreak() throws Exception {
        home();
        click(flow.find("dutyStatusLL"));
        DialogFragment duty = dialog("DutyStatusChangeDialog");
        click(duty.getDialog().findViewById(id("onDutyEventCv")));
        ((EditText) duty.getDialog().findViewById(id("locationET"))).setText("Springfield yard");
        click(duty.getDialog().findViewById(id("changeStatusSaveBtn")));
        // Saving the duty change is asynchronous; the break button is only clicked once the newest
        // history record is OnDuty and the button is enabled.
        until(() -> alg().getFirstHistory().getEventType() == EventType.OnDuty && flow.find("startBreakBtn").isEnabled());

        click(flow.find("startBreakBtn"));
        DialogFragment start = dialog("DutyStatusChangeDialog");
        Spinner breaks = start.getDialog().findViewById(id("spinnerBreaks"));
        // Picks the last break id which, as the test's comment says, is the 10-hour sleeper break
        // in either country.
        breaks.setSelection(breaks.getCount() - 1);
        // The label is read before saving because the break note is built from it as "Starting " +
        // label + " Break".
        String label = breaks.getSelectedItem().toString();
        click(start.getDialog().findViewById(id("startBreakBtn")));
        until(() -> row("Sleeper", "Starting " + label + " Break") && alg().getFirstHistory().getEventType() == EventType.Sleeper);
        // The previous span's limit is the break the calculation counts down; for the sleeper
        // break it must equal exactly 10 hours.
        assertEquals(org.joda.time.Duration.standardHours(10), alg().getPreviousSpan(DateTime.now()).getLimit());
        until(() -> flow.shown("endBreakBtn"));

        // End break: confirmed, the duty status dialog follows and the driver goes back on duty.
        click(flow.find("endBreakBtn"));
        // The end-break confirmation has no tag to look up, so it is taken as the last dialog
        // fragment that holds a dialog.
        AlertDialog confirm = (AlertDialog) topDialog().getDialog();
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        DialogFragment after = dialog("DutyStatusChangeDialog");
        click(after.getDialog().findViewById(id("onDutyEventCv")));
        ((EditText) after.getDialog().findViewById(id("locationET"))).setText("Springfield dock");
        click(after.getDialog().findViewById(id("changeStatusSaveBtn")));
        until(() -> alg().getFirstHistory().getEventType() == EventType.OnDuty && "Springfield dock".equals(alg().getFirstHistory().getLocation()));
        until(() -> flow.shown("startBreakBtn"));
    }

    /** The tile's flag opens the country/cycle selector; Canada 120 h / 14 days is saved, remarked, and the HOS calculation is Canada's. */
    @Test
    public void pickCountryAndCycle() throws Exception {
        home();
        click(flow.find("countryFlagIV"));
        DialogFragment selector = dialog("CountryCycleSelectorDialog");
        ((RadioGroup) selector.getDialog().findViewById(id("countryRadioGroup"))).check(id("countryCanRB"));
        Spinner can = selector.getDialog().findViewById(id("spinnerCanCycleType"));
        // The Canada cycle spinner lists entries in the order of the hos_cycle_canada_values
        // array, so a cycle's index in that array is its spinner position.
        String[] values = app.getResources().getStringArray(app.getResources().getIdentifier("hos_cycle_canada_values", "array", app.getPackageName()));
        can.setSelection(java.util.Arrays.asList(values).indexOf(Cycle.Can120hr14daysSouth.name()));
        click(selector.getDialog().findViewById(id("saveBtn")));

        // Country and cycle are stored as strings in the user preference table, the country as
        // "Canada" and the cycle as the enum name.
        until(() -> "Canada".equals(pref("key_prefs_country")) && "Can120hr14daysSouth".equals(pref("key_prefs_cycle_ca")));
        until(() -> row("Remark", "Changed to Canada ruleset"));
        // The HOS calculation is redone under the Canadian rule set.
        until(() -> alg().getCountry() == Country.Canada);
        assertEquals(Cycle.Can120hr14daysSouth, session().getUserPreferenceUtil().getCycleSettings());
    }

    /** The options grid's Exception button: one offered exception with its reason lands on today's daily, with its remark. */
    @Test
    public void addExceptionForToday() throws Exception {
        options();
        click(tagged("driver_options_btn5_tag"));
        DialogFragment dialog = dialog("AddException");
        ListView list = dialog.getDialog().findViewById(id("lvExceptions"));
        int pos = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The loop keeps the last index whose item is the exception; pos stays -1 when the
            // account does not offer it, which the assertion below catches.
            pos = list.getAdapter().getItem(i) == HosException.AdverseDrivingConditions ? i : pos;
        }
        assertTrue("the account offers adverse driving conditions", pos >= 0);
        // A ListView that was never measured or laid out has no child views, so getChildAt would
        // return null; laying it out in 1000 by 2000 pixels creates rows for performItemClick.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.getChildAt(pos);
        list.performItemClick(row, pos, pos);
        ((EditText) dialog.getDialog().findViewById(id("etExceptionRemarks"))).setText("Snow storm on I-90");
        click(dialog.getDialog().findViewById(id("exceptionOkBtn")));

        until(() -> row("Remark", "Added " + HosException.AdverseDrivingConditions + " exception"));
        // The log date comes from the HOS algorithm's local date for now, so the query uses the
        // same day boundary as the daily record it writes.
        try (Cursor c = app.getContentResolver().query(VtContract.DriverDailyTable.getDriverDailyUri(),
                new String[]{"exceptions", "exception_remarks"}, "log_date=?", new String[]{alg().getLocalDate(DateTime.now()).toString()}, null)) {
            assertTrue(c.moveToFirst());
            assertTrue(HosException.deserialize(c.getString(0)).contains(HosException.AdverseDrivingConditions));
            assertEquals("Snow storm on I-90", c.getString(1));
        }
        assertTrue(alg().getDailyAt(DateTime.now()).getExceptions().contains(HosException.AdverseDrivingConditions));
    }

    /**
     * The options grid's Remark: a typed remark with its location, then toll road checked, which fills the start-toll-road
     * note. The vehicle moves: on the lock screen's clocks the driver ends the toll road, then goes off road.
     */
    @Test
    public void remarkTollRoadAndOffRoad() throws Exception {
        options();
        click(tagged("driver_options_btn2_tag"));
        DialogFragment remark = dialog("AddRemarks");
        ((EditText) remark.getDialog().findViewById(id("driverOptionRemarkLocationEt"))).setText("Springfield yard");
        ((EditText) remark.getDialog().findViewById(id("driverOptionRemarkTextEt"))).setText("Waited for the scale");
        click(remark.getDialog().findViewById(id("addRemarkOkBtn")));
        until(() -> row("Remark", "Waited for the scale"));
        try (Cursor c = app.getContentResolver().query(VtContract.DriverHistoryTable.getUri(), new String[]{"location"},
                "note=?", new String[]{"Waited for the scale"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Springfield yard", c.getString(0));
        }

        click(tagged("driver_options_btn2_tag"));
        DialogFragment toll = dialog("AddRemarks");
        ((EditText) toll.getDialog().findViewById(id("driverOptionRemarkLocationEt"))).setText("Springfield toll plaza");
        // Checking toll road fills the remark text with the start-toll-road note; the text is read
        // back and compared to that string resource.
        click(toll.getDialog().findViewById(id("cbTollRoad")));
        String note = ((EditText) toll.getDialog().findViewById(id("driverOptionRemarkTextEt"))).getText().toString();
        assertEquals(app.getString(app.getResources().getIdentifier("start_toll_road_remark_note", "string", app.getPackageName())), note);
        click(toll.getDialog().findViewById(id("addRemarkOkBtn")));
        // The remark row and the toll-road preference are written separately, so the wait needs
        // both before the vehicle starts moving.
        until(() -> row("Remark", note) && session().getUserPreferenceUtil().isTollRoad());

        // A VbusData with speed 100 posted on the EventBus tells the app the vehicle is moving,
        // which brings up the lock screen's remaining-time clocks.
        VbusData moving = new VbusData();
        moving.setSpeed(100.0);
        EventBus.getDefault().post(new VbusDataEvent(moving));
        // Lets the main looper run so the clocks dialog is shown before it is looked up.
        pause();
        DialogFragment clocks = dialog(TollRoadPrefsDialog.TAG_LOCKED_TIME_REMAINING_CLOCKS_DIALOG);
        CheckBox tollRoad = clocks.getDialog().findViewById(id("cbTollRoad"));
        CheckBox offRoad = clocks.getDialog().findViewById(id("cbOffRoad"));
        assertTrue("toll road is on", tollRoad.isChecked());
        // While toll road is on, the off-road checkbox is disabled; it only turns enabled after
        // the toll road ends, which the next wait checks.
        assertTrue("off road is locked while on a toll road", !offRoad.isEnabled());
        click(tollRoad);
        // Unchecking toll road only asks first; the change and the "End Toll Road" remark follow
        // the positive button.
        click(((AlertDialog) dialog("TollRoadConfirmation").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        until(() -> row("Remark", "End Toll Road") && !session().getUserPreferenceUtil().isTollRoad() && offRoad.isEnabled());
        click(offRoad);
        click(((AlertDialog) dialog("OffOnRoadConfirmation").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        until(() -> row("Remark", "Off Road") && session().getUserPreferenceUtil().isOffRoad() && offRoad.isChecked());
    }

    /** The options grid's shipping documents: manifest number and shipper/commodity land on today's daily. */
    @Test
    public void shippingDocuments() throws Exception {
        options();
        click(tagged("driver_options_btn1_tag"));
        DialogFragment docs = dialog("EnterShipmentID");
        ((EditText) docs.getDialog().findViewById(id("manifestNumberET"))).setText("MAN-4711");
        ((EditText) docs.getDialog().findViewById(id("shipperCommodityET"))).setText("Acme / steel coils");
        click(docs.getDialog().findViewById(id("shippingDocsOkBtn")));
        // The cursor is opened and closed on each poll, so an unfinished write is simply seen
        // again on the next try.
        until(() -> {
            try (Cursor c = app.getContentResolver().query(VtContract.DriverDailyTable.getDriverDailyUri(),
                    new String[]{"shipping_docs_manifest_no", "shipping_docs_shipper_commodity"}, "log_date=?",
                    new String[]{alg().getLocalDate(DateTime.now()).toString()}, null)) {
                return c.moveToFirst() && "MAN-4711".equals(c.getString(0)) && "Acme / steel coils".equals(c.getString(1));
            }
        });
    }

    private void home() throws Exception {
        flow = LoginJobTest.loginToHome("driver1@demo", "driver1pass");
        // Login returns before the dashboard may be drawn; the duty status tile is the sign that
        // it is ready.
        flow.runUntil(() -> flow.shown("dutyStatusLL"), 60_000);
    }

    /** The driver options grid, with Truck 101 picked as the vehicle (the remark dialog needs one). */
    private void options() throws Exception {
        home();
        click(tagged("main_dashboard_btn2_tag"));
        flow.runUntil(() -> flow.top() instanceof DriverOptionActivity, 20_000);
        // Switching activities takes looper time; the pause also keeps the next tap outside the
        // click debouncer's window.
        pause();
        click(tagged("driver_options_btn0_tag"));
        DialogFragment equipment = dialog("switchTruckDialogFragment");
        ((EditText) equipment.getDialog().findViewById(id("vehicleNameACT"))).setText("Truck 101");
        click(equipment.getDialog().findViewById(id("changeVehicleSaveBtn")));
        // The vehicle is saved asynchronously, and a non-null current asset in the application
        // state shows the pick took effect.
        until(() -> VtApplication.Companion.getInstance().getAppComponent().getApplicationState().getCurrentAsset() != null);
    }

    private IUserSession session() {
        // requireForegroundSession is read on every call, so the session in use is the one the
        // current login created.
        return VtApplication.Companion.getInstance().getAppComponent().getApplicationState().requireForegroundSession();
    }

    private IHosAlgorithm alg() {
        // The algorithm comes from the session's update manager, so each call sees the latest
        // recalculation.
        return session().getHosAlgUpdateManager().getHosAlgorithm();
    }

    // True when any driver_history row has exactly this event type and note; how many such rows
    // exist is not counted.
    private boolean row(String eventType, String note) {
        try (Cursor c = app.getContentResolver().query(VtContract.DriverHistoryTable.getUri(), new String[]{"note"},
                "event_type=? AND note=?", new String[]{eventType, note}, null)) {
            return c.moveToFirst();
        }
    }

    // Returns the string value stored for the key in the user preference table, or null when no
    // row has that key.
    private String pref(String key) {
        try (Cursor c = app.getContentResolver().query(VtContract.UserPreferenceTable.getUri(), new String[]{"string_val"},
                "key=?", new String[]{key}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private void until(BooleanSupplier condition) throws Exception {
        // Every wait in these tests shares the 30-second limit.
        flow.runUntil(condition, 30_000);
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private View tagged(String tag) {
        // Searches only the top activity's window; views inside a dialog are reached through that
        // dialog's own findViewById.
        return flow.top().getWindow().getDecorView().findViewWithTag(tag);
    }

    /** Clicks as a driver does: not within the half second the app's click debouncer drops. */
    private void click(View view) {
        pause();
        view.performClick();
        pause();
    }

    private void pause() {
        // Advances the Robolectric main looper's clock by 700 ms and runs every task due in that
        // time; 700 ms is more than the half second the click debouncer drops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    private DialogFragment dialog(String tag) {
        Fragment f = ((FragmentActivity) flow.top()).getSupportFragmentManager().findFragmentByTag(tag);
        // Fails when the tag is missing, is not a DialogFragment, or its dialog is not showing, so
        // an absent dialog is reported by its tag name.
        assertTrue(tag + " shows", f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                && ((DialogFragment) f).getDialog().isShowing());
        return (DialogFragment) f;
    }

    private DialogFragment topDialog() {
        DialogFragment top = null;
        // The fragment list is walked to the end, and the last DialogFragment with a dialog is
        // kept as the one on top.
        for (Fragment f : ((FragmentActivity) flow.top()).getSupportFragmentManager().getFragments()) {
            top = f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null ? (DialogFragment) f : top;
        }
        assertNotNull("a dialog shows", top);
        return top;
    }
}
