/*
 * Runs a chain of dialogs that pairs a vehicle with a vehicle bus device, keeping its progress in
 * mutable fields that every step reads and writes: target device type, MAC address, device name,
 * selected vehicle and fragment manager. One shared instance is created lazily and handed out by
 * Companion.getInstance, so these fields carry over from one run to the next until overwritten.
 * withFragmentManager must run before any step that shows a dialog. A typical path is
 * startConnection, then a brand picker or connectToDevice, a scan or warning dialog per device
 * family, setTargetDevice, connectVehicle with a possible mismatch prompt, and checkOdometer,
 * which asks for an odometer reading or starts the bus service.
 */
package app.vbus.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import app.StringRes;
import app.crash.ErrorLogger;
import app.di.component.AppComponent;
import app.dialogs.ConfirmationDialog;

import com.solnonia.hos.model.IAsset;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.VehicleBusHelper;
import com.solnonia.vtlib.vbus.utils.BleScanDialogFragment;
import com.solnonia.vtlib.vbus.utils.VbusBluetoothScanDialog;

import java.util.Arrays;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.reflect.KProperty;

/**
 * Chain of dialogs that pairs the selected vehicle with a vehicle bus device.
 */
public final class VbusConnectionDialog {

    public static final Companion Companion = new Companion(null);
    /**
     * Created through the factory on first getValue; later calls return the same cached instance.
     */
    private static final Lazy chainLazy = LazyKt.lazy(VbusConnectionDialogChainFactory.INSTANCE);
    /**
     * Looked up when the instance is built; since the instance is shared, these dependencies and
     * the session below stay fixed from the first getInstance call.
     */
    private final AppComponent appComponent = VtApplication.Companion.getInstance().getAppComponent();
    private final VehicleBusHelper appUtils = this.appComponent.getAppUtils();
    private final EquipmentUtil equipmentUtil = this.appComponent.getEquipmentUtil();
    /**
     * This field and the next three start null; the static getters below throw
     * UninitializedPropertyAccessException when one is read before being set.
     */
    private VbusDeviceType targetBrandedVbusDevice;
    private String targetVbusMacAddress;
    private String targetVbusDeviceName;
    private IAsset selectedVehicle;
    /**
     * Foreground session at construction time, passed to stopVbusService whenever connectToDevice
     * begins a new connection.
     */
    private final IUserSession userSession = this.appComponent.getUserSessionManager().requireForegroundSession();
    private FragmentManager fragmentManager;

    private VbusConnectionDialog() {
    }

