/*
 * Sends a raw probe string and reads the first data the device returns. It polls the stream about
 * once a second, for up to five tries. It then strips SEARCHING and all whitespace from the reply.
 * The formatted result is simply the inherited getResult value.
 */
package com.solnonia.vtlib.vbus.utils.protocol.j1939;

import android.os.SystemClock;

import com.github.pires.obd.commands.protocol.ObdProtocolCommand;

import java.io.IOException;
import java.io.InputStream;

public class DeviceProbe extends ObdProtocolCommand {

    public DeviceProbe(String command) {
        super(command);
    }

    @Override
    public void readResult(InputStream in) throws IOException {
        StringBuilder res = new StringBuilder();
        // wait up to 5 seconds for the first available data
        int retries = 5;
        // retries only drops on the empty path, because a successful read breaks out first; if
        // nothing ever arrives, res stays empty and rawData becomes an empty string.
        while (retries > 0) {
            int avail = in.available();
            if (avail > 0) {
                byte[] buf = new byte[avail];
                int numbytes = in.read(buf);
                if (numbytes > 0) {
                    res.append(new String(buf), 0, numbytes);
                }
                // Stops after the first non-empty read, so only what was available at that moment
                // is kept, even if more of the reply arrives later.
                break;
            } else {
                SystemClock.sleep(1000);
            }
            retries--;
        }
        // SEARCHING is removed before whitespace; the whitespace pass then also strips the gaps
        // the removed word leaves behind.
        rawData = res.toString()
                .replaceAll("SEARCHING", "");
        rawData = rawData.replaceAll("\\s", "");//removes all [ \t\n\x0B\f\r]
    }

    @Override
    public String getFormattedResult() {
        return getResult();
    }

    @Override
    public String getName() {
        return "Probing Device...";
    }

}
