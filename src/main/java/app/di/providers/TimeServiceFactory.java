/*
 * Produces a TimeService from a Context, a TerminalProvider and a UserPermissionChecker via
 * AppModule.provideDataManager. Three providers are held and each get() draws one value from each,
 * in the order Context, TerminalProvider, UserPermissionChecker, before calling the static
 * provideShipmentSync. That static method carries the whole rule: call the module, then fail with
 * NullPointerException if it gave null. No value is kept between calls.
 */
package app.di.providers;

import android.content.Context;
import hos.rules.exemptions.TimeService;
import com.solnonia.vtlib.provider.dao.TerminalProvider;
import com.solnonia.vtlib.util.UserPermissionChecker;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class TimeServiceFactory implements Factory<TimeService> {
  private final Provider<Context> contextProvider;

  /**
   * This javax.inject Provider yields a TerminalProvider; get() unwraps it so the module receives
   * the TerminalProvider itself, not its provider.
   */
  private final Provider<TerminalProvider> terminalProvider;

  private final Provider<UserPermissionChecker> userPermissionCheckerProvider;

  public TimeServiceFactory(Provider<Context> contextProvider,
      Provider<TerminalProvider> terminalProvider,
      Provider<UserPermissionChecker> userPermissionCheckerProvider) {
    this.contextProvider = contextProvider;
    this.terminalProvider = terminalProvider;
    this.userPermissionCheckerProvider = userPermissionCheckerProvider;
  }

  public static TimeServiceFactory create(Provider<Context> contextProvider,
      Provider<TerminalProvider> terminalProvider,
      Provider<UserPermissionChecker> userPermissionCheckerProvider) {
    return new TimeServiceFactory(contextProvider, terminalProvider, userPermissionCheckerProvider);
  }

  public static TimeService provideShipmentSync(Context context, TerminalProvider terminalProvider,
      UserPermissionChecker userPermissionChecker) {
    TimeService timeService = AppModule.provideDataManager(context, terminalProvider, userPermissionChecker);
    return Preconditions.checkNotNull(timeService, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public TimeService get() {
    return provideShipmentSync(contextProvider.get(), terminalProvider.get(), userPermissionCheckerProvider.get());
  }
}