    /**
     * Public constructor for the factory; the marker argument is not used.
     */
    public VbusConnectionDialog(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * Static accessors expose a given instance's private state; those for the late-set fields
     * throw UninitializedPropertyAccessException instead of returning null.
     */
    public static final AppComponent getAppComponent(VbusConnectionDialog chain) {
        return chain.appComponent;
    }

    public static final VehicleBusHelper getAppUtils(VbusConnectionDialog chain) {
        return chain.appUtils;
    }

    public static final EquipmentUtil getEquipmentUtil(VbusConnectionDialog chain) {
        return chain.equipmentUtil;
    }

    public static final FragmentManager getFragmentManager(VbusConnectionDialog chain) {
        FragmentManager fragmentManager = chain.fragmentManager;
        if (fragmentManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("fragmentManager");
            throw (RuntimeException) null;
        }
        return fragmentManager;
    }

    public static final IAsset getSelectedVehicle(VbusConnectionDialog chain) {
        IAsset selectedVehicle = chain.selectedVehicle;
        if (selectedVehicle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("selectedVehicle");
            throw (RuntimeException) null;
        }
        return selectedVehicle;
    }

    public static final VbusDeviceType getTargetBrandedVbusDevice(VbusConnectionDialog chain) {
        VbusDeviceType device = chain.targetBrandedVbusDevice;
        if (device == null) {
            Intrinsics.throwUninitializedPropertyAccessException("targetBrandedVbusDevice");
            throw (RuntimeException) null;
        }
        return device;
    }

    public static final String getTargetVbusDeviceName(VbusConnectionDialog chain) {
        String deviceName = chain.targetVbusDeviceName;
        if (deviceName == null) {
            Intrinsics.throwUninitializedPropertyAccessException("targetVbusDeviceName");
            throw (RuntimeException) null;
        }
        return deviceName;
    }

    public static final String getTargetVbusMacAddress(VbusConnectionDialog chain) {
        String macAddress = chain.targetVbusMacAddress;
        if (macAddress == null) {
            Intrinsics.throwUninitializedPropertyAccessException("targetVbusMacAddress");
            throw (RuntimeException) null;
        }
        return macAddress;
    }

    public static final Lazy getChainLazy() {
        return chainLazy;
    }

    /**
     * Static bridge to the private checkOdometer, so a holder of an instance can continue the
     * chain at the odometer step.
     */
    public static final void checkOdometer(VbusConnectionDialog chain, IAsset asset, Boolean silent) {
        chain.checkOdometer(asset, silent);
    }

    /**
     * Returns this so setup calls can be chained, e.g.
     * getInstance().withFragmentManager(fm).withSelectedVehicle(v).
     */
    public final VbusConnectionDialog withFragmentManager(FragmentManager fragmentManager) {
        Intrinsics.checkParameterIsNotNull(fragmentManager, "fragmentManager");

        this.fragmentManager = fragmentManager;
        return this;
    }

    /**
     * Seeds the target type, MAC and name from what the vehicle already stores; connectToDevice
     * and setTargetDevice may overwrite them later.
     */
    public final VbusConnectionDialog withSelectedVehicle(IAsset selectedVehicle) {
        Intrinsics.checkParameterIsNotNull(selectedVehicle, "selectedVehicle");

        this.selectedVehicle = selectedVehicle;
        this.targetBrandedVbusDevice = EquipmentUtil.defaults.getVbusService(selectedVehicle);
        this.targetVbusMacAddress = selectedVehicle.getVbusMacAddress();
        this.targetVbusDeviceName = selectedVehicle.getVbusDeviceName();

        return this;
    }

    public final void showConfirmConnectDialog(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");

        // Reads the field directly, so an unset vehicle reaches the dialog as null rather than
        // raising the uninitialized-property error.
        VbusConnectDialog dialog = VbusConnectDialog.Companion.newInstance(this.selectedVehicle);
        dialog.setListener(new ConfirmPromptListener(this, context));

        FragmentManager fragmentManager = this.fragmentManager;
        if (fragmentManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("fragmentManager");
            throw (RuntimeException) null;
        } else {
            dialog.show(fragmentManager, "VbusConfirmConnectDialog");
        }
    }

    /**
     * A null asset throws NullPointerException. If the asset's stored device type resolves to
     * anything but NONE, the chain goes straight to the odometer step; otherwise a
     * manual-connection prompt is shown and its listener gets this instance, the context and the
     * asset.
     */
    public final void connectToVehicle(Context context, IAsset selectedAsset, boolean silent) {
        Intrinsics.checkParameterIsNotNull(context, "context");

        IAsset vehicle;
        if (selectedAsset != null) {
            vehicle = selectedAsset;
            String deviceName = vehicle.getVbusDeviceType();
            if (VbusDeviceType.Companion.fromNameOrLabel(deviceName) != VbusDeviceType.NONE) {
                this.checkOdometer(vehicle, silent);
            } else {
                String title = context.getString(StringRes.cg_dialog_title);
                String message = context.getString(StringRes.cg_dialog_msg);
                ConfirmationDialog.Factory factory = ConfirmationDialog.Companion;
                Intrinsics.checkExpressionValueIsNotNull((Object) title, "title");
                // Button labels are manual connection and cancel, with no extras bundle.
                ConfirmationDialog dialog = ConfirmationDialog.Factory.newInstance(title, message, context.getString(StringRes.manual_connection), context.getString(StringRes.cancel), (android.os.Bundle) null);
                dialog.setListener(new AssetConfirmListener(this, context, vehicle));

                FragmentManager fragmentManager = this.fragmentManager;
                if (fragmentManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("fragmentManager");
                    throw (RuntimeException) null;
                }

                dialog.show(fragmentManager, "ManualConnection");
            }
        } else {
            Intrinsics.throwNpe();
            throw (RuntimeException) null;
        }
    }

    /**
     * Records the vehicle, then either connects to the single supported device type or lets the
     * user pick a brand.
     */
    public final void startConnection(Context context, IAsset selectedVehicle) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(selectedVehicle, "selectedVehicle");
        this.selectedVehicle = selectedVehicle;

        // Only one supported device type: connect to it directly
        if (this.appComponent.getHosAccountProperties().getSupportedVbusDevices().size() == 1) {
            // With exactly one supported type the picker is skipped and silent is true; an empty
            // list falls through to the picker, as does a list of two or more.
            connectToDevice(context, this.appComponent.getHosAccountProperties().getSupportedVbusDevices().get(0), true);
        }

        // Else give option to select brand
        else {
            VbusBrandSelectDialog dialog = VbusBrandSelectDialog.Companion.newInstance(selectedVehicle);
            // The listener gets this instance and the context so the chosen brand can continue the
            // chain.
            dialog.setListener(new BrandedDeviceListener(this, context));

            FragmentManager fragmentManager = this.fragmentManager;
            if (fragmentManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("fragmentManager");
                throw (RuntimeException) null;
            } else {
                dialog.show(fragmentManager, "VbusSelectDeviceTypeDialog");
            }
        }
    }

