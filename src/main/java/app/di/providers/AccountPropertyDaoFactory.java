/*
 * Yields an AccountPropertyDao for Dagger by passing the Context from its single provider to
 * ContentProviderModule.provideDatabaseHelper on every get(); nothing is cached here.
 */
package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.provider.dao.AccountPropertyDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * @see ContentProviderModule#provideDatabaseHelper
 */
public final class AccountPropertyDaoFactory implements Factory<AccountPropertyDao> {
  private final Provider<Context> contextProvider;

  public AccountPropertyDaoFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static AccountPropertyDaoFactory create(Provider<Context> contextProvider) {
    return new AccountPropertyDaoFactory(contextProvider);
  }

  /**
   * A null from the module becomes a NullPointerException carrying the message below, so callers
   * never receive null.
   */
  public static AccountPropertyDao provideDatabaseHelper(Context context) {
    return Preconditions.checkNotNull(ContentProviderModule.provideDatabaseHelper(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public AccountPropertyDao get() {
    return provideDatabaseHelper(contextProvider.get());
  }
}
