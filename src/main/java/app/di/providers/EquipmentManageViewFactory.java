/*
 * Supplies EquipmentManageView by resolving six dependencies and handing them to
 * EquipmentManagerFactories.createEquipmentManager. The constructor and create just store the
 * providers. get() resolves them and calls the static provideEquipmentManager, which rejects a
 * null result before returning it. Nothing is cached here, so each get() makes a new call to the
 * helper.
 */
package app.di.providers;

import android.content.ContentResolver;

import app.rx.SchedulerProvider;
import com.solnonia.drivertraq.equipment.manage.EquipmentListView;
import com.solnonia.drivertraq.equipment.manage.EquipmentManageView;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.EquipmentUtil;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for EquipmentManageView. It passes the UserSessionManager on to
 * EquipmentManagerFactories, which takes the foreground session from it at build time.
 */
public final class EquipmentManageViewFactory implements Factory<EquipmentManageView> {
  /**
   * Each provider is read only inside get(), once per call, so building the factory resolves
   * nothing.
   */
  private final Provider<EquipmentListView> equipmentListViewProvider;

  private final Provider<UserSessionManager> userSessionManagerProvider;

  private final Provider<ContentResolver> contentResolverProvider;

  private final Provider<EquipmentUtil> equipmentUtilProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<SyncRequestManager> syncRequestManagerProvider;

  /**
   * The parameter order here matches the argument order used in get() and in
   * provideEquipmentManager, which forwards the arguments to the helper unchanged.
   */
  public EquipmentManageViewFactory(
      Provider<EquipmentListView> equipmentListViewProvider,
      Provider<UserSessionManager> userSessionManagerProvider, Provider<ContentResolver> contentResolverProvider,
      Provider<EquipmentUtil> equipmentUtilProvider, Provider<SchedulerProvider> schedulerProvider,
      Provider<SyncRequestManager> syncRequestManagerProvider) {
    this.equipmentListViewProvider = equipmentListViewProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
    this.contentResolverProvider = contentResolverProvider;
    this.equipmentUtilProvider = equipmentUtilProvider;
    this.schedulerProvider = schedulerProvider;
    this.syncRequestManagerProvider = syncRequestManagerProvider;
  }

  /**
   * Static equivalent of the constructor, with no checks of its own. A null provider surfaces only
   * when get() reads it.
   */
  public static EquipmentManageViewFactory create(
      Provider<EquipmentListView> equipmentListViewProvider,
      Provider<UserSessionManager> userSessionManagerProvider, Provider<ContentResolver> contentResolverProvider,
      Provider<EquipmentUtil> equipmentUtilProvider, Provider<SchedulerProvider> schedulerProvider,
      Provider<SyncRequestManager> syncRequestManagerProvider) {
    return new EquipmentManageViewFactory(equipmentListViewProvider, userSessionManagerProvider, contentResolverProvider, equipmentUtilProvider, schedulerProvider, syncRequestManagerProvider);
  }

  /**
   * A static form that bypasses the providers. A null from the helper becomes a
   * NullPointerException.
   */
  public static EquipmentManageView provideEquipmentManager(
      EquipmentListView equipmentManagerFactory, UserSessionManager session,
      ContentResolver resolver, EquipmentUtil utils, SchedulerProvider userManager,
      SyncRequestManager syncAdapter) {
    // Several parameter names do not match the types they carry; for example, the
    // SchedulerProvider is named userManager and the EquipmentListView is named
    // equipmentManagerFactory. Follow the types, not the names, when reordering arguments.
    EquipmentManageView provideEquipmentManager = EquipmentManagerFactories.createEquipmentManager(equipmentManagerFactory, session, resolver, utils, userManager, syncAdapter);
    // The value returned by checkNotNull is not used. The call is made only for its exception, and
    // once it passes, the same local is returned.
    Preconditions.checkNotNull(provideEquipmentManager, "Cannot return null from a non-@Nullable @Provides method");
    return provideEquipmentManager;
  }

  /**
   * Invoked by the injector for each request. If a provider throws, the providers after it are not
   * resolved and the helper is not called.
   */
  @Override
  public EquipmentManageView get() {
    // Every call creates a new EquipmentPresenterImpl through the helper, holding the foreground
    // session current at that moment. The providers resolve left to right.
    return provideEquipmentManager(equipmentListViewProvider.get(), userSessionManagerProvider.get(), contentResolverProvider.get(), equipmentUtilProvider.get(), schedulerProvider.get(), syncRequestManagerProvider.get());
  }
}