    /**
     * Fills in a default for silent: if the mask has bit value 4 set, silent becomes false, so
     * mask 4 with silent true still connects with silent false; other bits pass the arguments
     * through.
     */
    static void connectToDevice$default(VbusConnectionDialog chain, Context context, VbusDeviceType device,
            boolean silent, int mask, Object marker) {
        chain.connectToDevice(context, device, (mask & 4) != 0 ? false : silent);
    }

    /**
     * The target type is set first because every branch below reads it, and the running bus
     * service is stopped before any scan or new connection starts.
     */
    private final void connectToDevice(Context context, VbusDeviceType device, boolean silent) {
        this.targetBrandedVbusDevice = device;
        this.appUtils.stopVbusService(false, this.userSession);

        FragmentManager fragmentManager;
        // Device families differ in how the target is found: Bluetooth Low Energy scan, classic
        // Bluetooth scan, simulator warning, or no scan at all. Any other type returns here with
        // no dialog and the service left stopped.
        switch(this.targetBrandedVbusDevice.getVbusDevice()) {
            case MGNOBDBA:
            case GENX6:
            case XIRGO:
            case ASTUS:
            case PRIRATIA:
            case IOSIX:
            case ATLAS:
            case ATRACK_AK11:
            case ATRACK_AK11_OBDII:
            case ATRACK_AX7B:
            case ATRACK_AX7B_OBDII:
            case ATRACK_AX9_BLE:
            case ATRACK_AX9_BLE_OBDII:
            case ATRACK_AX11:
            case ATRACK_AX11_OBDII:
            case CALAMP_LMU_3640:
            case CALAMP_LMU_4230BLE:
            case PACIFIC_TRACK: {
                // The scan dialog gets only the device type; its listener gets this instance,
                // silent and the context.
                BleScanDialogFragment dialog = BleScanDialogFragment.Companion.newInstance(this.targetBrandedVbusDevice);
                dialog.setListener(new ReloadPromptListener(this, silent, context));

                fragmentManager = this.fragmentManager;
                if (fragmentManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("fragmentManager");
                    throw (RuntimeException) null;
                } else {
                    dialog.show(fragmentManager, "BleDeviceScanDialog");
                }
                break;
            }
            case CALAMP_LMU_4230BT:
            case ATRACK_AU7:
            case ATBS_INTERPRETER:
            case ATRACK_AX9_OBD2:
            case ATRACK_AX9_J1939:
            case ELM327_J1939:
            case ELM327_J1939_GREEN:
            case ELM327_OBD2:
            case ELM325_J1708: {
                // Unlike the BLE branch, this scan also gets the MAC currently held as target,
                // which withSelectedVehicle may have copied from the vehicle.
                VbusBluetoothScanDialog dialog = VbusBluetoothScanDialog.Companion.newInstance(this.targetBrandedVbusDevice, this.targetVbusMacAddress);
                dialog.setListener(new ReloadChoiceListener(this, silent, context));

                fragmentManager = this.fragmentManager;
                if (fragmentManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("fragmentManager");
                    throw (RuntimeException) null;
                } else {
                    dialog.show(fragmentManager, "VbusBluetoothDeviceScanDialog");
                }
                break;
            }
            // A warning confirmation is shown; no MAC or device name is set on this path.
            case SIMULATOR: {
                ConfirmationDialog.Factory factory = ConfirmationDialog.Companion;
                String title = context.getString(StringRes.simulator_warning);
                Intrinsics.checkExpressionValueIsNotNull((Object) title, "context.getString(R.string.simulator_warning)");
                ConfirmationDialog dialog = ConfirmationDialog.Factory.newInstance(title, context.getString(StringRes.simulator_warning_message), (android.os.Bundle) null);
                dialog.setListener(new ConnectPromptListener(this, context));

                fragmentManager = this.fragmentManager;
                if (fragmentManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("fragmentManager");
                    throw (RuntimeException) null;
                } else {
                    dialog.show(fragmentManager, "SimulatorConfirmationDialog");
                }
                break;
            }
            // These types skip scanning: mask 3 passes null for both MAC and name, which
            // setTargetDevice stores as empty strings before running connectVehicle.
            case AZUGA:
            case CALAMP_CMF_MDT:
            case CALAMP_SERIAL:
            case GEOTAB: {
                setTargetDevice$default(this, null, null, 3, null);
                break;
            }
            default:
                return;
        }
    }

