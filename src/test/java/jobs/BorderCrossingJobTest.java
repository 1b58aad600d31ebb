/*
 * Logs in driver1, finds the VtService start intent the app asked for, selects Truck 101, and
 * creates the service with that intent so it handles positions. Once the jurisdiction boundaries
 * load, the test posts two vehicle-bus positions at the same longitude, first south and then north
 * of the 49th parallel. It then polls the driver's active history for the crossing remark and the
 * ruleset-change remark, and checks that the country preference went from USA to Canada. await
 * polls every 200 ms for up to 60 s through DriverSession.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.di.component.AppComponent;
import app.event.ConnectionStatusEvent;
import app.event.VbusDataEvent;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.ConnectionStatus;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.services.VtService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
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
 * Border crossing: the position core of VtService takes the vehicle bus's positions; when they
 * cross from Montana into Alberta the driver's log gets the crossing remark and the driver's rules switch to
 * Canada's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class BorderCrossingJobTest {
    private StubServer server;

    @After
    public void tearDown() {
        // server is null if startServer failed before assigning it.
        if (server != null) server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        DriverSession.await(condition, Duration.ofMillis(200), 60_000);
    }

    @Test
    public void drivingFromMontanaIntoAlbertaRecordsCrossingAndSwitchesRules() throws Exception {
        server = AppFlow.startServer();
        DriverLogin.logIn("driver1@demo", "driver1pass");
        Application app = RuntimeEnvironment.getApplication();
        AppComponent component = VtApplication.Companion.getInstance().getAppComponent();
        IUserSession session = component.getUserSessionManager().requireForegroundSession();
        // The driver starts on US rules, so the final Canada check shows that a switch happened.
        assertEquals(Country.USA, session.getUserPreferenceUtil().getCountry());
        Intent service = null;
        // This drains every started service from the shadow application. If several VtService
        // intents were started the last one wins, and if none was started service stays null.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (VtService.class.getName().equals(i.getComponent().getClassName())) service = i;
        }
        component.getUserSessionManager().applySelectedVehicle(component.getAssetProvider().findByName("Truck 101").getId());
        // The status is posted sticky, so the service sees it as connected when it subscribes
        // during create.
        EventBus.getDefault().postSticky(new ConnectionStatusEvent(ConnectionStatus.CONNECTED));
        // Only create() runs here: onCreate is called, but no start command is delivered.
        Robolectric.buildService(VtService.class, service).create();
        // the jurisdiction boundaries load in the background
        await(() -> component.getStateLocator().findLocation(47.0, -109.6) != null);

        // 48.5 lies in Montana, south of the line. 50.5 at the same longitude lies in Alberta, so
        // the second fix crosses the border.
        position(48.5, -112.0);
        position(50.5, -112.0);
        // The remark is written in the background, so the test polls for it.
        await(() -> remark(component, session, "Crossed into") != null);
        assertEquals("Crossed into Alberta, Canada from Montana, USA", remark(component, session, "Crossed into").getNote());
        // Canada's rules now apply to the driver
        await(() -> remark(component, session, "Changed to") != null);
        assertEquals("Changed to Canada ruleset", remark(component, session, "Changed to").getNote());
        assertEquals(Country.Canada, session.getUserPreferenceUtil().getCountry());
    }

    /** The vehicle bus reports the truck at this position. */
    private static void position(double lat, double lon) throws InterruptedException {
        // The last sticky VbusData is copied so its other fields stay as the app set them. An
        // event must already be posted, or getStickyEvent gives null.
        VbusData data = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData().copy();
        data.setLatitude(lat);
        data.setLongitude(lon);
        data.setHeading(0);
        // Each fix gets the current time, so the two fixes carry the order in which they were
        // posted.
        data.setGpsTimestamp(DateTime.now());
        EventBus.getDefault().postSticky(new VbusDataEvent(data));
        // The looper clock moves 1 s ahead, then the thread sleeps 300 ms in real time so
        // background work can take this position before the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(300);
    }

    private static IDriverHistory remark(AppComponent component, IUserSession session, String start) {
        // This scans the active history of the user with the last sync id and returns the first
        // entry whose note starts with the prefix, or null if none does.
        for (IDriverHistory h : component.getDriverHistoryDao().getActiveByUser(session.getUserPreferenceUtil().getLastSyncId())) {
            if (h.getNote() != null && h.getNote().startsWith(start)) return h;
        }
        return null;
    }
}
