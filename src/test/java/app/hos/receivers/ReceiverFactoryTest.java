/*
 * Tests the broadcast entry point: the factory a dagger-injected VtBroadcastReceiver holds picks a
 * handler class from the intent action, and broadcasts an answer intent when it cannot. Every
 * action carries PartnerSession.PREFIX. Answers are read back with PartnerSession.lastBroadcast
 * under the action plus "_RESULT", with RESULT_CODE and REQUEST_CODE extras. The second test must
 * log in before handlers are built, which needs the stub server. tearDown stops that server and
 * resets PartnerSession.
 */
package app.hos.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.solnonia.hos_integration.receivers.AbstractReceiver;
import com.solnonia.hos_integration.receivers.AccountSettingsReceiver;
import com.solnonia.hos_integration.receivers.CertifiedLogPdfReceiver;
import com.solnonia.hos_integration.receivers.DriverHistoryChangeReceiver;
import com.solnonia.hos_integration.receivers.DriverProfileReceiver;
import com.solnonia.hos_integration.receivers.EldLoginReceiver;
import com.solnonia.hos_integration.receivers.EldLogoutReceiver;
import com.solnonia.hos_integration.receivers.GetEquipmentListReceiver;
import com.solnonia.hos_integration.receivers.GetLoggedInUsersReceiver;
import com.solnonia.hos_integration.receivers.PendingHistoryUpdatesReceiver;
import com.solnonia.hos_integration.receivers.ShipmentReceiver;
import com.solnonia.hos_integration.receivers.SwitchDriverReceiver;
import com.solnonia.hos_integration.receivers.SwitchVehicleReceiver;
import com.solnonia.hos_integration.receivers.TrailerReceiver;
import com.solnonia.hos_integration.receivers.UncertifiedLogsReciever;
import com.solnonia.hos_integration.receivers.VbusConnectionChangedReceiver;
import com.solnonia.hos_integration.receivers.VehicleQueryReceiver;
import com.solnonia.hos_integration.receivers.VehicleUpdateReceiver;
import com.solnonia.hos_integration.receivers.VtBroadcastReceiver;

import java.util.LinkedHashMap;
import java.util.Map;

import jobs.AppFlow;
import jobs.PartnerSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StubServer;
import start.StartApp;

/** The dispatch table of the broadcast API: each action to its handler, no session, unknown actions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class ReceiverFactoryTest {
    // Only the second test starts a server, so it stays null in the first one, which is why
    // tearDown checks it.
    private StubServer server;

    @After
    public void tearDown() throws Exception {
        PartnerSession.reset();
        if (server != null) {
            server.stop();
        }
    }

    // A new receiver on each call, with its fields injected by dagger from the test application.
    // The returned factory is the one that injection put into the receiver.
    private static ReceiverFactory factory() {
        VtBroadcastReceiver receiver = new VtBroadcastReceiver();
        dagger.android.AndroidInjection.inject(receiver, RuntimeEnvironment.getApplication());
        return receiver.broadcastHandlerFactory;
    }

    @Test
    public void withNoSessionNoHandlerIsBuiltEvenForAnUnknownAction() {
        // Without a login the factory returns null even before it looks at the action. Its answer
        // carries RESULT_CODE 1 and REQUEST_CODE -1, since the intent was sent with no request
        // code.
        assertNull(factory().createReceiver(new Intent(PartnerSession.PREFIX + "HOS_NO_SUCH_THING")));
        Intent answer = PartnerSession.lastBroadcast(PartnerSession.PREFIX + "HOS_NO_SUCH_THING_RESULT");
        assertEquals(1, answer.getIntExtra("RESULT_CODE", 0));
        assertEquals(-1, answer.getIntExtra("REQUEST_CODE", 0));
    }

    @Test
    public void eachActionReachesItsHandlerAndAnUnknownOneIsAnsweredWithCode2() throws Exception {
        server = AppFlow.startServer();
        // Logs in as driver1 on the demo account against the stub server started just above. Every
        // handler lookup below depends on this login succeeding.
        assertEquals(Activity.RESULT_OK, PartnerSession.login("driver1", "demo", "driver1pass").getIntExtra("RESULT_CODE", 0));

        // LinkedHashMap keeps the actions in the listed order. The get and change shipping
        // manifest actions both map to ShipmentReceiver.
        Map<String, Class<? extends AbstractReceiver>> table = new LinkedHashMap<>();
        table.put("HOS_ELD_LOGIN", EldLoginReceiver.class);
        table.put("HOS_ELD_LOGOUT", EldLogoutReceiver.class);
        table.put("HOS_SWITCH_DRIVER", SwitchDriverReceiver.class);
        table.put("HOS_SWITCH_VEHICLE", SwitchVehicleReceiver.class);
        table.put("HOS_CHANGE_TRAILER", TrailerReceiver.class);
        table.put("HOS_GET_SHIPPING_MANIFEST", ShipmentReceiver.class);
        table.put("HOS_CHANGE_SHIPPING_MANIFEST", ShipmentReceiver.class);
        table.put("HOS_CHANGE_DRIVER_HISTORY", DriverHistoryChangeReceiver.class);
        table.put("HOS_GET_EQUIPMENT_LIST", GetEquipmentListReceiver.class);
        table.put("HOS_GET_LOGGED_IN_USERS", GetLoggedInUsersReceiver.class);
        table.put("HOS_NUMBER_OF_UNCERTIFIED_LOGS", UncertifiedLogsReciever.class);
        table.put("HOS_PENDING_EDIT_REQUESTS", PendingHistoryUpdatesReceiver.class);
        table.put("HOS_ACCOUNT_SETTINGS", AccountSettingsReceiver.class);
        table.put("HOS_GET_DRIVERS_PROFILE", DriverProfileReceiver.class);
        table.put("HOS_VEHICLE_QUERY", VehicleQueryReceiver.class);
        table.put("HOS_VEHICLE_UPDATE", VehicleUpdateReceiver.class);
        table.put("HOS_GET_CERTIFIED_LOG_PDF", CertifiedLogPdfReceiver.class);
        table.put("HOS_VBUS_CONNECTION_CHANGED", VbusConnectionChangedReceiver.class);
        table.put("HOS_SET_LOCKSCREEN_DISABLED", LockscreenDisableReceiver.class);
        table.put("HOS_WVA_CONNECT", WvaConnectReceiver.class);
        table.put("HOS_WVA_DISCONNECT", WvaDisconnectReceiver.class);
        for (Map.Entry<String, Class<? extends AbstractReceiver>> row : table.entrySet()) {
            AbstractReceiver handler = factory().createReceiver(new Intent(PartnerSession.PREFIX + row.getKey()));
            // The action is the assertion message, so a failure names the action whose handler
            // class differs.
            assertEquals(row.getKey(), row.getValue(), handler.getClass());
        }

        String unknown = PartnerSession.PREFIX + "HOS_NO_SUCH_THING";
        // This goes through onReceive rather than the factory, so the reply path for unknown
        // actions is also covered. The request code 9 sent here must come back unchanged in the
        // answer.
        new VtBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(unknown).putExtra("REQUEST_CODE", 9));
        Intent answer = PartnerSession.lastBroadcast(unknown + "_RESULT");
        assertEquals(2, answer.getIntExtra("RESULT_CODE", 0));
        assertEquals(9, answer.getIntExtra("REQUEST_CODE", 0));
        assertEquals("Unknown Intent", answer.getStringExtra("RESULT_DESC"));
    }
}
