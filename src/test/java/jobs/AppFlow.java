package jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.net.BindException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import server.StubServer;

/**
 * The host's part of a job test, as start.StartApp does it: starts the activities the app asks for, finishes
 * them, hands results back, and runs the main looper while the app's own threads work.
 */
public final class AppFlow {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<Intent, Integer> forResult = new HashMap<>();
    private final java.util.Set<Activity> createdOnly = new java.util.HashSet<>();
    private final Application app = RuntimeEnvironment.getApplication();

    /** The server stand-in on the port the app's resources name; waits while another run holds it. */
    public static StubServer startServer() throws Exception {
        return startServer(new java.io.File(StubServer.DEFAULT_DATA));
    }

    /** The same, with the given data file. */
    public static StubServer startServer(java.io.File data) throws Exception {
        long end = System.currentTimeMillis() + 300_000;
        while (true) {
            try {
                return StubServer.start(StubServer.DEFAULT_PORT, data, null);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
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
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
        runUntil(() -> {
            if (shown("acceptBtn")) {
                find("acceptBtn").performClick();
            }
            return find("accountNameEt") instanceof EditText;
        }, 60_000);
    }

    /** Opens the activity of the intent as the app would, e.g. one that another screen asked for. */
    public void open(Intent intent) throws Exception {
        launch(intent);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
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
            Intent next = nextStarted();
            if (next != null) {
                launch(next);
            } else if (top() != null && top().isFinishing()) {
                finishTop();
            } else {
                Thread.sleep(50);
            }
        }
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void launch(Intent intent) throws Exception {
        ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : ri != null ? ri.activityInfo.name : null;
        if (name == null) {
            return; // e.g. the permission controller, which the host does not have
        }
        ActivityController<? extends Activity> prev = stack.peek();
        if (prev != null && !createdOnly.contains(prev.get())) {
            prev.pause();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.push(controller);
        controller.create();
        if (controller.get().isFinishing()) { // Android skips start and resume of an activity finished in onCreate
            createdOnly.add(controller.get());
        } else {
            controller.start().postCreate(null).resume().visible();
        }
        if (prev != null) {
            if (prev.get().isFinishing()) {
                if (!createdOnly.remove(prev.get())) {
                    prev.stop();
                }
                prev.destroy();
                stack.remove(prev);
            } else {
                prev.stop();
            }
        }
    }

    private Intent nextStarted() {
        if (stack.isEmpty()) {
            return shadowOf(app).getNextStartedActivity();
        }
        ShadowActivity.IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
        if (started == null) {
            return null;
        }
        if (started.requestCode >= 0) {
            forResult.put(started.intent, started.requestCode);
        }
        return started.intent;
    }

    private void finishTop() {
        ActivityController<? extends Activity> done = stack.pop();
        Activity finished = done.get();
        ShadowActivity shadow = shadowOf(finished);
        if (!createdOnly.remove(finished)) {
            done.pause().stop();
        }
        done.destroy();
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) {
            if (forResult.remove(finished.getIntent()) != null) {
                shadowOf(below.get()).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
            }
            below.restart().resume();
        }
    }
}
