/*
 * Builds a new DvirHistoryPresenter from seven dependencies and hands it out typed as
 * SessionUpdateCallback.
 */
package app.di.providers;

import android.content.Context;

import app.api.DvirFormHistorySync;
import app.rx.SchedulerProvider;

import com.solnonia.drivertraq.dvir.DvirHistoryPresenter;
import com.solnonia.drivertraq.dvir.DvirView;
import com.solnonia.drivertraq.dvir.SessionUpdateCallback;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.NetworkUtil;
import com.solnonia.vtlib.util.UserPermissionChecker;

/**
 * Provider method of the DVIR history screen: its presenter, bound to the fragment's view.
 */
public abstract class DvirModule {

    /**
     * Package-private and static, so it can be called from within app.di.providers without any
     * instance of this abstract class.
     */
    static SessionUpdateCallback provideDvirHelper(Context context, DvirView view, DvirFormHistorySync dvirFormHistorySync, EquipmentUtil assetUtil, NetworkUtil networkUtil, SchedulerProvider schedulerProvider, UserPermissionChecker userPermissionChecker) {
        // Arguments go to the constructor in parameter order, and each call returns a fresh
        // presenter with no caching.
        return new DvirHistoryPresenter(context, view, dvirFormHistorySync, assetUtil, networkUtil, schedulerProvider, userPermissionChecker);
    }
}
