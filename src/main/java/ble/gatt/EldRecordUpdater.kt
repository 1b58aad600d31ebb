/*
 * Copies one device record into the owning manager's vbusData, then replaces vbusData with the
 * result of processVbusData.
 */
package ble.gatt

import app.eld.device.DataRecord
import app.eld.device.EldRecord
import com.iosix.eldblelib.EldDataRecord
import org.joda.time.DateTime

/**
 * Copies a record from the ELD into the vbus data. Lat/lng are set to null if they are 0.0
 */
internal class EldRecordUpdater(private val owner: EldDataListener, private val record: EldRecord?) : Runnable {
    override fun run() {
        // The cast fails with an exception if record is null or is not a DataRecord.
        val dataRecord = EldDataRecord(record as DataRecord)
        // One clock reading stamps odometer, engine hours, rpm, speed and global time; position
        // keeps the record's own time.
        val timeCreated = DateTime.now()
        val mgr = owner.manager

        // The speed block below overwrites this timestamp with timeCreated.
        mgr.vbusData.speedTimeStamp = dataRecord.c()
        mgr.vbusData.vin = dataRecord.j()
        mgr.vbusData.odometer = dataRecord.g()
        mgr.vbusData.odometerTimeStamp = timeCreated

        mgr.vbusData.engineHours = dataRecord.b()
        mgr.vbusData.engineHoursTimeStamp = timeCreated

        (dataRecord.h()).let {
            mgr.vbusData.engineRpm = it
            mgr.vbusData.engineRpmTimeStamp = timeCreated
        }

        (dataRecord.i()).let {
            mgr.vbusData.speed = it
            mgr.vbusData.speedTimeStamp = timeCreated
        }

        mgr.vbusData.latitude = if (dataRecord.e() != 0.0) dataRecord.e() else null
        mgr.vbusData.longitude = if (dataRecord.f() != 0.0) dataRecord.f() else null
        mgr.vbusData.positionTimeStamp = DateTime(dataRecord.d())
        mgr.vbusData.globalTimeStamp = timeCreated

        mgr.vbusData = mgr.processVbusData(mgr.vbusData, false)
    }
}
