package jobs;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.solnonia.drivertraq.driver_options.DriverOptionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StubServer;
import start.StartApp;

/**
 * Day/night theme (jobs.md §3.13): the device's automatic day/night setting decides the night mode of the screens
 * opened after it; off keeps the day theme.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class DayNightJobTest {
    private StubServer server;

    @After
    public void tearDown() throws Exception {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        if (server != null) server.stop();
        PartnerSession.reset();
    }

    @Test
    public void automaticDayNightSettingDecidesTheScreensNightMode() throws Exception {
        server = AppFlow.startServer();
        DriverLogin.logIn("driver1@demo", "driver1pass");
        Application ctx = RuntimeEnvironment.getApplication();
        String key = ctx.getString(app.R.string.preference_day_night_mode_auto_key);

        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(key, false).commit();
        DriverOptionActivity day = Robolectric.buildActivity(DriverOptionActivity.class).setup().get();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Configuration.UI_MODE_NIGHT_NO, day.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);

        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(key, true).commit();
        Robolectric.buildActivity(DriverOptionActivity.class).setup();
        assertEquals("the theme follows the time of day", AppCompatDelegate.MODE_NIGHT_AUTO_TIME, AppCompatDelegate.getDefaultNightMode());
    }
}
