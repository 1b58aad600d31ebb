/*
 * Checks that the automatic day/night switch in the device section of the preferences screen
 * decides the default night mode. The test logs a driver in to the home screen and opens the
 * preferences from the drawer. It checks that the switch starts off with the day theme applied,
 * turns it on, then opens the driver options screen and expects the auto-time mode. The teardown
 * restores the process-wide default night mode, stops the server and resets PartnerSession so
 * later tests start from a clean state.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.solnonia.drivertraq.driver_options.DriverOptionActivity;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.vtlib.preferences.AppPreferencesActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StubServer;
import start.StartApp;

/**
 * Day/night theme: the automatic day/night switch of the device settings decides the night mode
 * of the screens opened after it; off keeps the day theme.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class DayNightJobTest {
    private StubServer server;

    @After
    public void tearDown() throws Exception {
        // The default night mode is static for the whole process, so without this reset the
        // auto-time mode set by the test would carry into later tests in the same JVM.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // The server is still null if the test failed before startServer returned.
        if (server != null) server.stop();
        PartnerSession.reset();
    }

    @Test
    public void automaticDayNightSwitchOfTheDeviceSettingsDecidesTheScreensNightMode() throws Exception {
        server = AppFlow.startServer();
        AppFlow flow = LoginJobTest.loginToHome("driver1@demo", "driver1pass");
        Application ctx = RuntimeEnvironment.getApplication();
        String key = ctx.getString(app.R.string.preference_day_night_mode_auto_key);

        flow.drawerItem(5);
        flow.runUntil(() -> flow.top() instanceof AppPreferencesActivity, 30_000);
        FragmentActivity settings = (FragmentActivity) flow.top();
        // The placeholder id is resolved by name through the activity's resources, so both
        // fragment lookups below use the same container.
        int placeholder = settings.getResources().getIdentifier("fragmentPlaceholder", "id", settings.getPackageName());
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(placeholder))
                .findPreference("preference_header_device").performClick();
        // The fragment in the placeholder is fetched again after the header click has been
        // processed, so the switch is looked up in whatever fragment that click left there.
        flow.idle();
        SwitchPreference auto = ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(placeholder))
                .findPreference(key);
        assertFalse("off at first", auto.isChecked());
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        // uiMode also holds type bits, so masking with UI_MODE_NIGHT_MASK keeps only the night
        // bits for the comparison.
        assertEquals(Configuration.UI_MODE_NIGHT_NO, settings.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);

        auto.performClick();
        // Finishing the settings screen brings the drawer back, and the wait also requires the
        // duty status view to be shown.
        settings.finish();
        flow.runUntil(() -> flow.top() instanceof MainActivityDrawer && flow.shown("dutyStatusLL"), 30_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700)); // past the app's click debouncer
        flow.top().getWindow().getDecorView().findViewWithTag(ctx.getString(app.R.string.main_dashboard_btn2_tag)).performClick();
        flow.runUntil(() -> flow.top() instanceof DriverOptionActivity, 30_000);
        // The mode is checked only after a new screen has been opened following the switch change.
        assertEquals("the theme follows the time of day", AppCompatDelegate.MODE_NIGHT_AUTO_TIME, AppCompatDelegate.getDefaultNightMode());
    }
}
