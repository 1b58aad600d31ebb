/*
 * Supplies the ViewModelProvider.Factory by resolving a map from ViewModel class to ViewModel
 * provider and handing that map to AppModule.provideViewModelFactory.
 */
package app.di.providers;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import java.util.Map;
import javax.inject.Provider;

public final class ViewModelFactoryFactory implements Factory<ViewModelProvider.Factory> {
  /**
   * Yields the whole map in one call. The map's values are Providers rather than ViewModel
   * instances.
   */
  private final Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> providersProvider;

  public ViewModelFactoryFactory(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> providersProvider) {
    this.providersProvider = providersProvider;
  }

  public static ViewModelFactoryFactory create(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> providersProvider) {
    return new ViewModelFactoryFactory(providersProvider);
  }

  /**
   * The map is passed unchanged, and a null from AppModule throws NullPointerException with the
   * message below.
   */
  public static ViewModelProvider.Factory provideViewModelFactory(
      Map<Class<? extends ViewModel>, Provider<ViewModel>> providers) {
    ViewModelProvider.Factory viewModelFactory = AppModule.provideViewModelFactory(providers);
    return Preconditions.checkNotNull(viewModelFactory, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ViewModelProvider.Factory get() {
    return provideViewModelFactory(providersProvider.get());
  }
}
