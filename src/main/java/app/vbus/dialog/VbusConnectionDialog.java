package app.vbus.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.n;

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

import kotlin.e_2;
import kotlin.f_2;
import kotlin.f.b.h_2;
import kotlin.f.b.k;
import kotlin.f.b.s;
import kotlin.f.b.v;
import kotlin.f.b.w;
import kotlin.f.b.y;
import kotlin.j.j_2;

/**
 * Chain of dialogs that pairs the selected vehicle with a vehicle bus device.
 */
public final class VbusConnectionDialog {

    public static final Companion Companion = new Companion(null);
    private static final e_2 chainLazy = f_2.a(VbusConnectionDialogChainFactory.INSTANCE);
    private final AppComponent appComponent = VtApplication.Companion.getInstance().getAppComponent();
    private final VehicleBusHelper appUtils = this.appComponent.getAppUtils();
    private final EquipmentUtil equipmentUtil = this.appComponent.getEquipmentUtil();
    private VbusDeviceType targetBrandedVbusDevice;
    private String targetVbusMacAddress;
    private String targetVbusDeviceName;
    private IAsset selectedVehicle;
    private final IUserSession userSession = this.appComponent.getUserSessionManager().requireForegroundSession();
    private n fragmentManager;

    private VbusConnectionDialog() {
    }

    public VbusConnectionDialog(h_2 marker) {
        this();
    }

    public static final AppComponent access$getAppComponent$p(VbusConnectionDialog chain) {
        return chain.appComponent;
    }

    public static final VehicleBusHelper access$getAppUtils$p(VbusConnectionDialog chain) {
        return chain.appUtils;
    }

    public static final EquipmentUtil access$getEquipmentUtil$p(VbusConnectionDialog chain) {
        return chain.equipmentUtil;
    }

    public static final n access$getFragmentManager$p(VbusConnectionDialog chain) {
        n fragmentManager = chain.fragmentManager;
        if (fragmentManager == null) {
            k.b("fragmentManager");
            throw (RuntimeException) null;
        }
        return fragmentManager;
    }

    public static final IAsset access$getSelectedVehicle$p(VbusConnectionDialog chain) {
        IAsset selectedVehicle = chain.selectedVehicle;
        if (selectedVehicle == null) {
            k.b("selectedVehicle");
            throw (RuntimeException) null;
        }
        return selectedVehicle;
    }

    public static final VbusDeviceType access$getTargetBrandedVbusDevice$p(VbusConnectionDialog chain) {
        VbusDeviceType device = chain.targetBrandedVbusDevice;
        if (device == null) {
            k.b("targetBrandedVbusDevice");
            throw (RuntimeException) null;
        }
        return device;
    }

    public static final String access$getTargetVbusDeviceName$p(VbusConnectionDialog chain) {
        String deviceName = chain.targetVbusDeviceName;
        if (deviceName == null) {
            k.b("targetVbusDeviceName");
            throw (RuntimeException) null;
        }
        return deviceName;
    }

    public static final String access$getTargetVbusMacAddress$p(VbusConnectionDialog chain) {
        String macAddress = chain.targetVbusMacAddress;
        if (macAddress == null) {
            k.b("targetVbusMacAddress");
            throw (RuntimeException) null;
        }
        return macAddress;
    }

    public static final e_2 access$getChainLazy$cp() {
        return chainLazy;
    }

    public static final void access$checkOdometer(VbusConnectionDialog chain, IAsset asset, Boolean silent) {
        chain.checkOdometer(asset, silent);
    }

    public final VbusConnectionDialog withFragmentManager(n fragmentManager) {
        k.b(fragmentManager, "fragmentManager");

        this.fragmentManager = fragmentManager;
        return this;
    }

    public final VbusConnectionDialog withSelectedVehicle(IAsset selectedVehicle) {
        k.b(selectedVehicle, "selectedVehicle");

        this.selectedVehicle = selectedVehicle;
        this.targetBrandedVbusDevice = EquipmentUtil.defaults.getVbusService(selectedVehicle);
        this.targetVbusMacAddress = selectedVehicle.getVbusMacAddress();
        this.targetVbusDeviceName = selectedVehicle.getVbusDeviceName();

        return this;
    }

    public final void showConfirmConnectDialog(Context context) {
        k.b(context, "context");

        VbusConnectDialog dialog = VbusConnectDialog.Companion.newInstance(this.selectedVehicle);
        dialog.setListener(new ConfirmPromptListener(this, context));

        n fragmentManager = this.fragmentManager;
        if (fragmentManager == null) {
            k.b("fragmentManager");
            throw (RuntimeException) null;
        } else {
            dialog.show(fragmentManager, "VbusConfirmConnectDialog");
        }
    }

