/*
 * Turns seventeen data-access, media and utility objects into the app's Gson instance by handing
 * them to ApiModule.provideGson. The constructor and create only keep the providers, while get()
 * asks each provider in field order and passes the results to the static provideGson. provideGson
 * forwards them by position and rejects a null result. Callers that already hold all seventeen
 * values can skip the factory and call provideGson directly. JobSiteApiFactory and
 * MessagingTokenApiFactory take a Gson provider, so their get() may lead here.
 */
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
   * Fields are matched to provideGson parameters by position. Keep the constructor, create and get
   * argument orders aligned with provideGson.
   */
  private final Provider<Context> contextProvider;

  /**
   * AssetProvider is the second argument, and DriverDailyProvider is the third.
   */
  private final Provider<AssetProvider> assetProvider;

  private final Provider<DriverDailyProvider> driverDailyProvider;

  /**
   * Fills the fourth slot of provideGson, where the parameter is named dvirPointProvider even
   * though its type is DailyDocumentMediaDbHelper, so trace this value by type and position rather
   * than by name.
   */
  private final Provider<DailyDocumentMediaDbHelper> dailyDocumentMediaDbHelperProvider;

  /**
   * DriverHistoryDao takes the fifth slot, right after the daily-document helper.
   */
  private final Provider<DriverHistoryDao> driverHistoryDaoProvider;

  /**
   * DvirAreaProvider and DvirFormProvider fill slots six and seven, ahead of the three Dvir media
   * helpers.
   */
  private final Provider<DvirAreaProvider> dvirAreaProvider;

  private final Provider<DvirFormProvider> dvirFormProvider;

  /**
   * This field and the next two are the form, point and area Dvir media helpers, in the same order
   * as the eighth, ninth and tenth parameters of provideGson.
   */
  private final Provider<DvirFormMediaDbHelper> dvirFormMediaDbHelperProvider;

  private final Provider<DvirPointMediaDbHelper> dvirPointMediaDbHelperProvider;

  private final Provider<DvirAreaMediaDbHelper> dvirAreaMediaDbHelperProvider;

  /**
   * DvirManager sits eleventh, between the Dvir media helpers and the job-site, terminal, user and
   * work-order providers.
   */
  private final Provider<DvirManager> dvirManagerProvider;

  /**
   * JobSiteProviderFactory can supply this type from a Context alone.
   */
  private final Provider<JobSiteProvider> jobSiteProvider;

  private final Provider<TerminalProvider> terminalProvider;

  private final Provider<UserProvider> userProvider;

  /**
   * WorkOrderProvider and WorkOrderMediaDbHelper take slots fifteen and sixteen.
   */
  private final Provider<WorkOrderProvider> workOrderProvider;

  private final Provider<WorkOrderMediaDbHelper> workOrderMediaDbHelperProvider;

  /**
   * Last of the seventeen arguments; MediaFileManagerFactory can supply this type from a Context
   * and an ApiClient.
   */
  private final Provider<MediaFileManager> mediaFileManagerProvider;

  public GsonFactory(Provider<Context> contextProvider,
      Provider<AssetProvider> assetProvider, Provider<DriverDailyProvider> driverDailyProvider,
      Provider<DailyDocumentMediaDbHelper> dailyDocumentMediaDbHelperProvider, Provider<DriverHistoryDao> driverHistoryDaoProvider,
      Provider<DvirAreaProvider> dvirAreaProvider, Provider<DvirFormProvider> dvirFormProvider,
      Provider<DvirFormMediaDbHelper> dvirFormMediaDbHelperProvider,
      Provider<DvirPointMediaDbHelper> dvirPointMediaDbHelperProvider,
      Provider<DvirAreaMediaDbHelper> dvirAreaMediaDbHelperProvider, Provider<DvirManager> dvirManagerProvider,
      Provider<JobSiteProvider> jobSiteProvider, Provider<TerminalProvider> terminalProvider,
      Provider<UserProvider> userProvider, Provider<WorkOrderProvider> workOrderProvider,
      Provider<WorkOrderMediaDbHelper> workOrderMediaDbHelperProvider, Provider<MediaFileManager> mediaFileManagerProvider) {
    // Assignments only: no provider is called and nothing is checked here, so a null provider
    // shows up as a NullPointerException from get(), not at construction.
    this.contextProvider = contextProvider;
    this.assetProvider = assetProvider;
    this.driverDailyProvider = driverDailyProvider;
    this.dailyDocumentMediaDbHelperProvider = dailyDocumentMediaDbHelperProvider;
    this.driverHistoryDaoProvider = driverHistoryDaoProvider;
    this.dvirAreaProvider = dvirAreaProvider;
    this.dvirFormProvider = dvirFormProvider;
    this.dvirFormMediaDbHelperProvider = dvirFormMediaDbHelperProvider;
    this.dvirPointMediaDbHelperProvider = dvirPointMediaDbHelperProvider;
    this.dvirAreaMediaDbHelperProvider = dvirAreaMediaDbHelperProvider;
    this.dvirManagerProvider = dvirManagerProvider;
    this.jobSiteProvider = jobSiteProvider;
    this.terminalProvider = terminalProvider;
    this.userProvider = userProvider;
    this.workOrderProvider = workOrderProvider;
    this.workOrderMediaDbHelperProvider = workOrderMediaDbHelperProvider;
    this.mediaFileManagerProvider = mediaFileManagerProvider;
  }

  /**
   * Takes the same arguments in the same order as the constructor and adds nothing beyond
   * construction.
   */
  public static GsonFactory create(Provider<Context> contextProvider,
      Provider<AssetProvider> assetProvider, Provider<DriverDailyProvider> driverDailyProvider,
      Provider<DailyDocumentMediaDbHelper> dailyDocumentMediaDbHelperProvider, Provider<DriverHistoryDao> driverHistoryDaoProvider,
      Provider<DvirAreaProvider> dvirAreaProvider, Provider<DvirFormProvider> dvirFormProvider,
      Provider<DvirFormMediaDbHelper> dvirFormMediaDbHelperProvider,
      Provider<DvirPointMediaDbHelper> dvirPointMediaDbHelperProvider,
      Provider<DvirAreaMediaDbHelper> dvirAreaMediaDbHelperProvider, Provider<DvirManager> dvirManagerProvider,
      Provider<JobSiteProvider> jobSiteProvider, Provider<TerminalProvider> terminalProvider,
      Provider<UserProvider> userProvider, Provider<WorkOrderProvider> workOrderProvider,
      Provider<WorkOrderMediaDbHelper> workOrderMediaDbHelperProvider, Provider<MediaFileManager> mediaFileManagerProvider) {
    return new GsonFactory(contextProvider, assetProvider, driverDailyProvider, dailyDocumentMediaDbHelperProvider,
        driverHistoryDaoProvider, dvirAreaProvider, dvirFormProvider, dvirFormMediaDbHelperProvider, dvirPointMediaDbHelperProvider,
        dvirAreaMediaDbHelperProvider, dvirManagerProvider, jobSiteProvider, terminalProvider, userProvider,
        workOrderProvider, workOrderMediaDbHelperProvider, mediaFileManagerProvider);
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
    // Values are forwarded by position in the order they arrived, so ApiModule.provideGson sees
    // exactly this method's parameter list; any change to its order must be mirrored here and in
    // get().
    com.google.gson.Gson gson = ApiModule.provideGson(context, assetProvider, driverDailyProvider,
        dvirPointProvider, driverHistoryDao, dvirAreaProvider, dvirFormProvider,
        dvirFormMediaDbHelper, dvirPointMediaDbHelper, dvirAreaMediaDbHelper, dvirManager,
        jobSiteProvider, terminalProvider, userProvider, workOrderProvider, workOrderMediaDbHelper,
        mediaFileManager);
    // A null from ApiModule.provideGson becomes a NullPointerException with this message here, so
    // no injection site receives null.
    return Preconditions.checkNotNull(gson, "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Nothing from one get() is reused by the next, so two calls return whatever two separate
   * ApiModule.provideGson calls return.
   */
  @Override
  public com.google.gson.Gson get() {
    // Java evaluates arguments left to right, so the providers are asked in field order, and one
    // that throws stops the later ones from being asked. Every call asks all seventeen again.
    return provideGson(contextProvider.get(), assetProvider.get(), driverDailyProvider.get(), dailyDocumentMediaDbHelperProvider.get(), driverHistoryDaoProvider.get(), dvirAreaProvider.get(), dvirFormProvider.get(), dvirFormMediaDbHelperProvider.get(), dvirPointMediaDbHelperProvider.get(), dvirAreaMediaDbHelperProvider.get(), dvirManagerProvider.get(), jobSiteProvider.get(), terminalProvider.get(), userProvider.get(), workOrderProvider.get(), workOrderMediaDbHelperProvider.get(), mediaFileManagerProvider.get());
  }
}
