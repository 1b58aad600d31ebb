package jobs;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solnonia.vtlib.model.impl.DvirForm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.StartApp;

/** Delete a DVIR, from the overflow menu of its row in the inspection screen's list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, BoundSyncManager.class})
public class DvirDeleteJobTest {

    private DriverSession driver;
    private final AppFlow flow = new AppFlow();

    @Before
    public void login() throws Exception {
        driver = DriverSession.login();
    }

    @After
    public void logout() throws Exception {
        PartnerSession.end(driver.server);
    }

    /** An inspection not yet certified, Remove, confirmed: after the sync the app asks for, it is gone. */
    @Test
    public void deleteInspection() throws Exception {
        long dvirId = DvirJobTest.startInspection(driver, new DvirForm[1]).getLongExtra("dvirId", -1);
        // The driver removes it with no sync running: the app drops a DVIR sync asked for while one is still pending, and
        // a sync writes the server's copy back over the DELETING mark set while it ran (the app's own order, left alone).
        flow.runUntil(BoundSyncManager::idle, 60_000);

        DvirEmailJobTest.tap(flow, DvirEmailJobTest.menuItem(flow, "remove"));
        DialogFragment confirm = null;
        for (Fragment f : ((FragmentActivity) flow.top()).getSupportFragmentManager().getFragments()) {
            confirm = f instanceof DialogFragment ? (DialogFragment) f : confirm;
        }
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        flow.runUntil(() -> driver.component.getDvirProvider().findById(dvirId) == null, 60_000);
    }
}
