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
  private final Provider<EquipmentListView> equipmentManagerFactory;

  private final Provider<UserSessionManager> session;

  private final Provider<ContentResolver> resolver;

  private final Provider<EquipmentUtil> utils;

  private final Provider<SchedulerProvider> userManager;

  private final Provider<SyncRequestManager> syncAdapter;

  public EquipmentManageViewFactory(
      Provider<EquipmentListView> equipmentManagerFactory,
      Provider<UserSessionManager> session, Provider<ContentResolver> resolver,
      Provider<EquipmentUtil> utils, Provider<SchedulerProvider> userManager,
      Provider<SyncRequestManager> syncAdapter) {
    this.equipmentManagerFactory = equipmentManagerFactory;
    this.session = session;
    this.resolver = resolver;
    this.utils = utils;
    this.userManager = userManager;
    this.syncAdapter = syncAdapter;
  }

  public static EquipmentManageViewFactory create(
      Provider<EquipmentListView> equipmentManagerFactory,
      Provider<UserSessionManager> session, Provider<ContentResolver> resolver,
      Provider<EquipmentUtil> utils, Provider<SchedulerProvider> userManager,
      Provider<SyncRequestManager> syncAdapter) {
    return new EquipmentManageViewFactory(equipmentManagerFactory, session, resolver, utils, userManager, syncAdapter);
  }

  /**
   * A static form that bypasses the providers. A null from the helper becomes a
   * NullPointerException.
   */
  public static EquipmentManageView provideEquipmentManager(
      EquipmentListView equipmentManagerFactory, UserSessionManager session,
      ContentResolver resolver, EquipmentUtil utils, SchedulerProvider userManager,
      SyncRequestManager syncAdapter) {
    EquipmentManageView provideEquipmentManager = EquipmentManagerFactories.createEquipmentManager(equipmentManagerFactory, session, resolver, utils, userManager, syncAdapter);
    Preconditions.checkNotNull(provideEquipmentManager, "Cannot return null from a non-@Nullable @Provides method");
    return provideEquipmentManager;
  }

  @Override
  public EquipmentManageView get() {
    // Every call creates a new EquipmentPresenterImpl through the helper, holding the foreground
    // session current at that moment. The providers resolve left to right.
    return provideEquipmentManager(equipmentManagerFactory.get(), session.get(), resolver.get(), utils.get(), userManager.get(), syncAdapter.get());
  }
}