    public final void connectToVehicle(Context context, IAsset selectedAsset, boolean silent) {
        k.b(context, "context");

        IAsset vehicle;
        if (selectedAsset != null) {
            vehicle = selectedAsset;
            String deviceName = vehicle.getVbusDeviceType();
            if (VbusDeviceType.Companion.fromNameOrLabel(deviceName) != VbusDeviceType.NONE) {
                this.checkOdometer(vehicle, silent);
            } else {
                String title = context.getString(StringRes.cg_dialog_title);
                String message = context.getString(StringRes.cg_dialog_msg);
                ConfirmationDialog.Companion factory = ConfirmationDialog.Companion;
                k.a((Object) title, "title");
                ConfirmationDialog dialog = ConfirmationDialog.Companion.newInstance$default(factory, title, message, context.getString(StringRes.manual_connection), context.getString(StringRes.cancel), null, 16, null);
                dialog.setListener(new AssetConfirmListener(this, context, vehicle));

                n fragmentManager = this.fragmentManager;
                if (fragmentManager == null) {
                    k.b("fragmentManager");
                    throw (RuntimeException) null;
                }

                dialog.show(fragmentManager, "ManualConnection");
            }
        } else {
            k.a();
            throw (RuntimeException) null;
        }
    }

    public final void startConnection(Context context, IAsset selectedVehicle) {
        k.b(context, "context");
        k.b(selectedVehicle, "selectedVehicle");

        // Only one supported device type: connect to it directly
        if (this.appComponent.getVbusCore().getSupportedDevices().size() == 1) {
            connectToDevice(context, (VbusDeviceType) this.appComponent.getVbusCore().getSupportedDevices().get(0), true);
        }

        // Else give option to select brand
        else {
            VbusBrandSelectDialog dialog = VbusBrandSelectDialog.Companion.newInstance(selectedVehicle);
            dialog.setListener(new BrandedDeviceListener(this, context));

            n fragmentManager = this.fragmentManager;
            if (fragmentManager == null) {
                k.b("fragmentManager");
                throw (RuntimeException) null;
            } else {
                dialog.show(fragmentManager, "VbusSelectDeviceTypeDialog");
            }
        }
    }

    static void connectToDevice$default(VbusConnectionDialog chain, Context context, VbusDeviceType device,
            boolean silent, int mask, Object marker) {
        chain.connectToDevice(context, device, (mask & 4) != 0 ? false : silent);
    }

