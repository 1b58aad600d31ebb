/*
 * Produces HosAccountProperties for injection from a Context, an AccountPropertyDao and a Gson.
 * get() resolves the three providers and calls the static provideUtility, which delegates to
 * AppModule.provideGsonHelper and rejects a null result with a NullPointerException. create wraps
 * the providers in a new factory. provideUtility can also be called directly when the inputs are
 * already at hand.
 */
package app.di.providers;

import android.content.Context;

import com.google.gson.Gson;
import com.solnonia.vtlib.provider.dao.AccountPropertyDao;
import com.solnonia.vtlib.util.HosAccountProperties;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * @see AppModule#provideGsonHelper
 */
public final class HosAccountPropertiesFactory implements Factory<HosAccountProperties> {
  /**
   * Providers stay unresolved until get().
   */
  private final Provider<Context> contextProvider;

  private final Provider<AccountPropertyDao> accountPropertyDaoProvider;

  private final Provider<Gson> gsonProvider;

  public HosAccountPropertiesFactory(
      Provider<Context> contextProvider,
      Provider<AccountPropertyDao> accountPropertyDaoProvider,
      Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.accountPropertyDaoProvider = accountPropertyDaoProvider;
    this.gsonProvider = gsonProvider;
  }

  public static HosAccountPropertiesFactory create(
      Provider<Context> contextProvider,
      Provider<AccountPropertyDao> accountPropertyDaoProvider,
      Provider<Gson> gsonProvider) {
    return new HosAccountPropertiesFactory(contextProvider, accountPropertyDaoProvider, gsonProvider);
  }

  /**
   * Builds HosAccountProperties through AppModule.provideGsonHelper. The same type is an input of
   * DriverDailySyncFactory, DriverStatusSenderFactory and DriverHistorySyncFactory.
   */
  public static HosAccountProperties provideUtility(Context context, AccountPropertyDao database,
      Gson gson) {
    // The DAO travels under the parameter name database and lands second, between the Context and
    // the Gson, to match the order of the module method's parameters.
    return Preconditions.checkNotNull(AppModule.provideGsonHelper(context, database, gson), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public HosAccountProperties get() {
    // No instance is kept, so each get() makes a fresh module call.
    return provideUtility(contextProvider.get(), accountPropertyDaoProvider.get(), gsonProvider.get());
  }
}
