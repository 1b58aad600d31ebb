/*
 * Supplies a VbusComponentFactory for injection. Ten providers are stored by the constructor or
 * create(). get() resolves each provider once, in parameter order, and hands the values to the
 * static createVbusService. That method delegates to ServiceModule.createVbusService and refuses a
 * null result. Nothing is cached between get() calls, so any reuse of instances is up to the
 * providers and the module.
 */
package app.di.providers;

import app.driverhistory.EventFactory;

import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.provider.dao.VbusDataProvider;
import com.solnonia.vtlib.services.service_vbus.VbusComponentFactory;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.UserPermissionChecker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * @see ServiceModule#createVbusService
 */
public final class VbusComponentFactoryFactory implements Factory<VbusComponentFactory> {
  /**
   * The first provider resolved by get(), and the first argument passed to the module.
   */
  private final Provider<AssetProvider> assetProvider;

  /**
   * Passed to the module as connectionDbHelper, in the second position.
   */
  private final Provider<DeviceManagerConnectionDbHelper> connectionDbHelperProvider;

  private final Provider<VtDevicePreferences> devicePreferencesProvider;

  /**
   * Passed to the module as malfunctionDao, in the fourth position.
   */
  private final Provider<EldMalfunctionDao> malfunctionDaoProvider;

  /**
   * Its value arrives in createVbusService under the parameter name assetUtil. Only position binds
   * it.
   */
  private final Provider<EquipmentUtil> equipmentUtilProvider;

  private final Provider<EventFactory> eventFactoryProvider;

  private final Provider<IntegrationPointsPublisher> publisherProvider;

  private final Provider<SyncRequestManager> syncRequestManagerProvider;

  /**
   * Ninth in order, so it is resolved only after the eight providers before it have returned.
   */
  private final Provider<UserPermissionChecker> permissionCheckerProvider;

  /**
   * The last provider. createVbusService has a parameter with the same name, but that method is
   * static, so inside it the name always means the parameter.
   */
  private final Provider<VbusDataProvider> vbusDataProvider;

  /**
   * Stores the providers without calling them, so building this factory constructs no dependency.
   */
  public VbusComponentFactoryFactory(Provider<AssetProvider> assetProvider,
      Provider<DeviceManagerConnectionDbHelper> connectionDbHelperProvider,
      Provider<VtDevicePreferences> devicePreferencesProvider,
      Provider<EldMalfunctionDao> malfunctionDaoProvider, Provider<EquipmentUtil> equipmentUtilProvider,
      Provider<EventFactory> eventFactoryProvider, Provider<IntegrationPointsPublisher> publisherProvider,
      Provider<SyncRequestManager> syncRequestManagerProvider,
      Provider<UserPermissionChecker> permissionCheckerProvider,
      Provider<VbusDataProvider> vbusDataProvider) {
    // No null checks. A null provider fails with NullPointerException only when get() calls it.
    this.assetProvider = assetProvider;
    this.connectionDbHelperProvider = connectionDbHelperProvider;
    this.devicePreferencesProvider = devicePreferencesProvider;
    this.malfunctionDaoProvider = malfunctionDaoProvider;
    this.equipmentUtilProvider = equipmentUtilProvider;
    this.eventFactoryProvider = eventFactoryProvider;
    this.publisherProvider = publisherProvider;
    this.syncRequestManagerProvider = syncRequestManagerProvider;
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.vbusDataProvider = vbusDataProvider;
  }

  /**
   * Same parameter order as the constructor. Each call yields a new factory.
   */
  public static VbusComponentFactoryFactory create(Provider<AssetProvider> assetProvider,
      Provider<DeviceManagerConnectionDbHelper> connectionDbHelperProvider,
      Provider<VtDevicePreferences> devicePreferencesProvider,
      Provider<EldMalfunctionDao> malfunctionDaoProvider, Provider<EquipmentUtil> equipmentUtilProvider,
      Provider<EventFactory> eventFactoryProvider, Provider<IntegrationPointsPublisher> publisherProvider,
      Provider<SyncRequestManager> syncRequestManagerProvider,
      Provider<UserPermissionChecker> permissionCheckerProvider,
      Provider<VbusDataProvider> vbusDataProvider) {
    // Arguments are forwarded unchanged and in the same order, so the field binding matches the
    // constructor's exactly.
    return new VbusComponentFactoryFactory(assetProvider, connectionDbHelperProvider, devicePreferencesProvider, malfunctionDaoProvider, equipmentUtilProvider, eventFactoryProvider, publisherProvider, syncRequestManagerProvider, permissionCheckerProvider, vbusDataProvider);
  }

  /**
   * Static and stateless. Callers that already hold all ten instances can call it without building
   * a factory.
   */
  public static VbusComponentFactory createVbusService(AssetProvider assetProvider,
      DeviceManagerConnectionDbHelper connectionDbHelper, VtDevicePreferences devicePreferences,
      EldMalfunctionDao malfunctionDao, EquipmentUtil assetUtil, EventFactory eventFactory,
      IntegrationPointsPublisher publisher, SyncRequestManager syncRequestManager,
      UserPermissionChecker permissionChecker, VbusDataProvider vbusDataProvider) {
    // A null from the module throws NullPointerException carrying this message. A non-null result
    // is returned unchanged.
    return Preconditions.checkNotNull(ServiceModule.createVbusService(assetProvider, connectionDbHelper, devicePreferences, malfunctionDao, assetUtil, eventFactory, publisher, syncRequestManager, permissionChecker, vbusDataProvider), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public VbusComponentFactory get() {
    // Example: if the fifth provider (equipmentUtilProvider) throws, the first four have run, the
    // last five never do, and the module method is not called.
    return createVbusService(assetProvider.get(), connectionDbHelperProvider.get(), devicePreferencesProvider.get(), malfunctionDaoProvider.get(), equipmentUtilProvider.get(), eventFactoryProvider.get(), publisherProvider.get(), syncRequestManagerProvider.get(), permissionCheckerProvider.get(), vbusDataProvider.get());
  }
}
