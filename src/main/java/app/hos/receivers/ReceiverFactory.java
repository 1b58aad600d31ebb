/*
 * Turns an incoming HOS integration Intent into the AbstractReceiver that will act on it, after
 * checking that some user is logged in. The constructor receives one instance of each shared
 * dependency, and each receiver gets only the ones it takes. Every receiver gets the context, the
 * intent and the background session. The three receivers in this package also get the factory
 * itself, and LockscreenDisableReceiver uses it to reach the session manager through appStateOf.
 * Callers must handle both a null return and an IllegalArgumentException.
 */
package app.hos.receivers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.solnonia.hos_integration.receivers.AbstractReceiver;
import com.solnonia.hos_integration.receivers.AccountSettingsReceiver;
import com.solnonia.hos_integration.receivers.CertifiedLogPdfReceiver;
import com.solnonia.hos_integration.receivers.DriverHistoryChangeReceiver;
import com.solnonia.hos_integration.receivers.DriverProfileReceiver;
import com.solnonia.hos_integration.receivers.EldLoginReceiver;
import com.solnonia.hos_integration.receivers.EldLogoutReceiver;
import com.solnonia.hos_integration.receivers.GetEquipmentListReceiver;
import com.solnonia.hos_integration.receivers.GetLoggedInUsersReceiver;
import com.solnonia.hos_integration.receivers.PendingHistoryUpdatesReceiver;
import com.solnonia.hos_integration.receivers.ShipmentReceiver;
import com.solnonia.hos_integration.receivers.SwitchDriverReceiver;
import com.solnonia.hos_integration.receivers.SwitchVehicleReceiver;
import com.solnonia.hos_integration.receivers.TrailerReceiver;
import com.solnonia.hos_integration.receivers.UncertifiedLogsReciever;
import com.solnonia.hos_integration.receivers.VbusConnectionChangedReceiver;
import com.solnonia.hos_integration.receivers.VehicleQueryReceiver;
import com.solnonia.hos_integration.receivers.VehicleUpdateReceiver;
import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.provider.dao.AccountProvider;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryDao;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.AssetStatusRepository;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.DriverDailyUtil;
import com.solnonia.vtlib.util.HosAccountProperties;
import com.solnonia.vtlib.util.UserPermissionChecker;
import com.solnonia.vtlib.util.VehicleBusHelper;

/**
 * Maps an HOS integration intent's action to a new receiver and hands it the dependencies it
 * needs. Several field names differ from their types: appUtils holds a VehicleBusHelper and
 * equipmentUtil an EquipmentUtil, so wire by type.
 */
public final class ReceiverFactory {

    /**
     * Static accessor for the private session manager, for same-package receivers that hold a
     * factory reference. It does not check factory, so a null argument throws
     * NullPointerException.
     */
    public static final UserSessionManager appStateOf(ReceiverFactory factory) {
        return factory.appState;
    }

