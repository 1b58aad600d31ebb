/*
 * Finds the assets of the driver's day that still lack a pre-trip DVIR at the time of a given
 * record. The Rx chain in DriverHistoryFactory runs call on the IO scheduler and hands the
 * resulting set to PreTripDvirWarningHandler.
 */
package app.driverhistory;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.vtlib.form.model.InspectionType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;

import kotlin.collections.CollectionsKt;

import org.joda.time.DateTime;

final class MissingPreTripDvirAssets implements Callable {
    final DriverHistoryFactory factory;
    final IDriverHistory history;

    public final DriverHistoryFactory.EquipmentSet call() {
        DriverHistoryFactory.EquipmentSet equipmentSet = new DriverHistoryFactory.EquipmentSet(null, 1, null);
        IDriverDaily dailyAt = this.factory.getHosAlgorithm().getDailyAt(this.history.getEventTime());
        DateTime startTime = dailyAt.getSignedDate();
        DateTime eventTime = this.history.getEventTime();
        // The day's assets plus the currently selected asset, with duplicates removed, so the
        // selected asset is checked once even when it is already on the daily.
        Iterable assets = CollectionsKt.distinct((Iterable) CollectionsKt.plus((Collection) dailyAt.getAssets(), (Object) this.factory.getAppState().getSelectedAsset()));
        Collection arrayList = new ArrayList();
        for (Object obj : assets) {
            IAsset asset = (IAsset) obj;
            // The window runs from the daily's signed date to the record's time. An asset counts
            // as done when a matching completion remark exists in that window. Only if none exists
            // is the DVIR manager asked for a pre-trip DVIR on that daily.
            boolean hasDvirCompletionNote = DriverHistoryFactory.hasDvirCompletionNote(this.factory, startTime, eventTime, asset.getName());
            if (!hasDvirCompletionNote) {
                hasDvirCompletionNote = DriverHistoryFactory.getDvirUtil(this.factory).hasDvirOfType(asset.getId(), this.factory.getUserPreferenceUtil().getLastSyncId(), dailyAt, InspectionType.PRE_TRIP);
            }
            if (!hasDvirCompletionNote) {
                arrayList.add(obj);
            }
        }
        for (Object asset : arrayList) {
            equipmentSet.addEquipment((IAsset) asset);
        }
        return equipmentSet;
    }

    MissingPreTripDvirAssets(DriverHistoryFactory driverHistoryFactory, IDriverHistory iDriverHistory) {
        this.factory = driverHistoryFactory;
        this.history = iDriverHistory;
    }
}
