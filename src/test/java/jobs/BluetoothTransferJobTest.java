/*
 * Two tests cover the Bluetooth path of the FMCSA transfer, each against the server with driver1
 * logged in. The first test enables Robolectric's Bluetooth adapter with one bonded phone and
 * clears the active network. It opens the transfer dialog in a bare AppCompatActivity, chooses
 * Bluetooth and enters a comment, then checks that the scan dialog lists the phone and reports the
 * failed connection. It then restores the saved network and hands PanProfile to the dialog's
 * ProfileServiceListener, expecting one new mail whose body is the comment. The second test checks
 * the scan dialog's two buttons on their own.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.solnonia.fmcsa.transfer.BluetoothTetheringScanDialog;
import com.solnonia.fmcsa.transfer.FmcsaTransferFragment;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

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
 * Bluetooth transfer: without a network the driver picks a paired phone to tether over Bluetooth PAN;
 * once the phone's network is up the ELD file goes to the FMCSA web service through the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class BluetoothTransferJobTest {
    // Each test sets this so stop() can end that test's session.
    private StubServer server;

    @After
    public void stop() throws Exception {
        PartnerSession.end(server);
    }

    private static void idle() {
        // This advances the main looper's clock 200 ms and runs the tasks due by then. It does not
        // wait for the app's other threads, so the outbox loop also sleeps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The platform's PAN profile as far as the dialog reaches it by reflection: it connects the chosen phone. */
    public static class PanProfile implements BluetoothProfile {
        /**
         * The test reads this after the listener runs to check which device was connected.
         */
        BluetoothDevice connected;
        /**
         * This proves the listener released the profile after connecting.
         */
        boolean closed;

        /**
         * The name and parameter match what the dialog looks up by reflection. Returning true
         * reports the connection as made.
         */
        public boolean connect(BluetoothDevice device) {
            connected = device;
            return true;
        }

        public void close() {
            closed = true;
        }

        /**
         * The BluetoothProfile members answer as if no device is connected, because the test only
         * needs connect and close.
         */
        @Override public List<BluetoothDevice> getConnectedDevices() { return Collections.emptyList(); }
        @Override public int getConnectionState(BluetoothDevice device) { return STATE_DISCONNECTED; }
        @Override public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) { return Collections.emptyList(); }
        /**
         * These extra members give the class the shape of the platform's PAN profile. They do
         * nothing and have no adapter.
         */
        public void onServiceConnected(android.os.IBinder service) { }
        public void onServiceDisconnected() { }
        public BluetoothAdapter getAdapter() { return null; }
    }

    @Test
    public void pairedPhoneIsListedAndItsTetheredNetworkCarriesTheWebServiceSubmit() throws Exception {
        server = AppFlow.startServer();
        DriverLogin.logIn("driver1@demo", "driver1pass");
        Context ctx = RuntimeEnvironment.getApplication();
        // Declaring the Bluetooth feature makes the package manager report Bluetooth as present on
        // this host.
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        // On newer Android versions, reading bonded devices and their names requires
        // BLUETOOTH_CONNECT.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        // The shadow name set next is the text the scan list shows for this device.
        BluetoothDevice phone = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(phone).setName("Officer phone");
        // This phone is the only bonded device, so the scan list must have exactly one row.
        shadowOf(adapter).setBondedDevices(Collections.singleton(phone));
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current active network is saved so it can be restored later. Setting null makes the
        // app see no connection and offer tethering.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        // A bare activity hosts the dialog fragments. AppCompat dialogs need an AppCompat theme.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        FmcsaTransferFragment transfer = FmcsaTransferFragment.Factory.createTransferDataDialog();
        // No vehicle is selected for the transfer.
        transfer.setSelectedVehicles(Collections.emptySet());
        transfer.show(activity.getSupportFragmentManager(), "SelectVehicleToTransferDialog");
        idle();
        // Tapping the Bluetooth option first opens the comment dialog, whose text later becomes
        // the mail body.
        transfer.getDialog().findViewById(app.R.id.bluetoothLL).performClick();
        idle();
        Dialog comment = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("COMMENT_DIALOG_TAG")).getDialog();
        ((EditText) comment.findViewById(app.R.id.fileCommentET)).setText("over bluetooth");
        ((AlertDialog) comment).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        BluetoothTetheringScanDialog scan = (BluetoothTetheringScanDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("BluetoothTetheringScanDialog");
        // The scan dialog appears only because no active network is set.
        assertNotNull("without a network the paired phones are offered", scan);
        ListView list = ((AlertDialog) scan.getDialog()).getListView();
        assertEquals(1, list.getAdapter().getCount());
        // Row 0's view is built from the adapter to read the device name it shows.
        assertEquals("Officer phone", ((TextView) list.getAdapter().getView(0, null, list).findViewById(app.R.id.btDeviceNameTv)).getText().toString());

        // the phone is chosen; this host's Android has no BluetoothPan(Context, ServiceListener) to reflect, so the
        // dialog reports the failed connection, as on such a device
        shadowOf(list).performItemClick(0);
        // Choosing the row records the device and dismisses the dialog. The dialog counts as
        // dismissed whether it is gone or only hidden.
        idle();
        assertEquals(phone, BluetoothTetheringScanDialog.getSelectedBtDevice(scan));
        assertTrue(scan.getDialog() == null || !scan.getDialog().isShowing());
        // Every fragment is searched for a dialog whose message equals
        // bluetooth_connection_failed_message. Finding one means the failure was shown.
        assertNotNull(activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                        && ((DialogFragment) f).getDialog().findViewById(android.R.id.message) instanceof TextView
                        && ((TextView) ((DialogFragment) f).getDialog().findViewById(android.R.id.message)).getText().toString()
                        .equals(ctx.getString(app.R.string.bluetooth_connection_failed_message))).findFirst().orElse(null));

        // where the platform has it, the PAN profile connects the phone; its network comes up and the file is sent
        int sent = server.store().outbox().size();
        // The network is restored before the listener runs, so the send that follows finds a
        // connection.
        PanProfile pan = new PanProfile();
        shadowOf(cm).setActiveNetworkInfo(network);
        scan.new ProfileServiceListener().onServiceConnected(5, pan);
        // The listener connects the device selected earlier and then closes the profile.
        assertEquals(phone, pan.connected);
        assertTrue(pan.closed);
        // The loop polls for up to 60 s, idling the looper and sleeping 100 ms on each pass, and
        // stops once one more mail arrives. The next assertion then requires exactly one more.
        for (long end = System.currentTimeMillis() + 60_000; server.store().outbox().size() < sent + 1 && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(100);
        }
        List<JsonObject> outbox = server.store().outbox();
        assertEquals(sent + 1, outbox.size());
        // The mail body is the comment typed into the comment dialog.
        assertEquals("over bluetooth", outbox.get(sent).get("body").getAsString());
    }

    @Test
    public void cancelClosesThePairedPhonesDialogAndPairOpensBluetoothSettings() throws Exception {
        server = AppFlow.startServer();
        DriverLogin.logIn("driver1@demo", "driver1pass");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        // getInstance creates the scan dialog directly, so this test needs no adapter, bonded
        // devices or transfer flow.
        BluetoothTetheringScanDialog scan = BluetoothTetheringScanDialog.Companion.getInstance();
        scan.show(activity.getSupportFragmentManager(), "BluetoothTetheringScanDialog");
        idle();
        AlertDialog dialog = (AlertDialog) scan.getDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button starts the system Bluetooth settings action.
        assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button starts no activity and closes the dialog.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(!dialog.isShowing());
    }
}
