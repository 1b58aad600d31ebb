/*
 * On each tick of PollingDataReader's interval, generates simulated data, labels it with the
 * reader's manager name and processes it; the tick value itself is unused.
 */
package ble.gatt;

import com.solnonia.vtlib.model.impl.VbusData;

final class SecondTickConsumer<T> implements io.reactivex.functions.Consumer<Long> {
    final PollingDataReader reader;

    @Override
    public final void accept(Long tick) {
        VbusData vbusData = PollingDataReader.getVbusProcessor(this.reader).generateVbusData();
        vbusData.setManagerName(this.reader.getManagerName());
        VbusDataSource.processVbusData$default(this.reader, vbusData, false, 2, null);
    }

    SecondTickConsumer(PollingDataReader reader) {
        this.reader = reader;
    }
}
