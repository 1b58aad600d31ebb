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
import d.a.e_2;
import d.a.k;
import f.a.a_2;

/**
 * Supplies DriverDailyUtil through AppModule.provideSyncManager from nine dependencies. Field
 * names do not match the held types: clock holds a UserPermissionChecker and dataSource holds a
 * PdfImageUtil. Wiring goes by type and position only.
 */
public final class SyncManagerFactory2 implements e_2<DriverDailyUtil> {
    private final a_2<Context> context;

    private final a_2<HosAccountProperties> util;

    private final a_2<EmailUtil> dateFormatter;

    private final a_2<EquipmentUtil> unitConverter;

    private final a_2<PdfImageUtil> dataSource;

    private final a_2<UserPermissionChecker> clock;

    private final a_2<SyncRequestManager> syncClient;

    private final a_2<EldMalfunctionDao> eventDao;

    private final a_2<DriverDailyProvider> logDao;

    /**
     * The constructor and create() take the nine values in the same order. Keep both aligned with
     * provideSyncManager's parameter list when adding one.
     */
    public SyncManagerFactory2(a_2<Context> context,
                               a_2<HosAccountProperties> util, a_2<EmailUtil> dateFormatter,
                               a_2<EquipmentUtil> unitConverter, a_2<PdfImageUtil> dataSource,
                               a_2<UserPermissionChecker> clock,
                               a_2<SyncRequestManager> syncClient,
                               a_2<EldMalfunctionDao> eventDao,
                               a_2<DriverDailyProvider> logDao) {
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

    public static SyncManagerFactory2 create(a_2<Context> context,
                                             a_2<HosAccountProperties> util, a_2<EmailUtil> dateFormatter,
                                             a_2<EquipmentUtil> unitConverter, a_2<PdfImageUtil> dataSource,
                                             a_2<UserPermissionChecker> clock,
                                             a_2<SyncRequestManager> syncClient,
                                             a_2<EldMalfunctionDao> eventDao,
                                             a_2<DriverDailyProvider> logDao) {
        return new SyncManagerFactory2(context, util, dateFormatter, unitConverter, dataSource,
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
        return k.a(
                AppModule.provideSyncManager(context, util, dateFormatter, unitConverter, dataSource, clock, syncClient, eventDao, logDao)
                , "Cannot return null from a non-@Nullable @Provides method");
    }
}
