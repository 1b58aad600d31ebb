/*
 * Checks how DTCParam parses a trouble-code list and which lists it rejects.
 */
package com.pt.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/** Trouble-code lists: "version,mil,bus,count,code...". */
public class DTCParamTest {

    @Test
    public void readsVersionLampBusAndCodes() {
        // The fields are version 1, MIL 1 (on), bus 4, count 2, then the two codes.
        DTCParam p = new DTCParam("1,1,4,2,P0301,P0420");
        assertEquals(Integer.valueOf(1), p.version);
        assertEquals(Boolean.TRUE, p.mil);
        assertEquals(DTCParam.BusType.J1939, p.busType);
        // Compared as sets, so the order of the codes is not checked.
        assertEquals(new HashSet<>(Arrays.asList("P0301", "P0420")), new HashSet<>(p.codes));

        DTCParam none = new DTCParam("2,0,1,0");
        assertEquals(Boolean.FALSE, none.mil);
        assertEquals(DTCParam.BusType.OBD_II, none.busType);
        assertEquals(0, none.codes.size());
        // Bus code 1 gives OBD_II, 2 gives J1708 and 4 gives J1939; a code not among these, such
        // as 9, gives UNKNOWN.
        assertEquals(DTCParam.BusType.J1708, new DTCParam("1,0,2,0").busType);
        assertEquals(DTCParam.BusType.UNKNOWN, new DTCParam("1,0,9,0").busType);
    }

    @Test
    public void rejectsShortOrOvercountedLists() {
        // Fewer than four fields, and a count of 3 followed by only two codes, must both throw
        // IllegalArgumentException.
        for (String bad : new String[]{"1,1,4", "1,1,4,3,P0301,P0420"}) {
            try {
                new DTCParam(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
