package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.gson.JsonObject;
import com.solnonia.hos.model.impl.OdometerUnits;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.AppPreferencesActivity;
import com.solnonia.vtlib.preferences.DevicePreferenceFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StubServer;
import start.StartApp;

/** Settings: the driver changes a per-user setting, which is kept and synced to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class SettingsJobTest {
    // Stays null if starting the server fails, which is why tearDown checks it.
    private StubServer server;

    @After
    public void tearDown() throws Exception {
        PartnerSession.reset();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void distanceUnitChosenInDeviceSettingsIsKeptAndSynced() throws Exception {
        server = AppFlow.startServer();
        Intent login = PartnerSession.login("driver1", "demo", "driver1pass");
        // A missing RESULT_CODE extra reads as 0, which is not RESULT_OK (-1), so the assertion
        // fails.
        assertEquals(Activity.RESULT_OK, login.getIntExtra("RESULT_CODE", 0));
        IUserSession session = PartnerSession.app().getAppComponent().getUserSessionManager().requireForegroundSession();
        // Chooses the unit that differs from the current one: MILES becomes KILOMETERS, and any
        // other unit becomes MILES.
        OdometerUnits other = session.getUserPreferenceUtil().getOdometerUnits() == OdometerUnits.MILES
                ? OdometerUnits.KILOMETERS : OdometerUnits.MILES;

        FragmentActivity settings = Robolectric.buildActivity(AppPreferencesActivity.class).setup().get();
        int placeholder = settings.getResources().getIdentifier("fragmentPlaceholder", "id", settings.getPackageName());
        PreferenceFragmentCompat headers = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(placeholder);
        headers.findPreference("preference_header_device").performClick();
        PartnerSession.idle();
        Fragment device = settings.getSupportFragmentManager().findFragmentById(placeholder);
        assertTrue("the device settings screen opens", device instanceof DevicePreferenceFragment);

        ListPreference unit = ((PreferenceFragmentCompat) device).findPreference("preference_unit_of_distance_key");
        // Calling the change listener first copies a user's choice; the listener may reject the
        // value, and setValue alone would not call the listener.
        if (unit.callChangeListener(other.toString())) {
            unit.setValue(other.toString());
        }
        // If the listener rejected the value, the stored unit is unchanged and this assertion
        // fails.
        assertEquals(other, session.getUserPreferenceUtil().getOdometerUnits());

        long end = System.currentTimeMillis() + 30_000;
        boolean synced = false;
        // Each round idles the main looper for 100 ms, sleeps 100 ms of real time and scans every
        // record. The |= keeps synced true once any record's JSON text contains the unit name.
        while (!synced && System.currentTimeMillis() < end) {
            PartnerSession.idle();
            Thread.sleep(100);
            for (JsonObject pref : server.store().records("user-preferences")) {
                synced |= pref.toString().contains(other.toString());
            }
        }
        assertTrue("the setting reached the server", synced);
    }
}