    // Returns null when no user is logged in; throws for an unknown action.
    public AbstractReceiver createReceiver(Intent intent) {
        // With no logged-in session, a failure result with code 1 and the text "No Authenticated
        // User" is broadcast back under the intent's REQUEST_CODE (default -1) and its action,
        // which may be null. No receiver is created.
        if (appState.getLoggedInSessions().isEmpty()) {
            AbstractReceiver.Companion.broadcastResult(context, intent.getIntExtra("REQUEST_CODE", -1), intent.getAction(), 1, "No Authenticated User");
            return null;
        }
        String action = intent.getAction();
        // The background session is fetched before the action is examined, so it is obtained even
        // for a null or unknown action.
        IUserSession withoutUi = appState.requireBackgroundSession();
        // A null action skips the switch and reaches the same IllegalArgumentException as an
        // unlisted action.
        if (action != null) {
            switch (action) {
                case "com.solnonia.intent.action.HOS_WVA_CONNECT":
                    // The in-package receivers take the intent and session twice: once as their
                    // own fields and once for the AbstractReceiver base. Argument order differs
                    // between them. WvaConnectReceiver takes action before intent, while
                    // LockscreenDisableReceiver and WvaDisconnectReceiver take intent before
                    // action.
                    return new WvaConnectReceiver(this, action, intent, withoutUi, context, intent, withoutUi);
                case "com.solnonia.intent.action.HOS_ELD_LOGOUT":
                    return new EldLogoutReceiver(context, intent, withoutUi);
                case "com.solnonia.intent.action.HOS_SWITCH_DRIVER":
                    return new SwitchDriverReceiver(context, intent, withoutUi, appState);
                case "com.solnonia.intent.action.HOS_CHANGE_DRIVER_HISTORY":
                    return new DriverHistoryChangeReceiver(context, intent, withoutUi);
                case "com.solnonia.intent.action.HOS_SET_LOCKSCREEN_DISABLED":
                    return new LockscreenDisableReceiver(this, intent, action, withoutUi, context, intent, withoutUi);
                case "com.solnonia.intent.action.HOS_GET_EQUIPMENT_LIST":
                    return new GetEquipmentListReceiver(context, intent, withoutUi, assetDbHelper, gson);
                // Both shipping-manifest actions map to the same ShipmentReceiver with the same
                // dependencies. Only the intent passed in differs.
                case "com.solnonia.intent.action.HOS_GET_SHIPPING_MANIFEST":
                case "com.solnonia.intent.action.HOS_CHANGE_SHIPPING_MANIFEST":
                    return new ShipmentReceiver(context, intent, withoutUi, driverDailyUtil, syncHelper);
                // Same argument order as LockscreenDisableReceiver: factory, intent, action, then
                // session.
                case "com.solnonia.intent.action.HOS_WVA_DISCONNECT":
                    return new WvaDisconnectReceiver(this, intent, action, withoutUi, context, intent, withoutUi);
                case "com.solnonia.intent.action.HOS_GET_LOGGED_IN_USERS":
                    return new GetLoggedInUsersReceiver(context, intent, withoutUi, gson, loggedInUserDbHelper);
                case "com.solnonia.intent.action.HOS_NUMBER_OF_UNCERTIFIED_LOGS":
                    return new UncertifiedLogsReciever(context, intent, withoutUi, gson);
                case "com.solnonia.intent.action.HOS_CHANGE_TRAILER":
                    return new TrailerReceiver(context, intent, withoutUi, driverDailyUtil, equipmentUtil, userUtils, syncHelper);
                case "com.solnonia.intent.action.HOS_PENDING_EDIT_REQUESTS":
                    // SwitchDriverReceiver, PendingHistoryUpdatesReceiver, EldLoginReceiver and
                    // SwitchVehicleReceiver also receive the whole session manager, alongside the
                    // chosen background session.
                    return new PendingHistoryUpdatesReceiver(context, intent, withoutUi, appState, driverHistoryDbHelper, gson);
                case "com.solnonia.intent.action.HOS_VBUS_CONNECTION_CHANGED":
                    return new VbusConnectionChangedReceiver(context, intent, withoutUi, integrationPointsPublisher);
                case "com.solnonia.intent.action.HOS_ACCOUNT_SETTINGS":
                    return new AccountSettingsReceiver(context, intent, withoutUi, accountPropUtil, gson);
                case "com.solnonia.intent.action.HOS_GET_DRIVERS_PROFILE":
                    return new DriverProfileReceiver(context, intent, withoutUi, accountPropUtil, userUtils);
                case "com.solnonia.intent.action.HOS_VEHICLE_QUERY":
                    return new VehicleQueryReceiver(context, intent, withoutUi, equipmentUtil);
                case "com.solnonia.intent.action.HOS_GET_CERTIFIED_LOG_PDF":
                    return new CertifiedLogPdfReceiver(context, intent, withoutUi);
                case "com.solnonia.intent.action.HOS_VEHICLE_UPDATE":
                    return new VehicleUpdateReceiver(context, intent, withoutUi, equipmentUtil, syncHelper, userUtils);
                case "com.solnonia.intent.action.HOS_ELD_LOGIN":
                    return new EldLoginReceiver(context, intent, withoutUi, appState, driverDailyUtil, equipmentUtil, syncHelper);
                case "com.solnonia.intent.action.HOS_SWITCH_VEHICLE":
                    // Takes the widest set of dependencies, nine arguments, and is the only
                    // receiver given appUtils and assetStatusUtil.
                    return new SwitchVehicleReceiver(context, intent, withoutUi, appState, appUtils, assetStatusUtil, driverDailyUtil, equipmentUtil, syncHelper);
                default:
                    break;
            }
        }
        // Reached for a null or unlisted action. Unlike the no-user case, no result broadcast is
        // sent before throwing.
        throw new IllegalArgumentException("Unknown Intent");
    }

