package jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.meltaza.ClickDebouncer;

import com.solnonia.hvat.main_activity_drawer.NavDrawerItem;

import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import server.StubServer;
import start.StartApp;

/**
 * The host's part of a job test, as start.StartApp does it: starts the activities the app asks for, finishes
 * them, hands results back, and runs the main looper while the app's own threads work.
 */
public final class AppFlow {

    private final StartApp.Task task = new StartApp.Task();
    private final Application app = RuntimeEnvironment.getApplication();

    /** The server stand-in on the port the app's resources name; waits while another run holds it. */
    public static StubServer startServer() throws Exception {
        return startServer(new java.io.File(StubServer.DEFAULT_DATA));
    }

    /** The same, with the given data file. */
    public static StubServer startServer(java.io.File data) throws Exception {
        // Robolectric builds the app's content provider on first use, with the context of whoever asks first, and a
        // thread left running by an earlier test's app may ask first: this test's app gets a provider on its own data.
        org.robolectric.Robolectric.setupContentProvider(com.solnonia.vtlib.provider.VtProvider.class,
                com.solnonia.vtlib.provider.VtContract.INSTANCE.getAuthority());
        long end = System.currentTimeMillis() + 600_000;
        while (true) {
            try {
                return StubServer.start(StubServer.DEFAULT_PORT, data, null);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    /** A new app process has taken no click yet (ClickDebouncer keeps the last one in a static field). */
    public static void noClickYet() throws Exception {
        java.lang.reflect.Field last = ClickDebouncer.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    /** Starts the launcher activity and logs the user in on the login screen, accepting the EULA. */
    public void login(String user, String password) throws Exception {
        toLoginScreen();
        ((EditText) find("accountNameEt")).setText(user);
        ((EditText) find("passwordEt")).setText(password);
        find("loginBtn").performClick();
    }

    /** Starts the launcher activity and runs the app, accepting the EULA, until the login screen shows. */
    public void toLoginScreen() throws Exception {
        task.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
        runUntil(() -> {
            if (shown("acceptBtn")) {
                find("acceptBtn").performClick();
            }
            return find("accountNameEt") instanceof EditText;
        }, 60_000);
    }

    /** Opens the activity of the intent as the app would, e.g. one that another screen asked for. */
    public void open(Intent intent) throws Exception {
        task.launch(intent);
    }

    /** The user presses Home: the top activity goes to the background. */
    public void home() {
        task.toBackground();
    }

    public Activity top() {
        return task.top();
    }

    public View find(String idName) {
        Activity activity = top();
        if (activity == null) {
            return null;
        }
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return id == 0 ? null : activity.getWindow().getDecorView().findViewById(id);
    }

    public boolean shown(String idName) {
        View v = find(idName);
        return v != null && v.isShown();
    }

    /** Taps the home screen's navigation drawer item titled nav_drawer_items[index] (5 Settings, 4 Logout, ...). */
    public void drawerItem(int index) {
        drawerItem(app.getResources().getStringArray(app.getResources()
                .getIdentifier("nav_drawer_items", "array", app.getPackageName()))[index]);
    }

    /** Taps the home screen's navigation drawer item with the title. */
    public void drawerItem(String title) {
        ListView nav = (ListView) find("navigation_items");
        for (int i = 0; i < nav.getAdapter().getCount(); i++) {
            if (title.equals(((NavDrawerItem) nav.getAdapter().getItem(i)).getTitle())) {
                nav.performItemClick(nav.getAdapter().getView(i, null, nav), i, i);
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /** Runs the app, following the activities it starts, until the condition holds; fails after the time. */
    public void runUntil(BooleanSupplier condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                Activity top = top();
                throw new AssertionError("Timed out; top activity: " + top + (top instanceof androidx.fragment.app.FragmentActivity
                        ? " with " + ((androidx.fragment.app.FragmentActivity) top).getSupportFragmentManager().getFragments() : ""));
            }
            idle();
            Intent next = task.nextStarted();
            if (next != null) {
                task.launch(next); // none for e.g. the permission controller, which the host does not have
            } else if (top() != null && top().isFinishing()) {
                task.finishTop();
            } else {
                Thread.sleep(50);
            }
        }
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
