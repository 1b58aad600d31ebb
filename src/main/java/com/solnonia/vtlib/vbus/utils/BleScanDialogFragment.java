/*
 * Shows an Android dialog that runs a time-limited Bluetooth LE scan and lists the devices found,
 * with a signal-strength icon, for one vbus device type. The fragment is retained across
 * configuration changes. onCreate reads the required device-type argument, builds the list adapter
 * over the shared devices list, and registers a Bluetooth state receiver; onDestroy unregisters
 * it. onCreateDialog asks for Bluetooth to be enabled when needed and builds the themed dialog,
 * onStart wires its negative and neutral buttons, and onResume and onPause start and stop the
 * scan. Static bridge methods give the helper listener, callback and task classes access to
 * private state and to operations such as addDevice, sortDevices and parseServiceUuids.
 */
package com.solnonia.vtlib.vbus.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.DialogTitle;
import androidx.fragment.app.FragmentActivity;

import app.DrawableRes;
import app.IdRes;
import app.LayoutRes;
import app.StringRes;

import app.main.lib.ble.gatt.GeometrisGatt;

import com.pt.sdk.Uart;
import com.solnonia.drivertraq.dialogs.BaseDialogFragment;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.SystemFeatures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function4;

import org.joda.time.Duration;

public final class BleScanDialogFragment extends BaseDialogFragment {

    public static final Companion Companion = new Companion();
    private final String tag;
    /**
     * Request code for the enable-Bluetooth activity; onActivityResult compares against it, so
     * both must use this same value.
     */
    private final int requestEnableCode;
    /**
     * How long beginScan lets a scan run before the posted stop task fires: 10 seconds, which is
     * 10 000 ms at postDelayed.
     */
    private final Duration scanPeriod;
    /**
     * Backing list of the adapter built in onCreate, so changes to it appear only after
     * notifyDataSetChanged is called.
     */
    private final ArrayList<BleDevice> devices;
    /**
     * Holds the address of every entry in devices; clearDevices and addDevice keep the two in
     * step.
     */
    private final HashSet<String> addresses;
    private final Handler handler;
    private final BluetoothAdapter.LeScanCallback leScanCallback;
    private final Runnable stopScanRunnable;
    private final BluetoothStateReceiver bluetoothStateReceiver;
    private final Function4<AdapterView<?>, View, Integer, Long, Unit> itemClickListener;
    private OnDeviceSelectedListener listener;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * True from the moment the enable prompt is launched until onActivityResult runs, so a
     * recreated dialog does not launch the prompt a second time.
     */
    private boolean enableRequested;
    private RadioGroup sortingOptions;
    private ProgressBar progressBar;
    private Button scanButton;
    private ScanResultsAdapter scanResultsAdapter;
    private EquipmentUtil equipmentUtil;
    private VtDevicePreferences devicePrefs;
    private VbusDeviceType vbusBrandedDevice;
    private HashMap _$_findViewCache;

    public interface OnDeviceSelectedListener {
        void onDeviceSelected(androidx.fragment.app.DialogFragment dialog);
    }

    /**
     * Immutable holder of one scan hit: advertised name, hardware address and RSSI in dBm.
     */
    static final class BleDevice {
        private final String name;
        private final String address;
        private final int rssi;

        public BleDevice(String name, String address, int rssi) {
            this.name = name;
            this.address = address;
            this.rssi = rssi;
        }

        public final String getAddress() {
            return this.address;
        }

        public final String getName() {
            return this.name;
        }

        public final int getRssi() {
            return this.rssi;
        }
    }

    /**
     * Renders the shared devices list row by row, reusing a recycled row view when the ListView
     * passes one in.
     */
    final class ScanResultsAdapter extends BaseAdapter {
        private final List<BleDevice> data;
        private LayoutInflater inflater;

        public ScanResultsAdapter(Context context, List<BleDevice> data) {
            super();
            
            this.data = data;
            LayoutInflater from = LayoutInflater.from(context);
            this.inflater = from;
        }

