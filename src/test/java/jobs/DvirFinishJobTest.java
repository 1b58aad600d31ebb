/*
 * Walks an inspection to certification and checks what reaches the server. certify opens a new
 * inspection and waits for its areas to load and for syncing to stop. It then clicks every item's
 * editor and finishes the areas, chooses a satisfactory condition, draws and saves a signature,
 * and confirms certification. The test waits for a certified dvir record and a dvir-reports record
 * on the server. It compares them with the local DVIR: status, condition, signature media id and
 * inspection type. certify and draw are also used by the email test.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.solnonia.vtlib.form.model.DvirStatus;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.model.impl.DvirCondition;
import com.solnonia.vtlib.model.impl.DvirForm;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.StartApp;

/**
 * Finishing an inspection: condition, signature, certify; the certified DVIR is stored, uploaded with
 * its signature and its PDF report reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, BoundSyncManager.class, HostPdfDocument.class})
public class DvirFinishJobTest {

    // Set fresh by @Before for each test; its server and component are read in the test and in the
    // helpers.
    private DriverSession driver;

    @Before
    public void login() throws Exception {
        driver = DriverSession.login();
    }

    @After
    public void logout() throws Exception {
        PartnerSession.end(driver.server);
    }

    /** All points passed, condition satisfactory, a drawn signature, certify: the server holds the signed DVIR and its PDF. */
    @Test
    public void certifySignedInspection() throws Exception {
        AppFlow flow = new AppFlow();
        long dvirId = certify(driver, flow);

        // Both server collections are awaited together, since the DVIR upload and the PDF report
        // can arrive in either order.
        flow.runUntil(() -> uploaded(driver) != null && !driver.server.store().records("dvir-reports").isEmpty(), 60_000);
        Dvir local = (Dvir) driver.component.getDvirProvider().findById(dvirId);
        assertEquals(DvirStatus.CERTIFIED, local.getStatus());
        assertEquals(DvirCondition.SATISFACTORY, local.getCondition());
        JsonObject dvir = uploaded(driver);
        assertTrue("signature uploaded: " + dvir, dvir.has("signatureMediaId"));
        assertEquals("SATISFACTORY", dvir.get("equipmentCondition").getAsString());
        // Only the first report is read; its dvirType must match the uploaded DVIR's
        // inspectionType.
        JsonObject report = driver.server.store().records("dvir-reports").get(0);
        assertEquals(dvir.get("inspectionType").getAsString(), report.get("dvirType").getAsString());
    }

    /** Starts an inspection, passes every point, signs, chooses satisfactory and certifies; returns the DVIR's id. */
    static long certify(DriverSession driver, AppFlow flow) throws Exception {
        // The permission is granted in the application's shadow before the inspection starts, so
        // any check for it along this path passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The returned intent opens the inspection screen, and its dvirId extra is the id returned
        // at the end.
        Intent perform = DvirJobTest.startInspection(driver, new DvirForm[1]);
        flow.open(perform);
        ExpandableListView areas = (ExpandableListView) flow.find("expandableAreaListView");
        flow.runUntil(() -> areas.getExpandableListAdapter().getGroupCount() > 0, 30_000);
        // The driver answers with no sync running: a sync writes the server's copy of the DVIR back over what was changed
        // while it ran (the app's own order, left alone).
        flow.runUntil(BoundSyncManager::idle, 60_000);
        ExpandableListAdapter adapter = areas.getExpandableListAdapter();
        // Visits every child of every group, building each child view with no recycled view and
        // clicking its editor. For example, groups of 3 and 4 items give 7 clicks.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                adapter.getChildView(g, c, false, null, areas).findViewById(id(flow, "editor")).performClick();
            }
        }
        flow.find("dvirAreaFinishBtn").performClick();
        flow.runUntil(() -> flow.shown("btnFinish"), 10_000);
        // The condition is picked before signing, so the disabled Finish button below can only be
        // explained by the missing signature.
        flow.find("conditionSatisfactory").performClick();
        flow.idle();
        assertTrue("not signed yet", !flow.find("btnFinish").isEnabled());

        // The signature pad opens in place of the finish form. After the save, the test waits for
        // btnFinish to show again.
        flow.find("btnChangeSignature").performClick();
        flow.runUntil(() -> flow.shown("signaturePad"), 10_000);
        draw(flow.find("signaturePad"));
        flow.find("btnSaveSignature").performClick();
        flow.runUntil(() -> flow.shown("btnFinish"), 10_000);
        assertTrue("all passed, signed, condition chosen", flow.find("btnFinish").isEnabled());
        flow.find("btnFinish").performClick();
        flow.idle();
        // The confirmation is a DialogFragment found by its tag on the top activity. Its positive
        // button certifies the inspection.
        AlertDialog certify = (AlertDialog) ((DialogFragment) ((FragmentActivity) flow.top()).getSupportFragmentManager()
                .findFragmentByTag("MeltaZaDialog")).getDialog();
        certify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // -1 is returned if the intent carries no dvirId extra.
        return perform.getLongExtra("dvirId", -1);
    }

    // Returns the first server dvir record whose status is CERTIFIED, skipping records with no
    // status, or null when none match yet.
    private static JsonObject uploaded(DriverSession driver) {
        List<JsonObject> dvirs = driver.server.store().records("dvir");
        for (JsonObject d : dvirs) {
            if (d.has("status") && "CERTIFIED".equals(d.get("status").getAsString())) {
                return d;
            }
        }
        return null;
    }

    /** A stroke across the pad, as a finger draws it. */
    static void draw(View pad) {
        // All three events share the down time t, with event times t, t+10 and t+20. They form one
        // gesture from (10,10) through (60,40) to (120,30) with no meta keys.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 30, 0));
    }

    // Resolved against whichever activity is on top at call time, so it follows the screen change
    // from areas to finish form.
    private static int id(AppFlow flow, String name) {
        return flow.top().getResources().getIdentifier(name, "id", flow.top().getPackageName());
    }
}
