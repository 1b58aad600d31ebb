/*
 * Supplies EquipmentPresenter by resolving an AddOrEditEquipmentView and an EquipmentUtil and
 * passing them to ApiClientModule.provideApiClient. A null result is rejected with
 * NullPointerException.
 */
package app.di.providers;

import app.equipment.AddOrEditEquipmentView;
import app.equipment.EquipmentPresenter;

import com.solnonia.vtlib.util.EquipmentUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * @see ApiClientModule#provideApiClient
 */
public final class EquipmentPresenterFactory implements Factory<EquipmentPresenter> {
  private final Provider<AddOrEditEquipmentView> viewProvider;

  private final Provider<EquipmentUtil> equipmentUtilProvider;

  /**
   * Stores the two providers only; neither is resolved until get().
   */
  public EquipmentPresenterFactory(Provider<AddOrEditEquipmentView> viewProvider,
      Provider<EquipmentUtil> equipmentUtilProvider) {
    this.viewProvider = viewProvider;
    this.equipmentUtilProvider = equipmentUtilProvider;
  }

  public static EquipmentPresenterFactory create(Provider<AddOrEditEquipmentView> viewProvider,
      Provider<EquipmentUtil> equipmentUtilProvider) {
    return new EquipmentPresenterFactory(viewProvider, equipmentUtilProvider);
  }

  public static EquipmentPresenter provideApiClient(AddOrEditEquipmentView view,
      EquipmentUtil assetUtil) {
    // The view comes first and the EquipmentUtil second, matching the module method's parameter
    // order.
    return Preconditions.checkNotNull(ApiClientModule.provideApiClient(view, assetUtil), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public EquipmentPresenter get() {
    // Each call resolves both providers and calls the module again, so no presenter is kept in
    // this factory.
    return provideApiClient(viewProvider.get(), equipmentUtilProvider.get());
  }
}