        @Override
        public int getCount() {
            return this.data.size();
        }

        @Override
        public Object getItem(int position) {
            return this.data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position itself serves as the id.
            return (long) position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View vi = view;
            if (view == null) {
                vi = this.inflater.inflate(LayoutRes.list_row_vbus_ble_device_scan, parent, false);
            }
            
            TextView addressTv = vi.findViewById(IdRes.addressTv);
            TextView nameTv = vi.findViewById(IdRes.nameTv);
            TextView rowNumberTv = vi.findViewById(IdRes.rowNumberTv);
            ImageView strengthLevel = vi.findViewById(IdRes.strengthLevel);
            
            strengthLevel.setVisibility(View.VISIBLE);
            
            // Row numbers are 1-based, so position 0 shows as "1".
            rowNumberTv.setText(String.valueOf(position + 1));
            
            BleDevice device = this.data.get(position);
            
            // Buckets the RSSI into 5 levels, 0 to 4, which getSignalIconRes maps to an icon; for
            // example, a strong signal such as -50 dBm falls in the top bucket, 4.
            int signalLevel = WifiManager.calculateSignalLevel(device.getRssi(), 5);
            
            addressTv.setText(device.getAddress());
            
            nameTv.setText(device.getName());
            
            strengthLevel.setImageResource(getSignalIconRes(signalLevel));
            
            return vi;
        }
    }

    public BleScanDialogFragment() {
        super();
        
        this.tag = BleScanDialogFragment.class.getSimpleName();
        this.requestEnableCode = 1;
        this.scanPeriod = org.joda.time.Duration.standardSeconds(10L);
        this.devices = new ArrayList<>();
        this.addresses = new HashSet<>();
        this.handler = new Handler();
        this.leScanCallback = new LeScanCallbackAdapter(this);
        this.stopScanRunnable = new DeferredTask(this);
        this.bluetoothStateReceiver = new BluetoothStateReceiver(this);
        this.itemClickListener = new ScanItemClickListener(this);
    }

