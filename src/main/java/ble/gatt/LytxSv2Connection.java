/*
 * Reads the vehicle-data stream over a socket connection that opens with a challenge-response
 * handshake. Each call to isDataComplete reads one newline-terminated line. A challenge line is
 * answered with a keyed MD5 hex digest, while a JSON line carrying an hours-of-service record is
 * copied into the caller's VbusData and acknowledged. calculateEngineHours arms a 15-second timer
 * that reports a failed handshake, and the first accepted record cancels it; the shared
 * firstMessage flag also keeps end of stream from counting as a socket timeout before that.
 */
package ble.gatt;

import android.content.Context;
import android.os.Handler;

import app.gson.adapter.DateTimeAdapter;
import app.transport.stream.Connection;
import app.bluetooth.StatusCallback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.model.lytx.Hos;
import com.solnonia.vtlib.model.lytx.MsgContainer;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusService;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.joda.time.DateTime;
import org.joda.time.Duration;

class LytxSv2Connection extends VbusStreamReader {
    /**
     * Stays true until the first record with an hours-of-service part is accepted.
     */
    private boolean firstMessage = true;
    /**
     * Posted on the worker handler; if still pending when it fires, it reports the handshake
     * failure through the service.
     */
    private Runnable handshakeTimeout;
    /**
     * Built with a DateTime adapter so that timestamp fields in incoming JSON parse into Joda
     * DateTime values.
     */
    private Gson gson;
    // Appended to the challenge before hashing.
    private static final byte[] signingKey = "SIGNING_KEY_PLACEHOLDER".getBytes();

    LytxSv2Connection(Context context, VtDevicePreferences devicePreferences, IUserSession userSession, Handler workerHandler, VbusVehicle selectedVehicle, String managerName, Connection socket, io.reactivex.Observer<VbusData> cachedDataObserver, io.reactivex.Observer<VbusData> dataObserver, StatusCallback errorHandler) {
        super(context, devicePreferences, userSession, workerHandler, selectedVehicle, managerName, socket, cachedDataObserver, dataObserver, errorHandler);
        this.handshakeTimeout = (Runnable) (new Runnable() {
            public final void run() {
                VbusService.Companion.reportError(getContext(), "The Lytx Sv2 handshake failed", true, true);
            }
        });
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(DateTime.class, new DateTimeAdapter());
        this.gson = gsonBuilder.create();
    }

    // Answers a device challenge with the hex MD5 of the challenge followed by the key.
    private final String hashWithKey(String input) {
        // The buffer is sized for the challenge followed by the key, and both loops write into it
        // through one shared position.
        byte[] in = new byte[input.length() + signingKey.length];
        byte[] inputBytes = input.getBytes();
        int pos = 0;

        for (int i = 0; i < inputBytes.length; ++i) {
            in[pos++] = inputBytes[i];
        }

        for (int i = 0; i < signingKey.length; ++i) {
            in[pos++] = signingKey[i];
        }

        byte[] digest;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(in);
            digest = md5.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("No such algorithm: SHA-256");
        }
        // The 16-byte MD5 digest becomes a 32-character lowercase hex string.
        return toHex(digest);
    }

    /**
     * The response is written without a trailing newline and is flushed at once.
     */
    private final void sendResponse(String input) throws IOException {
        OutputStream os = this.getCacheObserver().getOutputStream();
        os.write(this.hashWithKey(input).getBytes());
        os.flush();
    }

    private final void sendAck() throws IOException {
        byte[] response = "ack".getBytes();
        OutputStream os = this.getCacheObserver().getOutputStream();
        os.write(response);
        os.flush();
    }

    // Reads one newline-terminated message; end of stream ends it early.
    private final String readMessage() throws IOException {
        InputStream inputStream = this.getCacheObserver().getInputStream();
        StringBuilder message = new StringBuilder();

        while(true) {
            int result = inputStream.read();
            if (result == -1) {
                // Before the first record, end of stream is not reported; after it, end of stream
                // is reported as a socket timeout. Either way, the partial text read so far is
                // returned.
                if (!this.firstMessage) {
                    this.getErrorHandler().notifyStatus("Lytx SV2 socket timeout", true);
                }
                break;
            }

            char currentChar = (char)result;
            if (currentChar == '\n') {
                break;
            }

            message.append(currentChar);
        }

        // Trimming drops a carriage return left before the newline, as well as surrounding spaces.
        return message.toString().trim();
    }

    @Override
    protected void isDataComplete(VbusData vbusData) throws IOException {
        // For example, the line challenge: abc12 leads to a response that hashes abc12, with the
        // label and spaces removed.
        String msg = this.readMessage();
        if (msg.startsWith("challenge:")) {
            this.sendResponse(msg.substring("challenge:".length()).trim());
        } else {
            // An empty line, such as the one returned at end of stream, parses to null and is
            // skipped; a container without an hours-of-service part is also ignored and is not
            // acknowledged.
            MsgContainer container = this.gson.fromJson(msg, MsgContainer.class);
            if (container != null && container.getHos() != null) {
                // Only the first accepted record cancels the handshake timer.
                if (this.firstMessage) {
                    this.firstMessage = false;
                    this.getWorkerHandler().removeCallbacks(this.handshakeTimeout);
                }

                Hos hos = container.getHos();
                // Each present field is copied. Rpm, engine hours and odometer also take the
                // record's timestamp, while VIN and speed keep whatever timestamps they already
                // had.
                if (hos.getEngineRpm() != null) {
                    vbusData.setEngineRpm(hos.getEngineRpm());
                    vbusData.setEngineRpmTimestamp(hos.getTimestamp());
                }

                if (hos.getEngineHours() != null) {
                    vbusData.setEngineHours(hos.getEngineHours());
                    vbusData.setEngineHoursTimestamp(hos.getTimestamp());
                }

                if (hos.getVin() != null) {
                    vbusData.setVin(hos.getVin());
                }

                if (hos.getVehicleSpeed() != null) {
                    vbusData.setVehicleSpeed(hos.getVehicleSpeed());
                }

                if (hos.getOdometer() != null) {
                    vbusData.setOdometer(hos.getOdometer());
                    vbusData.setOdometerTimestamp(hos.getTimestamp());
                }

                vbusData.setTimestamp(hos.getTimestamp());
                // The ack is sent only after the record has been copied, once per accepted record.
                this.sendAck();
            }
        }
    }

    @Override
    public void calculateEngineHours() {
        // Removing any pending timer first keeps at most one armed, so repeated calls restart the
        // 15-second window instead of stacking reports.
        this.getWorkerHandler().removeCallbacks(this.handshakeTimeout);
        this.getWorkerHandler().postDelayed(this.handshakeTimeout, Duration.standardSeconds(15L).getMillis());
    }

    /**
     * Maps each byte to two hex digits, high nibble first: byte 0xA7 gives v = 167, then 167 >>> 4
     * = 10 gives a and 167 & 15 = 7 gives 7, so the result is a7.
     */
    private static String toHex(byte[] bytes) {
        char[] chars = "0123456789abcdef".toCharArray();
        char[] hexChars = new char[bytes.length * 2];

        for(int i = 0; i < bytes.length; ++i) {
            // Masking turns a negative byte such as -1 into 255, keeping both indexes within 0 to
            // 15.
            int v = bytes[i] & 0xFF;
            hexChars[i * 2] = chars[v >>> 4];
            hexChars[i * 2 + 1] = chars[v & 15];
        }

        return new String(hexChars);
    }
}
