/*
 * Adds a listening fragment to a real activity and shows the progress dialog with that fragment as
 * its target. It then clicks the dialog's negative button and checks that the listener got the
 * dialog fragment itself and the button id. The main looper is drained after showing and after
 * clicking, so the work those steps leave pending has run before the next step.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.StartApp;

/** A progress dialog with a cancel button reports the cancel to the fragment that opened it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class ProgressDialogFragmentTest {

    /** A screen that shows a cancelable progress dialog for its work. */
    public static class Caller extends Fragment implements ProgressDialogFragment.Listener {
        /**
         * Filled only by onButtonClick; null and 0 until a click is reported.
         */
        DialogFragment clicked;
        int which;

        @Override
        public void onButtonClick(DialogFragment fragment, int which) {
            this.clicked = fragment;
            this.which = which;
        }
    }

    @Test
    public void cancelButtonIsReportedToTheTargetFragment() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Caller caller = new Caller();
        activity.getSupportFragmentManager().beginTransaction().add(caller, "caller").commitNow();
        ProgressDialogFragment progress = ProgressDialogFragment.Companion.newInstance(null, "Working", true);
        progress.setTargetFragment(caller, 0);
        progress.showProgress(activity.getSupportFragmentManager());
        // Runs the pending main-thread work of showing, so getDialog below has a dialog whose
        // button can be clicked.
        shadowOf(Looper.getMainLooper()).idle();

        ((ProgressDialog) progress.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(progress, caller.clicked);
        assertEquals(DialogInterface.BUTTON_NEGATIVE, caller.which);
    }
}