    /**
     * Launches the system enable-Bluetooth prompt when there is no adapter or the adapter is off,
     * and marks the request as pending so onCreateDialog will not repeat it.
     */
    private final void requestEnableBluetooth() {
        BluetoothAdapter bluetoothAdapter = this.bluetoothAdapter;
        if (bluetoothAdapter == null || (bluetoothAdapter != null && !bluetoothAdapter.isEnabled())) {
            this.enableRequested = true;
            startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), this.requestEnableCode);
        }
    }

    /**
     * Empties the list and the address set together, then refreshes the list, so that addresses
     * never keeps entries that are no longer shown.
     */
    private final void clearDevices() {
        this.devices.clear();
        this.addresses.clear();
        
        ScanResultsAdapter scanResultsAdapter = this.scanResultsAdapter;
        
        scanResultsAdapter.notifyDataSetChanged();
    }

    /**
     * Starts a fresh scan with an empty list. Without LE support it only shows a toast. With
     * Bluetooth off it does nothing and gives no message. Otherwise it posts the stop task first
     * and then starts the LE scan with no service filter.
     */
    private final void beginScan() {
        clearDevices();
        
        if (!SystemFeatures.INSTANCE.hasBluetoothLe(getAppContext())) {
            Toast toast = Toast.makeText(getAppContext(), getAppContext().getString(StringRes.error_bluetooth_not_supported) + " LE", Toast.LENGTH_LONG);
            toast.show();
        }
        else {
            BluetoothAdapter bluetoothAdapter = this.bluetoothAdapter;
            boolean enabled = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
                        
            if (enabled) {
                Handler handler = this.handler;
                Runnable stopScan = this.stopScanRunnable;
                Duration scanPeriod = this.scanPeriod;
                // The delayed task is posted before the scan starts, so every started scan has a
                // pending stop; endScan removes it again.
                handler.postDelayed(stopScan, scanPeriod.getMillis());
                bluetoothAdapter = this.bluetoothAdapter;
                if (bluetoothAdapter != null) {
                    bluetoothAdapter.startLeScan(this.leScanCallback);
                }
            }
        }
    }

    /**
     * Hides the title progress bar and enables the scan button. progressBar and scanButton are set
     * in onCreateDialog and onStart, so this must not run before both of those.
     */
    private final void resetScanUi() {
        ProgressBar progressBar = this.progressBar;

        progressBar.setVisibility(View.GONE);

        Button scanButton = this.scanButton;

        scanButton.setEnabled(true);
    }

    /**
     * Cancels the pending stop task so it cannot fire after an early stop, stops the LE scan when
     * an adapter exists, and resets the scan UI.
     */
    private final void endScan() {
        this.handler.removeCallbacks(this.stopScanRunnable);
        BluetoothAdapter bluetoothAdapter = this.bluetoothAdapter;
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(this.leScanCallback);
        }

        resetScanUi();
    }

    /**
     * Picks the service UUIDs that identify the chosen device type: PRIRATIA gets the OBD service
     * UUID of GeometrisGatt, while ATLAS, MGNOBDBA and PACIFIC_TRACK get Uart.RX_SERVICE_UUID. Any
     * other type gets an empty array.
     */
    private final UUID[] getServiceUuidsForDevice() {
        VbusDeviceType vbusBrandedDevice = this.vbusBrandedDevice;

        UUID[] uuids = new UUID[0];
        UUID uuid;
        switch(vbusBrandedDevice.getVbusDevice()) {
            case PRIRATIA:
                uuids = new UUID[1];
                uuid = GeometrisGatt.OBD_SERVICE.getUuid();
                uuids[0] = uuid;
                return uuids;
            case ATLAS:
            case MGNOBDBA:
            case PACIFIC_TRACK:
                uuids = new UUID[1];
                uuid = Uart.RX_SERVICE_UUID;
                uuids[0] = uuid;
                return uuids;
        }

        return uuids;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The pending flag is cleared for every result, so a later onCreateDialog may ask to
        // enable Bluetooth again.
        this.enableRequested = false;
        // Any result but RESULT_OK leaves the scan button disabled and shows a
        // toast.
        if (requestCode == this.requestEnableCode && resultCode != Activity.RESULT_OK) {
            Button scanButton = this.scanButton;

            scanButton.setEnabled(false);
            Toast toast = Toast.makeText(getAppContext(), getAppContext().getString(StringRes.bluetooth_not_enabled), Toast.LENGTH_LONG);
            toast.show();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so onCreate and onDestroy run once and
        // the receiver is registered and unregistered only once.
        setRetainInstance(true);
        Bundle arguments = this.getArguments();
        // The argument is stored under this key by Companion.newInstance. A fragment created any
        // other way has no such argument and fails at once with IllegalArgumentException.
        VbusDeviceType brandedDevice = (VbusDeviceType) (arguments != null ? arguments.getSerializable("ARG_VBUS_BRANDED_DEVICE") : null);
        if (brandedDevice == null) {
            throw new IllegalArgumentException("ARG_VBUS_BRANDED_DEVICE argument required");
        } else {
            this.vbusBrandedDevice = brandedDevice;
            Context context = this.requireContext();
            ArrayList<BleDevice> devices = this.devices;
            this.scanResultsAdapter = new ScanResultsAdapter(context, devices);
            EquipmentUtil equipmentUtil = this.getAppComponent().getEquipmentUtil();
            this.equipmentUtil = equipmentUtil;
            VtDevicePreferences devicePrefs = this.getAppComponent().getDevicePrefs();
            this.devicePrefs = devicePrefs;
            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Listens for adapter on/off changes. It is registered on the application context, and
            // onDestroy must unregister it from that same context.
            IntentFilter filter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
            this.getAppContext().registerReceiver(this.bluetoothStateReceiver, filter);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A retained fragment rebuilds its dialog after rotation; the flag keeps an enable prompt
        // that is still open from being launched again.
        if (!this.enableRequested) {
            this.requestEnableBluetooth();
        }

        Activity activity = this.requireActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(LayoutRes.dialog_vbus_device_scan, (ViewGroup)null);
        ListView scanListView = view.findViewById(IdRes.scanListView);
        ScanResultsAdapter adapter = this.scanResultsAdapter;
        scanListView.setAdapter(adapter);
        Function4<AdapterView<?>, View, Integer, Long, Unit> clickFunction = this.itemClickListener;
        Object clickListener;
        // itemClickListener is assigned in the constructor, so in practice the Kotlin function is
        // always wrapped into a platform item-click listener here.
        if (clickFunction != null) {
            clickListener = new ItemClickListener(clickFunction);
        } else {
            clickListener = null;
        }

        scanListView.setOnItemClickListener((AdapterView.OnItemClickListener)clickListener);
        View dialogTitleView = inflater.inflate(LayoutRes.dialog_custom_title, (ViewGroup)null);
        TextView dialogTitle = (DialogTitle) dialogTitleView.findViewById(IdRes.dialogTitle);
        String titleFormat = this.getAppContext().getString(StringRes.ble_scan_dialog_title_format);
        Object[] formatArgs = new Object[]{this.vbusBrandedDevice.getLabel()};
        // Fills the title format with the device type's label, which gives, for example, a title
        // naming the brand being scanned for.
        String title = String.format(titleFormat, Arrays.copyOf(formatArgs, formatArgs.length));
        dialogTitle.setText((CharSequence)title);
        // The progress bar lives in the custom title view, not in the body layout.
        View progressView = dialogTitleView.findViewById(IdRes.progressBar);
        this.progressBar = (ProgressBar)progressView;
        View sortingView = view.findViewById(IdRes.bleSortingOptions);
        this.sortingOptions = (RadioGroup)sortingView;
        RadioGroup sortingOptions = this.sortingOptions;

        sortingOptions.setVisibility(View.VISIBLE);
        sortingOptions = this.sortingOptions;

        // Changing the sort option is handled by RadioCheckListener, which has access to
        // sortDevices through the static bridge.
        sortingOptions.setOnCheckedChangeListener(new RadioCheckListener(this));
        FragmentActivity hostActivity = this.getActivity();
        VtDevicePreferences devicePrefs = this.devicePrefs;

        int themeResId = devicePrefs.getThemeResId();
        ContextThemeWrapper wrapper = new ContextThemeWrapper((Context)hostActivity, themeResId);
        // All three buttons get null listeners. The negative and neutral buttons are given real
        // listeners in onStart, after the dialog has been shown and its buttons exist.
        AlertDialog dialog = (new AlertDialog.Builder(wrapper)).setCustomTitle(dialogTitleView).setView(view).setPositiveButton(StringRes.cancel, null).setNeutralButton(StringRes.vbus_back_button, null).setNegativeButton(StringRes.vbus_configure_scan_devices, null).create();
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.getAppContext().unregisterReceiver(this.bluetoothStateReceiver);
    }

    @Override
    public void onDestroyView() {
        // For a retained fragment, clearing the dismiss message keeps the view teardown during a
        // configuration change from being reported as a dismissal, which would otherwise remove
        // the fragment.
        if (this.getRetainInstance()) {
            Dialog dialog = this.getDialog();
            if (dialog != null) {
                dialog.setDismissMessage(null);
            }
        }

        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Scanning is tied to the visible lifecycle: it stops on every pause and restarts, with an
        // empty list, on every resume.
        this.endScan();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.beginScan();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            AlertDialog alertDialog = (AlertDialog)dialog;
            // -2 is AlertDialog's negative button, which here is the "configure scan devices"
            // button and is used as the scan button. Setting its listener directly replaces the
            // default behaviour of dismissing on click.
            Button button = alertDialog.getButton(-2);
            this.scanButton = button;
            Button scanButton = this.scanButton;

            scanButton.setOnClickListener(new ClearListClickListener(this, alertDialog));
            // -3 is the neutral "back" button; it also gets a direct listener, so it does not
            // auto-dismiss either.
            Button neutralBtn = alertDialog.getButton(-3);
            neutralBtn.setOnClickListener(new BleScanBackClickListener(this, alertDialog));
        }

    }

    /**
     * Re-sorts the whole list in place. The sortByName id selects FirstFieldComparator; any other
     * id, including -1 when no option is checked, selects SecondFieldComparator. Lists of 0 or 1
     * items skip sorting but are still refreshed.
     */
    private final void sortDevices(int checkedId) {
        if (checkedId == IdRes.sortByName) {
            List list = this.devices;
            if (list.size() > 1) {
                CollectionsKt.sortWith(list, new FirstFieldComparator());
            }
        } else {
            List list = this.devices;
            if (list.size() > 1) {
                CollectionsKt.sortWith(list, new SecondFieldComparator());
            }
        }

        ScanResultsAdapter scanResultsAdapter = this.scanResultsAdapter;

        scanResultsAdapter.notifyDataSetChanged();
    }

    /**
     * Appends without checking for duplicates and then re-sorts by the currently checked option,
     * so each new device costs a full sort; callers that want unique entries must check addresses
     * first.
     */
    private final void addDevice(String address, BleDevice device) {
        this.addresses.add(address);
        this.devices.add(device);
        RadioGroup sortingOptions = this.sortingOptions;

        int checkedId = sortingOptions.getCheckedRadioButtonId();
        this.sortDevices(checkedId);
    }

    public final void setListener(OnDeviceSelectedListener listener) {
        this.listener = listener;
    }

    // Bridges of the listeners, receiver and scan tasks of this dialog.
    static void startScan(BleScanDialogFragment dialog) { dialog.beginScan(); }
    static void stopScan(BleScanDialogFragment dialog) { dialog.endScan(); }
    static void clearDevices(BleScanDialogFragment dialog) { dialog.clearDevices(); }
    static void addDevice(BleScanDialogFragment dialog, String address, BleDevice device) { dialog.addDevice(address, device); }
    static void sortDevices(BleScanDialogFragment dialog, int checkedId) { dialog.sortDevices(checkedId); }
    static List<UUID> parseServiceUuids(BleScanDialogFragment dialog, byte[] scanData) { return dialog.parseServiceUuids(scanData); }
    static UUID[] getServiceUuids(BleScanDialogFragment dialog) { return dialog.getServiceUuidsForDevice(); }
    /**
     * Returns the live field, so changes made through it alter what the adapter shows.
     */
    static ArrayList<BleDevice> getDevices(BleScanDialogFragment dialog) { return dialog.devices; }
    static HashSet<String> getAddresses(BleScanDialogFragment dialog) { return dialog.addresses; }
    static Handler getHandler(BleScanDialogFragment dialog) { return dialog.handler; }
    static Button getScanButton(BleScanDialogFragment dialog) { return dialog.scanButton; }
    static ScanResultsAdapter getScanResultsAdapter(BleScanDialogFragment dialog) { return dialog.scanResultsAdapter; }
    static OnDeviceSelectedListener getListener(BleScanDialogFragment dialog) { return dialog.listener; }
    static VbusDeviceType getVbusBrandedDevice(BleScanDialogFragment dialog) { return dialog.vbusBrandedDevice; }
    static void setBluetoothAdapter(BleScanDialogFragment dialog, BluetoothAdapter adapter) { dialog.bluetoothAdapter = adapter; }

    // Collects the 16-bit and 128-bit service UUIDs from raw BLE advertisement data.
    private final List<UUID> parseServiceUuids(byte[] scanData) {
        // Walks the advertisement as length-prefixed AD structures, where each length byte counts
        // the type byte plus the payload.
        ArrayList<UUID> uuids = new ArrayList<>();
        int offset = 0;

        while (true) {
            // Stops when fewer than 3 bytes remain, or when a zero length byte marks the end of
            // the meaningful data.
            if (offset < scanData.length - 2) {
                int fieldLen = scanData[offset++] & 0xFF;
                if (fieldLen != 0) {
                    byte fieldName = scanData[offset++];
                    // AD types 2 and 3 carry lists of 16-bit UUIDs, and types 6 and 7 carry lists
                    // of 128-bit UUIDs; every other type is skipped.
                    if (fieldName != 2 && fieldName != 3) {
                        if (fieldName != 6 && fieldName != 7) {
                            // Removes the type byte from the count, so the offset jumps past just
                            // the payload; for example, length 2 with type 1 skips a single byte.
                            --fieldLen;
                            offset += fieldLen;
                        } else {
                            // fieldLen still counts the type byte here, so a length of 17 yields
                            // exactly one 128-bit UUID and leaves 1, which ends the loop.
                            while (fieldLen >= 16) {
                                try {
                                    // The 16 bytes are little-endian, so the first long read holds
                                    // the least significant bits. A short buffer is logged and
                                    // skipped instead of aborting the parse.
                                    ByteBuffer buffer = ByteBuffer.wrap(scanData, offset++, 16).order(ByteOrder.LITTLE_ENDIAN);
                                    long leastSignificantBits = buffer.getLong();
                                    long mostSignificantBits = buffer.getLong();
                                    uuids.add(new UUID(mostSignificantBits, leastSignificantBits));
                                } catch (IndexOutOfBoundsException e) {
                                    Log.e(this.tag, e.toString());
                                }

                                // Together with the post-increment above, this moves the offset a
                                // full 16 bytes, even when the read failed.
                                offset += 15;
                                fieldLen -= 16;
                            }
                        }
                    } else {
                        // 16-bit UUIDs are expanded with the Bluetooth base UUID
                        while (fieldLen > 1 && offset + 1 < scanData.length) {
                            // Reads two bytes little-endian; for example, bytes 0x0F then 0x18
                            // give 0x180F, which becomes 0000180f-0000-1000-8000-00805f9b34fb.
                            int uuidValue = (scanData[offset++] & 0xFF) + ((scanData[offset++] & 0xFF) << 8);
                            fieldLen -= 2;
                            Object[] formatArgs = new Object[]{uuidValue};
                            String uuidStr = String.format("%08x-0000-1000-8000-00805f9b34fb", Arrays.copyOf(formatArgs, formatArgs.length));
                            uuids.add(UUID.fromString(uuidStr));
                        }
                    }
                    continue;
                }
            }
            return uuids;
        }
    }

    // Maps a 0..4 signal level to its icon.
    private final int getSignalIconRes(int level) {
        int iconRes;
        switch(level) {
            case 0:
                iconRes = DrawableRes.ic_signal_bar_0;
                break;
            case 1:
                iconRes = DrawableRes.ic_signal_bar_1;
                break;
            case 2:
                iconRes = DrawableRes.ic_signal_bar_2;
                break;
            case 3:
                iconRes = DrawableRes.ic_signal_bar_3;
                break;
            case 4:
                iconRes = DrawableRes.ic_signal_bar_4;
                break;
            default:
                // Any level outside 0 to 4 falls back to the empty-bar icon.
                iconRes = DrawableRes.ic_signal_bar_0;
        }

        return iconRes;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Stores the device type under the argument key that onCreate requires, so this is the way
         * to build a fragment that will not throw there.
         */
        public final BleScanDialogFragment newInstance(VbusDeviceType targetVbusBrandedDevice) {
            BleScanDialogFragment ret = new BleScanDialogFragment();
            Bundle args = new Bundle();
            args.putSerializable("ARG_VBUS_BRANDED_DEVICE", targetVbusBrandedDevice);
            ret.setArguments(args);
            return ret;
        }
    }
}
