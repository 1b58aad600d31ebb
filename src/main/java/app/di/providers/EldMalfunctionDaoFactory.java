/*
 * Supplies an EldMalfunctionDao built by ChangedEventRetry from a Context, which get() fetches
 * from its provider on every call and passes through a null check.
 */
package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class EldMalfunctionDaoFactory implements Factory<EldMalfunctionDao> {
  private final Provider<Context> contextProvider;

  public EldMalfunctionDaoFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static EldMalfunctionDaoFactory create(Provider<Context> contextProvider) {
    return new EldMalfunctionDaoFactory(contextProvider);
  }

  /**
   * A null from ChangedEventRetry.provideEldMalfunctionDao raises NullPointerException here, so
   * callers can rely on a non-null DAO.
   */
  public static EldMalfunctionDao provideDatabaseHelper(Context context) {
    return Preconditions.checkNotNull(ChangedEventRetry.provideEldMalfunctionDao(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public EldMalfunctionDao get() {
    return provideDatabaseHelper(contextProvider.get());
  }
}