    /**
     * Bit value 1 of mask replaces macAddress with null and bit value 2 replaces deviceName, so
     * mask 3 clears both.
     */
    public static void setTargetDevice$default(VbusConnectionDialog dialog, String macAddress, String deviceName, int mask, Object marker) {
        if ((mask & 1) != 0) {
            macAddress = null;
        }

        if ((mask & 2) != 0) {
            deviceName = null;
        }

        dialog.setTargetDevice(macAddress, deviceName);
    }

    /**
     * Null arguments are stored as empty strings, so the two fields set here are never null. It
     * always continues with silent true, and selectedVehicle must already be set or
     * UninitializedPropertyAccessException is thrown.
     */
    public final void setTargetDevice(String macAddress, String deviceName) {
        if (macAddress == null) {
            macAddress = "";
        }

        this.targetVbusMacAddress = macAddress;
        if (deviceName == null) {
            deviceName = "";
        }

        this.targetVbusDeviceName = deviceName;
        IAsset selectedVehicle = this.selectedVehicle;
        if (selectedVehicle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("selectedVehicle");
            throw (RuntimeException) null;
        }
        connectVehicle(selectedVehicle, true);
    }

    /**
     * Compares the vehicle's stored device with the target and takes one of three paths: pair an
     * unpaired vehicle, prompt on a mismatch, or go on when they agree.
     */
    public final void connectVehicle(IAsset selectedVehicle, boolean silent) {
        Intrinsics.checkParameterIsNotNull(selectedVehicle, "selectedVehicle");
        Context appContext = this.appComponent.getAppContext();
        // Kept in a mutable holder so the mismatch listener can read whichever asset the MAC
        // lookup below finds.
        ObjectRef existingAssetRef = new ObjectRef<>();
        existingAssetRef.element = null;
        // An empty type or one resolving to NONE counts as unpaired: the target type, name and MAC
        // are written onto the asset and saved with no prompt.
        if (selectedVehicle.getVbusDeviceType().length() == 0 || VbusDeviceType.Companion.fromNameOrLabel(selectedVehicle.getVbusDeviceType()) == VbusDeviceType.NONE) {
            selectedVehicle.setVbusDeviceType(this.targetBrandedVbusDevice.name());
            selectedVehicle.setVbusDeviceName(this.targetVbusDeviceName);
            selectedVehicle.setVbusMacAddress(this.targetVbusMacAddress);
            this.equipmentUtil.saveAsset(selectedVehicle);
            this.appComponent.getUserSessionManager().applySelectedVehicle(null);
            this.checkOdometer(selectedVehicle, silent);
        } else if (VbusDeviceType.Companion.fromNameOrLabel(selectedVehicle.getVbusDeviceType()) != this.targetBrandedVbusDevice || !Intrinsics.areEqual((Object) selectedVehicle.getVbusMacAddress(), (Object) this.targetVbusMacAddress)) {

            // Mismatch when the resolved type differs or the MACs differ; areEqual treats two
            // nulls as equal but null and an empty string as different. The event is written both
            // to logcat and through ErrorLogger before the prompt.
            Log.e("VbusConnectionDialog", "connecting to " + this.targetBrandedVbusDevice.getLabel()
                    + ' ' + this.targetVbusDeviceName
                    + ' ' + this.targetVbusMacAddress
                    + ", previous device: "
                    + selectedVehicle.getVbusDeviceType()
                    + ' ' + selectedVehicle.getVbusMacAddress());
            // Mask 4 leaves the third optional argument, passed here as null, to its default.
            ErrorLogger.logMessage$default(ErrorLogger.INSTANCE,
                    "VbusConnectionDialog",
                    "connecting to " + this.targetBrandedVbusDevice.getLabel()
                    + ' ' + this.targetVbusDeviceName
                    + ' ' + this.targetVbusMacAddress
                    + ", previous device: "
                    + selectedVehicle.getVbusDeviceType()
                    + ' ' + selectedVehicle.getVbusMacAddress(), null, 4, null);
            // The lookup runs only when a target MAC exists; with an empty MAC, as on the no-scan
            // path, no other asset is searched.
            if (!TextUtils.isEmpty(this.targetVbusMacAddress)) {
                existingAssetRef.element = this.appComponent.getAssetProvider().findByEldMacAddress(this.targetVbusMacAddress);
            }

            // Resolving the enum name back through fromNameOrLabel yields the type's display
            // label.
            String label = VbusDeviceType.Companion.fromNameOrLabel(this.targetBrandedVbusDevice.name()).getLabel();
            // Example: a matching asset named Truck 7 gives (Truck 7); no match gives an empty
            // string, so the message shows only the device label.
            String assetLabel = existingAssetRef.element == null ? "" : "(" + ((IAsset) existingAssetRef.element).getName() + ")";
            ConfirmationDialog.Factory factory = ConfirmationDialog.Companion;
            String title = appContext.getString(StringRes.vehicle_mismatch);
            Intrinsics.checkExpressionValueIsNotNull((Object) title, "appContext.getString(R.string.vehicle_mismatch)");
            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            String message = appContext.getString(StringRes.vehicle_mismatch_message);
            Intrinsics.checkExpressionValueIsNotNull((Object) message, "appContext.getString(R.s\u2026vehicle_mismatch_message)");
            Object[] args = new Object[]{label, assetLabel};
            // Args fill the message resource in order: device label first, asset text second.
            String format = String.format(message, Arrays.copyOf(args, args.length));
            Intrinsics.checkExpressionValueIsNotNull((Object) format, "java.lang.String.format(format, *args)");
            // Offers switch vehicle, connect anyway and cancel; the listener gets this instance,
            // the vehicle, the holder and silent.
            ConfirmationDialog dialog = ConfirmationDialog.Factory.newInstance(title, format, appContext.getString(StringRes.switch_vehicle), appContext.getString(StringRes.connect_anyway), appContext.getString(StringRes.cancel), (android.os.Bundle) null);
            dialog.setListener(new SwitchTruckListener(this, selectedVehicle, existingAssetRef, silent));

            FragmentManager fragmentManager = this.fragmentManager;
            if (fragmentManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("fragmentManager");
                throw (RuntimeException) null;
            } else {
                dialog.show(fragmentManager, "VehicleMismatchDialog");
            }
        } else {
            // Stored type and MAC match the target, so no prompt is needed.
            this.checkOdometer(selectedVehicle, silent);
        }
    }

