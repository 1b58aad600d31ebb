package app.di.providers;

import android.content.Context;
import app.api.adapter.MediaFileManager;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryDao;
import com.solnonia.vtlib.provider.dao.JobSiteProvider;
import com.solnonia.vtlib.provider.dao.TerminalProvider;
import com.solnonia.vtlib.provider.dao.UserProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderMediaDbHelper;
import com.solnonia.vtlib.provider.dao.WorkOrderProvider;
import com.solnonia.vtlib.provider.dvir.DvirAreaMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirAreaProvider;
import com.solnonia.vtlib.provider.dvir.DvirFormMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormProvider;
import com.solnonia.vtlib.provider.dvir.DvirPointMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.DailyDocumentMediaDbHelper;
import com.solnonia.vtlib.util.DvirManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory that builds a com.google.gson.Gson by delegating to ApiModule.provideGson with
 * seventeen dependencies. It holds only providers and caches nothing, so every get() builds a new
 * object; any sharing has to come from outside this class.
 */
public final class GsonFactory implements Factory<com.google.gson.Gson> {
  /**
   * Fields are matched to provideGson parameters by position, not by name, so a field name need
   * not describe the type it carries. Keep the constructor, create and get argument orders aligned
   * with provideGson.
   */
  private final Provider<Context> contextProvider;

  private final Provider<AssetProvider> recordProvider;

  private final Provider<DriverDailyProvider> logProvider;

  private final Provider<DailyDocumentMediaDbHelper> vehicleProvider;

  private final Provider<DriverHistoryDao> eventProvider;

  private final Provider<DvirAreaProvider> locationProvider;

  private final Provider<DvirFormProvider> dutyProvider;

  private final Provider<DvirFormMediaDbHelper> routeProvider;

  private final Provider<DvirPointMediaDbHelper> messageProvider;

  private final Provider<DvirAreaMediaDbHelper> settingsProvider;

  private final Provider<DvirManager> timeProvider;

  private final Provider<JobSiteProvider> userProvider;

  private final Provider<TerminalProvider> driverProvider;

  private final Provider<UserProvider> certificateProvider;

  private final Provider<WorkOrderProvider> inspectionProvider;

  private final Provider<WorkOrderMediaDbHelper> reportProvider;

  private final Provider<MediaFileManager> apiProvider;

  public GsonFactory(Provider<Context> contextProvider,
      Provider<AssetProvider> recordProvider, Provider<DriverDailyProvider> logProvider,
      Provider<DailyDocumentMediaDbHelper> vehicleProvider, Provider<DriverHistoryDao> eventProvider,
      Provider<DvirAreaProvider> locationProvider, Provider<DvirFormProvider> dutyProvider,
      Provider<DvirFormMediaDbHelper> routeProvider,
      Provider<DvirPointMediaDbHelper> messageProvider,
      Provider<DvirAreaMediaDbHelper> settingsProvider, Provider<DvirManager> timeProvider,
      Provider<JobSiteProvider> userProvider, Provider<TerminalProvider> driverProvider,
      Provider<UserProvider> certificateProvider, Provider<WorkOrderProvider> inspectionProvider,
      Provider<WorkOrderMediaDbHelper> reportProvider, Provider<MediaFileManager> apiProvider) {
    this.contextProvider = contextProvider;
    this.recordProvider = recordProvider;
    this.logProvider = logProvider;
    this.vehicleProvider = vehicleProvider;
    this.eventProvider = eventProvider;
    this.locationProvider = locationProvider;
    this.dutyProvider = dutyProvider;
    this.routeProvider = routeProvider;
    this.messageProvider = messageProvider;
    this.settingsProvider = settingsProvider;
    this.timeProvider = timeProvider;
    this.userProvider = userProvider;
    this.driverProvider = driverProvider;
    this.certificateProvider = certificateProvider;
    this.inspectionProvider = inspectionProvider;
    this.reportProvider = reportProvider;
    this.apiProvider = apiProvider;
  }

  /**
   * Takes the same arguments in the same order as the constructor and adds nothing beyond
   * construction.
   */
  public static GsonFactory create(Provider<Context> contextProvider,
      Provider<AssetProvider> recordProvider, Provider<DriverDailyProvider> logProvider,
      Provider<DailyDocumentMediaDbHelper> vehicleProvider, Provider<DriverHistoryDao> eventProvider,
      Provider<DvirAreaProvider> locationProvider, Provider<DvirFormProvider> dutyProvider,
      Provider<DvirFormMediaDbHelper> routeProvider,
      Provider<DvirPointMediaDbHelper> messageProvider,
      Provider<DvirAreaMediaDbHelper> settingsProvider, Provider<DvirManager> timeProvider,
      Provider<JobSiteProvider> userProvider, Provider<TerminalProvider> driverProvider,
      Provider<UserProvider> certificateProvider, Provider<WorkOrderProvider> inspectionProvider,
      Provider<WorkOrderMediaDbHelper> reportProvider, Provider<MediaFileManager> apiProvider) {
    return new GsonFactory(contextProvider, recordProvider, logProvider, vehicleProvider,
        eventProvider, locationProvider, dutyProvider, routeProvider, messageProvider,
        settingsProvider, timeProvider, userProvider, driverProvider, certificateProvider,
        inspectionProvider, reportProvider, apiProvider);
  }

  /**
   * Static, so a caller already holding every dependency can build the value without going through
   * the providers.
   */
  public static com.google.gson.Gson provideGson(Context context, AssetProvider assetProvider,
      DriverDailyProvider driverDailyProvider, DailyDocumentMediaDbHelper dvirPointProvider,
      DriverHistoryDao driverHistoryDao, DvirAreaProvider dvirAreaProvider,
      DvirFormProvider dvirFormProvider, DvirFormMediaDbHelper dvirFormMediaDbHelper,
      DvirPointMediaDbHelper dvirPointMediaDbHelper,
      DvirAreaMediaDbHelper dvirAreaMediaDbHelper, DvirManager dvirManager,
      JobSiteProvider jobSiteProvider, TerminalProvider terminalProvider,
      UserProvider userProvider, WorkOrderProvider workOrderProvider,
      WorkOrderMediaDbHelper workOrderMediaDbHelper, MediaFileManager mediaFileManager) {
    com.google.gson.Gson gson = ApiModule.provideGson(context, assetProvider, driverDailyProvider,
        dvirPointProvider, driverHistoryDao, dvirAreaProvider, dvirFormProvider,
        dvirFormMediaDbHelper, dvirPointMediaDbHelper, dvirAreaMediaDbHelper, dvirManager,
        jobSiteProvider, terminalProvider, userProvider, workOrderProvider, workOrderMediaDbHelper,
        mediaFileManager);
    // A null from ApiModule.provideGson becomes a NullPointerException with this message here, so
    // no injection site receives null.
    return Preconditions.checkNotNull(gson, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.google.gson.Gson get() {
    // Java evaluates arguments left to right, so the providers are asked in field order, and one
    // that throws stops the later ones from being asked. Every call asks all seventeen again.
    return provideGson(contextProvider.get(), recordProvider.get(), logProvider.get(), vehicleProvider.get(), eventProvider.get(), locationProvider.get(), dutyProvider.get(), routeProvider.get(), messageProvider.get(), settingsProvider.get(), timeProvider.get(), userProvider.get(), driverProvider.get(), certificateProvider.get(), inspectionProvider.get(), reportProvider.get(), apiProvider.get());
  }
}
