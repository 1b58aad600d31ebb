/*
 * Two tests of the settings screens for a logged-in driver. Before each test the server starts,
 * the driver logs in, and the app component is taken from the application; after each test the
 * session ends. The first test opens headers on the root screen one after another, popping back
 * each time. Seven taps on the about screen's version number turn on the debugging setting, and a
 * rebuilt settings activity then shows the debugging header. The second test turns on data-usage
 * logging and runs a sync, waiting until the count of logged requests settles. It then opens the
 * review, exports it and checks the CSV written to the cache directory.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import app.di.component.AppComponent;
import app.request.ServerRequestType;
import app.request.SyncObjectType;

import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.preferences.AboutPreferenceFragment;
import com.solnonia.vtlib.preferences.AppPreferencesActivity;
import com.solnonia.vtlib.preferences.CertificateOfCompliancePreferenceFragment;
import com.solnonia.vtlib.preferences.DataUsageReviewActivity;
import com.solnonia.vtlib.preferences.DataUsageReviewFragment;
import com.solnonia.vtlib.preferences.DebuggingPreferenceFragment;
import com.solnonia.vtlib.preferences.ExportDataUsageFragment;
import com.solnonia.vtlib.preferences.VbusConnectivityReviewActivity;
import com.solnonia.vtlib.preferences.VbusConnectivityReviewFragment;
import com.solnonia.vtlib.preferences.VbusPreferenceFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.joda.time.DateTime;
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
 * The settings screens as a logged-in driver opens them: the headers of AppPreferencesActivity open
 * their screens, the about screen's seven taps unlock debugging, and the review screens of the vehicle bus and of the
 * data usage open from their settings; the data usage review exports the logged requests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class PreferenceScreensJobTest {
    private StubServer server;
    private AppComponent component;
    // JUnit builds a new instance for each test, so this is read when each test's instance is
    // made.
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        server = AppFlow.startServer();
        DriverLogin.logIn("driver1@demo", "driver1pass");
        component = VtApplication.Companion.getInstance().getAppComponent();
    }

    @After
    public void tearDown() throws Exception {
        PartnerSession.end(server);
    }

    private static int id(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** Clicks the header with this key on the root settings screen and returns the screen it opens. */
    private static Fragment open(FragmentActivity settings, String key) {
        // The root header list is whatever fragment sits in the placeholder container before the
        // click.
        PreferenceFragmentCompat headers = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(id("fragmentPlaceholder"));
        // Asserting first gives a failure that names the key rather than a NullPointerException.
        assertNotNull("header " + key, headers.findPreference(key));
        headers.findPreference(key).performClick();
        PartnerSession.idle();
        // The idle lets the fragment transaction commit, so the container now holds the screen the
        // header opened.
        return settings.getSupportFragmentManager().findFragmentById(id("fragmentPlaceholder"));
    }

    // Preference keys are string resources looked up by name; an unknown name gives id 0, and
    // getString then throws Resources.NotFoundException.
    private static String key(String stringName) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getString(app.getResources().getIdentifier(stringName, "string", app.getPackageName()));
    }

    private static <T extends FragmentActivity> T startedActivity(Class<T> cls) {
        // Each call takes the next started intent Robolectric recorded and removes it, so calls
        // must follow the order in which activities were started.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " started", started);
        assertEquals(cls.getName(), started.getComponent().getClassName());
        // Robolectric only records the start, so the activity is built from the captured intent
        // here.
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    @Test
    public void headersOpenTheirScreensAndSevenTapsUnlockDebugging() throws Exception {
        FragmentActivity settings = Robolectric.buildActivity(AppPreferencesActivity.class).setup().get();
        // Checked on the root headers before any unlock, so debugging must start hidden.
        assertNull("debugging is hidden at first", ((PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(id("fragmentPlaceholder"))).findPreference(key("preference_title_debugging")));
        assertTrue(open(settings, key("legal")) instanceof CertificateOfCompliancePreferenceFragment);
        // Popping returns the container to the root headers, which the next open() call expects to
        // find there.
        settings.getSupportFragmentManager().popBackStackImmediate();

        Fragment vbus = open(settings, key("preference_title_vehicle_data_settings"));
        assertTrue(vbus instanceof VbusPreferenceFragment);
        ((PreferenceFragmentCompat) vbus).findPreference(key("preference_vbus_review_connectivity_key")).performClick();
        FragmentActivity review = startedActivity(VbusConnectivityReviewActivity.class);
        assertTrue(review.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof VbusConnectivityReviewFragment);
        settings.getSupportFragmentManager().popBackStackImmediate();

        // The about header is looked up by this literal key, not through a string resource.
        Fragment about = open(settings, "preference_header_about");
        assertTrue(about instanceof AboutPreferenceFragment);
        // Sends seven ACTION_DOWN events and no ACTION_UP; each uses the same time for down and
        // event, at position 0,0.
        for (int i = 0; i < 7; i++) {
            long t = SystemClock.uptimeMillis();
            about.getView().findViewById(id("versionNumber")).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
        // The unlock is checked through the device preferences, not through the screen.
        assertTrue(component.getDevicePrefs().isShowDebuggingPreference());

        // The first settings activity built its headers before the unlock, so a new one is needed
        // to show the debugging header.
        settings = Robolectric.buildActivity(AppPreferencesActivity.class).setup().get();
        Fragment debugging = open(settings, key("preference_title_debugging"));
        assertTrue(debugging instanceof DebuggingPreferenceFragment);
        ((PreferenceFragmentCompat) debugging).findPreference(key("preference_debug_review_data_usage_key")).performClick();
        FragmentActivity usage = startedActivity(DataUsageReviewActivity.class);
        assertTrue(usage.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof DataUsageReviewFragment);
    }

    /** With data usage logged, the day's requests of the driver are listed and exported as CSV lines. */
    @Test
    public void dataUsageReviewListsAndExportsTheLoggedRequests() throws Exception {
        // Logging must be on before the sync so its requests are recorded.
        component.getDevicePrefs().setLogDataUsage(true);
        component.getSyncRequestManager().requestSync(component.getAccountStore().findAccountByName("driver1@demo"),
                SyncObjectType.USER_PREFERENCE, ServerRequestType.INCREMENTAL_SYNC);
        // The sync's requests are all logged once their count stays the same for 40 looks.
        int[] seen = {0, 0};
        // seen[0] holds the last count and seen[1] how many polls in a row saw the same nonzero
        // count. For counts 3, 5, 5, 5 the streak runs 0, 0, 1, 2, and a zero count always resets
        // it. An array is used because the lambda cannot assign local variables.
        DriverSession.await(() -> {
            int n = component.getRequestDataMetricDbHelper().readListAndClose(app.getContentResolver().query(
                    com.solnonia.vtlib.provider.VtContract.RequestDataMetricTable.getUri(), null, null, null, null)).size();
            seen[1] = n > 0 && n == seen[0] ? seen[1] + 1 : 0;
            seen[0] = n;
            return seen[1] >= 40;
        });
        PartnerSession.idle();

        FragmentActivity usage = Robolectric.buildActivity(DataUsageReviewActivity.class).setup().get();
        ListView list = usage.findViewById(id("lv_data_usage"));
        DriverSession.await(() -> list.getAdapter().getCount() > 0);
        // The number of rows shown fixes the number of lines the exported CSV must have.
        int rows = list.getAdapter().getCount();

        usage.findViewById(id("bt_export")).performClick();
        PartnerSession.idle();
        DialogFragment export = null;
        // When several export fragments exist, the last one in the list is used.
        for (Fragment f : usage.getSupportFragmentManager().getFragments()) {
            if (f instanceof ExportDataUsageFragment) export = (DialogFragment) f;
        }
        assertNotNull("export dialog", export);
        ((AlertDialog) export.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PartnerSession.idle();

        // Exactly one export file is expected, so the cache directory must not hold an earlier
        // export.
        File[] csv = app.getCacheDir().listFiles((d, n) -> n.startsWith("data_usage_") && n.endsWith(".csv"));
        assertEquals(1, csv.length);
        List<String> lines = Files.readAllLines(csv[0].toPath());
        // For example, 5 listed requests give 6 lines.
        assertEquals("a header and one line per listed request", rows + 1, lines.size());
        assertTrue(lines.get(1), lines.get(1).startsWith("driver1@demo,http"));
        for (String line : lines.subList(1, lines.size())) {
            // The fields are counted from the end of the line, so the check does not depend on how
            // many fields come before them.
            String[] f = line.split(",");
            // Equal start and end times pass; only a start after the end fails.
            assertFalse("start after end: " + line, DateTime.parse(f[f.length - 6]).isAfter(DateTime.parse(f[f.length - 5])));
        }
    }
}
