/*
 * Wraps the DialogFactoryModule call that builds a StartBreakPresenter so Dagger can inject it.
 * create stores three providers, and get resolves them and hands the instances to the static
 * provideDialogFactory, which rejects a null result.
 */
package app.di.providers;

import android.content.Context;

import app.driverhistory.EventFactory;
import com.solnonia.drivertraq.dialogs.startbreak.StartBreakPresenter;
import com.solnonia.vtlib.app.UserSessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Provides StartBreakPresenter through DialogFactoryModule. It is unscoped, so each get() builds a
 * new presenter holding the foreground session current at that moment.
 */
public final class StartBreakPresenterFactory implements Factory<StartBreakPresenter> {
   /**
    * The fields are declared in a different order from the constructor, which takes the Context
    * provider first. Assignment is by name, so the order has no effect.
    */
   private final Provider<UserSessionManager> userSessionManagerProvider;
   private final Provider<Context> contextProvider;
   private final Provider<EventFactory> eventFactoryProvider;

   public StartBreakPresenterFactory(Provider<Context> contextProvider, Provider<UserSessionManager> userSessionManagerProvider, Provider<EventFactory> eventFactoryProvider) {
      this.contextProvider = contextProvider;
      this.userSessionManagerProvider = userSessionManagerProvider;
      this.eventFactoryProvider = eventFactoryProvider;
   }

   public static StartBreakPresenterFactory create(Provider<Context> contextProvider, Provider<UserSessionManager> userSessionManagerProvider, Provider<EventFactory> eventFactoryProvider) {
      return new StartBreakPresenterFactory(contextProvider, userSessionManagerProvider, eventFactoryProvider);
   }

   /**
    * This method is static, so a caller already holding the three instances can build a presenter
    * without a factory object.
    */
   public static StartBreakPresenter provideDialogFactory(Context context, UserSessionManager sessionManager, EventFactory eventFactory) {
      StartBreakPresenter presenter = DialogFactoryModule.createDialogFactory(context, sessionManager, eventFactory);
      // Null throws NullPointerException here. Any exception from the module call propagates
      // unchanged.
      Preconditions.checkNotNull(presenter, "Cannot return null from a non-@Nullable @Provides method");
      return (StartBreakPresenter)presenter;
   }

   @Override
   public StartBreakPresenter get() {
      // Java evaluates arguments left to right, so the Context provider is asked first and the
      // EventFactory provider last.
      return provideDialogFactory(this.contextProvider.get(), this.userSessionManagerProvider.get(), this.eventFactoryProvider.get());
   }
}
