package jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.solnonia.hos_integration.dialogs.LoginTaskActivityDialog;
import com.solnonia.vtlib.app.VtApplication;

import server.StubServer;

/** What a partner app does around the tests: the server stand-in up, and driver1@demo logged in by HOS_LOGIN. */
public final class PartnerSession {
    public static final String PREFIX = "com.solnonia.intent.action.";

    private PartnerSession() {
    }

    /** Starts HOS_LOGIN as a partner app does and waits for the activity to finish; returns its result. */
    public static Intent login(String userId, String domain, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        Intent intent = new Intent(PREFIX + "HOS_LOGIN").setClassName(app, LoginTaskActivityDialog.class.getName())
                .putExtra("HOS_USER_ID", userId).putExtra("HOS_DOMAIN", domain).putExtra("HOS_PASSWORD", password)
                .putExtra("HOS_SHOW_EULA", false).putExtra("HOS_SHOW_LOGIN_FAILED_DIALOG", false);
        ActivityController<LoginTaskActivityDialog> c = Robolectric.buildActivity(LoginTaskActivityDialog.class, intent).setup();
        Activity activity = c.get();
        long end = System.currentTimeMillis() + 120_000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        return shadowOf(activity).getResultIntent();
    }

    /** Ends what one process start leaves behind in the JVM, so the next test's application can start. */
    public static void reset() throws Exception {
        // The syncs the test set off end first: a sync thread still running while the next test's app is made reached the
        // content provider before it had its context, and that app's start failed.
        DriverSession.await(start.StartApp.HostSyncManager::idle, Duration.ofMillis(100), 60_000);
        java.lang.reflect.Field installed = Class.forName("com.squareup.leakcanary.internal.LeakCanaryInternals")
                .getDeclaredField("installedRefWatcher");
        installed.setAccessible(true);
        installed.set(null, null);
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            java.lang.reflect.Field f = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** After a test: the server stand-in stops (if it started), and what the process start left behind goes. */
    public static void end(StubServer server) throws Exception {
        if (server != null) {
            server.stop();
        }
        reset();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static VtApplication app() {
        return (VtApplication) RuntimeEnvironment.getApplication();
    }

    /** The newest broadcast the app sent with this action, or null. */
    public static Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found = i;
            }
        }
        return found;
    }
}
