/*
 * Checks how ControlFrame parses received frames and what bytes a SetSystemVar request produces.
 * The round trip feeds the request's bytes back through ControlFrame and BaseRequest to read the
 * type and values the other end would see.
 */
package com.pt.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pt.sdk.request.SetSystemVar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Control frames on the tracker's UART: "$" TYPE ("&" key "=" value)* "\r". */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ControlFrameTest {

    @Test
    public void receivedFrameGivesTypeAndDecodedValues() {
        ControlFrame cf = new ControlFrame(new StringBuilder("$SGV&X=EV&Y=1%2C250\r"));
        assertEquals("SGV", cf.mType);
        assertEquals(2, cf.getKV().size());
        assertEquals("EV", cf.getKV().get("X"));
        // %2C is a percent-encoded comma, so values come back decoded: "1%2C250" reads as "1,250".
        assertEquals("1,250", cf.getKV().get("Y"));
    }

    @Test
    public void frameWithoutKeyValuesIsRejected() {
        try {
            // A type with no key=value pair must throw IllegalArgumentException; reaching fail()
            // means it did not.
            new ControlFrame(new StringBuilder("$SGV\r"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /** A request the app sends reads back, on the other end, as the same type and values. */
    @Test
    public void requestBytesAreFramedAndReadBack() {
        SetSystemVar request = new SetSystemVar();
        request.setValue(SystemVar.EVENT, 1);
        request.setValue(SystemVar.PERIODIC_EVENT_GAP, 250);
        byte[] bytes = request.toBytes();
        assertEquals('$', bytes[0]);
        assertEquals('\r', bytes[bytes.length - 1]);
        String text = new String(bytes);
        // The message is the whole frame, and the only carriage return is the final one, so no
        // value puts a raw CR inside the frame.
        assertTrue(text, text.indexOf('\r') == text.length() - 1);

        BaseRequest back = new BaseRequest(new ControlFrame(new StringBuilder(text)));
        assertEquals("RSV", back.mType);
        // The two setValue calls become one SV_TAG list and one SV_VAL list, in call order: EVENT
        // gives EV with 1, and PERIODIC_EVENT_GAP gives PEG with 250.
        assertEquals("EV,PEG", back.getValue(BaseRequest.Key.SV_TAG));
        assertEquals("1,250", back.getValue(BaseRequest.Key.SV_VAL));
    }
}
