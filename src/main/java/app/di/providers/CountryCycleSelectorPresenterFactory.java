/*
 * Produces a CountryCycleSelectorPresenter by resolving four providers and passing the values to
 * EventBusModule.createEventDialogs. get() resolves afresh on every call and keeps no result. The
 * static provideDialog lets the same construction run from values already in hand.
 */
package app.di.providers;

import com.solnonia.drivertraq.dialogs.a.CountryCycleSelectorPresenter;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.util.DriverDailyUtil;

import app.driverhistory.EventFactory;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import org.greenrobot.eventbus.EventBus;

public final class CountryCycleSelectorPresenterFactory implements Factory<CountryCycleSelectorPresenter> {
  private final Provider<UserSessionManager> userSessionManagerProvider;

  private final Provider<DriverDailyUtil> utilProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<EventFactory> eventFactoryProvider;

  /**
   * Only stores the providers; none is called until get().
   */
  public CountryCycleSelectorPresenterFactory(Provider<UserSessionManager> userSessionManagerProvider,
                              Provider<DriverDailyUtil> utilProvider,
                              Provider<EventBus> eventBusProvider,
                              Provider<EventFactory> eventFactoryProvider) {
    this.userSessionManagerProvider = userSessionManagerProvider;
    this.utilProvider = utilProvider;
    this.eventBusProvider = eventBusProvider;
    this.eventFactoryProvider = eventFactoryProvider;
  }

  public static CountryCycleSelectorPresenterFactory create(Provider<UserSessionManager> userSessionManagerProvider,
      Provider<DriverDailyUtil> utilProvider,
      Provider<EventBus> eventBusProvider,
      Provider<EventFactory> eventFactoryProvider) {
    return new CountryCycleSelectorPresenterFactory(userSessionManagerProvider, utilProvider, eventBusProvider, eventFactoryProvider);
  }

  /**
   * Arguments go to createEventDialogs in the same order: the UserSessionManager named app, then
   * the DriverDailyUtil, the EventBus and the EventFactory named settings. A null result raises a
   * NullPointerException with the message shown.
   */
  public static CountryCycleSelectorPresenter provideDialog( UserSessionManager app,  DriverDailyUtil util,  EventBus eventBus,  EventFactory settings) {
    return Preconditions.checkNotNull(EventBusModule.createEventDialogs(app, util, eventBus, settings), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public CountryCycleSelectorPresenter get() {
    // Each call draws a new value from all four providers, so the presenter sees whatever they
    // return at that moment.
    return provideDialog( userSessionManagerProvider.get(), utilProvider.get(), eventBusProvider.get(), eventFactoryProvider.get());
  }
}
