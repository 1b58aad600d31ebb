/*
 * Produces an IntegrationPointsPublisher from a Context, an EquipmentUtil and the
 * VtDevicePreferences by delegating to AppModule.provideIntegrationPublisher. get() reads the
 * three providers in that order and then null-checks the module result, so a module that returns
 * null fails where the publisher is requested rather than later.
 */
package app.di.providers;

import android.content.Context;

import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.EquipmentUtil;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class IntegrationPointsPublisherFactory implements Factory<IntegrationPointsPublisher> {
  private final Provider<Context> contextProvider;

  private final Provider<EquipmentUtil> utilProvider;

  private final Provider<VtDevicePreferences> preferencesProvider;

  public IntegrationPointsPublisherFactory(
      Provider<Context> contextProvider,
      Provider<EquipmentUtil> utilProvider,
      Provider<VtDevicePreferences> preferencesProvider) {
    this.contextProvider = contextProvider;
    this.utilProvider = utilProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public static IntegrationPointsPublisherFactory create(
      Provider<Context> contextProvider,
      Provider<EquipmentUtil> utilProvider,
      Provider<VtDevicePreferences> preferencesProvider) {
    return new IntegrationPointsPublisherFactory(
        contextProvider, utilProvider, preferencesProvider);
  }

  /**
   * Static form of get() for callers that already hold the three values. AppModule must return a
   * non-null publisher, or Preconditions.checkNotNull throws NullPointerException with the message
   * below.
   */
  public static IntegrationPointsPublisher provideIntegrationPointsPublisher(
      Context context, EquipmentUtil util, VtDevicePreferences preferences) {
    return Preconditions.checkNotNull(AppModule.provideIntegrationPublisher(context, util, preferences), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public IntegrationPointsPublisher get() {
    return provideIntegrationPointsPublisher(contextProvider.get(), utilProvider.get(), preferencesProvider.get());
  }
}