    /**
     * Synced vehicles get an odometer entry dialog, with silent passed on as given, possibly null.
     * Other vehicles start the bus service at once, and there a null silent throws
     * NullPointerException.
     */
    private final void checkOdometer(IAsset selectedVehicle, Boolean silent) {
        if (selectedVehicle.isSynced()) {
            VbusOdometerInputDialog dialog = VbusOdometerInputDialog.Companion.newInstance(selectedVehicle);
            dialog.setListener(new AssetEnableListener(this, selectedVehicle, silent));

            FragmentManager fragmentManager = this.fragmentManager;
            if (fragmentManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("fragmentManager");
                throw (RuntimeException) null;
            } else {
                dialog.show(fragmentManager, "odometerInputDialog");
            }
        } else {
            VehicleBusHelper helper = this.appUtils;
            if (silent != null) {
                boolean silentValue = silent;
                helper.startVbusService(selectedVehicle, true, silentValue);
            } else {
                Intrinsics.throwNpe();
                throw (RuntimeException) null;
            }
        }
    }

    public static final class Companion {
        /**
         * Property metadata for the lazily created instance, built once in the static block below.
         */
        static final KProperty[] $$delegatedProperties;

        static {
            KProperty[] properties = new KProperty[1];
            PropertyReference1Impl instanceProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class), "instance",
                    "getInstance()Lcom/solnonia/vtlib/dialogs/vbus/VbusConnectionDialogChain;");
            Reflection.property1(instanceProperty);
            properties[0] = instanceProperty;
            $$delegatedProperties = properties;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Reads the metadata but returns only chainLazy's cached value, so every caller shares one
         * chain and its state.
         */
        public final VbusConnectionDialog getInstance() {
            Lazy lazy = VbusConnectionDialog.getChainLazy();
            Companion companion = VbusConnectionDialog.Companion;
            KProperty property = $$delegatedProperties[0];
            return (VbusConnectionDialog) lazy.getValue();
        }
    }
}
