/*
 * Configures an ATrack tracker and then turns its report lines into vehicle data, through two
 * hooks of VbusStreamReader. One writes four AT commands to the output stream of the object from
 * getCacheObserver() and flushes once. The other blocks on that same object's input stream for one
 * newline-ended line and copies scaled fields into the VbusData from getVbusData(). A write
 * failure is reported and not thrown, while an ended input stream throws IOException to the
 * caller.
 */
package ble.gatt;

import android.content.Context;
import android.os.Handler;

import app.bluetooth.StatusCallback;
import app.transport.stream.Connection;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusDevice;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.joda.time.DateTime;

import kotlin.text.Charsets;

/**
 * Reads ATrack AU7 and AX9 report lines from a Bluetooth stream. The device is first set up with
 * the same AT commands as AtrackVbusManager sends; then each line of at least 32 comma separated
 * fields updates the current VbusData.
 */
public final class AtrackOtherReader extends VbusStreamReader {

    public AtrackOtherReader(Context appContext, VtDevicePreferences devicePreferences, IUserSession userSession,
            Handler workerHandler, VbusVehicle selectedVehicle, String managerName, Connection streamAdapter,
            io.reactivex.Observer<VbusData> vbusCachedDataObserver, io.reactivex.Observer<VbusData> vbusDataObserver,
            StatusCallback errorHandler) {
        super(appContext, devicePreferences, userSession, workerHandler, selectedVehicle, managerName, streamAdapter,
                vbusCachedDataObserver, vbusDataObserver, errorHandler);
    }

    /**
     * Sends the set-up commands once, before reading starts. OBD2 devices get OBDS 0, the others 19.
     */
    @Override
    protected void calculateEngineHours() {
        String obds = getVehicle().getVbusDeviceInfo().getVbusDevice() == VbusDevice.ATRACK_AX9_OBD2 ? "0" : "19";
        String[] commands = {
                "AT$REST=10,7\r\n",
                "AT$OBDS=" + obds + "\r\n",
                "AT$BTEN=2,,,,,\"%RP%SM%VN%SA%EH\",\"%JH2%JH1%JL3%JL2%JS1%JO5\"\r\n",
                "AT$TRAC=,,,,,,18\r\n"};
        // All commands are written before a single flush. An IOException on any of them skips the
        // rest and is only reported, so reading carries on with a partly configured device.
        try {
            OutputStream out = getCacheObserver().getOutputStream();
            for (String command : commands) {
                out.write(command.getBytes(Charsets.UTF_8));
            }
            out.flush();
        } catch (IOException e) {
            getErrorHandler().notifyStatus("Failed to configure ATrack: " + e.getMessage(), true);
        }
    }

    /**
     * Reads one line; the end of the stream ends the reader.
     */
    @Override
    protected void isDataComplete(VbusData vbusData) throws IOException {
        InputStream in = getCacheObserver().getInputStream();
        StringBuilder line = new StringBuilder();
        int b;
        // Bytes are read one at a time up to the newline, which is dropped. Carriage returns and
        // 0x1A bytes are skipped, and every other byte becomes one char with no charset decoding.
        while ((b = in.read()) != '\n') {
            if (b == -1) {
                throw new IOException("ATrack stream closed");
            }
            if (b != '\r' && b != 0x1A) {
                line.append((char) b);
            }
        }
        String[] fields = line.toString().trim().split(",");
        // Shorter lines change nothing, and 32 fields is exactly what index 31 needs. A
        // non-numeric field makes a parse below throw NumberFormatException.
        if (fields.length < 32) {
            return;
        }
        VbusData data = getVbusData();
        // Field 5 is in seconds and is multiplied by 1000 to get milliseconds.
        data.setTimestamp(new DateTime(Long.parseLong(fields[5]) * 1000L));
        // Coordinates come in millionths of a degree: 45123456 gives 45.123456.
        data.setLatitude(Double.parseDouble(fields[8]) / 1E06);
        data.setLongitude(Double.parseDouble(fields[9]) / 1E06);
        // Each value is stamped with the phone's current time, not with the report time.
        data.setLocationTimestamp(DateTime.now());
        data.setEngineHours(Double.valueOf(Double.parseDouble(fields[15])));
        data.setEngineHoursTimestamp(DateTime.now());
        // Field 26 is in tenths: 12345 gives 1234.5 km.
        data.setOdometerKm(Double.valueOf(Double.parseDouble(fields[26]) / 10.0));
        data.setOdometerKmTimestamp(DateTime.now());
        data.setOdometerMiles(Double.valueOf(Double.parseDouble(fields[27]) / 8));
        data.setOdometerMilesTimestamp(DateTime.now());
        data.setSpeed(Double.parseDouble(fields[29]));
        data.setSpeedTimestamp(DateTime.now());
        data.setVin(fields[31]);
    }
}
