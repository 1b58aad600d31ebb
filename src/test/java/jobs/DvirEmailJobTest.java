/*
 * Emails a certified DVIR's report through the inspection screen's row menu and checks what the
 * server received. A driver logs in before each test and the session ends afterwards. The test
 * certifies an inspection through DvirFinishJobTest.certify and waits until its PDF is available.
 * It then counts the server outbox, picks Email from the first row's overflow menu and types an
 * address into SendEmailActivityDialog. It passes when one new mail to that address with a DVIR
 * report subject and one attachment appears. menuItem and tap are shared helpers: they open the
 * list and pick an item of the popup menu.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.solnonia.drivertraq.dvir.SelectDvirFormActivity;
import com.solnonia.vtlib.activities.SendEmailActivityDialog;
import com.solnonia.vtlib.model.impl.Dvir;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import start.StartApp;

/** Email a DVIR, from the overflow menu of its row in the inspection screen's list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, BoundSyncManager.class, HostPdfDocument.class})
public class DvirEmailJobTest {

    private DriverSession driver;
    // Kept per test instance, so the helper calls within one test work on the same activity stack.
    private final AppFlow flow = new AppFlow();

    @Before
    public void login() throws Exception {
        driver = DriverSession.login();
    }

    @After
    public void logout() throws Exception {
        PartnerSession.end(driver.server);
    }

    /** A certified inspection, Email, an address typed: the server stand-in mails its PDF report there. */
    @Test
    public void emailCertifiedInspection() throws Exception {
        long dvirId = DvirFinishJobTest.certify(driver, flow);
        // Waits until the DVIR's PDF report exists before Email is tapped.
        flow.runUntil(() -> driver.component.getDvirManager().isPdfAvailable(
                (Dvir) driver.component.getDvirProvider().findById(dvirId), driver.session), 60_000);
        // The outbox size before sending is the index of the new mail. With 0 earlier mails, the
        // new one is get(0).
        int sent = driver.server.store().outbox().size();

        tap(flow, menuItem(flow, "email"));
        flow.runUntil(() -> flow.top() instanceof SendEmailActivityDialog, 30_000);
        // The most recent dialog shown is the email form of the activity now on top.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(DvirPerformJobTest.id(flow, "emailAddressET"))).setText("safety@example.com");
        dialog.findViewById(DvirPerformJobTest.id(flow, "okBtn")).performClick();
        flow.runUntil(() -> driver.server.store().outbox().size() > sent, 30_000);
        JsonObject mail = driver.server.store().outbox().get(sent);
        assertEquals("safety@example.com", mail.get("to").getAsString());
        assertTrue(mail.toString(), mail.get("subject").getAsString().startsWith("DVIR report"));
        assertEquals(1, mail.getAsJsonArray("attachments").size());
    }

    /** Opens the inspection screen and the overflow menu of the first inspection listed; returns the item named. */
    static MenuItem menuItem(AppFlow flow, String name) throws Exception {
        // openLoaded receives a supplier that opens the inspection screen and returns the top
        // activity. The list is the standard android.R.id.list inside that activity.
        ListView list = DvirJobTest.openLoaded(() -> {
            flow.open(new Intent(RuntimeEnvironment.getApplication(), SelectDvirFormActivity.class));
            return flow.top();
        }).findViewById(android.R.id.list);
        flow.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 30_000);
        // Row 0 is built directly from the adapter with no recycled view, so its overflow button
        // can be clicked without laying out the list.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(DvirPerformJobTest.id(flow, "inspectionOverflowMenuBtn")).performClick();
        // The item is looked up by the resource id named name. An unknown name makes findItem
        // return null, and isEnabled then throws.
        MenuItem item = ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(DvirPerformJobTest.id(flow, name));
        assertTrue(name + " offered", item.isEnabled());
        return item;
    }

    static void tap(AppFlow flow, MenuItem item) {
        // Calls the popup's click listener directly with the item instead of clicking a view, then
        // idles so the screen or dialog the item starts gets to run.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(item);
        flow.idle();
    }
}
