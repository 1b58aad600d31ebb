package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import app.R;
import app.dialogs.AlertDialogFragment;
import app.event.VbusDataEvent;
import app.hos.refresh.HosTileFragment;

import com.solnonia.drivertraq.dialogs.DriverLogFormDialog;
import com.solnonia.drivertraq.dialogs.DriverOptionRemarkDialog;
import com.solnonia.drivertraq.dialogs.ExceptionDialog;
import com.solnonia.drivertraq.dialogs.GainTimeDialog;
import com.solnonia.drivertraq.dialogs.HosRecapDialog;
import com.solnonia.drivertraq.dialogs.RecapTotalsDialog;
import com.solnonia.drivertraq.dialogs.ShippingDocsDialog;
import com.solnonia.drivertraq.dialogs.SwitchEquipmentDialog;
import com.solnonia.drivertraq.dialogs.TollRoadPrefsDialog;
import com.solnonia.drivertraq.dialogs.a.CountryCycleSelectorDialogFragment;
import com.solnonia.drivertraq.driver_documents.DriverDocumentFragment;
import com.solnonia.drivertraq.driver_documents.DriverDocumentListActivity;
import com.solnonia.drivertraq.driver_options.DriverOptionActivity;
import com.solnonia.drivertraq.dvir.SelectDvirFormActivity;
import com.solnonia.drivertraq.dvir.SelectDvirFormFragment;
import com.solnonia.drivertraq.user_help.UserHelpActivity;
import com.solnonia.drivertraq.viewlog.ViewLogActivity;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.work.workers.CacheWebPagesWorker;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StubServer;
import start.StartApp;

