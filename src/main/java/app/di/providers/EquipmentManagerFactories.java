/*
 * Creates the equipment management presenter as an EquipmentManageView. It wires an
 * EquipmentPresenterImpl from a list view, content resolver, equipment utility, schedulers and
 * sync request manager.
 */
package app.di.providers;

import android.content.ContentResolver;

import app.rx.SchedulerProvider;
import com.solnonia.drivertraq.equipment.manage.EquipmentListView;
import com.solnonia.drivertraq.equipment.manage.EquipmentManageView;
import com.solnonia.drivertraq.equipment.manage.EquipmentPresenterImpl;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.EquipmentUtil;

public abstract class EquipmentManagerFactories {
    static EquipmentManageView createEquipmentManager(
            EquipmentListView equipmentListView,
            UserSessionManager sessionManager,
            ContentResolver contentResolver,
            EquipmentUtil assetUtil,
            SchedulerProvider schedulers,
            SyncRequestManager syncRequestManager
    ) {
        // The constructor order differs from the parameter list. The UserSessionManager itself is
        // not passed on, only the session that requireForegroundSession returns, fetched once at
        // creation.
        return new EquipmentPresenterImpl(
                equipmentListView,
                contentResolver,
                assetUtil,
                sessionManager.requireForegroundSession(),
                schedulers,
                syncRequestManager
        );
    }
}
