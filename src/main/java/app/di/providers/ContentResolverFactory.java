/*
 * Supplies a ContentResolver to the injection graph by passing a Context, taken from the held
 * provider, to ContentProviderModule. Both get() and the static provideContentResolver end in that
 * same module call.
 */
package app.di.providers;

import android.content.ContentResolver;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContentResolverFactory implements Factory<ContentResolver> {
  private final Provider<Context> contextProvider;

  public ContentResolverFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ContentResolver get() {
    return provideContentResolver(contextProvider.get());
  }

  public static ContentResolverFactory create(Provider<Context> contextProvider) {
    return new ContentResolverFactory(contextProvider);
  }

  public static ContentResolver provideContentResolver(Context context) {
    // Preconditions.checkNotNull throws a NullPointerException with this message if the module
    // returns null, so callers never receive null.
    return Preconditions.checkNotNull(ContentProviderModule.provideContentResolver(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
