/*
 * Follows the same wiring as JobSiteSyncFactory, but for terminals.
 * ContentProviderModule.provideTerminalSync receives a Context, AccountStore,
 * HosAccountProperties, TerminalApi, TerminalProvider and RequestMetricProvider, and its result
 * must be non-null. The static create() and provideStatus() let a caller either get a factory or
 * build the value directly from values in hand.
 */
package app.di.providers;

import android.content.Context;
import app.api.TerminalApi;
import app.sync.TerminalSync;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.provider.dao.TerminalProvider;
import com.solnonia.vtlib.util.HosAccountProperties;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds TerminalSync via ContentProviderModule.provideTerminalSync from six dependencies. The
 * constructor only stores providers, and all of them are resolved on every get().
 */
public final class TerminalSyncFactory implements Factory<TerminalSync> {
  private final Provider<Context> contextProvider;

  private final Provider<AccountStore> accountStoreProvider;

  private final Provider<HosAccountProperties> hosAccountPropertiesProvider;

  /**
   * Its value becomes the dispatcher argument of provideStatus.
   */
  private final Provider<TerminalApi> terminalApiProvider;

  /**
   * Holds a Provider of TerminalProvider; its value is passed as logStore.
   */
  private final Provider<TerminalProvider> terminalProvider;

  /**
   * Its value is passed as deviceStore, the last argument to the module.
   */
  private final Provider<RequestMetricProvider> requestMetricProvider;

  public TerminalSyncFactory(Provider<Context> contextProvider,
      Provider<AccountStore> accountStoreProvider,
      Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<TerminalApi> terminalApiProvider,
      Provider<TerminalProvider> terminalProvider,
      Provider<RequestMetricProvider> requestMetricProvider) {
    this.contextProvider = contextProvider;
    this.accountStoreProvider = accountStoreProvider;
    this.hosAccountPropertiesProvider = hosAccountPropertiesProvider;
    this.terminalApiProvider = terminalApiProvider;
    this.terminalProvider = terminalProvider;
    this.requestMetricProvider = requestMetricProvider;
  }

  public static TerminalSyncFactory create(Provider<Context> contextProvider,
      Provider<AccountStore> accountStoreProvider,
      Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<TerminalApi> terminalApiProvider,
      Provider<TerminalProvider> terminalProvider,
      Provider<RequestMetricProvider> requestMetricProvider) {
    return new TerminalSyncFactory(contextProvider, accountStoreProvider, hosAccountPropertiesProvider, terminalApiProvider, terminalProvider, requestMetricProvider);
  }

  /**
   * Forwards arguments unchanged in this order: authenticator is the AccountStore, utils the
   * HosAccountProperties, dispatcher the TerminalApi, logStore the TerminalProvider and
   * deviceStore the RequestMetricProvider. A null result throws NullPointerException with the
   * message below.
   */
  public static TerminalSync provideStatus(Context context, AccountStore authenticator,
      HosAccountProperties utils, TerminalApi dispatcher, TerminalProvider logStore,
      RequestMetricProvider deviceStore) {
    TerminalSync status = ContentProviderModule.provideTerminalSync(context, authenticator, utils, dispatcher, logStore, deviceStore);
    return Preconditions.checkNotNull(status, "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Providers are called left to right, so an exception from an earlier one stops the later ones
   * from being resolved.
   */
  @Override
  public TerminalSync get() {
    return provideStatus(contextProvider.get(), accountStoreProvider.get(), hosAccountPropertiesProvider.get(), terminalApiProvider.get(), terminalProvider.get(), requestMetricProvider.get());
  }
}
