/*
 * Supplies an Intent by taking a SplashScreenFragment from its provider and passing it to
 * SplashModule.provideActivityIntent, rejecting a null result.
 */
package app.di.providers;

import android.content.Intent;

import com.solnonia.hvat.main_activity.SplashScreenFragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class MainActivityIntentFactory implements Factory<Intent> {
   private final Provider<SplashScreenFragment> splashScreenFragmentProvider;

   public MainActivityIntentFactory(Provider<SplashScreenFragment> splashScreenFragmentProvider) {
      this.splashScreenFragmentProvider = splashScreenFragmentProvider;
   }

   public static MainActivityIntentFactory create(Provider<SplashScreenFragment> splashScreenFragmentProvider) {
      return new MainActivityIntentFactory(splashScreenFragmentProvider);
   }

   /**
    * Can also be called directly with a fragment. A null intent from the module throws a
    * NullPointerException with this message rather than being returned.
    */
   public static Intent provideIntent(SplashScreenFragment fragment) {
      Intent intent = SplashModule.provideActivityIntent(fragment);
      Preconditions.checkNotNull(intent, "Cannot return null from a non-@Nullable @Provides method");
      return (Intent)intent;
   }

   @Override
   public Intent get() {
      // The fragment is requested again on each call.
      return provideIntent(this.splashScreenFragmentProvider.get());
   }
}
