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
 * Supplies DriverDailyUtil through AppModule.provideSyncManager from nine dependencies. Field
 * names do not match the held types: clock holds a UserPermissionChecker and dataSource holds a
 * PdfImageUtil. Wiring goes by type and position only.
 */
public final class DriverDailyUtilFactory implements Factory<DriverDailyUtil> {
    private final Provider<Context> context;

    private final Provider<HosAccountProperties> util;

    private final Provider<EmailUtil> dateFormatter;

    private final Provider<EquipmentUtil> unitConverter;

    private final Provider<PdfImageUtil> dataSource;

    private final Provider<UserPermissionChecker> clock;

    private final Provider<SyncRequestManager> syncClient;

    private final Provider<EldMalfunctionDao> eventDao;

    private final Provider<DriverDailyProvider> logDao;

    /**
     * The constructor and create() take the nine values in the same order. Keep both aligned with
     * provideSyncManager's parameter list when adding one.
     */
    public DriverDailyUtilFactory(Provider<Context> context,
                               Provider<HosAccountProperties> util, Provider<EmailUtil> dateFormatter,
                               Provider<EquipmentUtil> unitConverter, Provider<PdfImageUtil> dataSource,
                               Provider<UserPermissionChecker> clock,
                               Provider<SyncRequestManager> syncClient,
                               Provider<EldMalfunctionDao> eventDao,
                               Provider<DriverDailyProvider> logDao) {
        this.context = context;
        this.util = util;
        this.dateFormatter = dateFormatter;
        this.unitConverter = unitConverter;
        this.dataSource = dataSource;
        this.clock = clock;
        this.syncClient = syncClient;
        this.eventDao = eventDao;
        this.logDao = logDao;
    }

    @Override
    public DriverDailyUtil get() {
        // Resolves each of the nine dependencies on every call, in argument order, before the
        // module method runs. All nine types differ, so a swapped argument fails to compile
        // instead of wiring the wrong object.
        return provideSyncManager(context.get(), util.get(), dateFormatter.get(), unitConverter.get(), dataSource.get(), clock.get(), syncClient.get(), eventDao.get(), logDao.get());
    }

    public static DriverDailyUtilFactory create(Provider<Context> context,
                                             Provider<HosAccountProperties> util, Provider<EmailUtil> dateFormatter,
                                             Provider<EquipmentUtil> unitConverter, Provider<PdfImageUtil> dataSource,
                                             Provider<UserPermissionChecker> clock,
                                             Provider<SyncRequestManager> syncClient,
                                             Provider<EldMalfunctionDao> eventDao,
                                             Provider<DriverDailyProvider> logDao) {
        return new DriverDailyUtilFactory(context, util, dateFormatter, unitConverter, dataSource,
                clock, syncClient, eventDao, logDao);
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