/**
 * The driver's screens open from the controls that open them in the app: the HOS
 * tile's buttons, the driver options grid, the drawer menu and the right drawer's log list. Each is shown with
 * its main view, then the driver goes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class DriverScreensJobTest {

    private StubServer server;
    private AppFlow flow;

    @Before
    public void startServer() throws Exception {
        server = AppFlow.startServer();
        AppFlow.noClickYet();
    }

    @After
    public void stopServer() throws Exception {
        PartnerSession.end(server);
    }

    /** Recap, clocks, country/cycle, equipment and DVIR from the HOS tile, and the lock screen while the vehicle moves. */
    @Test
    public void hosTileOpensItsScreens() throws Exception {
        home();
        click(tagged("main_dashboard_btn0_tag"));
        closeDialog("HosRecapDialog", HosRecapDialog.class, "recapCycleOkBtn");
        click(tagged("main_dashboard_btn5_tag"));
        closeDialog("TimeRemainingClocks", TollRoadPrefsDialog.class, "cycle_arcprogress");
        click(flow.find("countryFlagIV"));
        closeDialog("CountryCycleSelectorDialog", CountryCycleSelectorDialogFragment.class, "countryRadioGroup");
        click(flow.find("truckIdTV"));
        closeDialog("switchTruckDialogFragment", SwitchEquipmentDialog.class, "vehicleNameACT");

        click(tagged("main_dashboard_btn4_tag"));
        opens(SelectDvirFormActivity.class, "assetDvirSelectionListView");
        back(MainActivityDrawer.class);

        // The vehicle moves at the lock speed: the lock screen in the driver's chosen style covers the app.
        com.solnonia.vtlib.model.IUserPreferenceUtil prefs = VtApplication.Companion.getInstance().getAppComponent().getApplicationState()
                .requireForegroundSession().getUserPreferenceUtil();
        prefs.setLockScreenStyle(com.solnonia.vtlib.model.impl.LockScreenStyle.REMAINING_TO_VIOLATION);
        VbusData moving = new VbusData();
        moving.setSpeed(100.0);
        EventBus.getDefault().post(new VbusDataEvent(moving));
        pause();
        opens(com.solnonia.drivertraq.lock_screen.LockScreenWarningActivity.class, "warningTimeLeft");

        // The vehicle stops: the lock screen closes and the tile is back.
        VbusData stopped = new VbusData();
        stopped.setSpeed(0.0);
        EventBus.getDefault().post(new VbusDataEvent(stopped));
        opens(MainActivityDrawer.class, "dutyStatusLL");

        // In the default style the lock screen is the clocks dialog: it closes when the vehicle stops and shows again
        // when it moves again.
        prefs.setLockScreenStyle(com.solnonia.vtlib.model.impl.LockScreenStyle.CLOCKS);
        for (VbusData speed : new VbusData[]{moving, stopped, moving, stopped}) {
            EventBus.getDefault().post(new VbusDataEvent(speed));
            flow.runUntil(() -> fragments().stream().anyMatch(f -> f instanceof TollRoadPrefsDialog && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) == (speed == moving), 20_000);
        }
    }

    /** Each button of the driver options grid opens its dialog or screen; Return goes back to the tile. */
    @Test
    public void driverOptionsOpenTheirScreens() throws Exception {
        home();
        click(tagged("main_dashboard_btn2_tag"));
        opens(DriverOptionActivity.class, null);

        click(tagged("driver_options_btn0_tag"));
        DialogFragment equipment = shownDialog("switchTruckDialogFragment", SwitchEquipmentDialog.class, "vehicleNameACT");
        ((EditText) equipment.getDialog().findViewById(id("vehicleNameACT"))).setText("Truck 101");
        click(equipment.getDialog().findViewById(id("changeVehicleSaveBtn")));
        flow.runUntil(() -> VtApplication.Companion.getInstance().getAppComponent().getApplicationState()
                .getCurrentAsset() != null, 20_000);

        click(tagged("driver_options_btn1_tag"));
        closeDialog("EnterShipmentID", ShippingDocsDialog.class, "manifestNumberET");
        click(tagged("driver_options_btn2_tag"));
        closeDialog("AddRemarks", DriverOptionRemarkDialog.class, "driverOptionRemarkLocationEt");
        click(tagged("driver_options_btn4_tag"));
        closeDialog("GainTimeAt", GainTimeDialog.class, "gainOkBtn");
        click(tagged("driver_options_btn5_tag"));
        closeDialog("AddException", ExceptionDialog.class, "exceptionOkBtn");
        click(tagged("driver_options_btn7_tag"));
        Fragment single = null;
        for (Fragment f : fragments()) {
            single = f instanceof AlertDialogFragment ? f : single;
        }
        assertNotNull("a lone driver is told there is no co-driver to switch to", single);
        ((DialogFragment) single).dismiss();

        click(tagged("driver_options_btn9_tag"));
        opens(DriverDocumentListActivity.class, null);
        assertTrue(fragments().get(0) instanceof DriverDocumentFragment);
        assertTrue(flow.shown("addDriverDocumentBtn"));
        back(DriverOptionActivity.class);

        click(tagged("driver_options_btn8_tag"));
        flow.runUntil(() -> flow.top() instanceof MainActivityDrawer, 20_000);
    }

    /** The drawer menu's screens, then the day's log, recap and log form from the right drawer's log list. */
    @Test
    public void drawerMenuAndLogListOpenTheirScreens() throws Exception {
        // Yesterday the office logged 5 h 45 min on duty for the driver (15:00 to 20:45 at the home terminal, too late for
        // a 34 h restart by the end of today), before the driver logs in.
        DateTime yesterday = DateTime.now(DateTimeZone.forID("America/Toronto")).minusDays(1).withTimeAtStartOfDay();
        DateTime offAt = yesterday.plusHours(20).plusMinutes(45);
        HistorySuggestionsJobTest.propose(yesterday.plusHours(15), "North yard", 201, "OnDuty", "Driver", "Active");
        HistorySuggestionsJobTest.propose(offAt, "North yard", 201, "OffDuty", "Driver", "Active");
        home();
        drawerItem("Documents");
        DriverDocumentFragment docs = (DriverDocumentFragment) content();
        assertTrue(docs.getArguments() == null || !docs.getArguments().getBoolean("ARG_IS_FUEL_RECEIPT"));
        assertTrue(flow.shown("addDriverDocumentBtn"));
        drawerItem("Fuel receipts");
        assertTrue(content().requireArguments().getBoolean("ARG_IS_FUEL_RECEIPT"));
        drawerItem("DVIR");
        assertTrue(content() instanceof SelectDvirFormFragment);
        assertTrue(flow.shown("assetDvirSelectionListView"));
        drawerItem("Switch truck");
        closeDialog("switchTruckDialogFragment", SwitchEquipmentDialog.class, "vehicleNameACT");
        drawerItem("User help");
        opens(UserHelpActivity.class, "webViewPlaceholder");
        // The screen's WebView loads the help page, which the server serves with no session (a WebView sends none).
        ViewGroup placeholder = (ViewGroup) flow.find("webViewPlaceholder");
        assertTrue(page(shadowOf((WebView) placeholder.getChildAt(placeholder.getChildCount() - 1)).getLastLoadedUrl()).contains("User help"));
        // The help pages are kept for reading offline: rows of the web page cache, which the worker the app's start
        // scheduled refreshes; each page is served.
        Activity help = flow.top();
        try (Cursor c = help.getContentResolver().query(VtContract.WebPageCacheTable.getUri(), null, "cache_url IN (?, ?, ?)", new String[]{
                help.getString(R.string.uh_url), help.getString(R.string.eld_data_transfer_url), help.getString(R.string.aobrd_on_board_url)}, null)) {
            assertEquals(3, c.getCount());
            while (c.moveToNext()) page(c.getString(c.getColumnIndex("cache_url")));
        }
        assertEquals(1, WorkManager.getInstance(help).getWorkInfosByTag(CacheWebPagesWorker.companion.getIntervalTaskTag()).get().size());
        back(MainActivityDrawer.class);
        drawerItem("Hours of service");
        assertTrue(content() instanceof HosTileFragment);

        // The tile's Logs button opens the right drawer; its first card is today's log. Robolectric draws no frames,
        // so the drawer's slide is stepped here as drawing would step it.
        DrawerLayout drawer = (DrawerLayout) flow.find("drawer_layout");
        click(tagged("main_dashboard_btn3_tag"));
        flow.runUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(flow.find("slider_menu_logs"));
        }, 5_000);
        flow.runUntil(() -> StartApp.HostSyncManager.idle() && VtApplication.Companion.getInstance().getAppComponent().getApplicationState()
                .requireForegroundSession().getHosAlgorithm().getHistory().stream().anyMatch(h -> offAt.isEqual(h.getEventTime())), 60_000);
        click(logCardButton("driverLogRecapBtn"));
        // The recap shows the hours worked in the cycle and the 70 h cycle's hours left for tomorrow.
        DialogFragment recap = shownDialog("DailyRecapDialog", RecapTotalsDialog.class, "etOnDutyHoursToday");
        assertEquals("05:45", ((EditText) recap.getDialog().findViewById(id("etTotalHoursWithin"))).getText().toString());
        assertEquals("64:15", ((EditText) recap.getDialog().findViewById(id("etHoursAvailableTomorrow"))).getText().toString());
        recap.dismiss();
        pause();
        click(logCardButton("driverLogFormBtn"));
        closeDialog("LogFormDialog", DriverLogFormDialog.class, "etCarrier");

        // View a day: the driver goes on duty, then the day's records list shows that row.
        click(flow.find("dutyStatusLL"));
        DialogFragment duty = (DialogFragment) ((FragmentActivity) flow.top()).getSupportFragmentManager()
                .findFragmentByTag("DutyStatusChangeDialog");
        click(duty.getDialog().findViewById(id("onDutyEventCv")));
        ((EditText) duty.getDialog().findViewById(id("locationET"))).setText("Springfield yard");
        click(duty.getDialog().findViewById(id("changeStatusSaveBtn")));
        flow.runUntil(() -> VtApplication.Companion.getInstance().getAppComponent().getApplicationState()
                .requireForegroundSession().getHosAlgorithm().getFirstHistory().getEventType() == EventType.OnDuty, 30_000);
        click(logCardButton("driverLogViewBtn"));
        ViewLogActivity view = opens(ViewLogActivity.class, "viewLogGridView");
        assertEquals(LocalDate.now(), view.getIntent().getSerializableExtra(ViewLogActivity.Companion.getViewDateKey()));
        ExpandableListView records = (ExpandableListView) flow.find("viewLogRecordList");
        boolean onDuty = false;
        for (int i = 0; i < records.getExpandableListAdapter().getGroupCount(); i++) {
            IDriverHistory h = (IDriverHistory) records.getExpandableListAdapter().getGroup(i);
            onDuty |= h.getEventType() == EventType.OnDuty && "Springfield yard".equals(h.getLocation());
        }
        assertTrue("the day's records show the on-duty row", onDuty);
        View grid = flow.find("viewLogGridView");
        grid.draw(new Canvas(Bitmap.createBitmap(Math.max(grid.getWidth(), 1), Math.max(grid.getHeight(), 1), Bitmap.Config.ARGB_8888)));
        back(MainActivityDrawer.class);

        // The screens left on the way (documents, the day's log) no longer listen to the driver's settings: a change
        // of the driver-logs setting, as a preference screen writes it, reaches only the screens still shown.
        com.solnonia.vtlib.model.impl.UserPreferenceUtil prefs = (com.solnonia.vtlib.model.impl.UserPreferenceUtil) VtApplication.Companion
                .getInstance().getAppComponent().getApplicationState().requireForegroundSession().getUserPreferenceUtil();
        prefs.getPrefsDataStore().putBoolean(flow.top().getString(R.string.preference_show_driverlogs_key), !prefs.isShowDriverLogs());
        pause();
    }

    /** The page at the URL as a WebView fetches it, with no session cookie; it must be served. */
    private static String page(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void home() throws Exception {
        flow = LoginJobTest.loginToHome("driver1@demo", "driver1pass");
        flow.runUntil(() -> flow.shown("dutyStatusLL"), 60_000);
    }

    private int id(String name) {
        return flow.top().getResources().getIdentifier(name, "id", flow.top().getPackageName());
    }

    private View tagged(String tag) {
        return flow.top().getWindow().getDecorView().findViewWithTag(tag);
    }

    /** Clicks as a driver does: not within the half second the app's click debouncer drops. */
    private void click(View view) {
        pause();
        view.performClick();
        pause();
    }

    private void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    private List<Fragment> fragments() {
        return ((FragmentActivity) flow.top()).getSupportFragmentManager().getFragments();
    }

    private Fragment content() {
        FragmentActivity top = (FragmentActivity) flow.top();
        return top.getSupportFragmentManager().findFragmentById(LoginJobTest.frameContainer(top));
    }

    private DialogFragment shownDialog(String tag, Class<? extends DialogFragment> type, String mainView) {
        Fragment f = ((FragmentActivity) flow.top()).getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(tag + " is a " + type.getSimpleName(), type.isInstance(f));
        DialogFragment dialog = (DialogFragment) f;
        assertTrue(tag + " shows", dialog.getDialog() != null && dialog.getDialog().isShowing());
        assertNotNull(tag + " has " + mainView, dialog.getDialog().findViewById(id(mainView)));
        return dialog;
    }

    private void closeDialog(String tag, Class<? extends DialogFragment> type, String mainView) {
        shownDialog(tag, type, mainView).dismiss();
        pause();
    }

    private <T extends Activity> T opens(Class<T> type, String mainView) throws Exception {
        flow.runUntil(() -> type.isInstance(flow.top()), 20_000);
        pause();
        if (mainView != null) {
            assertTrue(type.getSimpleName() + " shows " + mainView, flow.shown(mainView));
        }
        return type.cast(flow.top());
    }

    private void back(Class<? extends Activity> to) throws Exception {
        flow.top().finish();
        flow.runUntil(() -> to.isInstance(flow.top()) && !flow.top().isFinishing(), 20_000);
        pause();
    }

    private void drawerItem(String title) {
        pause();
        flow.drawerItem(title);
        pause();
    }

    private View logCardButton(String button) {
        RecyclerView logs = (RecyclerView) flow.find("recyclerView");
        return logs.getChildAt(0).findViewById(id(button));
    }
}
