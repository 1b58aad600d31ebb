/*
 * Checks sync both ways against a stub server that is started before each test and stopped after
 * it. The test logs in through LoginJobTest's helper, whose sync is expected to have pulled server
 * rows, and reads the asset with server_id 501 from the content provider by name. It then stores a
 * user preference on the device, asks the sync request manager for an incremental user-preference
 * sync for the logged-in account, and polls the server's stored user-preferences records until one
 * carries the same string value.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Application;
import android.database.Cursor;

import app.StringRes;
import app.request.ServerRequestType;
import app.request.SyncObjectType;

import com.google.gson.JsonObject;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StubServer;
import start.StartApp;

/** Sync with the server: what the server holds lands in the provider, and a row made on the device reaches the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class SyncJobTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppFlow.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loginSyncPullsServerRowsAndLaterSyncPushesLocalRows() throws Exception {
        AppFlow flow = LoginJobTest.loginToHome("driver1@demo", "driver1pass");
        Application app = RuntimeEnvironment.getApplication();

        // Pulled by the sync after login: the account's vehicle 501 of stubs/server/data.json.
        try (Cursor c = app.getContentResolver().query(VtContract.AssetTable.getAssetUri(), new String[]{"name"},
                "server_id = ?", new String[]{"501"}, null)) {
            // moveToFirst is false when no row matched, i.e. the pull brought nothing for that
            // server id.
            assertTrue(c.moveToFirst());
            assertEquals("Truck 101", c.getString(0));
        }

        // A preference set on the device is pushed by the next sync of user preferences.
        String key = app.getString(StringRes.key_prefs_cdl_number);
        // The value is written on the device only; nothing reaches the server until the sync
        // requested below runs.
        new UserPreferenceProvider(app).setStringPreference(201, key, "D1234-56789");
        // The foreground session's account is the one that just logged in, so the sync runs for
        // that user.
        Account account = VtApplication.Companion.getUserSessionManager(app).getForegroundSession().getAccount();
        ((VtApplication) app).getAppComponent().getSyncRequestManager()
                .requestSync(account, SyncObjectType.USER_PREFERENCE, ServerRequestType.INCREMENTAL_SYNC);
        // Polls for up to 60 s, rescanning every stored record each time because the pushed
        // preference may sit among others; records without stringVal are skipped so get() is never
        // called on a missing member.
        flow.runUntil(() -> {
            for (JsonObject p : server.store().records("user-preferences")) {
                if (p.has("stringVal") && "D1234-56789".equals(p.get("stringVal").getAsString())) {
                    return true;
                }
            }
            return false;
        }, 60_000);
    }
}
