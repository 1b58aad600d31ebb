/*
 * Prepares a logged-in driver the way the login and start screens do, so that a job test can begin
 * from a session. It adds an account through the app's AccountCreator and enables sync for it. It
 * then submits one expedited incremental user-preference sync and blocks until a completed or
 * cancelled broadcast arrives. The session is added only after that sync completed; a timeout or a
 * cancel throws an AssertionError.
 */
package jobs;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.di.component.AppComponent;
import app.request.SyncObjectType;
import app.request.ServerRequestType;

import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.authentication.account.AccountCreator;
import com.solnonia.vtlib.sync.syncadapter.SyncRequest;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

/**
 * What the login screen and the start screen do for a driver before a job (run with StartApp's host shadows):
 * the account is added against the server stand-in, synced as the start screen's sync dialog syncs it, and
 * its session opened.
 */
final class DriverLogin {
    /**
     * Only the static method is used, so no instances are made.
     */
    private DriverLogin() {
    }

    @SuppressWarnings("unchecked")
    static void logIn(String login, String password) throws Exception {
        AppComponent component = VtApplication.Companion.getInstance().getAppComponent();
        // The creator is read from the component's private provider field by reflection, so
        // renaming that field makes this throw NoSuchFieldException.
        java.lang.reflect.Field creator = component.getClass().getDeclaredField("accountCreatorProvider");
        creator.setAccessible(true);
        String type = RuntimeEnvironment.getApplication().getString(app.R.string.account_type);
        Account account = ((javax.inject.Provider<AccountCreator>) creator.get(component)).get()
                .addAccount(login, password, type, "Full access");
        // Sync is enabled on the account before the request is submitted.
        component.getAccountStore().enableSync(account);

        // The one-element array lets the anonymous receiver hand back the intent, since captured
        // locals must be effectively final.
        final Intent[] done = new Intent[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done[0] = intent;
            }
        };
        IntentFilter filter = new IntentFilter("com.solnonia.vtlib.ACTION_SYNC_REQUEST_COMPLETED");
        // Both actions are registered, so the wait ends on a cancel as well as on success.
        filter.addAction("com.solnonia.vtlib.ACTION_SYNC_REQUEST_CANCELLED");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver, filter);
        SyncRequest.SyncRequestBuilder builder = new SyncRequest.SyncRequestBuilder();
        builder.setRequestType(ServerRequestType.INCREMENTAL_SYNC);
        builder.setPriority(SyncRequestManager.SyncPriority.SYNC_EXPEDITED);
        builder.setServerObjectType(SyncObjectType.USER_PREFERENCE);
        builder.setAccount(account);
        // With cancel-on-error, a failing sync ends in the cancelled broadcast instead of never
        // answering.
        builder.setCancelOnError(true);
        component.getSyncHelper().submitRequest(builder.build());
        // The loop waits up to 120 s. Each pass idles the main looper by 100 ms so that local
        // broadcasts get delivered, then sleeps 50 ms of real time so that the sync's background
        // work can progress.
        for (long end = System.currentTimeMillis() + 120_000; done[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The receiver is unregistered before the check, so it does not stay registered when the
        // sync fails.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(receiver);
        // A null intent means the wait timed out; any action other than completed means the sync
        // was cancelled.
        if (done[0] == null || !"com.solnonia.vtlib.ACTION_SYNC_REQUEST_COMPLETED".equals(done[0].getAction())) {
            throw new AssertionError("sync after login did not complete: " + done[0]);
        }
        component.getUserSessionManager().addSession(login);
    }
}
