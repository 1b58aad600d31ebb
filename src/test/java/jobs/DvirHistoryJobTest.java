package jobs;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.request.ServerRequestType;
import app.request.SyncObjectType;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnonia.drivertraq.dvir.DvirDetails;
import com.solnonia.drivertraq.dvir.DvirHistoryActivity;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.model.impl.DvirPoint;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.StartApp;

/** DVIR history with defects: a defect found on the truck shows in the driver's DVIR history. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, BoundSyncManager.class})
public class DvirHistoryJobTest {

    private DriverSession driver;

    @Before
    public void login() throws Exception {
        driver = DriverSession.login();
    }

    @After
    public void logout() throws Exception {
        PartnerSession.end(driver.server);
    }

    /**
     * The inspection goes up in a sync after its start; the driver then marks one point defective, a later sync
     * uploads the change and the history lists the truck with that point only.
     */
    @Test
    public void defectShowsInHistory() throws Exception {
        Intent perform = DvirJobTest.startInspection(driver, new DvirForm[1]);
        long dvirId = perform.getLongExtra("dvirId", -1);
        AppFlow flow = new AppFlow();
        syncUntil(driver, flow, () -> ((Dvir) driver.component.getDvirProvider().findById(dvirId)).getServerId() > 0);
        flow.open(perform);
        ExpandableListView areas = (ExpandableListView) flow.find("expandableAreaListView");
        flow.runUntil(() -> areas.getExpandableListAdapter().getGroupCount() > 0, 30_000);
        ExpandableListAdapter adapter = areas.getExpandableListAdapter();
        DvirPoint defect = (DvirPoint) adapter.getChild(0, 1);
        adapter.getChildView(0, 0, false, null, areas).findViewById(DvirPerformJobTest.id(flow, "editor")).performClick();
        adapter.getChildView(0, 1, false, null, areas).findViewById(DvirPerformJobTest.id(flow, "editor")).performClick();
        adapter.getChildView(0, 1, false, null, areas).findViewById(DvirPerformJobTest.id(flow, "editor")).performClick();
        flow.idle();

        syncUntil(driver, flow, this::defectUploaded);

        flow.open(new Intent(RuntimeEnvironment.getApplication(), DvirHistoryActivity.class));
        ExpandableListView history = (ExpandableListView) flow.find("list");
        flow.runUntil(() -> history.getExpandableListAdapter() != null && history.getExpandableListAdapter().getGroupCount() > 0, 30_000);
        ExpandableListAdapter rows = history.getExpandableListAdapter();
        assertEquals(1, rows.getGroupCount());
        assertEquals("Truck 101", ((DvirDetails) rows.getGroup(0)).getName());
        assertEquals(1, rows.getChildrenCount(0));
        assertEquals(defect.getName(), ((DvirPoint) rows.getChild(0, 0)).getName());

        // The load has finished: the list's empty text no longer says it is loading.
        TextView empty = flow.top().findViewById(android.R.id.empty);
        flow.runUntil(() -> "No DVIRs".contentEquals(empty.getText()), 30_000);
    }

    /**
     * Syncs of everything, asked for as the app asks (SyncRequestManager), until the condition holds. The manager
     * folds a request into a pending one of the same type: asked for once, it can land in a sync still running (e.g.
     * the login's full sync) that passed the DVIR steps before the change was saved, and no later sync would come.
     */
    static void syncUntil(DriverSession driver, AppFlow flow, BooleanSupplier done) throws Exception {
        Account account = driver.component.getAccountStore().findAccountByName(DriverSession.LOGIN);
        flow.runUntil(() -> {
            driver.component.getSyncRequestManager().requestSync(account, SyncObjectType.ALL, ServerRequestType.INCREMENTAL_SYNC);
            return done.getAsBoolean();
        }, 90_000);
    }

    private boolean defectUploaded() {
        for (JsonObject form : driver.server.store().records("dvir-form")) {
            for (JsonElement area : form.getAsJsonArray("areas")) {
                for (JsonElement point : area.getAsJsonObject().getAsJsonArray("points")) {
                    JsonElement value = point.getAsJsonObject().get("value");
                    if (value != null && "false".equals(value.getAsString())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
