/*
 * Produces a DriverDailyUtil by passing nine resolved dependencies to
 * AppModule.provideSyncManager. The factory keeps the nine Provider handles given to the
 * constructor or create(). get() resolves them in order and calls the static provideSyncManager,
 * which forwards the values and turns a null result into NullPointerException. Because
 * provideSyncManager is static, the same construction runs with or without a factory instance. No
 * built instance is stored, so each get() runs the module method once more.
 */
package app.di.providers;

import android.content.Context;
import app.belrovan.pdf.PdfImageUtil;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.DriverDailyUtil;
import com.solnonia.vtlib.util.EmailUtil;
import com.solnonia.vtlib.util.HosAccountProperties;
import com.solnonia.vtlib.util.UserPermissionChecker;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies DriverDailyUtil through AppModule.provideSyncManager from nine dependencies. Wiring goes
 * by type and position only.
 */
public final class DriverDailyUtilFactory implements Factory<DriverDailyUtil> {
    /**
     * All nine fields are final and set once in the constructor, so a factory's wiring cannot
     * change after it is built.
     */
    private final Provider<Context> contextProvider;

    private final Provider<HosAccountProperties> hosAccountPropertiesProvider;

    private final Provider<EmailUtil> emailUtilProvider;

    private final Provider<EquipmentUtil> equipmentUtilProvider;

    /**
     * Fifth argument, received by provideSyncManager as dataSource.
     */
    private final Provider<PdfImageUtil> pdfImageUtilProvider;

    private final Provider<UserPermissionChecker> userPermissionCheckerProvider;

    /**
     * Resolved seventh, after the UserPermissionChecker and before the EldMalfunctionDao.
     */
    private final Provider<SyncRequestManager> syncRequestManagerProvider;

    private final Provider<EldMalfunctionDao> eldMalfunctionDaoProvider;

    /**
     * Ninth and last argument, received as logDao. The DriverDailyUtil built here is the type
     * DriverDailySyncFactory takes as its eighth input.
     */
    private final Provider<DriverDailyProvider> driverDailyProvider;

    /**
     * The constructor and create() take the nine values in the same order. Keep both aligned with
     * provideSyncManager's parameter list when adding one.
     */
    public DriverDailyUtilFactory(Provider<Context> contextProvider,
                               Provider<HosAccountProperties> hosAccountPropertiesProvider, Provider<EmailUtil> emailUtilProvider,
                               Provider<EquipmentUtil> equipmentUtilProvider, Provider<PdfImageUtil> pdfImageUtilProvider,
                               Provider<UserPermissionChecker> userPermissionCheckerProvider,
                               Provider<SyncRequestManager> syncRequestManagerProvider,
                               Provider<EldMalfunctionDao> eldMalfunctionDaoProvider,
                               Provider<DriverDailyProvider> driverDailyProvider) {
        // Plain assignments with no null checks. A null Provider is stored as is and fails only
        // when get() calls it.
        this.contextProvider = contextProvider;
        this.hosAccountPropertiesProvider = hosAccountPropertiesProvider;
        this.emailUtilProvider = emailUtilProvider;
        this.equipmentUtilProvider = equipmentUtilProvider;
        this.pdfImageUtilProvider = pdfImageUtilProvider;
        this.userPermissionCheckerProvider = userPermissionCheckerProvider;
        this.syncRequestManagerProvider = syncRequestManagerProvider;
        this.eldMalfunctionDaoProvider = eldMalfunctionDaoProvider;
        this.driverDailyProvider = driverDailyProvider;
    }

    /**
     * The method is not synchronized and caches nothing, so concurrent calls each resolve the
     * providers and run the module method on their own.
     */
    @Override
    public DriverDailyUtil get() {
        // Resolves each of the nine dependencies on every call, in argument order, before the
        // module method runs. All nine types differ, so a swapped argument fails to compile
        // instead of wiring the wrong object.
        return provideSyncManager(contextProvider.get(), hosAccountPropertiesProvider.get(), emailUtilProvider.get(), equipmentUtilProvider.get(), pdfImageUtilProvider.get(), userPermissionCheckerProvider.get(), syncRequestManagerProvider.get(), eldMalfunctionDaoProvider.get(), driverDailyProvider.get());
    }

    /**
     * Convenience creator that forwards its nine providers to the constructor unchanged. Calling
     * either one gives an equivalent factory.
     */
    public static DriverDailyUtilFactory create(Provider<Context> contextProvider,
                                             Provider<HosAccountProperties> hosAccountPropertiesProvider, Provider<EmailUtil> emailUtilProvider,
                                             Provider<EquipmentUtil> equipmentUtilProvider, Provider<PdfImageUtil> pdfImageUtilProvider,
                                             Provider<UserPermissionChecker> userPermissionCheckerProvider,
                                             Provider<SyncRequestManager> syncRequestManagerProvider,
                                             Provider<EldMalfunctionDao> eldMalfunctionDaoProvider,
                                             Provider<DriverDailyProvider> driverDailyProvider) {
        // The argument order here must equal the constructor's. A mismatched pair of types fails
        // to compile.
        return new DriverDailyUtilFactory(contextProvider, hosAccountPropertiesProvider, emailUtilProvider, equipmentUtilProvider, pdfImageUtilProvider,
                userPermissionCheckerProvider, syncRequestManagerProvider, eldMalfunctionDaoProvider, driverDailyProvider);
    }

    /**
     * Static, so callers that already hold resolved instances can build the value without a
     * factory.
     */
    public static DriverDailyUtil provideSyncManager(Context context, HosAccountProperties util,
                                                     EmailUtil dateFormatter, EquipmentUtil unitConverter, PdfImageUtil dataSource,
                                                     UserPermissionChecker clock,
                                                     SyncRequestManager syncClient,
                                                     EldMalfunctionDao eventDao,
                                                     DriverDailyProvider logDao) {
        // As the message passed with it states, the module method must not return null.
        return Preconditions.checkNotNull(
                AppModule.provideSyncManager(context, util, dateFormatter, unitConverter, dataSource, clock, syncClient, eventDao, logDao)
                , "Cannot return null from a non-@Nullable @Provides method");
    }
}
