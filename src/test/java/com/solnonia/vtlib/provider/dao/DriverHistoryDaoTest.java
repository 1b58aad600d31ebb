/*
 * Stores one automatically recorded, active driving event for asset 7 and user 205, with driver
 * 201 in its rejected list, then reads it back through three DAO queries as driver 20 and once as
 * driver 201. The DAO comes from the application component that Robolectric starts, and
 * PartnerSession is reset after each test.
 */
package com.solnonia.vtlib.provider.dao;

import static org.junit.Assert.assertEquals;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.impl.DriverHistory;

import java.util.Collections;
import java.util.UUID;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Records another driver rejected stay offered to this driver; the rejected ids are matched whole. */
@RunWith(RobolectricTestRunner.class)
public class DriverHistoryDaoTest {

    @After
    public void reset() throws Exception {
        // Runs after every test so that whatever PartnerSession holds is reset before the next
        // test starts.
        jobs.PartnerSession.reset();
    }

    @Test
    public void rejectionByDriver201DoesNotHideTheRecordFromDriver20() {
        DriverHistoryDao dao = ((VtApplication) RuntimeEnvironment.getApplication()).getAppComponent().getDriverHistoryDao();
        DateTime start = new DateTime(2026, 3, 2, 8, 0);
        IDriverHistory driving = new DriverHistory.Builder().withUuid(UUID.randomUUID())
                .withEventType(EventType.Driving).withRecordOrigin(RecordOrigin.Auto).withRecordStatus(RecordStatus.Active)
                .withEventTime(start).withVehicleAssetId(7).withUserServerId(205).build();
        // The rejected id is added after build and before insert, so insert has to store the
        // rejected list along with the record.
        driving.getRejectedByUserServerIds().add(201L);
        dao.insert(driving);

        // Driver 20 is a prefix of the rejected 201, so the record stays visible only if the
        // stored ids are compared whole; both the count and the list must give 1.
        assertEquals(1, dao.countDrivingRecords(7, 205, 20, null));
        assertEquals(1, dao.getDrivingRecords(7, 205, 20, null).size());
        // The one-hour window begins exactly at the event time, so the event at start falls inside
        // it.
        assertEquals(1, dao.getForAssetsInRange(Collections.singletonList(7L), 205, start, start.plusHours(1), 20).size());
        // Queried as the rejecting driver 201, the same record is hidden.
        assertEquals(0, dao.getDrivingRecords(7, 205, 201, null).size());
    }
}
