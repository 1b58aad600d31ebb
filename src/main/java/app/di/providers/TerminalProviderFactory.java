/*
 * Exposes ContentProviderModule.provideSettingsProvider as a Dagger Factory for TerminalProvider
 * and needs only a Context. get resolves the Context provider and hands it to the static
 * provideLogStore, which forwards it and rejects a null result.
 */
package app.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dao.TerminalProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies TerminalProvider via ContentProviderModule.provideSettingsProvider. TerminalSyncFactory takes
 * a TerminalProvider provider as a dependency.
 */
public final class TerminalProviderFactory implements Factory<TerminalProvider> {
  private final Provider<Context> contextProvider;

  public TerminalProviderFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static TerminalProviderFactory create(Provider<Context> contextProvider) {
    return new TerminalProviderFactory(contextProvider);
  }

  public static TerminalProvider provideLogStore(Context context) {
    TerminalProvider logStore = ContentProviderModule.provideSettingsProvider(context);
    // A null from the module throws NullPointerException.
    return Preconditions.checkNotNull(logStore, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public TerminalProvider get() {
    // The Context is fetched anew on each call, and each call goes back to the module method, so
    // this factory caches no TerminalProvider.
    return provideLogStore(contextProvider.get());
  }
}
