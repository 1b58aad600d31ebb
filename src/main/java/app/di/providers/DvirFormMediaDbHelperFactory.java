/*
 * Resolves a Context and hands it to ContentProviderModule.provideAuthProvider to get the
 * DvirFormMediaDbHelper, throwing NullPointerException if that call yields null.
 */
package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.provider.dvir.DvirFormMediaDbHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the DvirFormMediaDbHelper that DvirFormProviderFactory and NonTemplateDvirFormProviderFactory
 * take, built from the Context alone.
 */
public final class DvirFormMediaDbHelperFactory implements Factory<DvirFormMediaDbHelper> {
  private final Provider<Context> contextProvider;

  public DvirFormMediaDbHelperFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DvirFormMediaDbHelper get() {
    // A failure here, from the Context provider or from the null check, surfaces in the get() of
    // both form provider factories when they are wired to this factory.
    return provideDvirFormMediaDbHelper(contextProvider.get());
  }

  public static DvirFormMediaDbHelperFactory create(Provider<Context> contextProvider) {
    return new DvirFormMediaDbHelperFactory(contextProvider);
  }

  public static DvirFormMediaDbHelper provideDvirFormMediaDbHelper(Context context) {
    return Preconditions.checkNotNull(ContentProviderModule.provideAuthProvider(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
