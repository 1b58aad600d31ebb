/*
 * Runs the USB transfer the way a driver does, with the app's dialogs hosted by a bare
 * AppCompatActivity. The main test copies the raw verification resource into a temporary folder,
 * opens the transfer dialog, taps USB and comments, then captures the intent for
 * UsbDataTransferActivity instead of letting it start. That activity is built from the captured
 * intent with every DirectoryPicker's rootDir pointed at the temporary folder, and the pick helper
 * taps folder rows down to the verification file and then to the output folder. Its result is fed
 * back to the host to check the toast and the closed dialog. The second test stops the picker's
 * background scan to check Select before any listing.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solnonia.fmcsa.transfer.FmcsaTransferFragment;
import com.solnonia.fmcsa.transfer.UsbDataTransferActivity;
import com.solnonia.vtlib.util.DirectoryPicker;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;
import start.StartApp;

/**
 * Job 3.8, USB transfer: the transfer dialog writes the ELD output file, UsbDataTransferActivity checks the
 * verification file on the stick, then copies the ELD file into the folder the driver picks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class UsbTransferJobTest {
    // JUnit gives each test a fresh folder and deletes it afterwards, so files written by one test
    // never reach the next.
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    // Assigned inside each test, after which the @After hands it to PartnerSession.end.
    private StubServer server;

    @After
    public void stop() throws Exception {
        PartnerSession.end(server);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Every wait in this class goes through DriverSession.await with the same 100 ms step and
        // 30_000 limit.
        DriverSession.await(condition, Duration.ofMillis(100), 30_000);
    }

    private static DialogFragment dialog(AppCompatActivity a, String tag) throws InterruptedException {
        // A DialogFragment can be found by its tag before its dialog exists, so the wait also
        // needs getDialog() to be non-null; callers then use the dialog straight away.
        await(() -> a.getSupportFragmentManager().findFragmentByTag(tag) instanceof DialogFragment
                && ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the picker's rows folder by folder from its start down to the target, as a driver does. */
    private static void pick(AppCompatActivity a, String tag, File target) throws Exception {
        DialogFragment picker = dialog(a, tag);
        ListView list = picker.getDialog().findViewById(android.R.id.list);
        // The id is looked up by name at run time via getIdentifier, using the activity's own
        // package.
        TextView folder = picker.getDialog().findViewById(a.getResources().getIdentifier("currentFolderPathTV", "id", a.getPackageName()));
        // An empty path means the first listing has not arrived yet.
        await(() -> folder.getText().length() > 0);
        while (!new File(folder.getText().toString()).equals(target)) {
            File here = new File(folder.getText().toString());
            File next = target;
            while (!here.equals(next.getParentFile())) next = next.getParentFile();
            int at = -1;
            for (int i = 0; i < list.getAdapter().getCount() && at < 0; i++) {
                // Rows compare as File values; the first match is taken and the loop stops.
                if (list.getAdapter().getItem(i).equals(next)) at = i;
            }
            assertTrue("the picker lists " + next, at >= 0);
            // Cleared so the wait below sees the path of the new listing, not the one already
            // shown.
            folder.setText("");
            list.performItemClick(null, at, at);
            // Tapping a file does not open a folder; the picker asks for confirmation, and its Yes
            // ends the pick, so Select is not tapped.
            if (next.isFile()) {
                ((AlertDialog) dialog(a, "ConfirmationDialog").getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                return;
            }
            await(() -> folder.getText().length() > 0);
        }
        ((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void usbTransferVerifiesTheStickAndCopiesTheEldFile() throws Exception {
        server = AppFlow.startServer();
        DriverLogin.logIn("driver1@demo", "driver1pass");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        shadowOf(host.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        // the stick holds the verification file the FMCSA hands out
        File stick = storage.newFolder("1A2B-3C4D");
        File verification = new File(stick, "eldusbtx.txt");
        try (InputStream in = host.getResources().openRawResource(app.R.raw.eldusbtx)) {
            Files.write(verification.toPath(), in.readAllBytes());
        }
        File output = new File(stick, "out");
        assertTrue(output.mkdir());

        FmcsaTransferFragment transfer = FmcsaTransferFragment.Factory.createTransferDataDialog();
        transfer.setSelectedVehicles(Collections.emptySet());
        transfer.show(host.getSupportFragmentManager(), "SelectVehicleToTransferDialog");
        PartnerSession.idle();
        transfer.getDialog().findViewById(app.R.id.usbLL).performClick();
        DialogFragment comment = dialog(host, "COMMENT_DIALOG_TAG");
        ((EditText) comment.getDialog().findViewById(app.R.id.fileCommentET)).setText("usb check");
        ((AlertDialog) comment.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(UsbDataTransferActivity.class.getName(), started.intent.getComponent().getClassName());
        File eldFile = (File) started.intent.getSerializableExtra("GENERATED_FILE");
        // Read now because the cache copy is expected to be gone by the end of the test.
        String written = new String(Files.readAllBytes(eldFile.toPath()));

        // Only created here, so the callback below is registered before the pickers attach.
        ActivityController<UsbDataTransferActivity> usb = Robolectric.buildActivity(UsbDataTransferActivity.class, started.intent).create();
        // The pickers open at the device's //storage, where Android mounts the stick; the host has no /storage, so
        // each picker starts at the folder that plays it here.
        usb.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
                if (f instanceof DirectoryPicker) {
                    try {
                        Field root = DirectoryPicker.class.getDeclaredField("rootDir");
                        root.setAccessible(true);
                        // Done on each attach; a failed reflective access fails the test as an
                        // AssertionError.
                        root.set(f, storage.getRoot());
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }, false);
        usb.start().postCreate(null).resume().visible();
        // After the verification file is chosen, the MessageDialog's positive button has to be
        // pressed before the output folder picker is used.
        pick(usb.get(), "VerificationPickerTag", verification);
        ((AlertDialog) dialog(usb.get(), "MessageDialog").getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pick(usb.get(), "DIRECTOR_PICKER_TAG", output);
        // The activity finishing marks the end of the copy, so the checks below run after it.
        await(() -> usb.get().isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(usb.get()).getResultCode());
        File copy = new File(output, eldFile.getName());
        assertTrue(written.startsWith("ELD File Header Segment:"));
        assertEquals(written, new String(Files.readAllBytes(copy.toPath())));
        assertFalse("the cache copy is removed", eldFile.exists());
        // the transfer dialog takes the result: success is told and the dialog closes
        shadowOf(host).receiveResult(started.intent, shadowOf(usb.get()).getResultCode(), null);
        PartnerSession.idle();
        assertEquals(host.getString(app.R.string.data_transfer_success_message), ShadowToast.getTextOfLatestToast());
        // isAdded being false shows the transfer dialog was dismissed after the success.
        assertFalse(transfer.isAdded());
    }

    /** Select tapped before the picker's first folder listing arrives: it tells the folder can't be opened and stays open. */
    @Test
    public void selectBeforeTheListingArrivesShowsAnError() throws Exception {
        server = AppFlow.startServer();
        DriverLogin.logIn("driver1@demo", "driver1pass");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the first scan is still running
        try {
            DirectoryPicker picker = DirectoryPicker.Companion.newInstance("Folder", DirectoryPicker.PickType.DIRECTORY);
            picker.show(host.getSupportFragmentManager(), "DIRECTOR_PICKER_TAG");
            PartnerSession.idle();
            ((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            PartnerSession.idle();
            // The picker shows its error under the tag "InvalidSelectedDirectory".
            assertNotNull(host.getSupportFragmentManager().findFragmentByTag("InvalidSelectedDirectory"));
            assertTrue(picker.isAdded());
        } finally {
            // Put back in finally so a failed assertion still leaves the normal AsyncTask executor
            // for later tests.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }
}
