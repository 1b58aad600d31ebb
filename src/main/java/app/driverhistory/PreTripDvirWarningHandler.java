/*
 * Receives, on the main thread, the assets found without a pre-trip DVIR. If there are any, it
 * shows a long toast and records a note event at the original record's time.
 */
package app.driverhistory;

import android.widget.Toast;

import app.StringRes;
import app.hos.event.NoteEvent;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.vtlib.util.HistoryUtils;

import io.reactivex.functions.Consumer;

import kotlin.collections.CollectionsKt;

final class PreTripDvirWarningHandler<T> implements Consumer<DriverHistoryFactory.EquipmentSet> {
    final DriverHistoryFactory factory;
    final IDriverHistory history;

    public final void accept(DriverHistoryFactory.EquipmentSet equipmentSet) {
        // Nothing happens for an empty set or when a newer record has been added since, so a stale
        // check never warns.
        if (!equipmentSet.getEquipment().isEmpty() && HistoryUtils.Companion.isLatestHistory(this.factory.getHosAlgorithm().getHistory(), this.history)) {
            Toast.makeText(this.factory.getAppContext(), StringRes.warning_perform_pre_trip_dvir, Toast.LENGTH_LONG).show();
            // Labels are joined by commas with no limit. Two assets give the prefix followed by
            // both labels, in the order the HashSet happens to iterate.
            String note = CollectionsKt.joinToString(equipmentSet.getEquipment(), ",", "Pre-trip DVIR not performed for ", "", -1, "...", AssetLabelMapper.INSTANCE);
            DriverHistoryFactory driverHistoryFactory = this.factory;
            new NoteEvent(driverHistoryFactory.getUserSession(), this.factory.getVbusData(), note, this.history.getEventTime()).createEvent();
        }
    }

    PreTripDvirWarningHandler(DriverHistoryFactory driverHistoryFactory, IDriverHistory iDriverHistory) {
        this.factory = driverHistoryFactory;
        this.history = iDriverHistory;
    }
}
