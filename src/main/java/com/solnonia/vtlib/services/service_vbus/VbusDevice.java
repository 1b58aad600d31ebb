/*
 * Enumerates the vehicle-bus hardware choices and, for each one, supplies the settings editors
 * shown for a vehicle and the text used to name its connected device. Most constants use the
 * shared Bluetooth editor set and a Bluetooth lookup that turns the vehicle's stored MAC into a
 * readable name, falling back to the raw MAC. A few constants return the vehicle's name, a fixed
 * label or no editors, and two build Wi-Fi editor sets of their own. Every editor is seeded
 * through getEldConfigParam, which reads the matching stored value from the vehicle by key. Each
 * constant also carries a string resource id that is resolved at call time into the
 * account-property key for its registration id.
 */
package com.solnonia.vtlib.services.service_vbus;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.InputType;
import android.widget.Toast;

import app.ArrayResourceIds;
import app.StringRes;

import com.solnonia.hos.model.IAsset;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.impl.EldConfigParam;
import com.solnonia.vtlib.model.impl.EldConfigParamEditor;
import com.solnonia.vtlib.model.impl.SpinnerEldConfigParamEditor;
import com.solnonia.vtlib.model.impl.TextEldConfigParamEditor;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Every constant must override getConfigParams because it is abstract; getConnectedDeviceName is
 * overridden only where the default of returning the raw stored MAC is not wanted.
 */
public enum VbusDevice {

