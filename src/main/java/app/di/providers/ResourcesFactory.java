/*
 * Supplies android Resources by resolving the stored Context provider on each get() and passing
 * the Context to AppModule.provideResources, whose result must not be null.
 */
package app.di.providers;

import android.content.Context;
import android.content.res.Resources;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ResourcesFactory implements Factory<Resources> {
  private final Provider<Context> contextProvider;

  public ResourcesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static ResourcesFactory create(Provider<Context> contextProvider) {
    return new ResourcesFactory(contextProvider);
  }

  /**
   * Static path for callers that already hold a Context. A null module result throws
   * NullPointerException with the message below.
   */
  public static Resources provideResources(Context context) {
    Resources resources = AppModule.provideResources(context);
    return Preconditions.checkNotNull(resources, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Resources get() {
    return provideResources(contextProvider.get());
  }
}
