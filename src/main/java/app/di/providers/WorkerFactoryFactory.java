/*
 * Resolves seven providers in get() and passes the values through the static provideSyncWorker to
 * AppModule.provideWorkerFactory, returning the androidx.work.WorkerFactory that method builds.
 * Construction, directly or through create, only stores the providers. Nothing is resolved or
 * cached until get(), and every get() call invokes the module method again. provideSyncWorker can
 * be called on its own with ready values and throws a NullPointerException if the module yields
 * null.
 */
package app.di.providers;

import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.work.workers.WorkerCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the androidx.work.WorkerFactory built by AppModule.provideWorkerFactory from seven dependencies. It
 * holds only providers.
 */
public final class WorkerFactoryFactory implements Factory<androidx.work.WorkerFactory> {
  private final Provider<com.solnonia.vtlib.authentication.account.AccountStore> accountStoreProvider;

  private final Provider<android.accounts.AccountManager> accountManagerProvider;

  private final Provider<VtDevicePreferences> preferencesProvider;

  private final Provider<app.api.MessagingTokenApi> messagingTokenApiProvider;

  private final Provider<app.api.MyUserApi> apiProvider;

  private final Provider<WorkerCreator> workerCreatorProvider;

  private final Provider<com.solnonia.vtlib.provider.dao.WebPageCacheProvider> webPageCacheProvider;

  /**
   * Takes the providers in the order provideSyncWorker expects and stores them without null
   * checks.
   */
  public WorkerFactoryFactory(Provider<com.solnonia.vtlib.authentication.account.AccountStore> accountStoreProvider,
      Provider<android.accounts.AccountManager> accountManagerProvider,
      Provider<VtDevicePreferences> preferencesProvider, Provider<app.api.MessagingTokenApi> messagingTokenApiProvider,
      Provider<app.api.MyUserApi> apiProvider, Provider<WorkerCreator> workerCreatorProvider,
      Provider<com.solnonia.vtlib.provider.dao.WebPageCacheProvider> webPageCacheProvider) {
    this.accountStoreProvider = accountStoreProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.preferencesProvider = preferencesProvider;
    this.messagingTokenApiProvider = messagingTokenApiProvider;
    this.apiProvider = apiProvider;
    this.workerCreatorProvider = workerCreatorProvider;
    this.webPageCacheProvider = webPageCacheProvider;
  }

  /**
   * Static counterpart to the constructor, with the same parameter order.
   */
  public static WorkerFactoryFactory create(
      Provider<com.solnonia.vtlib.authentication.account.AccountStore> accountStoreProvider,
      Provider<android.accounts.AccountManager> accountManagerProvider,
      Provider<VtDevicePreferences> preferencesProvider, Provider<app.api.MessagingTokenApi> messagingTokenApiProvider,
      Provider<app.api.MyUserApi> apiProvider, Provider<WorkerCreator> workerCreatorProvider,
      Provider<com.solnonia.vtlib.provider.dao.WebPageCacheProvider> webPageCacheProvider) {
    return new WorkerFactoryFactory(accountStoreProvider, accountManagerProvider, preferencesProvider, messagingTokenApiProvider, apiProvider, workerCreatorProvider, webPageCacheProvider);
  }

  /**
   * Parameter names do not follow the types: authentication is the AccountStore, session the
   * MessagingTokenApi, api the MyUserApi, worker the WorkerCreator and storageD the
   * WebPageCacheProvider. All are forwarded in the received order.
   */
  public static androidx.work.WorkerFactory provideSyncWorker(com.solnonia.vtlib.authentication.account.AccountStore authentication,
      android.accounts.AccountManager accountManager, VtDevicePreferences preferences,
      app.api.MessagingTokenApi session, app.api.MyUserApi api, WorkerCreator worker,
      com.solnonia.vtlib.provider.dao.WebPageCacheProvider storageD) {
    androidx.work.WorkerFactory result = AppModule.provideWorkerFactory(authentication, accountManager, preferences, session, api, worker, storageD);
    // A null module result becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public androidx.work.WorkerFactory get() {
    // Left-to-right evaluation calls the providers in field order, AccountStore first and
    // WebPageCacheProvider last. A provider that throws stops get() before the module runs.
    return provideSyncWorker(accountStoreProvider.get(), accountManagerProvider.get(), preferencesProvider.get(), messagingTokenApiProvider.get(), apiProvider.get(), workerCreatorProvider.get(), webPageCacheProvider.get());
  }
}
