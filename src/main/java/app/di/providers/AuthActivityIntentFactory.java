/*
 * Supplies an Intent on request: it takes an AuthenticatorFragment from its provider, asks
 * AuthActivityModule.getActivityIntent for that fragment's intent, and rejects a null result.
 */
package app.di.providers;

import android.content.Intent;

import com.solnonia.vtlib.authentication.AuthenticatorFragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AuthActivityIntentFactory implements Factory<Intent> {
   private final Provider<AuthenticatorFragment> authenticatorFragmentProvider;

   public AuthActivityIntentFactory(Provider<AuthenticatorFragment> authenticatorFragmentProvider) {
      this.authenticatorFragmentProvider = authenticatorFragmentProvider;
   }

   public static AuthActivityIntentFactory create(Provider<AuthenticatorFragment> authenticatorFragmentProvider) {
      return new AuthActivityIntentFactory(authenticatorFragmentProvider);
   }

   /**
    * Both get() and callers that already hold a fragment use this static path. A null intent from
    * the module makes checkNotNull throw a NullPointerException with the message below, so callers
    * never receive null.
    */
   public static Intent provideIntent(AuthenticatorFragment fragment) {
      Intent intent = AuthActivityModule.getActivityIntent(fragment);
      Preconditions.checkNotNull(intent, "Cannot return null from a non-@Nullable @Provides method");
      return (Intent)intent;
   }

   @Override
   public Intent get() {
      return provideIntent(this.authenticatorFragmentProvider.get());
   }
}
