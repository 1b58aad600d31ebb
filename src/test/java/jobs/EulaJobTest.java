/*
 * Launches the app from its launcher intent twice, declining the EULA in the first run and
 * accepting it in the second, and checks the device preference that records acceptance after each
 * run. Each run gets its own AppFlow, while the preferences fetched at the start are read after
 * both.
 */
package jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.solnonia.vtlib.activities.EulaActivity;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.preferences.VtDevicePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.StartApp;

/** The EULA at the app's first start: declining closes it and asks again next start; accepting is kept and leads on to the login. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class EulaJobTest {

    @Test
    public void firstStartAsksForTheEulaUntilAccepted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VtDevicePreferences prefs = VtApplication.Companion.getInstance().getAppComponent().getDevicePrefs();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());

        AppFlow flow = new AppFlow();
        flow.open(launcher);
        flow.runUntil(() -> flow.shown("declineBtn"), 30_000);
        flow.find("declineBtn").performClick();
        // Declining leaves no activity on top; the test waits up to ten seconds for that.
        flow.runUntil(() -> flow.top() == null, 10_000);
        assertFalse(prefs.getEulaAccepted());

        // The EULA shows again in this second run because the preference still reads false.
        AppFlow again = new AppFlow();
        again.open(launcher);
        again.runUntil(() -> again.shown("acceptBtn"), 30_000);
        assertTrue(again.top() instanceof EulaActivity);
        again.find("acceptBtn").performClick();
        // The login screen counts as reached once its account-name field is an EditText.
        again.runUntil(() -> again.find("accountNameEt") instanceof EditText, 30_000);
        assertTrue(prefs.getEulaAccepted());
    }
}
