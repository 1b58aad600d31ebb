package jobs;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import app.di.component.AppComponent;
import app.request.ServerRequestType;
import app.request.SyncObjectType;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.authentication.AuthenticatorActivity;
import com.solnonia.vtlib.model.IUserSession;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * A driver logged in through the app's own classes, on the login screen (AuthenticatorActivity against the server
 * stand-in), then the session hub's addSession as the splash does it, after a full sync through the
 * system's sync manager. Tests that use it run with StartApp.HostAccountManager and BoundSyncManager.
 */
public final class DriverSession {

    static final String LOGIN = "driver1@demo";

    final StubServer server;
    public final AppComponent component;
    final IUserSession session;

    private DriverSession(StubServer server, AppComponent component, IUserSession session) {
        this.server = server;
        this.component = component;
        this.session = session;
    }

    public static DriverSession login() throws Exception {
        return login(LOGIN, "driver1pass");
    }

    /** The same for another user of the account (admin@demo may add vehicles). */
    public static DriverSession login(String user, String password) throws Exception {
        StubServer server = AppFlow.startServer();
        BoundSyncManager.bind();
        VtApplication application = (VtApplication) RuntimeEnvironment.getApplication();
        AppComponent component = application.getAppComponent();
        Intent intent = new Intent(application, AuthenticatorActivity.class)
                .putExtra("ACCOUNT_TYPE", application.getString(app.StringRes.account_type))
                .putExtra("AUTH_TYPE", "Full access")
                .putExtra("IS_ADDING_ACCOUNT", true);
        Activity login = Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
        ((EditText) find(login, "accountNameEt")).setText(user);
        ((EditText) find(login, "passwordEt")).setText(password);
        find(login, "loginBtn").performClick();
        await(() -> component.getAccountStore().findAccountByName(user) != null && login.isFinishing());
        Account account = component.getAccountStore().findAccountByName(user);
        component.getSyncRequestManager().requestSync(account, SyncObjectType.ALL, ServerRequestType.FULL_SYNC);
        await(() -> !component.getDvirFormProvider().getActiveTemplates().isEmpty()
                && component.getAssetProvider().findByName("Truck 101") != null);
        component.getUserSessionManager().addSession(user);
        return new DriverSession(server, component, component.getUserSessionManager().requireForegroundSession());
    }

    /** Runs the main looper until the condition holds (background work of the app goes on meanwhile). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        await(condition, Duration.ofMillis(100), 30_000);
    }

    /** The same, moving the main looper's clock by step each round, for up to ms of real time. */
    static void await(BooleanSupplier condition, Duration step, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; !condition.getAsBoolean(); Thread.sleep(100)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(step);
        }
    }

    static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return activity.getWindow().getDecorView().findViewById(id);
    }

    public void close() {
        server.stop();
    }
}
