/*
 * Produces an ActionCallback through DialogsModule.provideDialogController. The view and the
 * AppComponent are resolved on every get(), while the change-model and event-factory providers are
 * passed through unresolved. That leaves the module to decide when, and how often, those two are
 * built.
 */
package app.di.providers;

import app.di.component.AppComponent;
import app.driverhistory.EventFactory;

import com.solnonia.drivertraq.dialogs.dutystatus.ActionCallback;
import com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeModel;
import com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * @see DialogsModule#provideDialogController
 */
public final class ActionCallbackFactory implements Factory<ActionCallback> {
  private final Provider<DutyStatusView> viewProvider;

  /**
   * Kept as a Provider and forwarded as it is; get() never calls changeModelProvider.get() itself.
   */
  private final Provider<DutyStatusChangeModel> changeModelProvider;

  private final Provider<EventFactory> eventFactoryProvider;

  private final Provider<AppComponent> componentProvider;

  public ActionCallbackFactory(Provider<DutyStatusView> viewProvider,
      Provider<DutyStatusChangeModel> changeModelProvider, Provider<EventFactory> eventFactoryProvider,
      Provider<AppComponent> componentProvider) {
    this.viewProvider = viewProvider;
    this.changeModelProvider = changeModelProvider;
    this.eventFactoryProvider = eventFactoryProvider;
    this.componentProvider = componentProvider;
  }

  public static ActionCallbackFactory create(Provider<DutyStatusView> viewProvider,
      Provider<DutyStatusChangeModel> changeModelProvider, Provider<EventFactory> eventFactoryProvider,
      Provider<AppComponent> componentProvider) {
    return new ActionCallbackFactory(viewProvider, changeModelProvider, eventFactoryProvider, componentProvider);
  }

  /**
   * The signature is mixed: view and component arrive as instances, the other two as Providers. A
   * null result from the module raises NullPointerException.
   */
  public static ActionCallback provideDialogController(DutyStatusView view,
      Provider<DutyStatusChangeModel> changeModelProvider, Provider<EventFactory> eventFactoryProvider,
      AppComponent component) {
    return Preconditions.checkNotNull(DialogsModule.provideDialogController(view, changeModelProvider, eventFactoryProvider, component), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ActionCallback get() {
    // Only the two resolved values have an order: viewProvider.get() runs before
    // componentProvider.get(), so a failure in the first means the second is never asked.
    return provideDialogController(viewProvider.get(), changeModelProvider, eventFactoryProvider, componentProvider.get());
  }
}
