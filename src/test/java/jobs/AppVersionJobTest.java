package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.dialogs.AppVersionTooOldDialog;

import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.vtlib.authentication.AuthErrorHandler;
import com.solnonia.vtlib.authentication.AuthenticatorFragment;
import com.solnonia.vtlib.authentication.AuthenticatorPresenter;
import com.solnonia.vtlib.exceptions.OutdatedAppException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StubServer;
import start.StartApp;

/**
 * Too-old app version: a login that ends in OutdatedAppException shows AppVersionTooOldDialog on the
 * login screen; Update opens the app's download page, and "continue without update" (when the update is not forced)
 * logs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class AppVersionJobTest {
    private StubServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) server.stop();
    }

    /** Hands the error to the login screen's error handler, as the login's Rx chain does, and returns the dialog. */
    private static AlertDialog outdated(AppFlow flow, AuthenticatorFragment login, boolean forceUpdate) {
        new AuthErrorHandler<Object, Object>((AuthenticatorPresenter) login.authenticatorPresenter, null, null, "driver1@demo")
                .apply(new OutdatedAppException("Version 9 is required", forceUpdate));
        flow.idle();
        DialogFragment shown = (DialogFragment) login.requireFragmentManager().findFragmentByTag("AppVersionTooOldDialog");
        assertTrue(shown instanceof AppVersionTooOldDialog);
        AlertDialog dialog = (AlertDialog) shown.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Version 9 is required", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void outdatedLoginOffersTheDownloadPageAndContinuesWithoutForcedUpdate() throws Exception {
        server = AppFlow.startServer();
        AppFlow flow = new AppFlow();
        flow.toLoginScreen();
        ((EditText) flow.find("accountNameEt")).setText("driver1@demo");
        ((EditText) flow.find("passwordEt")).setText("driver1pass");
        AuthenticatorFragment login = null;
        for (Fragment f : ((FragmentActivity) flow.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof AuthenticatorFragment) login = (AuthenticatorFragment) f;
        }
        assertNotNull(login);

        // a forced update offers no way on: Update opens the download page
        AlertDialog dialog = outdated(flow, login, true);
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        flow.idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(RuntimeEnvironment.getApplication().getString(app.R.string.app_download_page_live), store.getDataString());
        assertFalse(dialog.isShowing());

        // otherwise the driver may go on with this version, and the login runs again to the home screen
        dialog = outdated(flow, login, false);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        flow.runUntil(() -> flow.top() instanceof MainActivityDrawer, 120_000);
    }
}
