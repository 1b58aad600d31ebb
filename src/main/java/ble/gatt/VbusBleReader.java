/*
 * Reads vehicle data from a BLE tracker over GATT. The constructor builds a queue of AT setup
 * commands for the device model. GattCallbackHandler sends these commands one by one and returns
 * "\r\n" lines from the device. Those lines come back through processResponse into
 * parseVbusResponse, which copies fields of comma-separated reports into the shared VbusData. All
 * private state is exposed to the callback handler through static getters and setters, so the
 * handler and this class share one queue, one buffer and one set of characteristics.
 */
package ble.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import app.bluetooth.StatusCallback;
import io.reactivex.Observer;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class VbusBleReader extends VbusGattConnection {
    private final String tag = VbusBleReader.class.getSimpleName();
    /**
     * The order of this list is the order commands are sent, because the callback handler always
     * takes from the head.
     */
    private final LinkedList<byte[]> commandQueue;
    /**
     * Stays null until onServicesDiscovered finds the matching UUID.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    private final UUID writeCharacteristicUuid = UUID.fromString("D973F2E2-B19E-11E2-9E96-0800200C9A66");
    private BluetoothGattCharacteristic notifyCharacteristic;
    private final UUID notifyCharacteristicUuid = UUID.fromString("D973F2E1-B19E-11E2-9E96-0800200C9A66");
    /**
     * Used as the delay before the post-connect discovery check.
     */
    private final Duration scanPeriod = Duration.standardMinutes(3L);
    private boolean servicesDiscovered;
    /**
     * A notification containing this text advances the command queue and is kept out of the
     * response buffer.
     */
    private final String responseTerminator = "$OK";
    /**
     * Holds the incomplete tail line between notifications. The callback handler replaces this
     * object through setResponseBuffer instead of clearing it.
     */
    private StringBuilder responseBuffer = new StringBuilder();
    private final GattCallbackHandler gattCallback;

    public VbusBleReader(@NonNull Context appContext,
                         @NonNull VtDevicePreferences devicePreferences,
                         @NonNull IUserSession userSession,
                         @NonNull Handler workerHandler,
                         @NonNull VbusVehicle vbusVehicle,
                         @NonNull String managerName,
                         @NonNull BluetoothDevice btDevice,
                         @NonNull Observer<VbusData> vbusCachedDataObserver,
                         @NonNull Observer<VbusData> vbusDataObserver,
                         @NonNull StatusCallback errorHandler) {
        super(appContext,
                devicePreferences,
                userSession,
                workerHandler,
                vbusVehicle,
                managerName,
                btDevice,
                vbusCachedDataObserver,
                vbusDataObserver, errorHandler);

        ArrayList<byte[]> cmds;

        // Setup commands sent to the device once it is connected
        switch (vbusVehicle.getVbusDeviceInfo().getVbusDevice()) {
            // The AT$BTEN command is split over three entries, and only the third ends with
            // "\r\n". Each piece is 20 bytes, the most one write carries at the default ATT MTU of
            // 23. GattCallbackHandler's queue-size check sends the first two pieces back to back.
            case ATRACK_AX7B:
            case ATRACK_AX9_BLE:
            {
                String restManCmd = "AT$REST=10,7\r\n";
                String pwrMgtCmd = "AT$PMGR=0\r\n";
                String obdDabCmd = "AT$OBDS=19\r\n";
                String advrtCdceCmd = "AT$BTEN=2,,,,,\"%RP%S";
                String advrtPyldCmd = "M%VN%SA%EH\",\"%JH2%JH";
                String advrtStsoCmd = "1%JL3%JL2%JS1%JO5\"\r\n";
                String traceAdvrtCmd = "AT$TRAC=,,,,,,18\r\n";

                cmds = CollectionsKt.arrayListOf(restManCmd.getBytes(Charsets.UTF_8),
                        pwrMgtCmd.getBytes(Charsets.UTF_8),
                        obdDabCmd.getBytes(Charsets.UTF_8),
                        advrtCdceCmd.getBytes(Charsets.UTF_8),
                        advrtPyldCmd.getBytes(Charsets.UTF_8),
                        advrtStsoCmd.getBytes(Charsets.UTF_8),
                        traceAdvrtCmd.getBytes(Charsets.UTF_8));
                break;
            }
            // The only difference from the group above is the AT$OBDS argument.
            case ATRACK_AX9_BLE_OBDII:
            case ATRACK_AX7B_OBDII:
            {
                String restManCmd = "AT$REST=10,7\r\n";
                String pwrMgtCmd = "AT$PMGR=0\r\n";
                String obdDabCmd = "AT$OBDS=0\r\n";
                String advrtCdceCmd = "AT$BTEN=2,,,,,\"%RP%S";
                String advrtPyldCmd = "M%VN%SA%EH\",\"%JH2%JH";
                String advrtStsoCmd = "1%JL3%JL2%JS1%JO5\"\r\n";
                String traceAdvrtCmd = "AT$TRAC=,,,,,,18\r\n";

                cmds = CollectionsKt.arrayListOf(restManCmd.getBytes(Charsets.UTF_8),
                        pwrMgtCmd.getBytes(Charsets.UTF_8),
                        obdDabCmd.getBytes(Charsets.UTF_8),
                        advrtCdceCmd.getBytes(Charsets.UTF_8),
                        advrtPyldCmd.getBytes(Charsets.UTF_8),
                        advrtStsoCmd.getBytes(Charsets.UTF_8),
                        traceAdvrtCmd.getBytes(Charsets.UTF_8));
                break;
            }
            // Other models get an empty queue. The first poll in onDescriptorWrite then returns
            // null, and no command is written.
            default:
                cmds = new ArrayList<>();
        }

        commandQueue = new LinkedList<>(cmds);

        gattCallback = new GattCallbackHandler(this, workerHandler, managerName, errorHandler);
    }

    /**
     * These accessors and the setters below do no checks or copies, so callers get the live queue
     * and buffer.
     */
    public static final String getResponseTerminator(VbusBleReader reader) {
        return reader.responseTerminator;
    }

    public static final LinkedList<byte[]> getCommandQueue(VbusBleReader reader) {
        return reader.commandQueue;
    }

    public static final StringBuilder getResponseBuffer(VbusBleReader reader) {
        return reader.responseBuffer;
    }

    public static final UUID getNotifyCharacteristicUuid(VbusBleReader reader) {
        return reader.notifyCharacteristicUuid;
    }

    public static final BluetoothGattCharacteristic getNotifyCharacteristic(VbusBleReader reader) {
        return reader.notifyCharacteristic;
    }

    public static final Duration getScanPeriod(VbusBleReader reader) {
        return reader.scanPeriod;
    }

    public static final boolean getServicesDiscovered(VbusBleReader reader) {
        return reader.servicesDiscovered;
    }

    public static final String getTag(VbusBleReader reader) {
        return reader.tag;
    }

    public static final UUID getWriteCharacteristicUuid(VbusBleReader reader) {
        return reader.writeCharacteristicUuid;
    }

    public static final BluetoothGattCharacteristic getWriteCharacteristic(VbusBleReader reader) {
        return reader.writeCharacteristic;
    }

    @NonNull
    @Override
    protected BluetoothGattCallback calculateEngineHours() {
        return gattCallback;
    }

    /**
     * The only non-private way into parseVbusResponse.
     */
    public static final void processResponse(VbusBleReader reader, String response) {
        reader.parseVbusResponse(response);
    }

    public static final void setWriteCharacteristic(VbusBleReader reader, BluetoothGattCharacteristic characteristic) {
        reader.writeCharacteristic = characteristic;
    }

    public static final void setResponseBuffer(VbusBleReader reader, StringBuilder buffer) {
        reader.responseBuffer = buffer;
    }

    // Parses a comma separated report; reports with fewer than 32 fields are ignored
    private final void parseVbusResponse(String response) {
        // Kotlin's split keeps empty fields, so "a,,b" is three fields and blanks still count
        // toward the 32.
        List<String> responseFields = StringsKt.split(response, new char[]{','}, false, 0);
        if (responseFields.size() < 32) {
            return;
        }

        // The timestamp is in seconds. For example, "60" becomes 60000 ms.
        Long timestampString = StringsKt.toLongOrNull(responseFields.get(5));
        if (timestampString != null) {
            getVbusData().setTimestamp(new DateTime(timestampString * 1000));
        }

        // Both coordinates must parse, or neither is set. "45123456" is divided by 1000000 to give
        // 45.123456.
        if (StringsKt.toDoubleOrNull(responseFields.get(8)) != null && StringsKt.toDoubleOrNull(responseFields.get(9)) != null) {

            getVbusData().setLatitude(Double.parseDouble(responseFields.get(8)) / 1000000);
            getVbusData().setLongitude(Double.parseDouble(responseFields.get(9)) / 1000000);
            getVbusData().setLocationTime(DateTime.now());
        }

        Double speedString = StringsKt.toDoubleOrNull(responseFields.get(15));
        if (speedString != null) {
            getVbusData().setSpeed(speedString);
            getVbusData().setSpeedTime(DateTime.now());
        }

        Double fuelString = StringsKt.toDoubleOrNull(responseFields.get(27));
        if (fuelString != null) {
            // For example, "80" becomes 10.0.
            getVbusData().setFuelUsed(fuelString / 8.0);
            getVbusData().setFuelUsedTime(DateTime.now());
        }

        Double engineRpmString = StringsKt.toDoubleOrNull(responseFields.get(29));
        if (engineRpmString != null) {
            getVbusData().setEngineRpm(engineRpmString);
            getVbusData().setEngineRpmTime(DateTime.now());
        }

        Double headingString = StringsKt.toDoubleOrNull(responseFields.get(30));
        if (headingString != null) {
            // The result is truncated to an int. For example, "350" / 20 = 17.5, which becomes 17.
            getVbusData().setHeading((int) (headingString / 20));
            getVbusData().setHeadingTime(DateTime.now());
        }

        // The VIN is set with no check, even when the field is empty.
        getVbusData().setVin(responseFields.get(31));
        // Fields that failed to parse keep their earlier values. The result of processVbusData
        // replaces the current data.
        setVbusData(VbusDataSource.processVbusData$default(this, getVbusData(), false, 2, null));
    }

    public static final void setNotifyCharacteristic(VbusBleReader reader, BluetoothGattCharacteristic characteristic) {
        reader.notifyCharacteristic = characteristic;
    }

    public static final void setServicesDiscovered(VbusBleReader reader, boolean discovered) {
        reader.servicesDiscovered = discovered;
    }

    // Keeps only printable ASCII characters
    public final String filterPrintable(@NonNull String text) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Only characters from space through '~' are kept. For example, "$OK\r\n" becomes
            // "$OK", and tabs and non-ASCII letters are dropped.
            if (' ' <= ch && '~' >= ch) {
                sb.append(ch);
            }
        }

        return sb.toString();
    }
}