    /**
     * Stores each collaborator as given. No argument is null-checked, so a null is passed on to
     * whichever receivers take it; a null appState fails at the start of createReceiver.
     */
    public ReceiverFactory(Context context,
                           UserSessionManager appState,
                           HosAccountProperties accountPropUtil,
                           AssetProvider assetDbHelper,
                           AccountProvider loggedInUserDbHelper,
                           EquipmentUtil equipmentUtil,
                           DriverDailyUtil driverDailyUtil,
                           DriverHistoryDao driverHistoryDbHelper,
                           VehicleBusHelper appUtils,
                           AssetStatusRepository assetStatusUtil,
                           UserPermissionChecker userUtils,
                           Gson gson,
                           IntegrationPointsPublisher integrationPointsPublisher,
                           SyncRequestManager syncHelper) {
        this.context = context;
        this.appState = appState;
        this.accountPropUtil = accountPropUtil;
        this.assetDbHelper = assetDbHelper;
        this.loggedInUserDbHelper = loggedInUserDbHelper;
        this.equipmentUtil = equipmentUtil;
        this.driverDailyUtil = driverDailyUtil;
        this.driverHistoryDbHelper = driverHistoryDbHelper;
        this.appUtils = appUtils;
        this.assetStatusUtil = assetStatusUtil;
        this.userUtils = userUtils;
        this.gson = gson;
        this.integrationPointsPublisher = integrationPointsPublisher;
        this.syncHelper = syncHelper;
    }

    /**
     * Passed to every receiver and used for the no-user broadcast.
     */
    private final Context context;

    /**
     * Queried for logged-in sessions and used for the background session on every createReceiver
     * call.
     */
    private final UserSessionManager appState;

    private final HosAccountProperties accountPropUtil;

    private final AssetProvider assetDbHelper;

    private final AccountProvider loggedInUserDbHelper;

    /**
     * Passed to five receivers: trailer, vehicle query, vehicle update, ELD login and switch
     * vehicle.
     */
    private final EquipmentUtil equipmentUtil;

    /**
     * Passed to the shipment, trailer, ELD login and switch vehicle receivers.
     */
    private final DriverDailyUtil driverDailyUtil;

    private final DriverHistoryDao driverHistoryDbHelper;

    private final VehicleBusHelper appUtils;

    private final AssetStatusRepository assetStatusUtil;

    /**
     * Passed to the trailer, driver profile and vehicle update receivers.
     */
    private final UserPermissionChecker userUtils;

    /**
     * Shared Gson given to five receivers: equipment list, logged-in users, uncertified logs,
     * pending edit requests and account settings.
     */
    private final Gson gson;

    private final IntegrationPointsPublisher integrationPointsPublisher;

    /**
     * Passed to five receivers: shipment, trailer, vehicle update, ELD login and switch vehicle.
     */
    private final SyncRequestManager syncHelper;

}