    private final void connectToDevice(Context context, VbusDeviceType device, boolean silent) {
        this.targetBrandedVbusDevice = device;
        this.appUtils.stopVbusService(false, this.userSession);

        n fragmentManager;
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
                BleScanDialogFragment dialog = BleScanDialogFragment.Companion.newInstance(this.targetBrandedVbusDevice);
                dialog.setListener(new ReloadPromptListener(this, silent, context));

                fragmentManager = this.fragmentManager;
                if (fragmentManager == null) {
                    k.b("fragmentManager");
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
                VbusBluetoothScanDialog dialog = VbusBluetoothScanDialog.Companion.newInstance(this.targetBrandedVbusDevice, this.targetVbusMacAddress);
                dialog.setListener(new ReloadChoiceListener(this, silent, context));

                fragmentManager = this.fragmentManager;
                if (fragmentManager == null) {
                    k.b("fragmentManager");
                    throw (RuntimeException) null;
                } else {
                    dialog.show(fragmentManager, "VbusBluetoothDeviceScanDialog");
                }
                break;
            }
            case SIMULATOR: {
                ConfirmationDialog.Companion factory = ConfirmationDialog.Companion;
                String title = context.getString(StringRes.simulator_warning);
                k.a((Object) title, "context.getString(R.string.simulator_warning)");
                ConfirmationDialog dialog = ConfirmationDialog.Companion.newInstance$default(factory, title, context.getString(StringRes.simulator_warning_message), null, 4, null);
                dialog.setListener(new ConnectPromptListener(this, context));

                fragmentManager = this.fragmentManager;
                if (fragmentManager == null) {
                    k.b("fragmentManager");
                    throw (RuntimeException) null;
                } else {
                    dialog.show(fragmentManager, "SimulatorConfirmationDialog");
                }
                break;
            }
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

    public static void setTargetDevice$default(VbusConnectionDialog dialog, String macAddress, String deviceName, int mask, Object marker) {
        if ((mask & 1) != 0) {
            macAddress = null;
        }

        if ((mask & 2) != 0) {
            deviceName = null;
        }

        dialog.setTargetDevice(macAddress, deviceName);
    }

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
            k.b("selectedVehicle");
            throw (RuntimeException) null;
        }
        connectVehicle(selectedVehicle, true);
    }

    public final void connectVehicle(IAsset selectedVehicle, boolean silent) {
        k.b(selectedVehicle, "selectedVehicle");
        Context appContext = this.appComponent.getAppContext();
        v existingAssetRef = new v<>();
        existingAssetRef.a = null;
        if (selectedVehicle.getVbusDeviceType().length() == 0 || VbusDeviceType.Companion.fromNameOrLabel(selectedVehicle.getVbusDeviceType()) == VbusDeviceType.NONE) {
            selectedVehicle.setVbusDeviceType(this.targetBrandedVbusDevice.name());
            selectedVehicle.setVbusDeviceName(this.targetVbusDeviceName);
            selectedVehicle.setVbusMacAddress(this.targetVbusMacAddress);
            this.equipmentUtil.saveAsset(selectedVehicle);
            UserSessionManager.applySelectedVehicle$default(this.appComponent.getUserSessionManager(), (Long) null, 1, (Object) null);
            this.checkOdometer(selectedVehicle, silent);
        } else if (VbusDeviceType.Companion.fromNameOrLabel(selectedVehicle.getVbusDeviceType()) != this.targetBrandedVbusDevice || !k.a((Object) selectedVehicle.getVbusMacAddress(), (Object) this.targetVbusMacAddress)) {

            Log.e("VbusConnectionDialog", "connecting to " + this.targetBrandedVbusDevice.getLabel()
                    + ' ' + this.targetVbusDeviceName
                    + ' ' + this.targetVbusMacAddress
                    + ", previous device: "
                    + selectedVehicle.getVbusDeviceType()
                    + ' ' + selectedVehicle.getVbusMacAddress());
            ErrorLogger.logMessage$default(ErrorLogger.INSTANCE,
                    "VbusConnectionDialog",
                    "connecting to " + this.targetBrandedVbusDevice.getLabel()
                    + ' ' + this.targetVbusDeviceName
                    + ' ' + this.targetVbusMacAddress
                    + ", previous device: "
                    + selectedVehicle.getVbusDeviceType()
                    + ' ' + selectedVehicle.getVbusMacAddress(), null, 4, null);
            if (!TextUtils.isEmpty(this.targetVbusMacAddress)) {
                existingAssetRef.a = this.appComponent.getAssetProvider().findByEldMacAddress(this.targetVbusMacAddress);
            }

            String label = VbusDeviceType.Companion.fromNameOrLabel(this.targetBrandedVbusDevice.name()).getLabel();
            String assetLabel = existingAssetRef.a == null ? "" : "(" + ((IAsset) existingAssetRef.a).getName() + ")";
            ConfirmationDialog.Companion factory = ConfirmationDialog.Companion;
            String title = appContext.getString(StringRes.vehicle_mismatch);
            k.a((Object) title, "appContext.getString(R.string.vehicle_mismatch)");
            y stringCompanion = y.a;
            String message = appContext.getString(StringRes.vehicle_mismatch_message);
            k.a((Object) message, "appContext.getString(R.s\u2026vehicle_mismatch_message)");
            Object[] args = new Object[]{label, assetLabel};
            String format = String.format(message, Arrays.copyOf(args, args.length));
            k.a((Object) format, "java.lang.String.format(format, *args)");
            ConfirmationDialog dialog = ConfirmationDialog.Companion.newInstance$default(factory, title, format, appContext.getString(StringRes.switch_vehicle), appContext.getString(StringRes.connect_anyway), appContext.getString(StringRes.cancel), null, 32, null);
            dialog.setListener(new SwitchTruckListener(this, selectedVehicle, existingAssetRef, silent));

            n fragmentManager = this.fragmentManager;
            if (fragmentManager == null) {
                k.b("fragmentManager");
                throw (RuntimeException) null;
            } else {
                dialog.show(fragmentManager, "VehicleMismatchDialog");
            }
        } else {
            this.checkOdometer(selectedVehicle, silent);
        }
    }

    private final void checkOdometer(IAsset selectedVehicle, Boolean silent) {
        if (selectedVehicle.isSynced()) {
            VbusOdometerInputDialog dialog = VbusOdometerInputDialog.Companion.newInstance(selectedVehicle);
            dialog.setListener(new AssetEnableListener(this, selectedVehicle, silent));

            n fragmentManager = this.fragmentManager;
            if (fragmentManager == null) {
                k.b("fragmentManager");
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
                k.a();
                throw (RuntimeException) null;
            }
        }
    }

    public static final class Companion {
        static final j_2[] $$delegatedProperties;

        static {
            j_2[] properties = new j_2[1];
            s instanceProperty = new s(w.a(Companion.class), "instance",
                    "getInstance()Lcom/solnonia/vtlib/dialogs/vbus/VbusConnectionDialogChain;");
            w.a(instanceProperty);
            properties[0] = instanceProperty;
            $$delegatedProperties = properties;
        }

        private Companion() {
        }

        public Companion(h_2 marker) {
            this();
        }

        public final VbusConnectionDialog getInstance() {
            e_2 lazy = VbusConnectionDialog.access$getChainLazy$cp();
            Companion companion = VbusConnectionDialog.Companion;
            j_2 property = $$delegatedProperties[0];
            return (VbusConnectionDialog) lazy.getValue();
        }
    }
}