    /**
     * Typical Bluetooth constant: it offers the four-editor Bluetooth set and the paired-device
     * name lookup, and that body is repeated verbatim by most constants below.
     */
    ASTUS(StringRes.account_prop_hos_eld_registration_id_astus) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return getBluetoothParamSet(context, vehicle);
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            // For a valid stored MAC whose device reports the name Unit, this yields Unit followed
            // by the address in parentheses; if the MAC fails the platform address check or there
            // is no adapter, the helper returns null.
            String bluetoothDeviceName = getBluetoothDeviceName(vehicle.getEldMacAddress());
            // super resolves to the enum's own default body rather than to another constant, so
            // the fallback is the vehicle's stored MAC string even when it is empty or malformed.
            return bluetoothDeviceName != null ? bluetoothDeviceName : super.getConnectedDeviceName(vehicle);
        }
    },
    ATBS_INTERPRETER(StringRes.account_prop_hos_eld_registration_id_atbs_interpreter) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return getBluetoothParamSet(context, vehicle);
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            String bluetoothDeviceName = getBluetoothDeviceName(vehicle.getEldMacAddress());
            return bluetoothDeviceName != null ? bluetoothDeviceName : super.getConnectedDeviceName(vehicle);
        }
    },
    ATLAS(StringRes.account_prop_hos_eld_registration_id_atlas) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return getBluetoothParamSet(context, vehicle);
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            String bluetoothDeviceName = getBluetoothDeviceName(vehicle.getEldMacAddress());
            return bluetoothDeviceName != null ? bluetoothDeviceName : super.getConnectedDeviceName(vehicle);
        }
    },
    /**
     * Shares its registration resource with ATRACK_AK11, so both constants resolve to the same
     * account-property key and that key alone cannot tell them apart.
     */
    ATRACK_AK11_OBDII(StringRes.account_prop_hos_eld_registration_id_atrack_ak11) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return getBluetoothParamSet(context, vehicle);
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            String bluetoothDeviceName = getBluetoothDeviceName(vehicle.getEldMacAddress());
            return bluetoothDeviceName != null ? bluetoothDeviceName : super.getConnectedDeviceName(vehicle);
        }
    },
    ATRACK_AK11(StringRes.account_prop_hos_eld_registration_id_atrack_ak11) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return getBluetoothParamSet(context, vehicle);
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            String bluetoothDeviceName = getBluetoothDeviceName(vehicle.getEldMacAddress());
            return bluetoothDeviceName != null ? bluetoothDeviceName : super.getConnectedDeviceName(vehicle);
        }
    },
    ATRACK_AU7(StringRes.account_prop_hos_eld_registration_id_atrack_au7) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return getBluetoothParamSet(context, vehicle);
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            String bluetoothDeviceName = getBluetoothDeviceName(vehicle.getEldMacAddress());
            return bluetoothDeviceName != null ? bluetoothDeviceName : super.getConnectedDeviceName(vehicle);
        }
    },
    ATRACK_AX7B(StringRes.account_prop_hos_eld_registration_id_atrack_ax7) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return getBluetoothParamSet(context, vehicle);
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            String bluetoothDeviceName = getBluetoothDeviceName(vehicle.getEldMacAddress());
            return bluetoothDeviceName != null ? bluetoothDeviceName : super.getConnectedDeviceName(vehicle);
        }
    },
    /**
     * Shares its registration resource with ATRACK_AX7B, so the two resolve to one
     * account-property key.
     */
    ATRACK_AX7B_OBDII(StringRes.account_prop_hos_eld_registration_id_atrack_ax7) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return getBluetoothParamSet(context, vehicle);
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            String bluetoothDeviceName = getBluetoothDeviceName(vehicle.getEldMacAddress());
            return bluetoothDeviceName != null ? bluetoothDeviceName : super.getConnectedDeviceName(vehicle);
        }
    },
    /**
     * Uses the same registration resource as ATRACK_AX9_J1939, not a resource of its own.
     */
    ATRACK_AX9_BLE(StringRes.account_prop_hos_eld_registration_id_atrack_ax9_j1939) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return getBluetoothParamSet(context, vehicle);
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            String bluetoothDeviceName = getBluetoothDeviceName(vehicle.getEldMacAddress());
            return bluetoothDeviceName != null ? bluetoothDeviceName : super.getConnectedDeviceName(vehicle);
        }
    },
    /**
     * Uses the same registration resource as ATRACK_AX9_OBD2.
     */
    ATRACK_AX9_BLE_OBDII(StringRes.account_prop_hos_eld_registration_id_atrack_ax9_obd2) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return getBluetoothParamSet(context, vehicle);
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            String bluetoothDeviceName = getBluetoothDeviceName(vehicle.getEldMacAddress());
            return bluetoothDeviceName != null ? bluetoothDeviceName : super.getConnectedDeviceName(vehicle);
        }
    },
    ATRACK_AX9_J1939(StringRes.account_prop_hos_eld_registration_id_atrack_ax9_j1939) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return getBluetoothParamSet(context, vehicle);
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            String bluetoothDeviceName = getBluetoothDeviceName(vehicle.getEldMacAddress());
            return bluetoothDeviceName != null ? bluetoothDeviceName : super.getConnectedDeviceName(vehicle);
        }
    },
    ATRACK_AX9_OBD2(StringRes.account_prop_hos_eld_registration_id_atrack_ax9_obd2) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return getBluetoothParamSet(context, vehicle);
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            String bluetoothDeviceName = getBluetoothDeviceName(vehicle.getEldMacAddress());
            return bluetoothDeviceName != null ? bluetoothDeviceName : super.getConnectedDeviceName(vehicle);
        }
    },
    ATRACK_AX11(StringRes.account_prop_hos_eld_registration_id_atrack_ax11) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return getBluetoothParamSet(context, vehicle);
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            String bluetoothDeviceName = getBluetoothDeviceName(vehicle.getEldMacAddress());
            return bluetoothDeviceName != null ? bluetoothDeviceName : super.getConnectedDeviceName(vehicle);
        }
    },
    /**
     * Shares its registration resource with ATRACK_AX11.
     */
    ATRACK_AX11_OBDII(StringRes.account_prop_hos_eld_registration_id_atrack_ax11) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return getBluetoothParamSet(context, vehicle);
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            String bluetoothDeviceName = getBluetoothDeviceName(vehicle.getEldMacAddress());
            return bluetoothDeviceName != null ? bluetoothDeviceName : super.getConnectedDeviceName(vehicle);
        }
    },
    /**
     * Keeps the Bluetooth editor set but names the device by the vehicle's own name instead of
     * looking up the stored MAC.
     */
    AZUGA(StringRes.account_prop_hos_eld_registration_id_azuga) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return getBluetoothParamSet(context, vehicle);
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            return vehicle.getName();
        }
    },
    /**
     * Same split as AZUGA: Bluetooth editors for setup, vehicle name for display.
     */
    CALAMP_CMF_MDT(StringRes.account_prop_hos_eld_registration_id_calamp_cmf_mdt) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return getBluetoothParamSet(context, vehicle);
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            return vehicle.getName();
        }
    },
    CALAMP_LMU_3640(StringRes.account_prop_hos_eld_registration_id_calamp_lmu_3640) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return getBluetoothParamSet(context, vehicle);
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            String bluetoothDeviceName = getBluetoothDeviceName(vehicle.getEldMacAddress());
            return bluetoothDeviceName != null ? bluetoothDeviceName : super.getConnectedDeviceName(vehicle);
        }
    },
    CALAMP_LMU_4230BT(StringRes.account_prop_hos_eld_registration_id_calamp_lmu_4230bt) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return getBluetoothParamSet(context, vehicle);
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            String bluetoothDeviceName = getBluetoothDeviceName(vehicle.getEldMacAddress());
            return bluetoothDeviceName != null ? bluetoothDeviceName : super.getConnectedDeviceName(vehicle);
        }
    },
    CALAMP_LMU_4230BLE(StringRes.account_prop_hos_eld_registration_id_calamp_lmu_4230ble) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return getBluetoothParamSet(context, vehicle);
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            String bluetoothDeviceName = getBluetoothDeviceName(vehicle.getEldMacAddress());
            return bluetoothDeviceName != null ? bluetoothDeviceName : super.getConnectedDeviceName(vehicle);
        }
    },
    /**
     * Offers no editable settings; the Kotlin helper returns a read-only empty list, so a caller
     * that tries to add to it will get an exception.
     */
    CALAMP_SERIAL(StringRes.account_prop_hos_eld_registration_id_calamp_serial) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return CollectionsKt.emptyList();
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            return vehicle.getName();
        }
    },
    /**
     * Wi-Fi based constant with its own seven-editor set; it does not override
     * getConnectedDeviceName, so it reports the stored MAC.
     */
    DIGI_WVA(StringRes.account_prop_hos_eld_registration_id_digi_wva) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            List<EldConfigParamEditor> result = new ArrayList<>();
            // Resolved once and handed to both linked editors below, so the PIN editor and the
            // spinner receive the same mode string.
            String connectionType = context.getString(StringRes.wifi_direct_pin_mode);
            EldConfigParam deviceDescriptionConfigParam = getEldConfigParam(
                    vehicle,
                    EldConfigParam.Companion.getEldPin(),
                    context.getString(StringRes.pin_sharp));
            // Built before the spinner because the spinner takes this editor as an argument; its
            // param is seeded from the vehicle's stored PIN.
            ConfigTextVisibilityEditor configParamEditor = new ConfigTextVisibilityEditor(this, connectionType, vehicle, context, context, deviceDescriptionConfigParam);
            // The PIN field brings up a numeric keyboard, as in the Bluetooth set.
            configParamEditor.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

            EldConfigParam connectionTypeConfigParam = getEldConfigParam(
                    vehicle,
                    EldConfigParam.Companion.getEldConnectionType(),
                    context.getString(StringRes.connection_type));
            // Receives the PIN editor and the mode string, which ties the PIN field to the chosen
            // connection type; unlike the Bluetooth set, it takes separate label and value arrays.
            ConfigSpinnerVisibilityEditor connectionTypeEditor = new ConfigSpinnerVisibilityEditor(
                    this,
                    connectionType,
                    configParamEditor,
                    context, vehicle, context, connectionTypeConfigParam,
                    ArrayResourceIds.vbus_wifi_direct_label_connection_types,
                    ArrayResourceIds.vbus_wifi_direct_value_connection_types);

            // Added ahead of the PIN editor, so the spinner is listed first even though it was
            // created second.
            result.add(connectionTypeEditor);
            result.add(configParamEditor);

            // The variable is reused for each following param; each editor keeps the object it was
            // given, so reassigning the variable does not change editors that were already built.
            deviceDescriptionConfigParam = getEldConfigParam(
                    vehicle,
                    EldConfigParam.Companion.getEldMacAddress(),
                    context.getString(StringRes.mac_address));
            // Uses MacAddressEditor, a different class from the MacAddressValidator used in the
            // Bluetooth set, and is given this constant and the vehicle as well as the param.
            TextEldConfigParamEditor macEditor = new MacAddressEditor(
                    this, context, vehicle, context, deviceDescriptionConfigParam);
            // The hint shows the colon-separated six-pair layout expected for the address.
            macEditor.getEditText().setHint("00:00:00:00:00:00");
            result.add(macEditor);

            deviceDescriptionConfigParam = getEldConfigParam(
                    vehicle,
                    EldConfigParam.Companion.getEldWifiApSsid(),
                    context.getString(StringRes.wifi_ap_ssid));
            result.add(new TextEldConfigParamEditor(context, deviceDescriptionConfigParam));

            deviceDescriptionConfigParam = getEldConfigParam(
                    vehicle,
                    EldConfigParam.Companion.getEldWifiApPassword(),
                    context.getString(StringRes.wifi_ap_password));
            result.add(new TextEldConfigParamEditor(context, deviceDescriptionConfigParam));

            deviceDescriptionConfigParam = getEldConfigParam(
                    vehicle,
                    EldConfigParam.Companion.getEldDeviceName(),
                    context.getString(StringRes.device_name));
            result.add(new TextEldConfigParamEditor(context, deviceDescriptionConfigParam));

            // The vehicle's ELD password key is shown to the user under the admin password label.
            deviceDescriptionConfigParam = getEldConfigParam(
                    vehicle,
                    EldConfigParam.Companion.getEldPassword(),
                    context.getString(StringRes.admin_password));
            result.add(new TextEldConfigParamEditor(context, deviceDescriptionConfigParam));

            // Resulting order: connection type, PIN, MAC, access-point SSID, access-point
            // password, device name, admin password.
            return result;
        }
    },
    ELM325_J1708(StringRes.account_prop_hos_eld_registration_id_elm325_j1708) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return getBluetoothParamSet(context, vehicle);
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            String bluetoothDeviceName = getBluetoothDeviceName(vehicle.getEldMacAddress());
            return bluetoothDeviceName != null ? bluetoothDeviceName : super.getConnectedDeviceName(vehicle);
        }
    },
    ELM327_J1939(StringRes.account_prop_hos_eld_registration_id_elm327_j1939) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return getBluetoothParamSet(context, vehicle);
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            String bluetoothDeviceName = getBluetoothDeviceName(vehicle.getEldMacAddress());
            return bluetoothDeviceName != null ? bluetoothDeviceName : super.getConnectedDeviceName(vehicle);
        }
    },
    /**
     * Shares its registration resource with ELM327_J1939 while keeping identical behaviour.
     */
    ELM327_J1939_GREEN(StringRes.account_prop_hos_eld_registration_id_elm327_j1939) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return getBluetoothParamSet(context, vehicle);
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            String bluetoothDeviceName = getBluetoothDeviceName(vehicle.getEldMacAddress());
            return bluetoothDeviceName != null ? bluetoothDeviceName : super.getConnectedDeviceName(vehicle);
        }
    },
    ELM327_OBD2(StringRes.account_prop_hos_eld_registration_id_elm327_obd2) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return getBluetoothParamSet(context, vehicle);
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            String bluetoothDeviceName = getBluetoothDeviceName(vehicle.getEldMacAddress());
            return bluetoothDeviceName != null ? bluetoothDeviceName : super.getConnectedDeviceName(vehicle);
        }
    },
    GENX6(StringRes.account_prop_hos_eld_registration_id_genx) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return getBluetoothParamSet(context, vehicle);
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            String bluetoothDeviceName = getBluetoothDeviceName(vehicle.getEldMacAddress());
            return bluetoothDeviceName != null ? bluetoothDeviceName : super.getConnectedDeviceName(vehicle);
        }
    },
    PRIRATIA(StringRes.account_prop_hos_eld_registration_id_priratia) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return getBluetoothParamSet(context, vehicle);
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            String bluetoothDeviceName = getBluetoothDeviceName(vehicle.getEldMacAddress());
            return bluetoothDeviceName != null ? bluetoothDeviceName : super.getConnectedDeviceName(vehicle);
        }
    },
    /**
     * No editors, and the vehicle name is used as the device name; shares its registration
     * resource with NONE and SIMULATOR.
     */
    GEOTAB(StringRes.account_prop_hos_eld_registration_id) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return CollectionsKt.emptyList();
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            return vehicle.getName();
        }
    },
    IOSIX(StringRes.account_prop_hos_eld_registration_id_iosix) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return getBluetoothParamSet(context, vehicle);
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            String bluetoothDeviceName = getBluetoothDeviceName(vehicle.getEldMacAddress());
            return bluetoothDeviceName != null ? bluetoothDeviceName : super.getConnectedDeviceName(vehicle);
        }
    },
    /**
     * Wi-Fi station setup with two editors; it inherits the default device name, which is the
     * stored MAC.
     */
    LYTX_SV2(StringRes.account_prop_hos_eld_registration_id_lytx_sv2) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            List<EldConfigParamEditor> result = new ArrayList<>();

            EldConfigParam connectionTypeConfigParam = getEldConfigParam(
                    vehicle,
                    EldConfigParam.Companion.getEldConnectionType(),
                    context.getString(StringRes.connection_type));
            // Uses the Wi-Fi connection-type array rather than the Bluetooth array or the Wi-Fi
            // Direct arrays.
            result.add(new SpinnerEldConfigParamEditor(context, connectionTypeConfigParam, ArrayResourceIds.vbus_wifi_connection_types));

            EldConfigParam deviceDescriptionConfigParam = getEldConfigParam(
                    vehicle,
                    EldConfigParam.Companion.getEldWifiSsid(),
                    context.getString(StringRes.ssid));
            // SsidEditor is given this constant, the vehicle and the context besides the param;
            // its hint text comes from resources rather than a fixed string.
            TextEldConfigParamEditor ssidEditor = new SsidEditor(this, context, vehicle, context, deviceDescriptionConfigParam);
            ssidEditor.getEditText().setHint(context.getString(StringRes.wifi_network));
            result.add(ssidEditor);

            return result;
        }
    },
    MGNOBDBA(StringRes.account_prop_hos_eld_registration_id_mgnobdba) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return getBluetoothParamSet(context, vehicle);
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            String bluetoothDeviceName = getBluetoothDeviceName(vehicle.getEldMacAddress());
            return bluetoothDeviceName != null ? bluetoothDeviceName : super.getConnectedDeviceName(vehicle);
        }
    },
    PACIFIC_TRACK(StringRes.account_prop_hos_eld_registration_id_pacific_track) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return getBluetoothParamSet(context, vehicle);
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            String bluetoothDeviceName = getBluetoothDeviceName(vehicle.getEldMacAddress());
            return bluetoothDeviceName != null ? bluetoothDeviceName : super.getConnectedDeviceName(vehicle);
        }
    },
    XIRGO(StringRes.account_prop_hos_eld_registration_id_xirgo) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return getBluetoothParamSet(context, vehicle);
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            String bluetoothDeviceName = getBluetoothDeviceName(vehicle.getEldMacAddress());
            return bluetoothDeviceName != null ? bluetoothDeviceName : super.getConnectedDeviceName(vehicle);
        }
    },
    /**
     * Returns the label of VbusDeviceType.NONE no matter which vehicle is passed, so the vehicle
     * argument is not read.
     */
    NONE(StringRes.account_prop_hos_eld_registration_id) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return CollectionsKt.emptyList();
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            return VbusDeviceType.NONE.getLabel();
        }
    },
    /**
     * Like NONE, this constant has no editors and returns a fixed label taken from
     * VbusDeviceType.Simulator.
     */
    SIMULATOR(StringRes.account_prop_hos_eld_registration_id) {
        @Override
        public List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle) {
            return CollectionsKt.emptyList();
        }

        @Override
        public String getConnectedDeviceName(IAsset vehicle) {
            return VbusDeviceType.Simulator.getLabel();
        }
    };

    /**
     * Holds a string resource id, not the key text; getEldRegistrationIdAcctPropKey resolves it
     * against a Context each time it is called.
     */
    private final int eldRegistrationIdAcctPropKey;

    /**
     * Runs once per constant when the enum is initialised; several constants pass the same
     * resource id.
     */
    VbusDevice(int eldRegistrationIdAcctPropKey) {
        this.eldRegistrationIdAcctPropKey = eldRegistrationIdAcctPropKey;
    }

    /**
     * Returns a display name for the given MAC, or null when no name can be formed, and the
     * callers above then fall back to the stored MAC.
     */
    public final String getBluetoothDeviceName(String macAddress) {
        // Looked up on every call; a null adapter means the device has no Bluetooth hardware.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The address check runs before the adapter check; the platform requires uppercase hex
        // pairs separated by colons, so a lowercase stored MAC yields null even when an adapter is
        // present.
        if (BluetoothAdapter.checkBluetoothAddress(macAddress) && bluetoothAdapter != null) {
            // getRemoteDevice returns a device object for any valid address, whether or not it was
            // ever paired, so reaching this line does not mean the device is nearby.
            BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(macAddress);

            // getName is null when the name is not known; in that case only the address is
            // returned, otherwise the name is followed by the address in parentheses.
            return bluetoothDevice.getName() == null ?
                    bluetoothDevice.getAddress() :
                    bluetoothDevice.getName() + " (" + bluetoothDevice.getAddress() + ")";
        } else {
            // An invalid address with a working adapter returns null without any message; only a
            // missing adapter shows the toast, and it shows again on every call.
            if (bluetoothAdapter == null) {
                // Uses the application context because this method is not given a Context of its
                // own.
                Toast.makeText(VtApplication.Companion.getContext(), "Error: device does not support bluetooth", Toast.LENGTH_LONG).show();
            }
            return null;
        }
    }

    /**
     * Builds the four editors shared by the Bluetooth constants, each seeded with the vehicle's
     * stored value for its key.
     */
    public final List<EldConfigParamEditor> getBluetoothParamSet(Context context, IAsset vehicle) {
        List<EldConfigParamEditor> editorList = new ArrayList<>();
        EldConfigParam configParam = getEldConfigParam(
                vehicle,
                EldConfigParam.Companion.getEldConnectionType(),
                context.getString(StringRes.connection_type));
        // A single array supplies the spinner entries here, unlike the separate label and value
        // arrays used by DIGI_WVA.
        editorList.add(new SpinnerEldConfigParamEditor(context, configParam, ArrayResourceIds.vbus_bluetooth_connection_types));

        configParam = getEldConfigParam(
                vehicle,
                EldConfigParam.Companion.getEldMacAddress(),
                context.getString(StringRes.mac_address));
        // The MAC editor takes this constant, the vehicle and the context as well as the param,
        // unlike the plain text editors below.
        TextEldConfigParamEditor macAddressEditor = new MacAddressValidator(this, context, vehicle, context, configParam);
        macAddressEditor.getEditText().setHint("00:00:00:00:00:00");
        editorList.add(macAddressEditor);

        configParam = getEldConfigParam(
                vehicle,
                EldConfigParam.Companion.getEldPin(),
                context.getString(StringRes.pin_sharp));
        TextEldConfigParamEditor pinNumberEditor = new TextEldConfigParamEditor(context, configParam);
        // Restricts the PIN field to a numeric keyboard.
        pinNumberEditor.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        editorList.add(pinNumberEditor);

        configParam = getEldConfigParam(
                vehicle,
                EldConfigParam.Companion.getEldDeviceName(),
                context.getString(StringRes.device_name));
        editorList.add(new TextEldConfigParamEditor(context, configParam));

        // A new list and new editors are built on each call, so callers may keep or change them
        // freely; the order is connection type, MAC, PIN, device name.
        return editorList;
    }

    /**
     * Each constant returns its editors in display order, or an empty list when the hardware has
     * nothing to configure.
     */
    public abstract List<EldConfigParamEditor> getConfigParams(Context context, IAsset vehicle);

    /**
     * Default device name is the raw MAC stored on the vehicle; the Bluetooth constants use it
     * when the lookup returns null.
     */
    public String getConnectedDeviceName(IAsset vehicle) {
        return vehicle.getEldMacAddress();
    }

    // Builds a config param for the given key, filled with the vehicle's stored value for it
    public final EldConfigParam getEldConfigParam(IAsset vehicle, String key, String label) {
        // Compares the key against eleven known key constants in turn, and the first match picks
        // the vehicle getter; for example, the PIN key returns vehicle.getEldPin(), while an
        // unknown key gets an empty string. The key must be non-null because equals is called on
        // it.
        String value =
                key.equals(EldConfigParam.Companion.getEldConnectionType()) ?
                        vehicle.getEldConnectionType() :
                        key.equals(EldConfigParam.Companion.getEldDevice()) ?
                                vehicle.getEldDevice() :
                                key.equals(EldConfigParam.Companion.getEldDeviceDescription()) ?
                                        vehicle.getEldDeviceDescription() :
                                        key.equals(EldConfigParam.Companion.getEldDeviceManufacturer()) ?
                                                vehicle.getEldDeviceManufacturer() :
                                                key.equals(EldConfigParam.Companion.getEldDeviceName()) ?
                                                        vehicle.getEldDeviceName() :
                                                        key.equals(EldConfigParam.Companion.getEldMacAddress()) ?
                                                                vehicle.getEldMacAddress() :
                                                                key.equals(EldConfigParam.Companion.getEldPassword()) ?
                                                                        vehicle.getEldPassword() :
                                                                        key.equals(EldConfigParam.Companion.getEldPin()) ?
                                                                                vehicle.getEldPin() :
                                                                                key.equals(EldConfigParam.Companion.getEldWifiApPassword()) ?
                                                                                        vehicle.getEldWifiApPassword() :
                                                                                        key.equals(EldConfigParam.Companion.getEldWifiApSsid()) ?
                                                                                                vehicle.getEldWifiApSsid() :
                                                                                                key.equals(EldConfigParam.Companion.getEldWifiSsid()) ?
                                                                                                        vehicle.getEldWifiSsid() :
                                                                                                        "";

        // The key and label are passed through unchanged, so an editor's label comes from whoever
        // called this method, not from the key.
        return new EldConfigParam(key, label, value);
    }

    /**
     * Resolves this constant's resource id to the account-property key text; GEOTAB, NONE and
     * SIMULATOR resolve to the same text because they share one id.
     */
    public final String getEldRegistrationIdAcctPropKey(Context context) {
        // Returns the localised string for the current configuration of the given context.
        String resource = context.getString(eldRegistrationIdAcctPropKey);

        return resource;
    }
}
