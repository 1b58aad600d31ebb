/*
 * Reads vehicle-bus values from a Bluetooth LE device and folds them into the vbus data inherited
 * from VbusGattConnection. Received text enters through feed, and appendMessage buffers it until a
 * "\r\n" terminator. parseData then splits each bracketed message into KEY:value pairs, scales
 * each value, sets the matching fields and passes the data through processVbusData. The GATT
 * callback is created here and returned from calculateEngineHours; it handles the GATT events but
 * reads and writes this reader's private state (discovery flag, credit characteristic and count,
 * characteristic UUIDs, scan period, tag) through the static accessors at the end.
 */
package ble.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.bluetooth.StatusCallback;
import app.crash.ErrorLogger;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class CalAmpBleDataReader extends VbusGattConnection {
    /**
     * Log tag, also used by the callback through getTag.
     */
    private final String tag;
    /**
     * Delay after a connection before ServiceDiscoveryTask checks whether discovery finished, and
     * retries discovery if not.
     */
    private final Duration scanPeriod;
    /**
     * Stays null until onServicesDiscovered finds a characteristic with creditCharacteristicUuid;
     * getCreditCharacteristic throws while it is null.
     */
    private BluetoothGattCharacteristic creditCharacteristic;
    /**
     * Holds the unterminated tail of the incoming text between chunks; it is replaced, not
     * cleared, after each complete message.
     */
    private StringBuilder messageBuilder;
    private boolean servicesDiscovered;
    private UUID creditCharacteristicUuid;
    /**
     * Notifications the device may still send: starts at 0, is set to 100 after a credit write is
     * initiated and drops by one per notification.
     */
    private int credits;
    private UUID notifyCharacteristicUuid;
    /**
     * Single callback instance used for every GATT event of this reader.
     */
    private final CalAmpGattCallback gattCallback;

    public CalAmpBleDataReader(Context appContext, VtDevicePreferences devicePreferences, IUserSession userSession, Handler workerHandler, VbusVehicle selectedVehicle, String managerName, BluetoothDevice btDevice, io.reactivex.Observer<VbusData> vbusCachedDataObserver, io.reactivex.Observer<VbusData> vbusDataObserver, StatusCallback errorHandler) {
        super(appContext, devicePreferences, userSession, workerHandler, selectedVehicle, managerName, btDevice, vbusCachedDataObserver, vbusDataObserver, errorHandler);
        Intrinsics.checkParameterIsNotNull(appContext, "appContext");
        Intrinsics.checkParameterIsNotNull(devicePreferences, "devicePreferences");
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(workerHandler, "workerHandler");
        Intrinsics.checkParameterIsNotNull(selectedVehicle, "selectedVehicle");
        Intrinsics.checkParameterIsNotNull(managerName, "managerName");
        Intrinsics.checkParameterIsNotNull(btDevice, "btDevice");
        Intrinsics.checkParameterIsNotNull(vbusCachedDataObserver, "vbusCachedDataObserver");
        Intrinsics.checkParameterIsNotNull(vbusDataObserver, "vbusDataObserver");
        Intrinsics.checkParameterIsNotNull(errorHandler, "errorHandler");
        tag = "CalAmp4230BleDataReader";
        scanPeriod = Duration.standardMinutes(3L);
        messageBuilder = new StringBuilder();
        creditCharacteristicUuid = UUID.fromString("F3B3DC02-0451-1126-4029-BAB249EA4311");
        notifyCharacteristicUuid = UUID.fromString("F3B3DC01-0451-1126-4029-BAB249EA4311");
        gattCallback = new CalAmpGattCallback(this, workerHandler, managerName, errorHandler);
    }

    @Override
    protected BluetoothGattCallback calculateEngineHours() {
        return this.gattCallback;
    }

    /**
     * Static entry point for other classes, since appendMessage is private.
     */
    public static final void feed(CalAmpBleDataReader reader, String rxData) {
        reader.appendMessage(rxData);
    }

    // Collects received chunks until a "\r\n" ends the message.
    private final void appendMessage(String rxData) {
        // Example: with "[T:15" buffered, the chunk ";VS:10]\r\n[LA" completes "[T:15;VS:10]",
        // which is parsed, and "[LA" starts the next message.
        if(kotlin.text.StringsKt.contains((CharSequence) rxData, (CharSequence)"\r\n", false)) {
            List dataArray = kotlin.text.StringsKt.split(rxData, new String[]{"\r\n"}, false, 0);
            this.messageBuilder.append((String)dataArray.get(0));
            String message = this.messageBuilder.toString();
            Intrinsics.checkExpressionValueIsNotNull((Object) message, "messageBuilder.toString()");
            this.parseData(message);
            StringBuilder nextBuilder = new StringBuilder();
            // Kotlin split keeps trailing empty pieces, so a chunk that ends with the terminator
            // leaves dataArray[1] empty and the new builder starts blank.
            nextBuilder.append((String)dataArray.get(1));
            Intrinsics.checkExpressionValueIsNotNull(nextBuilder, "StringBuilder().append(dataArray[1])");
            this.messageBuilder = nextBuilder;
        } else {
            this.messageBuilder.append(rxData);
        }

    }

    private final DateTime parseTime(String data) {
        // Input is whole seconds since the epoch: "1500" becomes 1,500,000 ms. Non-numeric text
        // throws NumberFormatException, which parseData catches.
        long millis = Long.parseLong(data) * 1000;
        return new DateTime(millis);
    }

    // Zero means no fix; values beyond 180 are given in units of 1e-7 degrees.
    private final Double parseLatLon(String data) {
        double value = Double.parseDouble(data);
        // Exactly zero, including "-0", returns null, so the coordinate is set to null rather than
        // 0.
        if (value == 0.0D) {
            return null;
        }
        // Example: "45.5" stays 45.5, while "452345678" exceeds 180 and becomes 45.2345678.
        return Math.abs(value) <= 180?Double.valueOf(value):Double.valueOf(value / 1E07);
    }

    private final double parseTenths(String data) {
        // Example: "125" becomes 12.5; used for the ES key.
        return Double.parseDouble(data) / 10.0D;
    }

    private final double parseThousandths(String data) {
        // Example: "123456" becomes 123.456; used for the OD key.
        return Double.parseDouble(data) / 1000.0D;
    }

    private final double parseTwentieths(String data) {
        // Example: "200" becomes 10.0; used for the EH key.
        return Double.parseDouble(data) / 20.0D;
    }

    private final double parseSpeed(String data) {
        // Multiplies by 0.036: "2778" becomes 100.008. Used for the VS key.
        return Double.parseDouble(data) * 3600.0D / 100000.0D;
    }

    // Parses a "[KEY:value;KEY:value;...]" message into the current vbus data.
    private final void parseData(String data) {
        // Text without a leading '[' and a trailing ']' is dropped without logging or processing.
        if(kotlin.text.StringsKt.startsWith(data, '[', false) && kotlin.text.StringsKt.endsWith(data, ']', false)) {
            // trim strips every leading and trailing bracket, then the body splits on ';'. A
            // trailing ';' yields an empty last pair.
            Iterator pairs = kotlin.text.StringsKt.split(kotlin.text.StringsKt.trim(data, new char[]{'[', ']'}), new String[]{";"}, false, 0).iterator();

            while(pairs.hasNext()) {
                String pair = (String)pairs.next();

                try {
                    // A pair without ':' has no parts[1], so the get throws and the catch below
                    // handles it. Text after a second ':' is ignored.
                    List parts = kotlin.text.StringsKt.split(pair, new String[]{":"}, false, 0);
                    String value = (String)parts.get(1);
                    String key = (String)parts.get(0);

                    // Each case number is the hashCode of the key it tests, and the equals check
                    // rules out other strings with the same hash. Unknown keys reach continue, so
                    // no field changes and the loop moves to the next pair.
                    switch(key.hashCode()) {
                        case 84:
                            if(!key.equals("T")) {
                                continue;
                            }

                            // T takes its time from the message value, while every other key
                            // stamps its own timestamp field with DateTime.now().
                            this.getVbusData().setTimestamp(this.parseTime(value));
                            break;
                        case 2211:
                            if(!key.equals("EH")) {
                                continue;
                            }

                            this.getVbusData().setEngineHours(Double.valueOf(this.parseTwentieths(value)));
                            this.getVbusData().setEngineHoursTimestamp(DateTime.now());
                            break;
                        case 2222:
                            if(!key.equals("ES")) {
                                continue;
                            }

                            this.getVbusData().setFuelUsed(Double.valueOf(this.parseTenths(value)));
                            this.getVbusData().setFuelUsedTimestamp(DateTime.now());
                            break;
                        case 2421:
                            if(!key.equals("LA")) {
                                continue;
                            }

                            // LA and LO share setLocationTimestamp, so it records whichever of the
                            // two was parsed last.
                            this.getVbusData().setLatitude(this.parseLatLon(value));
                            this.getVbusData().setLocationTimestamp(DateTime.now());
                            break;
                        case 2435:
                            if(!key.equals("LO")) {
                                continue;
                            }

                            this.getVbusData().setLongitude(this.parseLatLon(value));
                            this.getVbusData().setLocationTimestamp(DateTime.now());
                            break;
                        case 2517:
                            if(!key.equals("OD")) {
                                continue;
                            }

                            this.getVbusData().setOdometer(this.parseThousandths(value));
                            this.getVbusData().setOdometerTimestamp(DateTime.now());
                            break;
                        case 2749:
                            if(!key.equals("VS")) {
                                continue;
                            }

                            this.getVbusData().setVehicleSpeed(Double.valueOf(this.parseSpeed(value)));
                            this.getVbusData().setSpeedTimestamp(DateTime.now());
                            break;
                        case 84987:
                            if(!key.equals("VIN")) {
                                continue;
                            }

                            // VIN is stored as given, with no scaling and no timestamp.
                            this.getVbusData().setVin(value);
                    }
                } catch (Exception e) {
                    Log.e(this.tag, "Error parsing calamp data: " + pair);
                    if(this.getDevicePrefs().isDebugMode()) {
                        ErrorLogger.INSTANCE.logThrowable(e);
                    }
                }
            }

            // Runs once per bracketed message, even if every pair failed, and replaces the vbus
            // data with the processed result.
            this.setVbusData(VbusDataSource.processVbusData$default(this, this.getVbusData(), false, 2, null));
        }

    }

    public static final boolean isServicesDiscovered(CalAmpBleDataReader reader) {
        return reader.servicesDiscovered;
    }

    public static final UUID getCreditCharacteristicUuid(CalAmpBleDataReader reader) {
        return reader.creditCharacteristicUuid;
    }

    /**
     * Throws UninitializedPropertyAccessException until discovery has stored the credit
     * characteristic; the throw null after it is never reached.
     */
    public static final BluetoothGattCharacteristic getCreditCharacteristic(CalAmpBleDataReader reader) {
        BluetoothGattCharacteristic characteristic = reader.creditCharacteristic;
        if(characteristic == null) {
            Intrinsics.throwUninitializedPropertyAccessException("creditCharacteristic");
            throw null;
        }

        return characteristic;
    }

    public static final void setCreditCharacteristic(CalAmpBleDataReader reader, BluetoothGattCharacteristic characteristic) {
        reader.creditCharacteristic = characteristic;
    }

    public static final int getCredits(CalAmpBleDataReader reader) {
        return reader.credits;
    }

    /**
     * Written by the callback when credits are granted or spent.
     */
    public static final void setCredits(CalAmpBleDataReader reader, int credits) {
        reader.credits = credits;
    }

    public static final UUID getNotifyCharacteristicUuid(CalAmpBleDataReader reader) {
        return reader.notifyCharacteristicUuid;
    }

    /**
     * Set true by onServicesDiscovered; ServiceDiscoveryTask reads it through
     * isServicesDiscovered.
     */
    public static final void setServicesDiscovered(CalAmpBleDataReader reader, boolean discovered) {
        reader.servicesDiscovered = discovered;
    }

    public static final Duration getScanPeriod(CalAmpBleDataReader reader) {
        return reader.scanPeriod;
    }

    public static final String getTag(CalAmpBleDataReader reader) {
        return reader.tag;
    }
}
